/*
 * Pi Wallet result holding only the TPDPaymentResult fields, with a public constructor.
 */
package tech.velreto.tpdirect.api;

public class TPDPiWalletResult extends TPDPaymentResult {
    public TPDPiWalletResult(int status, String recTradeId, String bankTransactionId, String orderNumber) {
        super(status, recTradeId, bankTransactionId, orderNumber);
    }
}
