/*
 * Turns a string into lowercase hex by XORing its UTF-8 bytes with a repeating key, and decrypt
 * reverses this with the same key. An empty or null key leaves the bytes unchanged.
 */
package unnamed;

/** 以密钥异或并转十六进制, 用于在 RMS 中保存 gsid */
public final class StringCipher {
    private static final String HEX = "0123456789abcdef";

    /**
     * Null or empty text gives an empty string. For example, text "A" (0x41) with key "B" (0x42)
     * gives 0x03, written as "03".
     */
    public static String encrypt(String text, String key) {
        if (text == null || text.length() == 0) {
            return "";
        }
        byte[] data = xor(toBytes(text), toBytes(key));
        StringBuffer sb = new StringBuffer(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            sb.append(HEX.charAt((data[i] >> 4) & 15)).append(HEX.charAt(data[i] & 15));
        }
        return sb.toString();
    }

    public static String decrypt(String text, String key) {
        // Input that is empty, of odd length or not lowercase hex is returned unchanged instead of
        // being decoded.
        if (text == null || text.length() == 0 || text.length() % 2 != 0) {
            return text;
        }
        byte[] data = new byte[text.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int hi = HEX.indexOf(text.charAt(2 * i));
            int lo = HEX.indexOf(text.charAt(2 * i + 1));
            if (hi < 0 || lo < 0) {
                return text;
            }
            data[i] = (byte) ((hi << 4) | lo);
        }
        data = xor(data, toBytes(key));
        try {
            return new String(data, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return new String(data);
        }
    }

    private static byte[] toBytes(String s) {
        if (s == null) {
            return new byte[0];
        }
        try {
            return s.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return s.getBytes();
        }
    }

    private static byte[] xor(byte[] data, byte[] key) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // Key bytes repeat cyclically: byte i uses key[i % key length].
            out[i] = key.length == 0 ? data[i] : (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }
}
