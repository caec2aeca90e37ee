/*
 * Stateless checks of setup values and card input, each returning false rather than throwing on
 * null, empty or malformed values. The card checks build on isDigits, which accepts only ASCII
 * digits within a length range; the number, due date and CCV rules add their own tests on top of
 * it.
 */
package tech.velreto.tpdirect.model;

import android.net.Uri;

import java.util.Calendar;

import tech.velreto.tpdirect.constant.TPDConstants;

/**
 * The parameter rules that TPDAPIHelper and the wallet constructors check.
 */
public class Validation {
    public static boolean isAppIDValid(int appID) {
        // Zero and negative IDs are refused.
        return appID > 0;
    }

    public static boolean isAppKeyValid(String appKey) {
        // A key of only whitespace is refused, because isNotEmpty trims first.
        return isNotEmpty(appKey);
    }

    public static boolean isAppNameValid(String appName) {
        return isNotEmpty(appName);
    }

    public static boolean isIdentifierValid(String identifier) {
        return isNotEmpty(identifier);
    }

    /**
     * Digits only, 13 to 19 of them, passing the Luhn check.
     */
    public static boolean isCardNumberValid(CharSequence cardNumber) {
        if (!isDigits(cardNumber, 13, 19)) return false;
        int sum = 0;
        for (int i = 0; i < cardNumber.length(); i++) {
            // Walks from the rightmost digit, so the check digit is never doubled.
            int digit = cardNumber.charAt(cardNumber.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                // Subtracting 9 equals adding the two digits of the doubled value: 7 doubled is
                // 14, and 1+4 = 5 = 14-9.
                if (digit > 9) digit -= 9;
            }
            sum += digit;
        }
        // For 4111111111111111 the sum is 8+14+8 = 30, so the number passes; with 2 as the last
        // digit the sum is 31 and it fails.
        return sum % 10 == 0;
    }

    /**
     * Month 1 to 12 in one or two digits, a two-digit year, and not before this month.
     */
    public static boolean isDueDateValid(CharSequence month, CharSequence year) {
        // The year must be exactly two digits, while the month may be written 6 or 06.
        if (!isDigits(month, 1, 2) || !isDigits(year, 2, 2)) return false;
        int dueMonth = Integer.parseInt(month.toString());
        if (dueMonth < 1 || dueMonth > 12) return false;
        // Two-digit years are read as 2000 to 2099.
        int dueYear = 2000 + Integer.parseInt(year.toString());
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, hence the +1; if it is now June of year Y, month 6 of
        // year Y passes and month 5 fails, so a card is still valid in its own due month.
        return dueYear > thisYear || (dueYear == thisYear && dueMonth >= now.get(Calendar.MONTH) + 1);
    }

    public static boolean isCCVValid(CharSequence ccv) {
        // Checks length only, 3 or 4 digits; isCCVValidWithCardType is stricter when the card type
        // is known.
        return isDigits(ccv, 3, 4);
    }

    /**
     * Four digits for American Express, three for the others.
     */
    public static boolean isCCVValidWithCardType(CharSequence ccv, TPDConstants.CardType cardType) {
        // A null card type is refused outright.
        if (cardType == null) return false;
        // Only American Express takes 4 digits; Visa and MasterCard, the enum's other values, take
        // 3.
        int length = cardType == TPDConstants.CardType.AmericanExpress ? 4 : 3;
        return isDigits(ccv, length, length);
    }

    /**
     * Not empty, and it parses with a scheme.
     */
    public static boolean isUriValid(String uri) {
        // Uri.parse does not reject text, so the scheme test is what refuses text without a scheme
        // part.
        return isNotEmpty(uri) && isNotEmpty(Uri.parse(uri).getScheme());
    }

    private static boolean isNotEmpty(String text) {
        return text != null && !text.trim().isEmpty();
    }

    private static boolean isDigits(CharSequence text, int minLength, int maxLength) {
        if (text == null || text.length() < minLength || text.length() > maxLength) return false;
        for (int i = 0; i < text.length(); i++) {
            // Only ASCII 0 to 9 are accepted; signs, spaces and other Unicode digits fail.
            if (text.charAt(i) < '0' || text.charAt(i) > '9') return false;
        }
        return true;
    }
}
