/*
 * A package-private holder; only classes in com.prinevia.zips can read or set its fields.
 */
package com.prinevia.zips;

/**
 * Size, SHA-256, MD5 and CRC-16 of a file; fields stay 0 or null when the file is missing.
 */
public class ZIAPFileDigest {
    int _size = 0;
    byte[] _digest = null;
    byte[] _md5Digest = null;
    int _crc16 = 0;
}
