/*
 * LINE Pay result holding only the TPDPaymentResult fields; its constructor is private, so
 * instances come only from the static factory.
 */
package tech.velreto.tpdirect.api;

public class TPDLinePayResult extends TPDPaymentResult {
    private TPDLinePayResult(int status, String recTradeId, String bankTransactionId, String orderNumber) {
        super(status, recTradeId, bankTransactionId, orderNumber);
    }

    public static TPDLinePayResult generateTPDLinePayResult(int status, String recTradeId, String bankTransactionId, String orderNumber) {
        return new TPDLinePayResult(status, recTradeId, bankTransactionId, orderNumber);
    }
}
