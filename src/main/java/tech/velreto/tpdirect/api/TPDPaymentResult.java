/*
 * An immutable base for wallet payment results: a numeric status plus the trade id, bank
 * transaction id and order number strings, each set once by a subclass constructor.
 */
package tech.velreto.tpdirect.api;

/**
 * What a confirmed wallet payment gives back.
 */
public abstract class TPDPaymentResult {
    private final int status;
    private final String recTradeId;
    private final String bankTransactionId;
    private final String orderNumber;

    /**
     * Protected, so results are created only through subclasses.
     */
    protected TPDPaymentResult(int status, String recTradeId, String bankTransactionId, String orderNumber) {
        this.status = status;
        this.recTradeId = recTradeId;
        this.bankTransactionId = bankTransactionId;
        this.orderNumber = orderNumber;
    }

    public int getStatus() {
        return status;
    }

    public String getRecTradeId() {
        return recTradeId;
    }

    public String getBankTransactionId() {
        return bankTransactionId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    @Override
    public String toString() {
        // For example, TPDJkoPayResult{status=0, recTradeId='a', bankTransactionId='b',
        // orderNumber='c'}; a null field prints as 'null' inside the quotes.
        return getClass().getSimpleName() + "{status=" + status + ", recTradeId='" + recTradeId
                + "', bankTransactionId='" + bankTransactionId + "', orderNumber='" + orderNumber + "'}";
    }
}
