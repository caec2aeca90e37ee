package tech.velreto.tpdirect.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import tech.velreto.tpdirect.constant.TPDConstants;

@RunWith(RobolectricTestRunner.class)
public class ValidationTest {
    @Test
    public void cardNumberMustBeDigitsOfACardsLengthPassingLuhn() {
        assertTrue(Validation.isCardNumberValid(new StringBuffer("4242424242424242")));
        assertTrue(Validation.isCardNumberValid(new StringBuffer("378282246310005")));
        assertFalse(Validation.isCardNumberValid(new StringBuffer("4242424242424241")));
        assertFalse(Validation.isCardNumberValid(new StringBuffer("4242-4242-4242-4242")));
        assertFalse(Validation.isCardNumberValid(new StringBuffer("42424242")));
        assertFalse(Validation.isCardNumberValid(null));
    }

    @Test
    public void dueDateMustBeAMonthAndTwoDigitYearNotInThePast() {
        Calendar now = Calendar.getInstance();
        String thisMonth = String.valueOf(now.get(Calendar.MONTH) + 1);
        String thisYear = String.format("%02d", now.get(Calendar.YEAR) % 100);
        String lastYear = String.format("%02d", (now.get(Calendar.YEAR) - 1) % 100);
        assertTrue(Validation.isDueDateValid(new StringBuffer(thisMonth), new StringBuffer(thisYear)));
        assertTrue(Validation.isDueDateValid(new StringBuffer("01"), new StringBuffer("99")));
        assertFalse(Validation.isDueDateValid(new StringBuffer("12"), new StringBuffer(lastYear)));
        assertFalse(Validation.isDueDateValid(new StringBuffer("13"), new StringBuffer("99")));
        assertFalse(Validation.isDueDateValid(new StringBuffer("0"), new StringBuffer("99")));
        assertFalse(Validation.isDueDateValid(new StringBuffer("01"), new StringBuffer("2099")));
        if (now.get(Calendar.MONTH) > 0) {
            assertFalse(Validation.isDueDateValid(new StringBuffer(String.valueOf(now.get(Calendar.MONTH))), new StringBuffer(thisYear)));
        }
    }

    @Test
    public void ccvLengthDependsOnTheCardType() {
        assertTrue(Validation.isCCVValid(new StringBuffer("123")));
        assertTrue(Validation.isCCVValid(new StringBuffer("1234")));
        assertFalse(Validation.isCCVValid(new StringBuffer("12a")));
        assertTrue(Validation.isCCVValidWithCardType(new StringBuffer("1234"), TPDConstants.CardType.AmericanExpress));
        assertFalse(Validation.isCCVValidWithCardType(new StringBuffer("123"), TPDConstants.CardType.AmericanExpress));
        assertTrue(Validation.isCCVValidWithCardType(new StringBuffer("123"), TPDConstants.CardType.Visa));
        assertFalse(Validation.isCCVValidWithCardType(new StringBuffer("1234"), TPDConstants.CardType.MasterCard));
    }

    @Test
    public void uriMustHaveAScheme() {
        assertTrue(Validation.isUriValid("myapp://pay/result"));
        assertTrue(Validation.isUriValid("https://shop.example/return"));
        assertFalse(Validation.isUriValid("pay/result"));
        assertFalse(Validation.isUriValid(""));
        assertFalse(Validation.isUriValid(null));
    }

    @Test
    public void appCredentialsMustBeGiven() {
        assertTrue(Validation.isAppIDValid(1));
        assertFalse(Validation.isAppIDValid(0));
        assertFalse(Validation.isAppKeyValid(" "));
        assertFalse(Validation.isIdentifierValid(null));
    }
}
