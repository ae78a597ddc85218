/*
 * Declares a one-method callback that receives finished text input with an integer action code.
 */
package unnamed;

public interface TextCallback {
    void onInputDone(String text, int action);
}
