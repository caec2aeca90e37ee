/*
 * A mutable holder for a payment sheet's merchant name, Samsung merchant id, currency code and
 * accepted card networks; each is null until set.
 */
package tech.velreto.tpdirect.api;

/**
 * The merchant's settings for a wallet payment sheet.
 */
public class TPDMerchant {
    private String merchantName;
    private String samsungMerchantId;
    private String currencyCode;
    /**
     * TPDCard.CardType resolves to the CardType that TPDCard inherits from TPDConstants, the same
     * type that TPDCcv uses.
     */
    private TPDCard.CardType[] supportedNetworks;

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getSamsungMerchantId() {
        return samsungMerchantId;
    }

    public void setSamsungMerchantId(String samsungMerchantId) {
        this.samsungMerchantId = samsungMerchantId;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public TPDCard.CardType[] getSupportedNetworks() {
        return supportedNetworks;
    }

    /**
     * The array is stored by reference, so changes the caller makes to it afterwards show through
     * the getter.
     */
    public void setSupportedNetworks(TPDCard.CardType[] supportedNetworks) {
        this.supportedNetworks = supportedNetworks;
    }
}
