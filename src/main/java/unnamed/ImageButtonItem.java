package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A titled icon of the main menu grid: shows its selected icon while active and hands its title to the listener when chosen.
public final class ImageButtonItem extends Widget {
    private MenuIconListener listener;
    private String title;
    private int count;
    private Image normalImage;
    private Image selectedImage;

    public ImageButtonItem(MenuIconListener listener, String title, int width, int height, int count, Image normalImage, Image selectedImage) {
        this.listener = listener;
        this.title = title;
        this.width = width;
        this.height = height;
        this.count = count;
        this.normalImage = normalImage;
        this.selectedImage = selectedImage;
    }

    /**
     * The listener receives only the title, so icons of one grid are told apart by their titles.
     */
    public final void onFire() {
        this.listener.onIconChosen(this.title);
    }

    public final void paint(Graphics g, int left, int top) {
        if (this.active) {
            g.setColor(ThemeColors.getInstance().colorLightGrayTwo);
            g.fillRoundRect(this.x, this.y, this.width, this.height, 8, 8);
        }
        int textHeight = AppConfig.font.getHeight();
        // Falls back to the normal icon when no selected one was given; with neither, only the
        // title is drawn.
        Image icon = this.active && this.selectedImage != null ? this.selectedImage : this.normalImage;
        int centerX = this.x + this.width / 2;
        if (icon != null) {
            // Centres the icon in the space above the title band: height 60, text 16 and icon 24
            // give iconY = y + 10.
            int iconY = this.y + (this.height - textHeight - icon.getHeight()) / 2;
            g.drawImage(icon, centerX, iconY, Graphics.TOP | Graphics.HCENTER);
        }
        g.setFont(AppConfig.font);
        g.setColor(ThemeColors.getInstance().colorTextMain);
        g.drawString(this.title, centerX, this.y + this.height - textHeight - 2, Graphics.TOP | Graphics.HCENTER);
        // A zero or negative count draws no badge; otherwise a red pill sits in the top-right
        // corner, 6 px wider than the number.
        if (this.count > 0) {
            String n = String.valueOf(this.count);
            int w = AppConfig.smallFont.stringWidth(n) + 6;
            g.setColor(0xE02020);
            g.fillRoundRect(this.x + this.width - w - 2, this.y + 2, w, AppConfig.smallFont.getHeight(), 6, 6);
            g.setColor(0xFFFFFF);
            g.setFont(AppConfig.smallFont);
            g.drawString(n, this.x + this.width - w / 2 - 2, this.y + 2, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
