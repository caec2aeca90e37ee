/*
 * Receives the prime from a CCV request; TPDCcv calls it on success.
 */
package tech.velreto.tpdirect.callback;

public interface TPDCcvGetPrimeSuccessCallback {
    void onSuccess(String prime);
}
