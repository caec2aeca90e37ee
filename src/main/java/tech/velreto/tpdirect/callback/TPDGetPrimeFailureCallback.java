/*
 * Failure callback of the prime requests; -4 means an unreadable reply.
 */
package tech.velreto.tpdirect.callback;

public interface TPDGetPrimeFailureCallback {
    void onFailure(int status, String msg);
}
