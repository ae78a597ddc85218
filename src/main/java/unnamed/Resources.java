package unnamed;

import javax.microedition.lcdui.Image;

// Images of the weibo detail page: the action menu arrow and the comment/repost count icons (two 14x14 frames).
public final class Resources {
    public static final int IMAGE_ARROW = 0;
    public static final int IMAGE_ICON = 1;
    private static final String[] NAMES = { "/detail_arrow.png", "/detail_counts.png" };
    private static Image[] cache = new Image[NAMES.length];

    public static Image get(int id) {
        if (cache[id] == null) {
            try {
                cache[id] = Image.createImage(NAMES[id]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cache[id];
    }
}
