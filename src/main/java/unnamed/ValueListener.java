package unnamed;

// A timeline page told which entry of its popup was chosen, or which group to show.
public interface ValueListener {
    /**
     * The title bar sends 1 for 发微博 and 3 for 刷新.
     */
    void onSelected(int index);

    /**
     * Called with the group whose timeline should be shown.
     */
    void onDataChanged(GroupInfo group);
}
