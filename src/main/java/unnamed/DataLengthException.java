/*
 * Final CipherException subtype that can be thrown with or without a detail message.
 */
package unnamed;

public final class DataLengthException extends CipherException
{
    public DataLengthException() {
    }
    
    public DataLengthException(final String s) {
        super(s);
    }
}
