package unnamed;

public final class StubPage extends RsaKeyParameters {

    public StubPage() {
        super(true, null, null);
    }
}
