/*
 * Email check made by handing a fixed regular expression to RegexValidator.
 */
package com.gt.common.validator;

/**
 * A local part, "@", and a domain with at least one dot and a top-level part of two or more
 * letters, matched against the whole text.
 */
public class EmailValidator extends RegexValidator {

    private static String regexEmailText = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$";

    public EmailValidator() {
        super(regexEmailText);
    }
}
