/*
 * Stand-in for the Samsung Pay SDK and wallet app (com.samsung.android.sdk.samsungpay.v2), which no
 * registry serves: only the members that the SDK calls. Not shipped in the jar.
 */
package com.samsung.android.sdk.samsungpay.v2.payment;

import com.samsung.android.sdk.samsungpay.v2.SpaySdk;

public class CardInfo {
    private final SpaySdk.Brand brand;
    private final String lastFour;

    public CardInfo(SpaySdk.Brand brand, String lastFour) {
        this.brand = brand;
        this.lastFour = lastFour;
    }

    public SpaySdk.Brand getBrand() {
        return brand;
    }

    public String getLastFour() {
        return lastFour;
    }
}
