/*
 * Receives the prime from a successful Easy Wallet prime request in TPDEasyWallet.
 */
package tech.velreto.tpdirect.callback;

public interface TPDEasyWalletGetPrimeSuccessCallback {
    void onSuccess(String prime);
}
