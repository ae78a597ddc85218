package unnamed;

import java.util.Random;

/** PKCS#1 v1.5 填充 (包在 RsaEngine 外), 以及取整 */
public final class MathUtil {
    private final RsaEngine engine;
    private Random random;
    private boolean forEncryption;
    private boolean forPrivateKey;

    public MathUtil(RsaEngine engine) {
        this.engine = engine;
    }

    /**
     * Halves round up: 2.5 gives 3, and -2.5 gives -2.
     */
    public static long round(double value) {
        return (long) Math.floor(value + 0.5d);
    }

    /**
     * A WrappedParams brings its own Random; otherwise a new one is made for the padding.
     */
    public final void init(boolean forEncryption, CipherParams param) {
        if (param instanceof WrappedParams) {
            random = ((WrappedParams) param).getRandom();
            param = ((WrappedParams) param).getParameters();
        } else {
            random = new Random();
        }
        engine.init(forEncryption, param);
        this.forPrivateKey = ((AsymmetricKeyParameter) param).privateKey;
        this.forEncryption = forEncryption;
    }

    public final int getInputBlockSize() {
        int size = engine.getInputBlockSize();
        // Padding takes 10 bytes of each encrypted block: an engine block of 127 leaves 117 bytes
        // for data.
        return forEncryption ? size - 10 : size;
    }

    public final int getOutputBlockSize() {
        int size = engine.getOutputBlockSize();
        return forEncryption ? size : size - 10;
    }

    public final byte[] processBlock(byte[] in, int inOff, int inLen) {
        return forEncryption ? encodeBlock(in, inOff, inLen) : decodeBlock(in, inOff, inLen);
    }

    private byte[] encodeBlock(byte[] in, int inOff, int inLen) {
        if (inLen > getInputBlockSize()) {
            throw new DataLengthException("input data too large");
        }
        byte[] block = new byte[engine.getInputBlockSize()];
        // Index of the zero separator; with 127-byte blocks and 117 data bytes it is 9, leaving
        // pad bytes 1 to 8.
        int padEnd = block.length - inLen - 1;
        // Private-key blocks use type 1 with 0xFF padding; public-key blocks use type 2 with
        // random padding.
        if (forPrivateKey) {
            block[0] = 0x01;
            for (int i = 1; i < padEnd; i++) {
                block[i] = (byte) 0xFF;
            }
        } else {
            block[0] = 0x02;
            for (int i = 1; i < padEnd; i++) {
                byte b = 0;
                // Pad bytes must be non-zero, or decoding would take one of them for the
                // separator.
                while (b == 0) {
                    b = (byte) random.nextInt();
                }
                block[i] = b;
            }
        }
        block[padEnd] = 0x00;
        System.arraycopy(in, inOff, block, block.length - inLen, inLen);
        return engine.processBlock(block, 0, block.length);
    }

    private byte[] decodeBlock(byte[] in, int inOff, int inLen) {
        byte[] block = engine.processBlock(in, inOff, inLen);
        if (block.length < getOutputBlockSize()) {
            throw new CipherException("block truncated");
        }
        int start = 1;
        while (start < block.length && block[start] != 0) {
            start++;
        }
        start++;
        // Data has to start at index 10 or later, so at least 8 pad bytes came before the
        // separator.
        if (start > block.length || start < 10) {
            throw new CipherException("no data in block");
        }
        byte[] result = new byte[block.length - start];
        System.arraycopy(block, start, result, 0, result.length);
        return result;
    }
}
