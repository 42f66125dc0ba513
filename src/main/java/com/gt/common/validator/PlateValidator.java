/*
 * Matches a fixed pattern of two digits, one to three word characters, then two or more digits,
 * e.g. "34AB123".
 */
package com.gt.common.validator;

public class PlateValidator extends RegexValidator {

    private static String regexPlateText = "^\\d{2}\\w{1,3}\\d{2,}$";

    public PlateValidator() {
        super(regexPlateText);
    }
}
