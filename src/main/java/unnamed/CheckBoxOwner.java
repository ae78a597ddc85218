package unnamed;

// Owner of a check box on a compose page.
public interface CheckBoxOwner {
}
