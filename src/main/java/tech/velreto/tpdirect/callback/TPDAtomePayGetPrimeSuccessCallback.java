/*
 * Receives the prime string when an Atome Pay prime request succeeds.
 */
package tech.velreto.tpdirect.callback;

public interface TPDAtomePayGetPrimeSuccessCallback {
    void onSuccess(String prime);
}
