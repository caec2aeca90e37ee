/*
 * Receives the prime string when a Pi Wallet prime request succeeds.
 */
package tech.velreto.tpdirect.callback;

public interface TPDPiWalletGetPrimeSuccessCallback {
    void onSuccess(String prime);
}
