package unnamed;

// Told when the header row of a page (avatar and name) is clicked.
public interface HeaderListener {
    void onHeaderClicked(int type);
}
