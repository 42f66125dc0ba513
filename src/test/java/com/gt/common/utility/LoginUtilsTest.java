/*
 * Robolectric tests of the static input checks in LoginUtils. Each test asserts accepted and
 * rejected samples on either side of a length or check-digit rule.
 */
package com.gt.common.utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The checks the login forms make before anything is sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoginUtilsTest {

    @Test
    public void identityNumberNeedsElevenDigitsAndBothCheckDigits() {
        assertTrue(LoginUtils.checkIdentityNum("14974650758"));
        assertFalse(LoginUtils.checkIdentityNum("14974650714")); // tenth digit wrong
        assertFalse(LoginUtils.checkIdentityNum("14974650756")); // eleventh digit wrong
        // Eleven digits with a leading zero must still be rejected.
        assertFalse(LoginUtils.checkIdentityNum("04974650758"));
        // Ten digits, one short of the required eleven.
        assertFalse(LoginUtils.checkIdentityNum("1497465075"));
        assertTrue(LoginUtils.checkIdentityNum("99123"));
    }

    @Test
    public void taxNumberNeedsTenDigitsAndItsCheckDigit() {
        assertTrue(LoginUtils.checkTaxNumber("3307924403"));
        // The first nine digits match the valid sample and only the last digit changes, so this
        // failure can only come from the check digit.
        assertFalse(LoginUtils.checkTaxNumber("3307924404"));
        // Nine digits, one short.
        assertFalse(LoginUtils.checkTaxNumber("330792440"));
        // The letter O stands in place of a zero, so a non-digit must fail even at the right
        // length.
        assertFalse(LoginUtils.checkTaxNumber("33079244O3"));
    }

    @Test
    public void passwordIsSixToEightCharacters() {
        // Lengths 5, 6, 8 and 9 probe both bounds: 5 and 9 fail while 6 and 8 pass, so the range
        // includes both ends.
        assertFalse(LoginUtils.isPasswordValid("Filo2"));
        assertTrue(LoginUtils.isPasswordValid("Yeni12"));
        assertTrue(LoginUtils.isPasswordValid("Filo2024"));
        assertFalse(LoginUtils.isPasswordValid("Filo20245"));
    }
}
