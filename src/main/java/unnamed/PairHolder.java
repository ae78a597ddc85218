package unnamed;

/**
 * 对象对.
 */
public class PairHolder extends FlagHolder {

    private PairValue first; //对象一
    private PairValue second; //对象二

    public PairHolder(boolean isInterface, PairValue f, PairValue s) {
        super(false);
        this.first = f;
        this.second = s;
    }

    public final PairValue getFirst() {
        return first;
    }

    public final PairValue getSecond() {
        return second;
    }
}
