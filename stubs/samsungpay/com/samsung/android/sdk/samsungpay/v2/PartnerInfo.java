/*
 * Stand-in for the Samsung Pay SDK and wallet app (com.samsung.android.sdk.samsungpay.v2), which no
 * registry serves: only the members that the SDK calls. Not shipped in the jar.
 */
package com.samsung.android.sdk.samsungpay.v2;

import android.os.Bundle;

public class PartnerInfo {
    public PartnerInfo(String serviceId, Bundle data) {
    }
}
