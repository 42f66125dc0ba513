/*
 * Input checks and login helpers: digit-checksum rules for identity and tax numbers, a password
 * length rule, logged-in state tests and a JavaScript snippet for a web page form. The constants
 * are string and integer identifiers used by other code.
 */
package com.gt.common.utility;

import com.gt.common.model.AuthState;

public class LoginUtils {

    public static final String PASS_VIEW_PERMISSION = "user-pass-view-permission";
    public static final String SETTINGS = "settings";
    public static final String COMPANY_INFORMATION = "company-information";
    public static final String PERSONAL_INFORMATION = "personal-information";
    public static final String CHANGE_PSSWD = "change-password";
    public static final String FORGOT_PSSWD_URL = "/login/forgot-entry";
    public static final int VERIFY_MANAGER = 1;
    public static final int VERIFY_MANAGER_OTP = 2;
    public static final int MGR_PERMIT_INFO = 3;
    public static final int VERIFY_DRIVER = 10;
    public static final int VERIFY_DRIVER_OTP = 11;
    public static final int DRI_PERMIT_INFO = 12;

    private LoginUtils() {
        super();
    }

    /**
     * Input starting with 99 passes with no further check, and input starting with 0 fails. Any
     * other input must be exactly 11 digits and meet three rules: the first ten digits sum, mod
     * 10, to the last digit; seven times the digits at indices 0,2,4,6,8 minus those at 1,3,5,7,9
     * is a multiple of ten; the last digit is even. E.g. 17000000008 passes: the sum 8 matches,
     * 7*1 - 7 = 0, and 8 is even.
     */
    public static boolean checkIdentityNum(String idNum) {
        if (idNum.startsWith("99")) {
            return true;
        } else if (idNum.startsWith("0")) {
            return false;
        } else {
            if (!idNum.matches("^[0-9]{11}$")) {
                return false;
            } else {
                boolean result;
                int sum = 0;

                for (int i = 0; i < 10; ++i) {
                    sum += Integer.parseInt(idNum.substring(i, i + 1));
                }

                boolean isLastEvenNum = Integer.parseInt(idNum.substring(10, 11)) % 2 == 0;
                result = (sum % 10) == Integer.parseInt(idNum.substring(10, 11));

                int odds = 0;
                for (int i = 0; i < 10; i += 2) {
                    odds += Integer.parseInt(idNum.substring(i, i + 1));
                }

                int evens = 0;
                for (int i = 1; i < 10; i += 2) {
                    evens += Integer.parseInt(idNum.substring(i, i + 1));
                }
                // Java's remainder keeps the sign, so a negative difference passes only when it is
                // an exact multiple of ten.
                result = (((odds * 7) - evens) % 10) == 0 ? result : false;

                result = isLastEvenNum ? result : false;

                return result;
            }
        }
    }

    /**
     * Accepts lengths 6 to 8 inclusive; the characters are not checked.
     */
    public static boolean isPasswordValid(String password) {
        if (password.length() < 6 || password.length() > 8)
            return false;

        return true;
    }

