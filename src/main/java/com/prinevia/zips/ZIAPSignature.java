/*
 * A package-private holder whose fields stay null until code in this package sets them.
 */
package com.prinevia.zips;

/**
 * A certificate's public key bytes (RSA modulus or DSA y, without leading zeros) and subject.
 */
public class ZIAPSignature {
    byte[] publicKey = null;
    String subjectName = null;
}
