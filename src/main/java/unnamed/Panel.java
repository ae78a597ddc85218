package unnamed;

// Clipped scrolling area under a page's header.
public final class Panel extends ScrollContainer {
    public Panel(int width, int height) {
        super(width, height, true);
    }
}
