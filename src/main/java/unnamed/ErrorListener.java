/*
 * Single-method callback that receives an error as a plain message string.
 */
package unnamed;

public interface ErrorListener {
	void onError(String message);
}
