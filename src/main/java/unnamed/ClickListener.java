package unnamed;

// Told which labelled button of a menu was chosen.
public interface ClickListener {
    void onMenuSelected(String label);
}
