/*
 * Wraps a Threat cursor so that reads of the threatForensicJSON column come back as plain text,
 * and supplies the matching encoder for writers. compress turns text into UTF-8, then GZIP, then
 * unwrapped Base64, and getString reverses that for the forensics column only. Every other column
 * and every other getter passes straight through. Because CursorResultList.readRow fills String
 * fields through getString, model objects read from this wrapper receive the forensics already
 * decompressed.
 */
package common;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * A cursor over Threat rows that hands out the forensics column decompressed. The provider stores
 * the forensics as Base64 of their GZIP-compressed UTF-8 text.
 */
public class ThreatCursorWrapper extends CursorWrapper {
    private static final String FORENSICS_COLUMN = "threatForensicJSON";

    public ThreatCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Null stays null, and an IOException from the in-memory streams is rethrown unchecked.
     */
    public static String compress(String text) {
        if (text == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The try-with-resources closes the GZIP stream before toByteArray runs, which writes the
        // trailer that decompress needs.
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    @Override
    public String getString(int columnIndex) {
        String value = super.getString(columnIndex);
        // The match is by column name, so a query that aliases this column is handed out as
        // stored.
        if (value != null && FORENSICS_COLUMN.equals(getColumnName(columnIndex))) {
            return decompress(value);
        }
        return value;
    }

    private static String decompress(String stored) {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException | IllegalArgumentException e) {
            // not written by compress: handed out as stored
            return stored;
        }
    }
}
