/*
 * Receives the prime string when a Plus Pay prime request succeeds.
 */
package tech.velreto.tpdirect.callback;

public interface TPDPlusPayGetPrimeSuccessCallback {
    void onSuccess(String prime);
}
