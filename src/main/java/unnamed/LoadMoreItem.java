/*
 * Text button whose height comes from the caller; TextButtonItem always receives 1 as style byte
 * and margin.
 */
package unnamed;

public final class LoadMoreItem extends TextButtonItem
{
    public LoadMoreItem(String label, int height, int id, ItemSelectionListener callback,
            ScrollContainer container, byte size, int margin)
    {
        super(label, id, callback, container, (byte) 1, 1);
        
        this.height = height;
    }
}
