/*
 * Single-method callback, so a lambda can implement it; it receives an int item id.
 */
package unnamed;

public interface ItemSelectionListener {

    void onItemSelected(int itemId);
}
