/*
 * Callback interface that receives a failure as one integer status.
 */
package callback;

public interface ErrorCallback {
    void onError(int status);
}
