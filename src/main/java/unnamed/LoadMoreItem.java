package unnamed;

public final class LoadMoreItem extends TextButtonItem
{
    public LoadMoreItem(String label, int height, int id, ItemSelectionListener callback,
            ScrollContainer c, byte size, int margin)
    {
        super(label, id, callback, c, (byte) 1, 1);
        
        this.height = height;
    }
}
