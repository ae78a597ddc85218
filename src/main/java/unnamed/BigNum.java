/*
 * Holds a signed integer as a sign (-1, 0 or 1) and a magnitude of unsigned 32-bit words, least
 * significant first. The words are kept trimmed of high zero words, so zero is the empty array
 * with sign 0. Values come from big-endian bytes or a decimal string. The private word-array
 * helpers do add, subtract, multiply and bit-by-bit remainder, and the public methods combine them
 * with signs. modPow uses them for square-and-multiply exponentiation, and toByteArray writes
 * two's-complement bytes back out.
 */
package unnamed;

/** 大整数 (CLDC 无 BigInteger): 符号 + 32 位字的绝对值, 低位在前 */
public final class BigNum {
    /**
     * Widens a word to its unsigned long value, so products and carries stay exact.
     */
    private static final long MASK = 0xFFFFFFFFL;
    private final int sign;
    private final int[] mag;

    /**
     * Trims the words and forces sign 0 for an empty magnitude; the other constructors apply the
     * same zero rule.
     */
    private BigNum(int sign, int[] mag) {
        this.mag = trim(mag);
        this.sign = this.mag.length == 0 ? 0 : sign;
    }

    /**
     * Byte i from the end of the big-endian array goes into word i/4 at byte position i%4; for
     * example, bytes {1,0,0,0,2} give words {2, 1}.
     */
    public BigNum(int signum, byte[] magnitude) {
        int[] m = new int[(magnitude.length + 3) / 4];
        for (int i = 0; i < magnitude.length; i++) {
            int pos = magnitude.length - 1 - i;
            m[i / 4] |= (magnitude[pos] & 0xFF) << ((i % 4) * 8);
        }
        this.mag = trim(m);
        this.sign = this.mag.length == 0 ? 0 : signum;
    }

    /**
     * Accepts an optional leading '-' and then digits only. Each digit does m = m*10 + d, so "-12"
     * builds 1, then 12, and gets sign -1. Any other character throws NumberFormatException, while
     * "" or "-" gives zero.
     */
    public BigNum(String decimal) {
        int[] m = new int[0];
        int sg = 1;
        int i = 0;
        if (decimal.startsWith("-")) {
            sg = -1;
            i = 1;
        }
        for (; i < decimal.length(); i++) {
            int d = decimal.charAt(i) - '0';
            if (d < 0 || d > 9) {
                throw new NumberFormatException(decimal);
            }
            m = mulAdd(m, 10, d);
        }
        this.mag = trim(m);
        this.sign = this.mag.length == 0 ? 0 : sg;
    }

    /**
     * Drops high zero words, returning the same array when there are none to drop.
     */
    private static int[] trim(int[] m) {
        int n = m.length;
        while (n > 0 && m[n - 1] == 0) {
            n--;
        }
        if (n == m.length) {
            return m;
        }
        int[] r = new int[n];
        System.arraycopy(m, 0, r, 0, n);
        return r;
    }

    /**
     * One extra word catches the final carry, and it is trimmed away when it is zero.
     */
    private static int[] mulAdd(int[] m, int mul, int add) {
        int[] r = new int[m.length + 1];
        long carry = add;
        for (int i = 0; i < m.length; i++) {
            carry += (m[i] & MASK) * mul;
            r[i] = (int) carry;
            carry >>>= 32;
        }
        r[m.length] = (int) carry;
        return trim(r);
    }

    /**
     * Compares magnitudes. Trimmed arrays let the length decide first, then words are compared
     * unsigned from the top.
     */
    private static int cmp(int[] a, int[] b) {
        if (a.length != b.length) {
            return a.length > b.length ? 1 : -1;
        }
        for (int i = a.length - 1; i >= 0; i--) {
            if (a[i] != b[i]) {
                return (a[i] & MASK) > (b[i] & MASK) ? 1 : -1;
            }
        }
        return 0;
    }

    /**
     * Swaps so that a is the longer array; the result has one extra word for the last carry.
     */
    private static int[] add(int[] a, int[] b) {
        if (a.length < b.length) {
            int[] t = a;
            a = b;
            b = t;
        }
        int[] r = new int[a.length + 1];
        long carry = 0;
        for (int i = 0; i < a.length; i++) {
            carry += (a[i] & MASK) + (i < b.length ? (b[i] & MASK) : 0);
            r[i] = (int) carry;
            carry >>>= 32;
        }
        r[a.length] = (int) carry;
        return trim(r);
    }

    /** a - b, a >= b */
    private static int[] sub(int[] a, int[] b) {
        int[] r = new int[a.length];
        long borrow = 0;
        for (int i = 0; i < a.length; i++) {
            long d = (a[i] & MASK) - (i < b.length ? (b[i] & MASK) : 0) - borrow;
            r[i] = (int) d;
            // A negative difference borrows 1 from the next word, and the int cast keeps the low
            // 32 bits, which is the wrapped word.
            borrow = d < 0 ? 1 : 0;
        }
        return trim(r);
    }

    /**
     * Schoolbook product: each row adds into r with its own carry, and the row's last carry lands
     * in r[i + b.length], which no earlier row has written.
     */
    private static int[] mul(int[] a, int[] b) {
        int[] r = new int[a.length + b.length];
        for (int i = 0; i < a.length; i++) {
            long carry = 0;
            long ai = a[i] & MASK;
            for (int j = 0; j < b.length; j++) {
                carry += ai * (b[j] & MASK) + (r[i + j] & MASK);
                r[i + j] = (int) carry;
                carry >>>= 32;
            }
            r[i + b.length] = (int) carry;
        }
        return trim(r);
    }

