/*
 * Stand-in for the Samsung Pay SDK and wallet app (com.samsung.android.sdk.samsungpay.v2), which no
 * registry serves: only the members that the SDK calls. Not shipped in the jar.
 */
package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

public class AddressControl extends SheetControl {
    private String addressTitle;

    /**
     * The type is ignored here; the SDK uses it to choose a billing or shipping address.
     */
    public AddressControl(String controlId, SheetItemType type) {
        super(controlId);
    }

    public void setAddressTitle(String addressTitle) {
        this.addressTitle = addressTitle;
    }
}
