package unnamed;

// Owner of a search bar: told when the bar is chosen or left.
public interface SearchBarListener {
    /**
     * index is the position of the chosen entry.
     */
    void onItemSelected(int index);

    void onCancel(int action);
}
