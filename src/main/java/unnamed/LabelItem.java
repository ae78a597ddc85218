package unnamed;

import javax.microedition.lcdui.Graphics;

// Title bar of a page: a title on the left and an optional value (characters left) on the right.
public final class LabelItem extends Widget {
    private String title;
    private String value;
    private TextHolder holder;

    /**
     * A title without a value shows no right-hand text.
     */
    public LabelItem(String title) {
        this(title, null);
    }

    public LabelItem(String title, String value) {
        this.title = title;
        this.value = value;
        this.width = AppConfig.screenWidth;
        // 10 px more than the bold font leaves 5 px above and below the title.
        this.height = AppConfig.boldFont.getHeight() + 10;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * Keeps an attached holder in step with the shown value.
     */
    public final void setValue(String value) {
        this.value = value;
        if (this.holder != null) {
            this.holder.setText(value);
        }
    }

    /**
     * Takes the holder's current text, if any, so both start out equal.
     */
    public final void setTextHolder(TextHolder holder) {
        this.holder = holder;
        if (holder != null && holder.getText() != null) {
            this.value = holder.getText();
        }
    }

    /**
     * A header only; it never takes focus.
     */
    public final boolean isFocusable() {
        return false;
    }

    public final void paint(Graphics g, int left, int top) {
        ThemeColors theme = ThemeColors.getInstance();
        g.setColor(theme.colorSteelBlue);
        g.fillRect(this.x, this.y, this.width, this.height);
        g.setColor(theme.colorNavy);
        g.drawLine(this.x, this.y + this.height - 1, this.x + this.width, this.y + this.height - 1);
        int valueWidth = 0;
        g.setFont(AppConfig.font);
        if (this.value != null && this.value.length() > 0) {
            // The value is right-aligned with 4 px on each side; a leading "-" paints it red, as
            // for a negative count.
            valueWidth = AppConfig.font.stringWidth(this.value) + 8;
            g.setColor(this.value.startsWith("-") ? theme.colorRed : theme.colorGrayMid);
            g.drawString(this.value, this.x + this.width - valueWidth + 4, this.y + (this.height - AppConfig.font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        }

        if (this.title != null) {
            g.setFont(AppConfig.boldFont);
            g.setColor(theme.colorWhite);
            // The title gets the width the value leaves, minus 6 px margins on both sides, and is
            // cut to fit.
            g.drawString(ScreenPainter.truncateText(this.title, this.width - valueWidth - 12, AppConfig.boldFont), this.x + 6, this.y + (this.height - AppConfig.boldFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            g.setFont(AppConfig.font);
        }
    }
}
