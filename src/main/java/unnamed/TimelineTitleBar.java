package unnamed;

import javax.microedition.lcdui.Graphics;

// Title bar of the home timeline on touch screens: the group title, a 发微博 button (1) on the left and 刷新 (3) on the right.
public final class TimelineTitleBar extends Widget {
    private static final String POST = "发微博";
    private static final String REFRESH = "刷新";
    private ValueListener listener;
    private String title;

    public TimelineTitleBar(ValueListener listener, String title) {
        this.listener = listener;
        this.title = title;
        this.width = AppConfig.screenWidth;
        // The bar is the bold font's height plus 10 px, giving the centred title 5 px above and
        // below.
        this.height = AppConfig.boldFont.getHeight() + 10;
    }

    public final int measureHeight() {
        return this.height;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    private int buttonWidth(String label) {
        // The label width plus 12 leaves 6 px on each side, matching the text drawn at x + 6.
        return AppConfig.font.stringWidth(label) + 12;
    }

    /**
     * Only x decides the button; a tap between the two buttons, on the title, does nothing.
     */
    public final void dispatchTouch(int px, int py) {
        if (px < this.x + buttonWidth(POST)) {
            listener.onSelected(1);
        } else if (px > this.x + this.width - buttonWidth(REFRESH)) {
            listener.onSelected(3);
        }
    }

    /**
     * Reports the click as handled even when it hits neither button.
     */
    public final boolean handleClick(int px, int py) {
        dispatchTouch(px, py);
        return true;
    }

    public final void paint(Graphics g, int left, int top) {
        ThemeColors theme = ThemeColors.getInstance();
        g.setColor(theme.colorSteelBlue);
        g.fillRect(this.x, this.y, this.width, this.height);
        g.setColor(theme.colorNavy);
        g.drawLine(this.x, this.y + this.height - 1, this.x + this.width, this.y + this.height - 1);
        int postW = buttonWidth(POST);
        int refreshW = buttonWidth(REFRESH);
        int textY = this.y + (this.height - AppConfig.font.getHeight()) / 2;
        g.setFont(AppConfig.font);
        g.drawRect(this.x + 2, this.y + 2, postW - 4, this.height - 5);
        g.drawRect(this.x + this.width - refreshW + 2, this.y + 2, refreshW - 5, this.height - 5);
        g.setColor(theme.colorWhite);
        g.drawString(POST, this.x + 6, textY, Graphics.TOP | Graphics.LEFT);
        g.drawString(REFRESH, this.x + this.width - refreshW + 6, textY, Graphics.TOP | Graphics.LEFT);
        if (this.title != null) {
            g.setFont(AppConfig.boldFont);
            // The title gets the space between the buttons minus 8 px, but it is centred on the
            // whole bar, not on that gap.
            String t = ScreenPainter.truncateText(this.title, this.width - postW - refreshW - 8, AppConfig.boldFont);
            g.drawString(t, this.x + this.width / 2, this.y + (this.height - AppConfig.boldFont.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
            // Puts the regular font back for whatever is drawn next.
            g.setFont(AppConfig.font);
        }
    }
}