    /**
     * Needs exactly 10 digits. Each of the first nine digits is shifted by 9 down to 1, mod 10,
     * multiplied by 512 down to 2, and reduced mod 9; e.g. a first digit 3 gives (3+9)%10 = 2,
     * 2*512 = 1024, 1024%9 = 7. The expected last digit is the distance from the parts' sum up to
     * the next multiple of ten, e.g. a sum of 47 needs 3.
     */
    public static boolean checkTaxNumber(String taxNum) {
        if (!taxNum.matches("^[0-9]*$"))
            return false;

        if (taxNum.length() != 10)
            return false;

        int digit1 = Integer.parseInt("" + taxNum.charAt(0));
        digit1 = (digit1 + 9) % 10;

        int digit2 = Integer.parseInt("" + taxNum.charAt(1));
        digit2 = (digit2 + 8) % 10;

        int digit3 = Integer.parseInt("" + taxNum.charAt(2));
        digit3 = (digit3 + 7) % 10;

        int digit4 = Integer.parseInt("" + taxNum.charAt(3));
        digit4 = (digit4 + 6) % 10;

        int digit5 = Integer.parseInt("" + taxNum.charAt(4));
        digit5 = (digit5 + 5) % 10;

        int digit6 = Integer.parseInt("" + taxNum.charAt(5));
        digit6 = (digit6 + 4) % 10;

        int digit7 = Integer.parseInt("" + taxNum.charAt(6));
        digit7 = (digit7 + 3) % 10;

        int digit8 = Integer.parseInt("" + taxNum.charAt(7));
        digit8 = (digit8 + 2) % 10;

        int digit9 = Integer.parseInt("" + taxNum.charAt(8));
        digit9 = (digit9 + 1) % 10;

        int securDigit = Integer.parseInt("" + taxNum.charAt(9));

        int multDigit1 = digit1 * 512 % 9;
        int multDigit2 = digit2 * 256 % 9;
        int multDigit3 = digit3 * 128 % 9;
        int multDigit4 = digit4 * 64 % 9;
        int multDigit5 = digit5 * 32 % 9;
        int multDigit6 = digit6 * 16 % 9;
        int multDigit7 = digit7 * 8 % 9;
        int multDigit8 = digit8 * 4 % 9;
        int multDigit9 = digit9 * 2 % 9;

        int sum1 = getSumParts(digit1, multDigit1);
        int sum2 = getSumParts(digit2, multDigit2);
        int sum3 = getSumParts(digit3, multDigit3);
        int sum4 = getSumParts(digit4, multDigit4);
        int sum5 = getSumParts(digit5, multDigit5);
        int sum6 = getSumParts(digit6, multDigit6);
        int sum7 = getSumParts(digit7, multDigit7);
        int sum8 = getSumParts(digit8, multDigit8);
        int sum9 = getSumParts(digit9, multDigit9);

        int sum = sum1 + sum2 + sum3 + sum4 + sum5 + sum6 + sum7 + sum8 + sum9;

        int digit10 = sum % 10;

        if (digit10 != 0) {
            digit10 = 10 - digit10;
        }

        return digit10 == securDigit;
    }

    /**
     * Null, or any state but DRI_LOGGED_IN, gives false; isManager does the same for
     * MGR_LOGGED_IN.
     */
    public static boolean isUser(AuthState authState) {
        return authState != null ? authState == AuthState.DRI_LOGGED_IN : false;
    }

    public static boolean isManager(AuthState authState) {
        return authState != null ? authState == AuthState.MGR_LOGGED_IN : false;
    }

    /**
     * The script stops the submission of #privacy-policy-form, collects the values of checked
     * communicationChannels inputs and passes them as a JSON array string to getKvkkInputs on the
     * object named by JS_CALBACK_REFERENCE. It relies on jQuery being loaded in the page.
     */
    public static String getKvkkJsFunction() {
        return "<script type=\"text/javascript\"> $('#privacy-policy-form').submit(function(e) { e.preventDefault();" +
                "           var channels = [];" +
                "           $('input[name=\"communicationChannels\"]:checked').each(function() {" +
                "               channels.push($(this).val());" +
                "           });" +
                "           window." + CoreConstants.JS_CALBACK_REFERENCE + ".getKvkkInputs(JSON.stringify(channels));" +
                "       }); </script> ";
    }

    /**
     * Powers of two share no factor with 9, so a product is 0 mod 9 only for a shifted digit of 0
     * or 9; a shifted 9 scores 9 here and a shifted 0 scores 0.
     */
    private static int getSumParts(int digit1, int multDigit) {
        if (digit1 != 0 && multDigit == 0) {
            return 9;
        } else {
            return multDigit;
        }
    }

}
