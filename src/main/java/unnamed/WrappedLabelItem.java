/*
 * A list row that shows text wrapped to the parent's width, optionally with an icon, and reports
 * activation to an ItemSelectionListener with a fixed action id. Its height comes from the wrapped
 * line count, with a minimum of 30 pixels. paint draws a focus fill and border when active, or a
 * gray frame with a lighter fill whose insets depend on the action id and the parent's item count.
 * It then draws each line in its own itemHeight band using left, centre or right placement.
 * fireAction and onFire both forward to the callback.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Simple non-editable text label
public final class WrappedLabelItem extends Widget {
    private String[] lines;
    private ItemSelectionListener callback;
    private int actionId;
    /**
     * Vertical space per line; layoutText raises it to 30 when the total height would be under 30.
     */
    private int itemHeight = 22;
    private boolean showBackground = true;
    private ScrollContainer owner;
    private Image icon;
    private byte alignment;

    public WrappedLabelItem(String text, int actionId,
            ItemSelectionListener callback, ScrollContainer parent) {
        this(text, actionId, callback, parent, (byte) 0);
    }

    private WrappedLabelItem(String text, int actionId,
            ItemSelectionListener callback, ScrollContainer parent, byte align) {
        // Width is copied from the parent once, so the wrapped lines do not follow later width
        // changes.
        this.width = parent.width;
        this.owner = parent;
        // Wrapping leaves 13 pixels of the width for the side margins.
        this.lines = ScreenPainter.wrapText(text, this.width - 13, AppConfig.smallFont);
        this.layoutText(); // height from line count
        this.actionId = actionId;
        this.callback = callback;
        // Alignment 0 selects the left-placed branch in paint.
        this.alignment = 0;

        this.layoutText();
    }

    public final void setMode(byte newMode) {
        super.setMode(newMode);
    }

    public final void activate() {
        super.activate();
    }

    public final void deactivate() {
        super.deactivate();
    }

    /**
     * For example, one line at 22 gives height 22, which is raised to 30 with itemHeight also 30
     * so the single line centres in the taller row. Two lines give 44 and stay. With null lines
     * the height keeps its earlier value and is still raised to at least 30.
     */
    private void layoutText() {
        if (this.lines != null) {
            this.height = this.itemHeight * this.lines.length;
        }
        if (this.height < 30) {
            this.height = 30;
            this.itemHeight = 30;
        }
    }

    public final void fireAction() {
        // Without a callback, firing does nothing.
        if (this.callback != null) {
            this.callback.onItemSelected(this.actionId);
        }
    }

    public final void paint(Graphics g, int offsetX, int offsetY) {
        // A focused row ignores showBackground and always gets the focus fill and border.
        if (this.active) {
            g.setColor(ThemeColors.getInstance().colorLabelFocusFill); // greyish highlight
            g.fillRect(this.x, this.y, this.width, this.height);
            g.setColor(ThemeColors.getInstance().colorLightGrayAlt); // border
            g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
        } else {
            if (this.showBackground) {
                g.setColor(ThemeColors.getInstance().colorLightGrayAlt); // standard gray
                g.fillRect(this.x, this.y, this.width, this.height);
                g.setColor(ThemeColors.getInstance().colorLabelFill); // white fill
                int count = this.owner.size();
                // A non-zero action id gets the lighter fill flush with top and bottom, leaving
                // only the side borders. Id 0 leaves a 1-pixel top border, plus a bottom border
                // when it is the parent's only item.
                if (this.actionId != 0) {
                    int previousItemIndex = this.actionId + 1;
                    g.fillRect(this.x + 1, this.y, this.width - 2, this.height);
                } else if (count == 1) {
                    g.fillRect(this.x + 1, this.y + 1, this.width - 2, this.height - 2);
                } else {
                    g.fillRect(this.x + 1, this.y + 1, this.width - 2, this.height - 1);
                }
            }
        }

        g.setColor(ThemeColors.getInstance().colorTextPrimary); // near-black text

        // Line i is centred vertically in the band starting at y + i*itemHeight, using the font
        // currently set on g.
        if (this.alignment == 0) { // left
            if (this.icon != null) {
                // The icon sits 5 pixels in from the left and the text starts 10 pixels past the
                // icon's width.
                g.drawImage(this.icon, this.x + 5,
                        (this.y + ((this.itemHeight - this.icon.getHeight()) / 2)),
                        Graphics.LEFT | Graphics.TOP);
                for (int i = 0; i < this.lines.length; i++) {
                    g.drawString(this.lines[i],
                            this.x + 10 + this.icon.getWidth(),
                            this.y + (((this.itemHeight - g.getFont().getHeight()) / 2)) + (i * this.itemHeight),
                            Graphics.LEFT | Graphics.TOP);
                }
            } else {
                for (int i = 0; i < this.lines.length; i++) {
                    g.drawString(this.lines[i],
                            this.x + 5,
                            this.y + (((this.itemHeight - g.getFont().getHeight()) / 2)) + (i * this.itemHeight),
                            Graphics.LEFT | Graphics.TOP);
                }
            }
        } else if (this.alignment == 1) { // center
            // Centring measures only the first line, so every line shares one left edge. With an
            // icon, the text starts one icon width plus 5 pixels after the icon.
            if (this.icon != null) {
                g.drawImage(this.icon,
                        this.x + ((this.width - g.getFont().stringWidth(this.lines[0]) - this.icon.getWidth()) / 2),
                        this.y + ((this.itemHeight - this.icon.getHeight()) / 2),
                        Graphics.LEFT | Graphics.TOP);
                for (int i = 0; i < this.lines.length; i++) {
                    g.drawString(this.lines[i],
                            this.x + ((this.width - g.getFont().stringWidth(this.lines[0]) + this.icon.getWidth()) / 2) + 5,
                            this.y + (((this.itemHeight - g.getFont().getHeight()) / 2)) + (i * this.itemHeight),
                            Graphics.LEFT | Graphics.TOP);
                }
            } else {
                for (int i = 0; i < this.lines.length; i++) {
                    g.drawString(this.lines[i],
                            this.x + ((this.width - g.getFont().stringWidth(this.lines[0])) / 2),
                            this.y + (((this.itemHeight - g.getFont().getHeight()) / 2)) + (i * this.itemHeight),
                            Graphics.LEFT | Graphics.TOP);
                }
            }
        } else { // right
            // Right placement also measures only the first line. Every line starts where the first
            // one ends flush with the right edge, and the icon's right edge sits 5 pixels before
            // that start.
            if (this.icon != null) {
                g.drawImage(this.icon,
                        this.x + this.width - g.getFont().stringWidth(this.lines[0]) - this.icon.getWidth() - 5,
                        (this.y + ((this.itemHeight - this.icon.getHeight()) / 2)),
                        Graphics.LEFT | Graphics.TOP);
            }
            for (int index = 0; index < this.lines.length; index++) {
                g.drawString(this.lines[index],
                        this.x + this.width - g.getFont().stringWidth(this.lines[0]),
                        this.y + (((this.itemHeight - g.getFont().getHeight()) / 2)) + (index * this.itemHeight),
                        Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    public final void onFire() {
        this.fireAction();
    }
}
