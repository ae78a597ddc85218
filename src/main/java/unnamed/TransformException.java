package unnamed;

// Thrown by a Transformer that cannot convert its data.
public class TransformException extends Exception {
    public TransformException(String message) {
        super(message);
    }
}
