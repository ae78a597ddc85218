/*
 * A non-focusable, full-width bar whose height is 8 pixels more than the taller of the bold font
 * and the logo image. It paints a filled background and a bottom rule, then the logo, then the
 * title in bold.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Title bar with the Weibo logo on the left and the page title beside it.
public final class LogoTitleBar extends Widget {
    private String title;

    public LogoTitleBar(String title) {
        this.title = title;
        this.width = AppConfig.screenWidth;
        int h = AppConfig.boldFont.getHeight();
        // When the logo is absent or shorter, the height follows the bold font.
        if (AppConfig.logoImage != null && AppConfig.logoImage.getHeight() > h) {
            h = AppConfig.logoImage.getHeight();
        }
        this.height = h + 8;
    }

    public final boolean isFocusable() {
        return false;
    }

    public final void paint(Graphics g, int left, int top) {
        ThemeColors theme = ThemeColors.getInstance();
        g.setColor(theme.colorSteelBlue);
        g.fillRect(this.x, this.y, this.width, this.height);
        g.setColor(theme.colorNavy);
        g.drawLine(this.x, this.y + this.height - 1, this.x + this.width, this.y + this.height - 1);
        int textX = this.x + 6;
        if (AppConfig.logoImage != null) {
            // Centres the logo vertically, and the title then starts 6 pixels past the logo's
            // right edge.
            g.drawImage(AppConfig.logoImage, textX, this.y + (this.height - AppConfig.logoImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            textX += AppConfig.logoImage.getWidth() + 6;
        }
        if (this.title != null) {
            g.setFont(AppConfig.boldFont);
            g.setColor(theme.colorWhite);
            g.drawString(this.title, textX, this.y + (this.height - AppConfig.boldFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            // Restores the normal font for whatever is painted after this bar.
            g.setFont(AppConfig.font);
        }
    }
}
