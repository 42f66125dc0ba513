/*
 * Validates phone numbers against a caller-supplied regular expression after normalising the
 * input. It strips surrounding whitespace and every space character, then hands the result to
 * RegexValidator.validate.
 */
package com.gt.common.validator;

public class PhoneNumberValidator extends RegexValidator
{
    public static final String PHONE_NUMBER_REGEX_TEXT = "[0-9]{11}";
    public static final String PHONE_NUMBER_REGEX_TEXT2 = "[0-9]{7}";

    public PhoneNumberValidator(String regEx)
    {
        super(regEx);
    }

    public static String notNull(final String text) {
        if (text == null) {
            return "";
        }
        return text.trim();
    }

    private String preProcessText(String input){
        input = notNull(input);
        input = input.trim();
        // Removes inner spaces, e.g. " 0532 123 45 " becomes "053212345"; null becomes "", which
        // the parent reports as NO_INPUT.
        input = input.replaceAll(" ", "");
        return input;
    }

    @Override
    public ValidationResult validate(String input) {

        input = preProcessText(input);
        return super.validate(input);
    }
}
