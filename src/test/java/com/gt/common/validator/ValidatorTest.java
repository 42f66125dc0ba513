/*
 * Checks the three-way result of three validators. A well-formed value gives VALID, a malformed
 * one gives INVALID, and empty or null input gives NO_INPUT rather than INVALID.
 */
package com.gt.common.validator;

import static org.junit.Assert.assertEquals;

import com.gt.common.constant.ValidationResultType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The plain Application replaces the app's own Application class, so the app's startup code does
 * not run for these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ValidatorTest {

    @Test
    public void plateNeedsDigitsLettersDigits() {
        PlateValidator validator = new PlateValidator();
        assertEquals(ValidationResultType.VALID, validator.validate("34ABC123").getValidationResultType());
        // Without the leading digits the plate fails, even though its letters and trailing digits
        // are well-formed.
        assertEquals(ValidationResultType.INVALID, validator.validate("ABC123").getValidationResultType());
        assertEquals(ValidationResultType.NO_INPUT, validator.validate("").getValidationResultType());
    }

    @Test
    public void phoneIgnoresSpacesAndNeedsElevenDigits() {
        // The validator is built with the regex constant from its own class, so this test follows
        // any change to that pattern.
        PhoneNumberValidator validator = new PhoneNumberValidator(PhoneNumberValidator.PHONE_NUMBER_REGEX_TEXT);
        // Spaces are ignored, leaving 4+3+2+2 = 11 digits.
        assertEquals(ValidationResultType.VALID, validator.validate("0555 123 45 67").getValidationResultType());
        // Only six digits once the space is dropped.
        assertEquals(ValidationResultType.INVALID, validator.validate("555 123").getValidationResultType());
        // null is reported as NO_INPUT, the same as "".
        assertEquals(ValidationResultType.NO_INPUT, validator.validate(null).getValidationResultType());
    }

    @Test
    public void emailNeedsLocalPartAtAndDottedDomain() {
        EmailValidator validator = new EmailValidator();
        // A domain with several dots is accepted.
        assertEquals(ValidationResultType.VALID, validator.validate("ayse.yilmaz@example.com.tr").getValidationResultType());
        // A domain with no dot fails.
        assertEquals(ValidationResultType.INVALID, validator.validate("ayse.yilmaz@example").getValidationResultType());
        // A space in the local part fails.
        assertEquals(ValidationResultType.INVALID, validator.validate("ayse yilmaz@example.com").getValidationResultType());
        assertEquals(ValidationResultType.NO_INPUT, validator.validate("").getValidationResultType());
    }
}
