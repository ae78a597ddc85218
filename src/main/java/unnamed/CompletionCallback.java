package unnamed;

/**
 * Single-method callback invoked once an operation has finished.
 */
public abstract interface CompletionCallback {
	public abstract void onComplete();
}
