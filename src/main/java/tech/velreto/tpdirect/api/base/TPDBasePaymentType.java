/*
 * Gives payment-type classes a shared Android context and helpers for common steps. These helpers
 * attach an event observer to the event bus, reject unusable return URLs, open a URL in an outside
 * viewer, and store the merchant launch URI in setup. The bus field is filled with the default bus
 * on first registration unless setEventBus supplied one earlier.
 */
package tech.velreto.tpdirect.api.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import tech.velreto.tpdirect.api.TPDSetup;
import tech.velreto.tpdirect.exception.TPDCustomException;
import tech.velreto.tpdirect.model.IEventObserverable;
import tech.velreto.tpdirect.model.Validation;
import tech.velreto.tpdirect.utils.eventbus.EventBus;
import tech.velreto.tpdirect.utils.eventbus.ITappayEventBus;

abstract public class TPDBasePaymentType {
    protected final Context context;
    protected ITappayEventBus eventBus;

    public TPDBasePaymentType(Context context) {
        this.context = context;
    }

    /**
     * isRegistered is checked first, so calling this before every request never registers the same
     * observer twice.
     */
    protected void ensureEventObserverIsRegistered(IEventObserverable eventObserverable) {
        if (this.eventBus == null) {
            setEventBus(EventBus.getDefault());
        }
        if (!this.eventBus.isRegistered(eventObserverable)) {
            this.eventBus.register(eventObserverable);
        }
    }

    /**
     * A null URL and one that Validation.isUriValid rejects both end in this exception, with the
     * value as given in its message, e.g. "...: null".
     */
    protected void preCheckReturnUrl(String returnUrl) throws TPDCustomException {
        if (returnUrl != null) {
            if (Validation.isUriValid(returnUrl)) {
                return;
            }
        }
        throw new TPDCustomException("This return url is invalid. : " + returnUrl);
    }

    public void redirectWithUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The stored context may not be an Activity, and Android refuses to start an activity from
        // a non-Activity context unless this flag is set.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }

    protected void saveUriToTPDSetup(Context context, String uri) {
        TPDSetup.getInstance(context).saveMerchantAppLaunchUri(uri);
    }

    protected void setEventBus(ITappayEventBus eventBus) {
        this.eventBus = eventBus;
    }
}
