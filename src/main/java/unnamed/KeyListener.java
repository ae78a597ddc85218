package unnamed;

// Told when a tab of a SoftKeyItem bar is chosen.
public interface KeyListener {
    void onOptionSelected(int index);
}
