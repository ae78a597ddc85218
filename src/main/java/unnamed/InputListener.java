package unnamed;

// Told when the header row of a page (avatar and name) is clicked.
public interface InputListener {
    void onInput(int type);
}
