package unnamed;

/**
 * RSA 密钥参数：模数与指数.
 */
public class RsaKeyParameters extends AsymmetricKeyParameter {

    private BigNum modulus; //模数
    private BigNum exponent; //指数

    /**
     * The exponent is the public or the private one, as isPrivate says.
     */
    public RsaKeyParameters(boolean isPrivate, BigNum modulus, BigNum exponent) {
        super(isPrivate);
        this.modulus = modulus;
        this.exponent = exponent;
    }

    public final BigNum getModulus() {
        return modulus;
    }

    public final BigNum getExponent() {
        return exponent;
    }
}
