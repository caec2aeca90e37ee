/*
 * Atome Pay result that carries only the four fields of TPDPaymentResult and adds nothing.
 */
package tech.velreto.tpdirect.api;

public class TPDAtomePayResult extends TPDPaymentResult {
    public TPDAtomePayResult(int status, String recTradeId, String bankTransactionId, String orderNumber) {
        super(status, recTradeId, bankTransactionId, orderNumber);
    }
}
