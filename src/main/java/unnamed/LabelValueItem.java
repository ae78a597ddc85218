/*
 * A single list row showing a label on the left and a value right-aligned in the highlight colour.
 * It is filled and outlined when active, and drawn with a bottom separator line otherwise. The
 * width is copied from the container at construction and the height comes from the app font plus
 * top and bottom padding. When both texts don't fit, paint shortens the label to the space left of
 * the value, and firing the row reports id 0 to the listener if one was given.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LabelValueItem extends Widget {
    private ItemSelectionListener listener;
    private String label;
    private String value;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;

    public LabelValueItem(String label, String value, ItemSelectionListener listener, ScrollContainer container) {
        this.paddingLeft = 5;
        this.paddingTop = 6;
        this.paddingRight = 5;
        this.label = "";
        this.value = "";
        this.listener = listener;
        this.width = container.getWidth();
        this.label = label;
        this.value = value;
        // A 14-pixel font with paddingTop 6 gives a row height of 26.
        this.height = AppConfig.font.getHeight() + (this.paddingTop << 1);
    }

    public final void paint(Graphics graphics, int left, int top) {
        if (super.active) {
            graphics.setColor(ThemeColors.getInstance().colorItemFocusFill);
            graphics.fillRect(super.x, super.y, this.getWidth(), this.getHeight());
            graphics.setColor(ThemeColors.getInstance().colorItemFocusBorder);
            // Two rectangles one pixel apart form a two-pixel focus border.
            graphics.drawRect(super.x + 1, super.y + 1, this.getWidth() - 2, this.getHeight() - 2);
            graphics.drawRect(super.x, super.y, this.getWidth() - 2, this.getHeight() - 2);
        } else {
            graphics.setColor(ThemeColors.getInstance().colorItemFill);
            graphics.fillRect(super.x, super.y, this.getWidth(), this.getHeight());
            graphics.setColor(ThemeColors.getInstance().colorItemSeparator);
            graphics.drawLine(this.getX(), this.getY() + this.getHeight() - 1, this.getX() + this.getWidth(), this.getY() + this.getHeight() - 1);
        }

        int labelWidth = graphics.getFont().stringWidth(this.label);
        // The two extra pixels keep a small gap after the value text.
        int valueWidth = graphics.getFont().stringWidth(this.value) + 2;
        String shownLabel = this.label;
        // shorten the label when it would run into the right-aligned value
        if(labelWidth + this.paddingLeft > width - valueWidth - this.paddingRight) {
            // With width 176 and a value of 40 + 2 = 42, the label keeps its full text up to 124
            // pixels; a longer label is cut to 176 - 42 - 10 = 124.
            int available = width - valueWidth - this.paddingLeft - this.paddingRight;
            shownLabel = ScreenPainter.truncateText(this.label, available, graphics.getFont());
        }

        graphics.setColor(ThemeColors.getInstance().colorItemLabel);
        graphics.drawString(shownLabel, super.x + this.paddingLeft, super.y + this.paddingTop, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(ThemeColors.getInstance().colorAmber);
        graphics.drawString(this.value, super.x + this.width - valueWidth - this.paddingRight, super.y + this.paddingTop, Graphics.TOP | Graphics.LEFT);
    }

    public final void onFire() {
        if(listener != null) {
            // The row passes no index of its own, so listeners receive 0.
            listener.onItemSelected(0);
        }

    }

    public final String getLabel() {
        return this.label;
    }

    public final void onEvent(byte event) {
        super.onEvent(event);
    }

    public final void activate() {
        super.activate();
    }

    public final void deactivate() {
        super.deactivate();
    }
}
