/*
 * Builds and draws one row of a user list from an Account, placing an avatar, the nickname with an
 * optional badge, a right-aligned label and up to two lines of extra text. The constructor copies
 * the account fields and calls computeHeight, which sets padding, headerHeight and the widget
 * height from the font, the shared images and the category string. paint reuses those same fields
 * to place every element, so its vertical offsets line up only with the values computeHeight
 * produced. The category picks both the layout, through isSimpleLayout, and which extra text
 * getSecondaryText returns; onFire reports the row index to the listener once a user is logged in.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.sina.weibo.MainCanvas;

public final class FeedItem extends Widget {
    private ItemSelectionListener listener;
    private int index;
    private String nickname;
    private Image avatar;
    private boolean fixedLabel = false;
    private boolean hasBadge;
    private Image badgeIcon;
    private int headerHeight = 0;
    /**
     * Height of one text line: font height plus a 2-pixel gap, e.g. 14 for a 12-pixel font.
     */
    private int lineHeight = AppConfig.font.getHeight() + 2;
    private String rightLabel;
    private String nearbyText = null;
    private String fansText;
    /**
     * Character limit for the nearby text; longer text is cut here and gets "..." appended.
     */
    private int maxInfoLength = 30;
    /**
     * Inset around the avatar and text; computeHeight replaces it for the 猜你喜欢 category.
     */
    private int padding = 8;
    private String distance;
    private String location;
    private String category;
    private String reason;
    private String followPrefix;

    public FeedItem(Account account, int index, ItemSelectionListener listener,
                    ScrollContainer listView, String category) {
        super.width = listView.width;
        this.index = index;
        this.listener = listener;
        this.nickname = account.nickname;
        this.rightLabel = account.rightLabel;
        this.fixedLabel = true;
        // vipLevel 1, 2 and 3 each pick a different shared badge image; any other value leaves
        // hasBadge false and badgeIcon null, and paint then reserves only a 2-pixel gap after the
        // name.
        switch (account.vipLevel) {
            case 1:
                this.hasBadge = true;
                this.badgeIcon = AppConfig.badgeImage;
                break;
            case 2:
                this.hasBadge = true;
                this.badgeIcon = AppConfig.subtypeBadgeImage;
                break;
            case 3:
                this.hasBadge = true;
                this.badgeIcon = AppConfig.starImage;
                break;
            default:
                break;
        }
        this.distance = account.distance;
        this.location = account.province;
        this.fansText = "粉丝数" + account.fansCount;
        // Nearby text is built only when both distance and province are present; otherwise
        // nearbyText stays null and a 周边的人 row shows no extra line.
        if (this.distance != null
                && this.location != null) {
            String info = this.distance + "米内" + "  " + this.location;
            // Example: a 35-character string keeps its first 30 characters and becomes 33 long
            // with the dots.
            if (info.length() > this.maxInfoLength) {
                info = info.substring(0, this.maxInfoLength) + "...";
            }
            computeHeight();
            this.nearbyText = info;
        }
        this.category = category;
        this.reason = account.reason;
        this.followPrefix = account.followPrefix;
        // Runs after category and reason are stored, because both the padding and the extra row
        // for the reason depend on them.
        computeHeight();
    }

    /**
     * Worked example with a 15-pixel font and a 40-pixel default avatar: for 猜你喜欢 with a reason
     * and avatars on, padding = 30/3 = 10, headerHeight = max(30, 40) + 20 = 60, height = 60 + 17
     * = 77; any other category keeps padding 8 and gets 40 + 16 + 17 + 8 = 81.
     */
    private void computeHeight() {
        if ("猜你喜欢".equals(this.category)) {
            this.padding = (AppConfig.font.getHeight() << 1) / 3;
        }
        // The header starts two text lines tall and grows to the tallest of the default avatar
        // (only when avatars are enabled) and the level-1 badge image, so either fits without
        // clipping.
        this.headerHeight = AppConfig.font.getHeight() << 1;
        if (AppConfig.avatarEnabled) {
            if (AppConfig.defaultAvatar != null
                    && AppConfig.defaultAvatar.getHeight() > this.headerHeight) {
                this.headerHeight = AppConfig.defaultAvatar.getHeight();
            }
        }
        if (AppConfig.badgeImage != null) {
            if (AppConfig.badgeImage.getHeight() > this.headerHeight) {
                this.headerHeight = AppConfig.badgeImage.getHeight();
            }
        }
        // One padding is added above and one below the header content.
        this.headerHeight += (this.padding << 1);
        int rowHeight = this.lineHeight;
        // For 猜你喜欢 an empty or null reason adds no row, so the height is the header alone whether
        // or not avatars are on; a reason adds one line, plus a bottom padding only when avatars
        // are off.
        if ("猜你喜欢".equals(this.category)) {
            if (this.reason != null
                    && !"".equals(this.reason)) {
                if (AppConfig.avatarEnabled) {
                    super.height = this.headerHeight + rowHeight;
                } else {
                    super.height = this.headerHeight + rowHeight
                            + this.padding;
                }
            } else {
                if (!AppConfig.avatarEnabled) {
                    super.height = this.headerHeight;
                    return;
                }
                super.height = this.headerHeight;
            }
        } else {
            // Every other category reserves one extra line and a bottom padding, even when its
            // extra text is empty.
            super.height = this.headerHeight + rowHeight + this.padding;
        }
    }

    /**
     * Nothing happens without a listener; with no logged-in user the login flow runs instead of
     * the index being reported.
     */
    public final void onFire() {
        if (this.listener != null) {
            if (null == MainCanvas.instance.currentUser) {
                MainCanvas.instance.ensureLogin();
            } else {
                this.listener.onItemSelected(this.index);
            }
        }
    }

    /**
     * Positions come from the widget's own x and y; dx and dy are not read.
     */
    public final void paint(Graphics g, int dx, int dy) {
        // Focused rows get a fill and a doubled border offset by one pixel; unfocused rows get a
        // plain fill and a one-pixel separator along their bottom edge.
        if (super.active) {
            g.setColor(ThemeColors.getInstance().colorRowFocusFill);
            g.fillRect(super.x, super.y, getWidth(), getHeight());
            g.setColor(ThemeColors.getInstance().colorRowFocusBorder);
            g.drawRect(super.x + 1, super.y + 1, getWidth() - 2,
                    getHeight() - 2);
            g.drawRect(super.x, super.y, getWidth() - 2,
                    getHeight() - 2);
        } else {
            g.setColor(ThemeColors.getInstance().colorRowFill);
            g.fillRect(super.x, super.y, getWidth(), getHeight());
            g.setColor(ThemeColors.getInstance().colorRowSeparator);
            g.drawLine(super.x, super.y + getHeight() - 1,
                    super.x + getWidth(), super.y + getHeight() - 1);
        }
        int avatarX = super.x + this.padding;
        int avatarY = super.y + this.padding;
        // textX is an offset from x, not an absolute position; it starts at padding and moves past
        // the avatar plus another padding when avatars are shown.
        int textX = this.padding;
        int span;
        if (AppConfig.avatarEnabled) {
            g.setColor(ThemeColors.getInstance().colorAvatarBorder);
            // The frame is sized from the default avatar even when a loaded avatar is drawn, so
            // every row gets the same frame.
            g.drawRect(avatarX - 2, avatarY - 2,
                    AppConfig.defaultAvatar.getWidth() + 3, AppConfig.defaultAvatar.getHeight() + 3);
            if (this.avatar != null) {
                span = this.avatar.getWidth();
                g.drawImage(this.avatar, avatarX, avatarY, Graphics.TOP | Graphics.LEFT);
                textX += span + this.padding;
            } else {
                span = AppConfig.defaultAvatar.getWidth();
                g.drawImage(AppConfig.defaultAvatar, avatarX, avatarY, Graphics.TOP | Graphics.LEFT);
                textX += span + this.padding;
            }
        }
        int nameWidth = g.getFont().stringWidth(this.nickname);
        // Space for the right label includes one padding, and is just the padding when there is no
        // label.
        int labelWidth = (this.rightLabel == null ? 0 : g.getFont().stringWidth(this.rightLabel))
                + this.padding;
        int badgeWidth = this.hasBadge ? this.badgeIcon.getWidth() + 2 : 2;
        // Width left for the nickname. Example: width 240, textX 56, label 30+8, badge 14+2 gives
        // 240 - 38 - 2 - 56 - 16 = 128 pixels; a wider nickname is truncated to fit and
        // re-measured, so the badge sits right after the shortened name.
        span = super.width - labelWidth - 2 - textX
                - badgeWidth;
        String name = this.nickname;
        if (nameWidth >= span) {
            name = ScreenPainter.truncateText(this.nickname, span, g.getFont());
            nameWidth = g.getFont().stringWidth(name);
        }
        g.setColor(ThemeColors.getInstance().colorFocus);
        // Simple layouts centre a single line in the header; the two-line layout with avatars
        // centres a block two font heights tall and puts the name on its first line, leaving the
        // second for fansText.
        if (isSimpleLayout()) {
            if (!AppConfig.avatarEnabled) {
                g.drawString(name, super.x + textX, super.y
                        + (this.headerHeight - g.getFont().getHeight())
                        / 2, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawString(name, super.x + textX, super.y
                        + (this.headerHeight - g.getFont().getHeight())
                        / 2, Graphics.TOP | Graphics.LEFT);
            }
        } else if (AppConfig.avatarEnabled) {
            g.drawString(name, super.x + textX, super.y
                    + (this.headerHeight - (g.getFont().getHeight() << 1))
                    / 2, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString(name, super.x + textX, super.y
                    + (this.headerHeight - g.getFont().getHeight())
                    / 2, Graphics.TOP | Graphics.LEFT);
        }
        int pos;
        // The badge follows the same vertical rule as the name, drawn one pixel higher when it is
        // centred on its own.
        if (this.hasBadge) {
            if (isSimpleLayout()
                    || !AppConfig.avatarEnabled) {
                pos = super.y
                        - 1
                        + (this.headerHeight - this.badgeIcon
                        .getHeight()) / 2;
                g.drawImage(this.badgeIcon, super.x + textX + nameWidth + 2,
                        pos, Graphics.TOP | Graphics.LEFT);
            } else {
                pos = super.y
                        + (this.headerHeight - (g.getFont().getHeight() << 1))
                        / 2;
                g.drawImage(this.badgeIcon, super.x + textX + nameWidth + 2,
                        pos, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (this.rightLabel != null
                && !this.rightLabel.equals("")) {
            if (!this.fixedLabel) {
                long timestamp = 0;
                if (timestamp > 0) {
                    this.rightLabel = ScreenPainter.formatTime(0);
                }
                if (timestamp > AppConfig.baseTime) {
                    g.setColor(ThemeColors.getInstance().colorOrange);
                } else {
                    g.setColor(ThemeColors.getInstance().colorTimeText);
                }
            }
            // The label's x is taken from getWidth() without adding x, so its right edge sits one
            // padding in from the width.
            pos = getWidth()
                    - labelWidth;
            if (isSimpleLayout()) {
                g.drawString(this.rightLabel, pos, super.y
                        + (this.headerHeight - g.getFont().getHeight())
                        / 2, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawString(this.rightLabel, pos, super.y
                        + (this.headerHeight - (g.getFont().getHeight() << 1))
                        / 2, Graphics.TOP | Graphics.LEFT);
            }
        }
        // The second line starts one font height below the first header line, using the same
        // centring as the name.
        int secondLineY;
        if (AppConfig.avatarEnabled) {
            secondLineY = super.y
                    + (this.headerHeight - (g.getFont().getHeight() << 1))
                    / 2 + g.getFont().getHeight();
        } else {
            secondLineY = super.y
                    + (this.headerHeight - g.getFont().getHeight())
                    / 2 + g.getFont().getHeight();
        }
        // The fans count is drawn right-aligned on the second line only in the two-line layout;
        // the stored fansText is replaced by its truncated form, so later paints measure the
        // shortened string.
        if (!isSimpleLayout()
                && this.fansText != null
                && !"".equals(this.fansText)) {
            this.fansText = ScreenPainter.truncateText(this.fansText,
                    super.width - super.x - textX - this.padding,
                    g.getFont());
            int fansX = getWidth()
                    - g.getFont().stringWidth(this.fansText)
                    - this.padding;
            g.setColor(ThemeColors.getInstance().colorFocus);
            g.drawString(this.fansText, fansX, secondLineY, Graphics.TOP | Graphics.LEFT);
        }
        // In simple layouts the extra text goes on the row below the header, starting at the
        // avatar's x and centred within lineHeight.
        String text = getSecondaryText();
        if (isSimpleLayout()) {
            if (text != null
                    && !"".equals(text)) {
                g.setColor(ThemeColors.getInstance().colorRowText);
                g.drawString(text, avatarX, super.y
                        + this.headerHeight
                        + (this.lineHeight - g
                        .getFont().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            }
        } else if (this.reason != null
                && !"".equals(this.reason)) {
            g.setColor(ThemeColors.getInstance().colorRowText);
            // In the two-line layout the text is the reason; a reason exactly equal to 个间接关注人 gets
            // followPrefix prepended before drawing.
            if (text != null
                    && !"".equals(text)) {
                if ("个间接关注人".equals(text)) {
                    text = this.followPrefix + text;
                }
                // With avatars the reason line overlaps the header's bottom padding, matching
                // computeHeight, which adds no extra padding in that case; without avatars it goes
                // one line below secondLineY.
                if (AppConfig.avatarEnabled) {
                    g.drawString(text, avatarX, super.y
                            + this.headerHeight
                            - this.padding
                            + (this.lineHeight - g
                            .getFont().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawString(text, avatarX, secondLineY
                            + g.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * True only for the four listed categories; 猜你喜欢 and any other non-null category give false,
     * while a null category reaches this.category.equals and throws.
     */
    private boolean isSimpleLayout() {
        boolean flag = false;
        if ("周边的人".equals(this.category)
                || "人气草根".equals(this.category)
                || "名人堂".equals(this.category)
                || "推荐用户".equals(this.category)) {
            flag = true;
        } else if (this.category.equals("猜你喜欢")) {
            flag = false;
        }
        return flag;
    }

    /**
     * Nearby text for 周边的人, the reason for 猜你喜欢, and the fans text for every other category.
     */
    private String getSecondaryText() {
        String cs;
        if ("周边的人".equals(this.category)) {
            cs = this.nearbyText;
        } else if ("猜你喜欢".equals(this.category)) {
            cs = this.reason;
        } else {
            cs = this.fansText;
        }
        return cs;
    }

    /**
     * With a null image, paint falls back to the default avatar.
     */
    public final void setAvatar(Image image) {
        this.avatar = image;
    }
}
