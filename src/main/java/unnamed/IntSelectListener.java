/*
 * Single-method callback interface that receives an int index from its caller.
 */
package unnamed;

public interface IntSelectListener{
    void onSelect(int index);        
}
