/*
 * Unchecked exception for cipher failures, with or without a message.
 */
package unnamed;

/** 加解密运行时异常 */
public class CipherException extends RuntimeException {
    public CipherException() {
    }

    public CipherException(String message) {
        super(message);
    }
}
