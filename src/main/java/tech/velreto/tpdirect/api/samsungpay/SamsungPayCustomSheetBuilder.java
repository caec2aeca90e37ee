/*
 * Builds a payment custom sheet from a currency code, four amounts and five on/off flags, all set
 * through chained setters that each return this. build first checks the currency code. It then
 * adds the billing address, shipping address, plain-text and shipping-method controls whose flags
 * are true, in a fixed order, and always adds the amount box last. The setters can be called in
 * any order, but only values set before build reach the sheet. The builder passes itself as the
 * update listener to the address and shipping-method controls.
 */
package tech.velreto.tpdirect.api.samsungpay;

import com.samsung.android.sdk.samsungpay.v2.payment.sheet.AddressControl;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.AmountBoxControl;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.PlainTextControl;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.SheetItemType;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.SheetUpdatedListener;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.SpinnerControl;

class SamsungPayCustomSheetBuilder implements SheetUpdatedListener {

    /**
     * build returns this same instance, and each call to build adds its controls to it again.
     */
    private final CustomSheet customSheet = new CustomSheet();
    /**
     * Every flag starts false, so a control is left out unless its setter turns it on.
     */
    private boolean needShippingAddrCtrl = false;

    private String currencyCode;
    private boolean needBillingAddrCtrl = false;
    private boolean needPreDefinedPlainTextControl = false;


    private boolean needEditablePlainTextControl = false;


    private boolean needShippingMethodControl = false;


    /**
     * Filled only by the string setters; an amount that is never set stays 0.0 and still shows as
     * a line in the amount box.
     */
    private double itemTotalAmount, shippingPrice,tax, totalPrice;

    public SamsungPayCustomSheetBuilder(){
    }

    /**
     * Spinner with a fixed id and title whose changes are reported to the listener passed in,
     * which here is always the builder.
     */
    static class ShippingMethodControl extends SpinnerControl {
        public ShippingMethodControl(SheetUpdatedListener listener){
            super("shippingMethodSpinnerControlId", "Shipping Method", SheetItemType.SHIPPING_METHOD_SPINNER);
            setSheetUpdatedListener(listener);
        }
    }
    /**
     * Each plain-text control gets only its fixed id; no title or text is set on it here.
     */
    static class EditablePlainTextControl extends PlainTextControl {
        public EditablePlainTextControl(){
            super("editablePlainTextControl");
        }
    }
    static class PreDefinedPlainTextControl extends PlainTextControl {
        public PreDefinedPlainTextControl(){
            super("preDefinedPlainTextControl");
        }
    }

    /**
     * Address control of the shipping type with a fixed id and title; the listener passed in
     * receives its updates.
     */
    static class ShippingAddressControl extends AddressControl {
        public ShippingAddressControl(SheetUpdatedListener listener){
            super("shippingAddressControlId", SheetItemType.SHIPPING_ADDRESS);
            setAddressTitle("Shipping Address");
            setSheetUpdatedListener(listener);
        }
    }

    /**
     * Same as the shipping control, but of the billing type, with its own id and title.
     */
    static class BillingAddressControl extends AddressControl{

        public BillingAddressControl(SheetUpdatedListener listener){
            super("billingAddressControlId", SheetItemType.BILLING_ADDRESS);
            setAddressTitle("Billing Address");
            setSheetUpdatedListener(listener);
        }
    }

    /**
     * Amount box bound to the sheet's currency, which build has already checked to be non-empty.
     */
    static class AmountControl extends AmountBoxControl {
        public AmountControl(String currencyCode) {
            super("amountControlId", currencyCode);
        }
    }

    /**
     * The total comes from totalPrice as given and is not summed from the items, so callers must
     * keep them consistent; for example, items 100, shipping 10 and tax 5 with a total of 120
     * shows 120.
     */
    private void addAmountControl() {
        AmountBoxControl amountBoxControl = new AmountControl(currencyCode);
        amountBoxControl.addItem("itemTotalAmountId", "Item Total Amount", itemTotalAmount, "");
        amountBoxControl.addItem("shippingPriceId", "Shipping Price", shippingPrice, "");
        amountBoxControl.addItem("taxId", "tax", tax, "");
        amountBoxControl.setAmountTotal(totalPrice, "_price_only_");
        customSheet.addControl(amountBoxControl);
    }

    /**
     * Each add method checks its own flag, so build can call all of them unconditionally.
     */
    private void addShippingAddressControl() {
        if (needShippingAddrCtrl) {
            ShippingAddressControl shippingAddressControl = new ShippingAddressControl(this);
            customSheet.addControl(shippingAddressControl);
        }
    }
    private void addPreDefinedPlainTextControl(){
        if (needPreDefinedPlainTextControl){
            PreDefinedPlainTextControl plainTextControl = new PreDefinedPlainTextControl();
            customSheet.addControl(plainTextControl);
        }
    }

