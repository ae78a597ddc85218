/*
 * Draws an image in an item sized to that image, optionally centred by align flags, with a
 * highlight frame when the item is both visible and active.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The picture of a weibo in its detail page.
public final class PictureItem extends Widget {
    private Image image;
    private Mblog blog;
    private int align;

    public PictureItem(Image image, Mblog blog) {
        this.image = image;
        this.blog = blog;
        width = image.getWidth();
        height = image.getHeight();
    }

    public final void setAlign(int align) {
        this.align = align;
    }

    public final void paint(Graphics g, int left, int top) {
        int px = x;
        int py = y;
        // Bit 1 centres horizontally and bit 8 centres vertically within the item's width and
        // height; align 9 does both.
        if ((align & 1) != 0) {
            px = x + (width - image.getWidth()) / 2;
        }
        if ((align & 8) != 0) {
            py = y + (height - image.getHeight()) / 2;
        }
        g.drawImage(image, px, py, Graphics.LEFT | Graphics.TOP);
        if (visible && active) {
            g.setColor(ThemeColors.getInstance().colorGrayBlue);
            // The frame surrounds the image with a margin of a pixel or two.
            g.drawRect(px - 2, py - 2, image.getWidth() + 3, image.getHeight() + 3);
        }
    }
}
