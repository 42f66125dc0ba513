/*
 * Writes the nine ASCII bytes of the standard CRC check string to a temporary file, then checks
 * the size and CRC-16 that ZIAPAndroidInterface.getFileHashChars puts in the digest.
 */
package com.prinevia.zips;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import phone.PhoneRunner;

@RunWith(PhoneRunner.class)
public class ZIAPFileDigestTest {

    /**
     * The rule creates a fresh folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // CRC-16/ARC check value: "123456789" gives 0xBB3D.
    @Test
    public void fileDigestCarriesCrc16() throws Exception {
        File file = folder.newFile("check.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // US_ASCII gives one byte per digit, which makes the expected size 9.
            out.write("123456789".getBytes(StandardCharsets.US_ASCII));
        }

        ZIAPFileDigest digest = ZIAPAndroidInterface.getFileHashChars(file.getAbsolutePath());

        assertEquals(9, digest._size);
        assertEquals(0xBB3D, digest._crc16);
    }
}
