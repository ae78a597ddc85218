package unnamed;

public final class RsaPrivateCrtKey extends RsaKeyParameters {

    /**
     * Carries no modulus or exponent: getModulus and getExponent return null.
     */
    public RsaPrivateCrtKey() {
        super(true, null, null);
    }
}
