package unnamed;

/**
 * 对象对.
 */
public class PairHolder extends FlagHolder {

    private BigNum first; //对象一
    private BigNum second; //对象二

    public PairHolder(boolean isInterface, BigNum f, BigNum s) {
        super(isInterface);
        this.first = f;
        this.second = s;
    }

    public final BigNum getFirst() {
        return first;
    }

    public final BigNum getSecond() {
        return second;
    }
}
