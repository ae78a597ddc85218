/*
 * Single-method callback interface that receives an int action code from its caller.
 */
package unnamed;

public interface IntActionListener{
    void onAction(int action);
}
