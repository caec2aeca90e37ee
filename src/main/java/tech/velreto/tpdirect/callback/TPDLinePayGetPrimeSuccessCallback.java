/*
 * Receives the prime string when a LINE Pay prime request succeeds.
 */
package tech.velreto.tpdirect.callback;

public interface TPDLinePayGetPrimeSuccessCallback {
    void onSuccess(String prime);
}
