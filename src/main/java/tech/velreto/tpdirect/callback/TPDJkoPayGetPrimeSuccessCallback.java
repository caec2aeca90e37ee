/*
 * Receives the prime from a successful JKO Pay prime request in TPDJkoPay.
 */
package tech.velreto.tpdirect.callback;

public interface TPDJkoPayGetPrimeSuccessCallback {
    void onSuccess(String prime);
}
