package unnamed;

public final class StubPage extends PairHolder {

    public StubPage() {
        super(true, null, null);
    }
}
