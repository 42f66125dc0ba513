/*
 * Reads a system property by reflection. A class and a static one-argument String method, both
 * named by decodeString, are looked up and invoked with the key. decodeString XORs each char with
 * its index times a multiplier and with stringKey, under a lock on a shared onAttack object whose
 * static fields hold its loop state.
 */
package com.jalvetro.dexguard.runtime.detection.prefabs;

import android.text.TextUtils;
import android.view.Gravity;

import com.jalvetro.dexguard.runtime.onAttack;

import java.lang.reflect.Method;

public class Props {
    private static long stringKey = 1191994437067484995L;
    private static int branchSeed = 0;
    private static int branchState = 1;

    /**
     * Read a property using reflection.
     *
     * @param key of the property to read.
     * @return null if the key could not be read.
     */
    public static String getPropertyJava(String key) {
        branchState = (branchSeed + 19) % 128;
        String result;
        try {
            Class<?> clazz = Class.forName(decodeString("", 49102 - TextUtils.lastIndexOf("", '0', 0, 0)));
            Method method = clazz.getDeclaredMethod(decodeString("", Gravity.getAbsoluteGravity(0, 0) + 51197), String.class);
            // Allows a non-public method to be invoked; passing null as the receiver requires it
            // to be static.
            method.setAccessible(true);
            result = (String) method.invoke(null, key);
        } catch (Exception ignored) {
            return null;
        }
        branchState = (branchSeed + 105) % 128;
        return result;
    }

    /** Native implementation of {@link #getPropertyJava(String)}.*/
    public static native String getPropertyNative(String key);

    private static String decodeString(String string, int multiplier) {
        char[] chars = string != null ? string.toCharArray() : null;
        synchronized (onAttack.CertificateChecker) {
            onAttack.values = multiplier;
            char[] result = new char[chars.length];
            onAttack.About = 0;
            while (onAttack.About < chars.length) {
                // * binds tighter than ^; e.g. char 2 becomes c ^ (2 * multiplier) ^ stringKey,
                // cut to 16 bits.
                result[onAttack.About] = (char)(chars[onAttack.About] ^ onAttack.About * onAttack.values ^ stringKey);
                onAttack.About++;
            }
            return new String(result);
        }
    }
}
