/*
 * Easy Wallet confirm result built by TPDEasyWallet, holding only the TPDPaymentResult fields.
 */
package tech.velreto.tpdirect.api;

public class TPDEasyWalletResult extends TPDPaymentResult {
    public TPDEasyWalletResult(int status, String recTradeId, String bankTransactionId, String orderNumber) {
        super(status, recTradeId, bankTransactionId, orderNumber);
    }
}
