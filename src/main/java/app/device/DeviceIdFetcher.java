/*
 * Asks DeviceStore to refresh with module 4, then reports the stored device id to the success
 * listener. It reports -1 to the error listener when the context is null or the id is blank. Both
 * listeners must be set before fetchDeviceId is called.
 */
package app.device;

import android.content.Context;
import android.text.TextUtils;

import callback.ErrorCallback;
import callback.SuccessCallback;

public class DeviceIdFetcher {

    private ErrorCallback errorListener;
    private SuccessCallback successListener;

    public DeviceIdFetcher setErrorListener(ErrorCallback errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    public DeviceIdFetcher setSuccessListener(SuccessCallback successListener) {
        this.successListener = successListener;
        return this;
    }

    public void fetchDeviceId(Context context) {
        try{
            if (context == null) {
                errorListener.onError(-1);
                return;
            }

            DeviceStore device = DeviceStore.getInstance(context);
            // refresh sends a request only when the quota allows it; the id read next is whatever
            // is stored at that moment.
            device.refresh(4);

            String deviceId = device.getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                errorListener.onError(-1);
            } else {
                successListener.onSuccess(deviceId);
            }
        } catch (Exception e) {
            ApiClient.reportError(context, e);
            //if catch an exception, upload errors and return a dummy did
            successListener.onSuccess("VE00000000000000000000000000000000000000000000000000000000000000");
        }
    }
}
