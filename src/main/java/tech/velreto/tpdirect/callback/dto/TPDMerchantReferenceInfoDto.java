package tech.velreto.tpdirect.callback.dto;

import org.json.JSONObject;

/**
 * The optional merchant_reference_info of a reply; empty when the reply has none.
 */
public class TPDMerchantReferenceInfoDto {
    private final JSONObject info;

    private TPDMerchantReferenceInfoDto(JSONObject info) {
        this.info = info;
    }

    /**
     * A null object is replaced by an empty one, so get never meets null.
     */
    public static TPDMerchantReferenceInfoDto valueOf(JSONObject merchantReferenceInfo) {
        return new TPDMerchantReferenceInfoDto(merchantReferenceInfo == null ? new JSONObject() : merchantReferenceInfo);
    }

    /**
     * An absent key gives "", never null.
     */
    public String get(String key) {
        return info.optString(key);
    }
}
