package unnamed;

// A page whose soft-key bar always shows its right label.
public interface ClosablePage {
}
