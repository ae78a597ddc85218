package unnamed;

/** RSA 引擎: 按块做模幂运算 */
public final class RsaEngine {
    private final RsaCoreEngine core = new RsaCoreEngine();

    public final void init(boolean forEncryption, CipherParams param) {
        core.init(forEncryption, param);
    }

    public final int getInputBlockSize() {
        return core.getInputBlockSize();
    }

    public final int getOutputBlockSize() {
        return core.getOutputBlockSize();
    }

    /**
     * The input is range-checked and turned into a number, raised to the key exponent, then
     * written back as bytes.
     */
    public final byte[] processBlock(byte[] in, int inOff, int inLen) {
        return core.convertOutput(core.processBlock(core.convertInput(in, inOff, inLen)));
    }
}
