package unnamed;

// A page whose content takes the focus.
public interface Focusable {
}
