/*
 * Draws one full-width list row: an optional framed avatar, a bold title cut to fit, and at the
 * right either a subtitle or an arrow. Clicks and fire presses go to a HeaderListener. The first
 * constructor takes the listener and the arrow flag, the second a subtitle and no listener, so
 * rows built with the second do nothing when clicked.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * ListItem - 列表项
 */
public final class ListItem extends Widget {
    /**
     * Bold font height minus 4, used to size the right-hand arrow and the space reserved for it.
     */
    private static final int ROW_HEIGHT = AppConfig.boldFont.getHeight() - 4;
    private String title;
   private String subtitle;
    private Image icon;
    private boolean showIcon;
    private HeaderListener action;

    public ListItem(Image icon, String title, HeaderListener action, boolean withIcon) {
        this.title = title;
        this.icon = icon;
        // Row height is the 34 px avatar box or the bold font height, whichever is larger, plus 4
        // px above and below; with a 16 px font that is 42.
        height = 34 > AppConfig.boldFont.getHeight() ? 34 : AppConfig.boldFont.getHeight();
        height = height + 4 + 4;
        width = AppConfig.screenWidth;
        this.action = action;
        active = true;
        showIcon = withIcon;
    }

    public ListItem(Image icon, String title, String subtitle) {
        this.title = title;

        this.icon = icon;
        height = 34 > AppConfig.boldFont.getHeight() ? 34 : AppConfig.boldFont.getHeight();
        height = height + 4 + 4;

        width = AppConfig.screenWidth;
        this.subtitle = subtitle;
        active = true;
    }

    public final void paint(Graphics g, int scrollX, int scrollY) {
        g.setColor(ThemeColors.getInstance().colorSnow);
        g.fillRect(x, y, width, height);
        g.setColor(ThemeColors.getInstance().colorSlateGray);
        // The row draws two separator lines, the second at y + height, one pixel past its own
        // height.
        g.drawLine(x, y + height - 1, x + width, y + height - 1);
        g.setColor(ThemeColors.getInstance().colorHeaderBottomLine);
        g.drawLine(x, y + height, x + width, y + height);
        
        // draw avatar border
        int textX = 0;
        // With avatars on, the text starts 43 px in (4 margin + 34 box + 5 gap); drawRect with 33,
        // 33 covers 34 x 34 pixels, and the image sits 2 px inside the frame.
        if (AppConfig.avatarEnabled) {
            textX = 4 + 34 + 5;
            g.setColor(ThemeColors.getInstance().colorAvatarFrame);
            g.drawRect(x + 1 + 4, y + (height - 34) / 2, 33, 33);
            if (icon != null) {
                g.drawImage(icon, x + 1 + 4 + 2, y + (height - 34) / 2 + 2, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(AppConfig.defaultAvatar, x + 1 + 4 + 2, y + (height - 34) / 2 + 2, Graphics.TOP | Graphics.LEFT);
            }
        }

        
        g.setColor(ThemeColors.getInstance().colorHeaderTitle);
        if (title != null) {
            String displayTitle = title;
            int titleWidth = AppConfig.boldFont.stringWidth(title);
            int maxTitleWidth;
            
            if (subtitle != null && !"".equals(subtitle)) {
                // 为副标题预留空间
                maxTitleWidth = AppConfig.screenWidth - textX - 20 - 4 - g.getFont().stringWidth(subtitle) - 8;
            } else if (showIcon) {
                // 为右侧按钮预留空间
                maxTitleWidth = AppConfig.screenWidth - textX - 10 - 4 - ROW_HEIGHT - 4 - 6;
            } else {
                // Plain rows keep 24 px clear; e.g. on a 240 px screen with avatars on, the title
                // may take 240 - 43 - 24 = 173 px before it is truncated.
                maxTitleWidth = AppConfig.screenWidth - textX - 20 - 4;
            }
            
            if (titleWidth > maxTitleWidth) {
                displayTitle = ScreenPainter.truncateText(title, maxTitleWidth, AppConfig.boldFont);
            }
            
            g.setFont(AppConfig.boldFont);
            // The title is drawn 14 px right of textX and centred vertically on the bold font,
            // which is switched back to the regular font afterwards for the subtitle.
            g.drawString(displayTitle, x + textX + 10 + 4, y + (height - g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            g.setFont(AppConfig.font);
            
            if (subtitle != null && !"".equals(subtitle)) {
                g.drawString(subtitle, AppConfig.screenWidth - 4 - g.getFont().stringWidth(subtitle), y + (height - g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            }
            else if (showIcon) {
                // The arrow is two fillTriangleRight calls; the second, in the background colour
                // and 3 px further left, paints over part of the first.
                ScreenPainter.fillTriangleRight(g, ThemeColors.getInstance().colorHeaderArrow, AppConfig.screenWidth - 6, y + height / 2, AppConfig.screenWidth - 6 - ROW_HEIGHT / 2, 3);
                ScreenPainter.fillTriangleRight(g, ThemeColors.getInstance().colorSnow, AppConfig.screenWidth - 6 - 3, y + height / 2, AppConfig.screenWidth - 6 - ROW_HEIGHT / 2 - 6, 3);
            }
        }
    }

    public final void onClick() {
        if (action != null) {
            action.onHeaderClicked(0);
        }
    }

    public final void onFire() {
        this.onClick();
    }
}
