/*
 * JKO Pay confirm result built by TPDJkoPay, holding only the TPDPaymentResult fields.
 */
package tech.velreto.tpdirect.api;

public class TPDJkoPayResult extends TPDPaymentResult {
    public TPDJkoPayResult(int status, String recTradeId, String bankTransactionId, String orderNumber) {
        super(status, recTradeId, bankTransactionId, orderNumber);
    }
}
