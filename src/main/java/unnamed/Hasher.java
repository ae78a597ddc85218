/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as 32 lowercase hex characters.
 * digest pads the message into 64-byte blocks and runs the four 16-step rounds over each block,
 * using the sine-derived constants K and the shift amounts S.
 */
package unnamed;

/** MD5 摘要, 输出 32 位小写十六进制 */
public final class Hasher {
    /**
     * Four shift amounts per round; step i uses S[(i/16)*4 + i%4].
     */
    private static final int[] S = {7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21};
    private static final int[] K = new int[64];

    static {
        for (int i = 0; i < 64; i++) {
            // K[i] is the integer part of |sin(i+1)| * 2^32, and the long cast keeps its low 32
            // bits.
            K[i] = (int) (long) (Math.abs(Math.sin(i + 1)) * 4294967296.0d);
        }
    }

    public final String hash(String text) {
        byte[] data;
        try {
            data = text.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // Falls back to the platform encoding if UTF-8 is unavailable.
            data = text.getBytes();
        }
        byte[] digest = digest(data);
        StringBuffer sb = new StringBuffer(32);
        for (int i = 0; i < digest.length; i++) {
            sb.append("0123456789abcdef".charAt((digest[i] >> 4) & 15));
            sb.append("0123456789abcdef".charAt(digest[i] & 15));
        }
        return sb.toString();
    }

    private static byte[] digest(byte[] data) {
        // Allots enough 64-byte blocks for the data, the 0x80 byte and the 8-byte length: 55 bytes
        // fit in one block, while 56 need two.
        int blocks = (data.length + 8) / 64 + 1;
        byte[] msg = new byte[blocks * 64];
        System.arraycopy(data, 0, msg, 0, data.length);
        msg[data.length] = (byte) 0x80;
        // The bit length fills the last 8 bytes, least significant byte first.
        long bitLen = (long) data.length * 8;
        for (int i = 0; i < 8; i++) {
            msg[msg.length - 8 + i] = (byte) (bitLen >>> (8 * i));
        }
        int a0 = 0x67452301, b0 = 0xefcdab89, c0 = 0x98badcfe, d0 = 0x10325476;
        int[] m = new int[16];
        for (int blk = 0; blk < blocks; blk++) {
            for (int i = 0; i < 16; i++) {
                int p = blk * 64 + i * 4;
                // Words are read little-endian from each block.
                m[i] = (msg[p] & 0xFF) | ((msg[p + 1] & 0xFF) << 8) | ((msg[p + 2] & 0xFF) << 16) | ((msg[p + 3] & 0xFF) << 24);
            }
            int a = a0, b = b0, c = c0, d = d0;
            for (int i = 0; i < 64; i++) {
                int f, g;
                if (i < 16) {
                    f = (b & c) | (~b & d);
                    g = i;
                } else if (i < 32) {
                    f = (d & b) | (~d & c);
                    g = (5 * i + 1) & 15;
                } else if (i < 48) {
                    f = b ^ c ^ d;
                    g = (3 * i + 5) & 15;
                } else {
                    f = c ^ (b | ~d);
                    g = (7 * i) & 15;
                }
                // Rotates the state: d, c and b each move down one place, and the new b is b plus
                // the rotated sum.
                int t = d;
                d = c;
                c = b;
                int x = a + f + K[i] + m[g];
                int s = S[(i >> 4) * 4 + (i & 3)];
                b = b + ((x << s) | (x >>> (32 - s)));
                a = t;
            }
            a0 += a;
            b0 += b;
            c0 += c;
            d0 += d;
        }
        int[] h = {a0, b0, c0, d0};
        byte[] out = new byte[16];
        for (int i = 0; i < 16; i++) {
            // Digest bytes come out little-endian, from a0 through d0.
            out[i] = (byte) (h[i / 4] >>> (8 * (i % 4)));
        }
        return out;
    }
}
