/*
 * Splits a fixed string into lines that fit the current width, then paints them as a block that
 * cannot take focus, with 6-pixel side padding and optional centre or right alignment. wrap() sets
 * both lines and height. paint wraps again when the width has changed since the last wrap, but
 * only for non-empty text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// A block of read-only text, wrapped to its width; scrolled through maxScroll pixels at a time.
public final class TextItem extends Widget {
    public int maxScroll;
    private String text;
    private String[] lines;
    private int color;
    private int alignment;
    private int wrappedWidth;

    public TextItem(String text) {
        this(ThemeColors.getInstance().colorTextMain, text);
    }

    public TextItem(String text, int width) {
        this(text);
        this.width = width;
        this.wrap();
    }

    public TextItem(int color, String text) {
        this.text = text == null ? "" : text;
        this.color = color;
        this.width = AppConfig.screenWidth;
        this.maxScroll = AppConfig.font.getHeight() * 3;
        this.wrap();
    }

    private void wrap() {
        this.wrappedWidth = this.width;
        // 12 is the 6-pixel padding on each side. Each line takes the font height plus 2, with 3
        // more at top and bottom, so 2 lines in a 12-pixel font give 2*14+6 = 34.
        this.lines = ScreenPainter.wrapText(this.text, this.width - 12, AppConfig.font);
        this.height = this.lines.length * (AppConfig.font.getHeight() + 2) + 6;
    }

    public final void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public final boolean isFocusable() {
        return false;
    }

    public final void paint(Graphics g, int left, int top) {
        if (this.wrappedWidth != this.width && this.text.length() > 0) {
            this.wrap();
        }
        g.setFont(AppConfig.font);
        g.setColor(this.color);
        int lineY = this.y + 3;
        for (int i = 0; i < this.lines.length; i++) {
            int w = AppConfig.font.stringWidth(this.lines[i]);
            int lineX = this.x + 6;
            // Alignment 1 centres the line in the full width, 2 right-aligns it inside the 6-pixel
            // margin, and any other value left-aligns it.
            if (this.alignment == 1) {
                lineX = this.x + (this.width - w) / 2;
            } else if (this.alignment == 2) {
                lineX = this.x + this.width - 6 - w;
            }
            g.drawString(this.lines[i], lineX, lineY, Graphics.TOP | Graphics.LEFT);
            lineY += AppConfig.font.getHeight() + 2;
        }
    }
}
