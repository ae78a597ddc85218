/*
 * Draws a compact row of two figures, each preceded by a small icon cut from a shared image strip,
 * right-aligned within the widget's width. The constructor turns both ints into text, measures
 * them with the small font, crops the two icons and fixes the height once. paint then places the
 * four parts from the right edge leftwards, using those cached widths and a 4-pixel gap between
 * parts.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CounterItem extends Widget {
    private String countText;
    private String labelText;
    private int countTextWidth;
    private int labelTextWidth;
    private Image iconImage;
    private Image leftIconImage;
    private Image rightIconImage;
    /**
     * Edge length of each square icon: the strip holds the left icon at x 0 and the right icon at
     * x 14, both starting at y 0.
     */
    private int iconSize;

    public CounterItem(int count, int label, Image icons) {
        this.countTextWidth = 0;
        this.labelTextWidth = 0;
        this.iconSize = 14;
        this.countText = new StringBuffer().append(count).append("").toString();
        this.labelText = new StringBuffer().append(label).append("").toString();
        this.iconImage = icons;
        if (this.iconImage != null) {
            this.leftIconImage = Image.createImage(this.iconImage, 0, 0, this.iconSize, this.iconSize, 0);
            this.rightIconImage = Image.createImage(this.iconImage, this.iconSize, 0, this.iconSize, this.iconSize, 0);
        }

        if (this.countText != null) {
            this.countTextWidth = AppConfig.smallFont.stringWidth(this.countText);
        }

        if (this.labelText != null) {
            this.labelTextWidth = AppConfig.smallFont.stringWidth(this.labelText);
        }

        this.height = this.iconSize > AppConfig.smallFont.getHeight() ? this.iconSize : AppConfig.smallFont.getHeight();
        // The height is the taller of icon and font, plus 4 pixels above and below; a 12-pixel
        // font gives max(14, 12) + 8 = 22.
        this.height += 4 << 1;
    }

    // parts are laid out from the right edge towards the left
    public final void paint(Graphics graphics, int left, int top) {
        graphics.drawString(this.labelText, width - 4 - this.labelTextWidth, this.y + (this.height - AppConfig.smallFont.getHeight()) / 2, 0);
        // offset counts the pixels already used from the right edge. With a 20-pixel label it is
        // 24, so the right icon lands at width - 42; adding 4 + 14 makes offset 42 before the
        // count is placed.
        int offset = 0 + 4 + this.labelTextWidth;
        graphics.setColor(ThemeColors.getInstance().colorInfoText);
        graphics.drawImage(this.rightIconImage, this.width - offset - 4 - this.iconSize, this.y + (this.height - this.iconSize) / 2, 0);
        offset += 4 + this.iconSize;
        graphics.drawString(this.countText, this.width - offset - 4 - this.countTextWidth, this.y + (this.height - AppConfig.smallFont.getHeight()) / 2, 0);
        offset += 4 + this.countTextWidth;
        graphics.drawImage(this.leftIconImage, this.width - offset - 4 - this.iconSize, this.y + (this.height - this.iconSize) / 2, 0);
    }
}
