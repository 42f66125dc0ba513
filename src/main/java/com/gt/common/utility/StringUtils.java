/*
 * Formats plate and phone strings for display with regex grouping; null or empty input returns an
 * empty string.
 */
package com.gt.common.utility;

public class StringUtils {

    private StringUtils() {
    }

    public static String formatPlate(String plate) {
        if (plate == null || plate.isEmpty()) {
            return "";
        }
        // Example: "34ABC123" becomes "34 ABC 123".
        return plate.replaceAll("([0-9]{1,})([A-Z]{1,})([0-9]{1,})","$1 $2 $3");
    }

    public static String formatPhoneWithoutZero(String phone) {
        if (phone == null || phone.isEmpty()) {
            return "";
        }
        String phoneDefault = phone;

        if(phoneDefault.charAt(0) == '0')
        {
            phoneDefault = phoneDefault.substring(1, phoneDefault.length());
        }

        // Example: "05551234567" loses its leading zero and becomes "(555) 123 45 67".
        return phoneDefault.replaceAll("([0-9]{3})([0-9]{3})([0-9]{2})([0-9]{2})","($1) $2 $3 $4");
    }
}
