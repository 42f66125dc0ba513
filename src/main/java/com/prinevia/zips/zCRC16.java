/*
 * Processes each byte low bit first: the byte is XORed into the low byte of crc, then crc is
 * shifted right eight times, XORing 0xA001 (0x8005 bit-reversed) whenever the bit shifted out was
 * 1.
 */
package com.prinevia.zips;

/**
 * CRC-16/ARC: polynomial 0x8005, reflected, no final xor. Start with crc 0 and pass each
 * result back in to checksum data that arrives in pieces.
 */
public class zCRC16 {
    public static int crc16(byte[] data, int length, int crc) {
        for (int i = 0; i < length; i++) {
            // & 0xff stops a negative byte from sign-extending into the upper bits.
            crc ^= data[i] & 0xff;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        // Only the low 16 bits are returned; length must not exceed data.length, or the loop
        // throws ArrayIndexOutOfBoundsException.
        return crc & 0xffff;
    }
}
