/*
 * Callback interface that receives a device identifier string on success.
 */
package callback;

public interface SuccessCallback {
    void onSuccess(String deviceId);
}
