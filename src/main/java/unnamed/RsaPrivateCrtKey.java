package unnamed;

public final class RsaPrivateCrtKey extends PairHolder {

    public RsaPrivateCrtKey() {
        super(true, null, null);
    }
}
