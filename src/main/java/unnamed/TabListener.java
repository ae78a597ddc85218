package unnamed;

// Told when a tab of a TabBar bar is chosen.
public interface TabListener {
    void onOptionSelected(int index);
}