    private void addEditablePlainTextControl(){
        if(needEditablePlainTextControl){
            EditablePlainTextControl plainTextControl = new EditablePlainTextControl();
            customSheet.addControl(plainTextControl);
        }
    }

    private void addShippingMethodControl(){
        if(needShippingMethodControl){
            ShippingMethodControl spinnerControl = new ShippingMethodControl(this);
            customSheet.addControl(spinnerControl);
        }
    }

    private void addBillingAddressControl() {
        if (needBillingAddrCtrl) {
            BillingAddressControl billingAddressControl = new BillingAddressControl(this);
            customSheet.addControl(billingAddressControl);
        }
    }

    /**
     * Required: build throws if this is never set or is set to null or an empty string.
     */
    SamsungPayCustomSheetBuilder setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
        return this;
    }

    SamsungPayCustomSheetBuilder setNeedBillingAddrCtrl(boolean needBillingAddrCtrl){
        this.needBillingAddrCtrl = needBillingAddrCtrl;
        return this;
    }

    SamsungPayCustomSheetBuilder setNeedEditablePlainTextControl(boolean needEditablePlainTextControl){
        this.needEditablePlainTextControl = needEditablePlainTextControl;
        return this;
    }
    SamsungPayCustomSheetBuilder setNeedPreDefinedPlainTextControl(boolean needPreDefinedPlainTextControl){
        this.needPreDefinedPlainTextControl = needPreDefinedPlainTextControl;
        return this;
    }
    SamsungPayCustomSheetBuilder setNeedShippingAddrCtrl(boolean needShippingAddrCtrl){
        this.needShippingAddrCtrl = needShippingAddrCtrl;
        return this;
    }
    SamsungPayCustomSheetBuilder setNeedShippingMethodControl(boolean needShippingMethodControl){
        this.needShippingMethodControl = needShippingMethodControl;
        return this;
    }
    /**
     * Double.parseDouble turns "12.50" into 12.5; a non-numeric string throws
     * NumberFormatException and null throws NullPointerException here, at set time rather than in
     * build.
     */
    SamsungPayCustomSheetBuilder setItemTotalAmount(String amount){
        this.itemTotalAmount = Double.parseDouble(amount);
        return this;
    }
    SamsungPayCustomSheetBuilder setShippingPrice(String amount){
        this.shippingPrice = Double.parseDouble(amount);
        return this;
    }
    SamsungPayCustomSheetBuilder setTax(String amount){
        this.tax = Double.parseDouble(amount);
        return this;
    }

    SamsungPayCustomSheetBuilder setTotalPrice(String amount){
        this.totalPrice = Double.parseDouble(amount);
        return this;
    }

    CustomSheet build() {
        try {
            // The check comes before any add call, so a missing currency leaves the sheet without
            // controls.
            if (currencyCode == null || currencyCode.isEmpty()) {
                throw new Exception("Currency code is missing. It is a mandatory field.");
            }
            // The order of these calls is the order in which the controls appear on the sheet.
            addBillingAddressControl();
            addShippingAddressControl();
            addPreDefinedPlainTextControl();
            addEditablePlainTextControl();
            addShippingMethodControl();
            addAmountControl();
            return customSheet;
        } catch (Throwable throwable) {
            // The original Throwable, including the checked Exception with the currency message,
            // reaches the caller unwrapped even though build declares nothing; the throw keyword
            // only ends the method, because sneakyThrow never returns normally.
            throw sneakyThrow(throwable);
        }
    }

    // rethrows the original exception unwrapped, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to the type parameter is unchecked and erased at run time, so any Throwable
        // passes through unchanged.
        throw (T) throwable;
    }

    /**
     * Called back by the address and shipping-method controls this builder registered on; the body
     * is empty, so sheet updates change nothing here.
     */
    @Override
    public void onResult(String id, CustomSheet customSheet) {
    }

    /**
     * Prints every flag, the currency, all four amounts and the sheet, for logging.
     */
    @Override
    public String toString() {
        return "SamsungPayCustomSheetBuilder{" +
                "mCustomSheet=" + customSheet +
                ", mNeedShippingAddrCtrl=" + needShippingAddrCtrl +
                ", mNeedBillingAddrCtrl=" + needBillingAddrCtrl +
                ", mNeedPreDefinedPlainTextControl=" + needPreDefinedPlainTextControl +
                ", mNeedEditablePlainTextControl=" + needEditablePlainTextControl +
                ", mNeedShippingMethodControl=" + needShippingMethodControl +
                ", mCurrencyCode='" + currencyCode + '\'' +
                ", mItemTotalAmount=" + itemTotalAmount +
                ", mShippingPrice=" + shippingPrice +
                ", mTax=" + tax +
                ", mTotalPrice=" + totalPrice +
                '}';
    }

}
