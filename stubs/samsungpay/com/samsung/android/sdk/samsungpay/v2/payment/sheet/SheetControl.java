/*
 * Stand-in for the Samsung Pay SDK and wallet app (com.samsung.android.sdk.samsungpay.v2), which no
 * registry serves: only the members that the SDK calls. Not shipped in the jar.
 */
package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

/**
 * A control on the payment sheet, found by its id.
 */
public abstract class SheetControl {
    private final String controlId;
    private SheetUpdatedListener listener;

    protected SheetControl(String controlId) {
        this.controlId = controlId;
    }

    public String getControlId() {
        return controlId;
    }

    public void setSheetUpdatedListener(SheetUpdatedListener listener) {
        this.listener = listener;
    }
}
