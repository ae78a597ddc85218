package unnamed;

/** RSA 密钥: 模数 n 与指数 e (或 d) */
public final class RsaKey extends RsaKeyParameters {
    /**
     * isPrivate only marks the key; the direction is chosen in RsaEngine.init.
     */
    public RsaKey(boolean isPrivate, BigNum modulus, BigNum exponent) {
        super(isPrivate, modulus, exponent);
    }
}
