/*
 * Checked exception built from a message or from another throwable.
 */
package unnamed;

public final class AppException extends Exception {
    public AppException(String message) {
        super(message);
    }

    public AppException(Throwable cause) {
        // Copies only the cause's message; the cause itself is not chained.
        super(cause.getMessage());
    }
}
