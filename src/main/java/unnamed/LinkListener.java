package unnamed;

// Told when a link of a text is clicked: 1 @name, 2 #topic#, 3 url.
public interface LinkListener {
    /**
     * data is the clicked link, read according to the type code above.
     */
    void onLinkClicked(int type, String data);
}
