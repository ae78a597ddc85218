/*
 * Writes the standard Base64 form of a byte range straight to an output stream, four characters
 * for each three input bytes, and pads a final one- or two-byte group with '='. It returns the
 * number of characters written.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/** Base64 编码 (标准字母表, 以 = 补齐) */
public final class Base64Encoder {
    private static final byte[] TABLE =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

    public final int encodeTo(byte[] data, int off, int length, OutputStream out) throws IOException {
        int end = off + length;
        int i = off;
        for (; i + 2 < end; i += 3) {
            int v = ((data[i] & 0xFF) << 16) | ((data[i + 1] & 0xFF) << 8) | (data[i + 2] & 0xFF);
            out.write(TABLE[(v >>> 18) & 63]);
            out.write(TABLE[(v >>> 12) & 63]);
            out.write(TABLE[(v >>> 6) & 63]);
            out.write(TABLE[v & 63]);
        }
        // After the full three-byte groups, 0, 1 or 2 bytes remain; for example, length 5 leaves
        // 2.
        int left = end - i;
        if (left == 1) {
            int v = (data[i] & 0xFF) << 16;
            out.write(TABLE[(v >>> 18) & 63]);
            out.write(TABLE[(v >>> 12) & 63]);
            out.write('=');
            out.write('=');
        } else if (left == 2) {
            int v = ((data[i] & 0xFF) << 16) | ((data[i + 1] & 0xFF) << 8);
            out.write(TABLE[(v >>> 18) & 63]);
            out.write(TABLE[(v >>> 12) & 63]);
            out.write(TABLE[(v >>> 6) & 63]);
            out.write('=');
        }
        // This is the character count, rounded up to whole four-character groups: length 5 gives
        // (5+2)/3*4 = 8.
        return (length + 2) / 3 * 4;
    }
}
