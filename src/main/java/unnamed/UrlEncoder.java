/*
 * Converts the string to bytes in the given charset, or in the platform default if that charset is
 * unsupported. Each byte is then written as itself if it is unreserved, or as %XX in uppercase
 * hex. A null string gives an empty string.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

// Percent-encodes a value for a URL query or form body (RFC 3986 unreserved characters kept).
public final class UrlEncoder {
    private static final String HEX = "0123456789ABCDEF";

    public static String encode(String s, String charset) {
        if (s == null) {
            return "";
        }
        byte[] bytes;
        try {
            bytes = s.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            bytes = s.getBytes();
        }
        StringBuffer sb = new StringBuffer(bytes.length * 3);
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
                    || b == '-' || b == '_' || b == '.' || b == '~') {
                sb.append((char) b);
            } else {
                // Byte 0xE4 becomes %E4: b>>4 picks the high nibble and b&15 the low one.
                sb.append('%').append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 15));
            }
        }
        return sb.toString();
    }
}
