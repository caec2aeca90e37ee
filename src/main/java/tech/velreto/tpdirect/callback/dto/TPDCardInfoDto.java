/*
 * Copies the fields of a card_info JSON object into a value that offers only getters. valueOf
 * reads every key with optString or optInt, so a missing key gives an empty string for the text
 * fields and -1 for funding and type, and never an exception.
 */
package tech.velreto.tpdirect.callback.dto;

import org.json.JSONObject;

/**
 * The card facts that the gateway returns in card_info.
 */
public class TPDCardInfoDto {
    private String bincode;
    private String lastFour;
    private String issuer;
    private int funding;
    private int cardType;
    private String level;
    private String country;
    private String countryCode;

    /**
     * cardInfo must not be null, since every field is read from it directly.
     */
    public static TPDCardInfoDto valueOf(JSONObject cardInfo) {
        TPDCardInfoDto dto = new TPDCardInfoDto();
        dto.bincode = cardInfo.optString("bincode");
        // The JSON key is lastfour, all lower case, unlike the field name.
        dto.lastFour = cardInfo.optString("lastfour");
        dto.issuer = cardInfo.optString("issuer");
        // -1 stands for a funding value that is missing or not numeric, so callers can tell it
        // from a code the gateway sent.
        dto.funding = cardInfo.optInt("funding", -1);
        // The JSON key is type; -1 again stands for missing or not numeric.
        dto.cardType = cardInfo.optInt("type", -1);
        dto.level = cardInfo.optString("level");
        dto.country = cardInfo.optString("country");
        dto.countryCode = cardInfo.optString("countrycode");
        return dto;
    }

    public String getBincode() {
        return bincode;
    }

    public String getLastFour() {
        return lastFour;
    }

    public String getIssuer() {
        return issuer;
    }

    public int getFunding() {
        return funding;
    }

    public int getCardType() {
        return cardType;
    }

    public String getLevel() {
        return level;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
