package tech.velreto.tpdirect.api;

import android.content.Context;

import tech.velreto.tpdirect.api.base.TPDBasePaymentType;
import tech.velreto.tpdirect.api.samsungpay.PaymentMgrWrapper;
import tech.velreto.tpdirect.api.samsungpay.SamsungPayEventObserver;
import tech.velreto.tpdirect.api.samsungpay.SamsungPayWrapper;
import tech.velreto.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.velreto.tpdirect.callback.TPDSamsungPayGetPrimeSuccessCallback;
import tech.velreto.tpdirect.callback.TPDSamsungPayStatusListener;

/**
 * Samsung Pay: checks that the wallet is ready, then shows the payment sheet and turns its
 * credential into a prime. Every call answers through the one observer on the event bus.
 */
public class TPDSamsungPay extends TPDBasePaymentType {
    /**
     * Static, so every instance shares one observer, built from the application context rather
     * than an activity.
     */
    private static SamsungPayEventObserver eventObserver;
    private final SamsungPayWrapper samsungPayWrapper;
    private final PaymentMgrWrapper paymentMgrWrapper;

    public TPDSamsungPay(Context context, String serviceId, TPDMerchant merchant) {
        super(context);
        // Locked on the class so constructors on two threads still make only one observer.
        synchronized (TPDSamsungPay.class) {
            if (eventObserver == null) eventObserver = new SamsungPayEventObserver(context.getApplicationContext());
        }
        samsungPayWrapper = new SamsungPayWrapper(serviceId, context);
        paymentMgrWrapper = new PaymentMgrWrapper(context, serviceId, merchant);
    }

    public void isSamsungPayAvailable(TPDSamsungPayStatusListener statusListener) {
        // Each call sets its listener on the shared observer, so a later call's listener replaces
        // an earlier one.
        ensureEventObserverIsRegistered(eventObserver);
        eventObserver.setSamsungPayStatusListener(statusListener);
        samsungPayWrapper.getSamsungPayStatus();
    }

    /**
     * The amounts are decimal strings, and the total is shown as given.
     */
    public void getPrime(String itemTotalAmount, String shippingPrice, String tax, String totalAmount,
                         TPDSamsungPayGetPrimeSuccessCallback successCallback, TPDGetPrimeFailureCallback failureCallback) {
        ensureEventObserverIsRegistered(eventObserver);
        // Callbacks are set before the sheet starts, so the observer has them when the answer
        // arrives.
        eventObserver.setPrimeCallbacks(successCallback, failureCallback);
        paymentMgrWrapper.setTransactionInfo(itemTotalAmount, shippingPrice, tax, totalAmount);
        paymentMgrWrapper.startInAppPay();
    }
}
