package unnamed;

/**
 * A key parameter that records only whether privateKey is set.
 */
public class AsymmetricKeyParameter implements CipherParams
{
    boolean privateKey;

    public AsymmetricKeyParameter(boolean privateKey)
    {
        this.privateKey = privateKey;
    }
}