    /**
     * Lower words count 32 bits each, plus the position of the top word's highest set bit; for
     * example, words {0, 5} give 32 + 3 = 35.
     */
    private static int bits(int[] m) {
        if (m.length == 0) {
            return 0;
        }
        int top = m[m.length - 1];
        int n = 0;
        while (top != 0) {
            n++;
            top >>>= 1;
        }
        return (m.length - 1) * 32 + n;
    }

    /** a mod m by shift and subtract */
    private static int[] rem(int[] a, int[] m) {
        if (m.length == 0) {
            throw new ArithmeticException("BigNum divide by zero");
        }
        if (cmp(a, m) < 0) {
            // Returns a itself when it is already smaller than m.
            return a;
        }
        // r is one word wider than m and holds the running remainder; each step shifts the next
        // bit of a, from the top bit down, into its low end.
        int[] r = new int[m.length + 1];
        for (int bit = bits(a) - 1; bit >= 0; bit--) {
            int carry = (a[bit >>> 5] >>> (bit & 31)) & 1;
            for (int i = 0; i < r.length; i++) {
                int next = r[i] >>> 31;
                r[i] = (r[i] << 1) | carry;
                carry = next;
            }
            int[] t = trim(r);
            // Since r is below m before the shift, it is below 2m after it, so one subtraction
            // brings it back under m.
            if (cmp(t, m) >= 0) {
                t = sub(t, m);
                r = new int[m.length + 1];
                System.arraycopy(t, 0, r, 0, t.length);
            }
        }
        return trim(r);
    }

    public final int bitLength() {
        return bits(mag);
    }

    /**
     * Different signs decide at once; with equal signs, the magnitude order is flipped for
     * negatives.
     */
    public final int compareTo(BigNum other) {
        if (sign != other.sign) {
            return sign > other.sign ? 1 : -1;
        }
        return sign * cmp(mag, other.mag);
    }

    /**
     * A zero operand returns the other object. Mixed signs subtract the smaller magnitude from the
     * larger and take the larger one's sign: 5 + (-8) = -(8 - 5) = -3.
     */
    public final BigNum add(BigNum other) {
        if (other.sign == 0) {
            return this;
        }
        if (sign == 0) {
            return other;
        }
        if (sign == other.sign) {
            return new BigNum(sign, add(mag, other.mag));
        }
        int c = cmp(mag, other.mag);
        if (c == 0) {
            return new BigNum(0, new int[0]);
        }
        return c > 0 ? new BigNum(sign, sub(mag, other.mag)) : new BigNum(other.sign, sub(other.mag, mag));
    }

    public final BigNum subtract(BigNum other) {
        return add(new BigNum(-other.sign, other.mag));
    }

    public final BigNum multiply(BigNum other) {
        return new BigNum(sign * other.sign, mul(mag, other.mag));
    }

    /**
     * This is a truncating remainder whose sign follows this value whatever m's sign is; for
     * example, -7 remainder 3 is -1.
     */
    public final BigNum remainder(BigNum m) {
        return new BigNum(sign, rem(mag, m.mag));
    }

    /**
     * Adds |m| to a negative remainder so the result lies in [0, |m|); for example, -7 mod 3 gives
     * -1 + 3 = 2.
     */
    public final BigNum mod(BigNum m) {
        BigNum r = remainder(m);
        return r.sign < 0 ? r.add(new BigNum(1, m.mag)) : r;
    }

    /**
     * Square-and-multiply over the exponent bits from the top: square once per bit, then multiply
     * by the base when the bit is set. For exponent 5 (101) the result goes b, b^2, b^4, b^5. The
     * base is first reduced into [0, m), and the starting 1 is reduced so that modulus 1 gives 0.
     * Only the exponent's magnitude is read, and the result is never negative.
     */
    public final BigNum modPow(BigNum exponent, BigNum m) {
        int[] base = mod(m).mag;
        int[] result = rem(new int[] {1}, m.mag);
        for (int bit = exponent.bitLength() - 1; bit >= 0; bit--) {
            result = rem(mul(result, result), m.mag);
            if (((exponent.mag[bit >>> 5] >>> (bit & 31)) & 1) != 0) {
                result = rem(mul(result, base), m.mag);
            }
        }
        return new BigNum(1, result);
    }

    /** 大端二进制补码, 与 BigInteger.toByteArray 相同 */
    public final byte[] toByteArray() {
        // bitLength/8 + 1 bytes leave room for a sign bit: 255 (8 bits) takes two bytes, 00 FF,
        // while 127 takes one.
        int len = bitLength() / 8 + 1;
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            int word = i / 4 < mag.length ? mag[i / 4] : 0;
            out[len - 1 - i] = (byte) (word >>> ((i % 4) * 8));
        }
        // A negative value is the bitwise complement of the magnitude bytes plus one, with the
        // carry rippling up from the last byte; magnitude 1 becomes FF.
        if (sign < 0) {
            int carry = 1;
            for (int i = len - 1; i >= 0; i--) {
                int v = (~out[i] & 0xFF) + carry;
                out[i] = (byte) v;
                carry = v >>> 8;
            }
        }
        return out;
    }
}
