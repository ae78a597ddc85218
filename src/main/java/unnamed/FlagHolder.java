package unnamed;

public class FlagHolder implements CipherParams
{
    boolean flag;

    public FlagHolder(boolean flag)
    {
        this.flag = flag;
    }
}
