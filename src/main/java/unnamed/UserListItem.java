/*
 * Draws one list row for a user, a topic, a timed note or a post. Each row has a header band
 * holding an optional avatar, a title, an optional type icon and badge, and a right-aligned
 * subtitle, with wrapped body text below. Each constructor fills title, subtitle and wrappedLines
 * from its source and then sizes the row through updateHeight, which needs wrappedLines already
 * set. paint recomputes the layout from the current fields, so the setters take effect on the next
 * repaint; among them only setText also recomputes the height. Firing the row passes its stored
 * index to the selection listener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 用户列表项
 */
public final class UserListItem extends Widget implements ImageCallback {
    private String title;
    private String subtitle;

    /**
     * When true, paint draws the subtitle as given and never regenerates it from timestamp.
     */
    private boolean subtitleIsTime = false;
    private boolean showAvatar = true;

    private boolean showBadge;
    private boolean showIcon;

    // 用户列表的高
    private int itemHeight = 0;
    /**
     * Each wrapped line takes the font height plus 2 pixels, which leaves a 1-pixel margin above
     * each drawn line.
     */
    private int lineHeight = AppConfig.font.getHeight() + 2;
    //微博最大字数
    private int maxTitleLength = 30;
    // 用户小图片与所在列表项的间距
    private int padding = 8;

    /**
     * Body text already split to fit the row width minus twice the padding; paint draws it and
     * updateHeight counts its lines.
     */
    private String[] wrappedLines;

    private int itemIndex;

    private Image customImage;

    private Image icon;

    private long timestamp;

    private ItemSelectionListener listener;

    private boolean withZone = false;

    public UserListItem(Account account, int index,
       ItemSelectionListener listener, ScrollContainer container) {
        super();
        this.width = container.width;

        this.itemIndex = index;

        this.listener = listener;

        // A non-empty remark replaces the nickname as the title.
        if (account.remark != null &&
           !"".equals(account.remark)) {
           this.title = account.remark;
        } else {
            this.title = account.nickname;
        }
        this.subtitle = account.description;
        this.subtitleIsTime = true;

		// vipLevel 1, 2 and 3 select badgeImage, subtypeBadgeImage and starImage as the icon, as
		// vipType does for posts; any other value shows no icon.
		switch (account.vipLevel) {
        case 1:
            showIcon = true;
            icon = AppConfig.badgeImage;
            break;
		case 2:
            showIcon = true;
            icon = AppConfig.subtypeBadgeImage;
            break;
		case 3:
            showIcon = true;
            icon = AppConfig.starImage;
            break;
		default:
			break;
		}

        // The follower-count line goes through wrapText, so it is subject to the 30-character cut
        // as well.
        this.wrapText("粉丝数 " + account.fansCount);

        updateHeight();

    }

    public UserListItem(String topic, String weiboCount,
       String attentionCount, int attentionId,
       ItemSelectionListener listener, ScrollContainer container) {
        super();
        this.width = container.width;
        this.itemIndex = attentionId;
        this.listener = listener;
        this.title = topic;
        this.subtitle = weiboCount;
        this.wrapText(attentionCount);
        updateHeight();
    }

    /**
     * In a timed-note row the subtitle starts as the formatted time and no avatar is drawn. The
     * text is wrapped directly, so the 30-character cut in wrapText does not apply.
     */
    public UserListItem(long createdAt, String text, int itemIndex,
       ItemSelectionListener listener, ScrollContainer container) {
        super();
        this.width = container.width;
        this.itemIndex = itemIndex;
        // 监听器
        this.listener = listener;
        this.timestamp = createdAt;
        this.subtitle = ScreenPainter.formatTime(timestamp);
        this.title = "";
        this.showAvatar = false;
        this.withZone = true;
        this.wrappedLines = ScreenPainter.wrapText(text, this.getWidth() - (this.padding << 1), AppConfig.font);
        updateHeight();
    }

    public UserListItem(Mblog blog, int itemIndex,
       ItemSelectionListener listener, ScrollContainer container) {
        super();
        this.width = container.width;
        this.itemIndex = itemIndex;
        this.listener = listener;
        this.title = blog.nick;
        if (null != blog.remark && !"".equals(blog.remark)) {
           this.title = blog.remark;
        }
        this.subtitle = blog.timeText;

        // Only a WeiboHomeScreen listener gets the post time stored, which lets paint regenerate
        // the subtitle from it.
        if (listener instanceof WeiboHomeScreen) {
           this.timestamp = blog.time;
        }

        switch (blog.vipType) {
        case 1:
            showIcon = true;
            icon = AppConfig.badgeImage;
            break;
		case 2:
            showIcon = true;
            icon = AppConfig.subtypeBadgeImage;
            break;
		case 3:
            showIcon = true;
            icon = AppConfig.starImage;
            break;
		default:
			break;
		}

        if (blog.prefix != null && !blog.prefix.equals("")) {
            wrapText(blog.prefix + " " + blog.body);
        } else {
            wrapText(blog.body);
        }

        updateHeight();

    }

    /**
     * The header band is as tall as the tallest of the font, the default avatar (when avatars are
     * on and this row shows one) and the badge image, plus padding above and below. The body lines
     * and one more padding follow. Example: font 16, avatar 30, badge 12 and padding 8 give a band
     * of 46; three lines of 18 make the row 46 + 54 + 8 = 108.
     */
    private void updateHeight() {
        this.itemHeight = AppConfig.font.getHeight();

        if (AppConfig.avatarEnabled && showAvatar && null!=AppConfig.defaultAvatar &&
        		AppConfig.defaultAvatar.getHeight() > itemHeight) {
            itemHeight = AppConfig.defaultAvatar.getHeight();
        }

        if (null!=AppConfig.badgeImage &&
        		AppConfig.badgeImage.getHeight() > itemHeight) {
            itemHeight = AppConfig.badgeImage.getHeight();
        }

        itemHeight += (padding << 1); // 上下各留一个空(padding)

		int titleHeight = wrappedLines.length * lineHeight;
        this.height = itemHeight + titleHeight + padding;
    }

    /**
     * A message longer than maxTitleLength keeps its first 30 characters plus "...", so a
     * 40-character message wraps as 33 characters.
     */
    private void wrapText(String message) {
        if (message.length() > maxTitleLength) {
            message = message.substring(0, maxTitleLength) + "...";
        }
        wrappedLines =
           ScreenPainter.wrapText(message, getWidth() - (padding << 1),
              AppConfig.font);
        updateHeight();
    }

    public void onClick() {
        if (listener != null) {
           listener.onItemSelected(itemIndex);
        }
    }

    public void onFire() {
        this.onClick();
    }

    /**
     * Everything is drawn in absolute coordinates from x and y; the offset arguments are not used.
     */
    public void paint(Graphics g, int xOffset, int yOffset) {
       // 绘制背景, 突出焦点
       if (this.active) {
           g.setColor(ThemeColors.getInstance().colorRowFocusFill);
           g.fillRect(this.x, this.y, this.getWidth(), this.getHeight());
           g.setColor(ThemeColors.getInstance().colorRowFocusBorder);
           g.drawRect(this.x + 1, this.y + 1, this.getWidth() - 2, this.getHeight() - 2);
           g.drawRect(this.x, this.y, this.getWidth() - 2, this.getHeight() - 2);
        } else {
           g.setColor(ThemeColors.getInstance().colorRowFill);
           g.fillRect(this.x, this.y, this.getWidth(), this.getHeight());
           g.setColor(ThemeColors.getInstance().colorRowSeparator);
           g.drawLine(this.x, this.y + this.getHeight() - 1, this.x + this.getWidth(), this.y + this.getHeight() - 1);
        }
        // 用户图片
        int left = x + padding;
        int top = y + padding;
        // paddingRight becomes the title's left edge relative to x. Without an avatar it is the
        // padding alone; with one it is padding, the image width and padding again.
        int paddingRight = padding;

        if (AppConfig.avatarEnabled && showAvatar) {
            // 用户图片外的边框
            g.setColor(ThemeColors.getInstance().colorAvatarBorder);
            // The frame is sized from the default avatar even when a custom image is drawn, while
            // the title offset uses the custom image's width.
            g.drawRect(left - 2, top - 2, AppConfig.defaultAvatar.getWidth() + 3, AppConfig.defaultAvatar.getHeight() + 3);
            if (customImage != null) {
                g.drawImage(customImage, left, top, Graphics.LEFT | Graphics.TOP);
                paddingRight += customImage.getWidth() + padding;
            } else {
                g.drawImage(AppConfig.defaultAvatar, left, top, Graphics.LEFT | Graphics.TOP);
                paddingRight += AppConfig.defaultAvatar.getWidth() + padding;
            }
        }

        //绘制标题的位置
        int time_width = g.getFont().stringWidth(this.title);
        // Here width is the subtitle width plus padding, reserved at the right edge. Badge and
        // icon each reserve their width plus 2, or just 2 when absent.
        int width = (subtitle == null ? 0 : g.getFont().stringWidth(subtitle)) + padding;
        int badgeWidth = showBadge ? AppConfig.badgeImage.getWidth() + 2 : 2;
        int iconWidth = showIcon ? icon.getWidth() + 2 : 2;
        String title = this.title;
        // The title is cut to the space left after the avatar, subtitle, badge and icon. Example:
        // with row 240, subtitle 40, padding 8, avatar 30 and no badge or icon, 240 - 48 - 2 - 46
        // - 2 = 142, so a title 150 wide is truncated.
        if (time_width >= super.width - width - badgeWidth - paddingRight - iconWidth) {
        	int pos = super.width - width - badgeWidth - paddingRight - iconWidth;
        	title = ScreenPainter.truncateText(this.title, pos, g.getFont());
        	time_width = g.getFont().stringWidth(title);
        }

        g.setColor(ThemeColors.getInstance().colorFocus);
        g.drawString(title, x + paddingRight, y +
              (itemHeight - g.getFont().getHeight()) / 2,
              Graphics.LEFT | Graphics.TOP);

        if (showIcon) {
           // The icon sits 2 pixels after the title, measured after any truncation.
           g.drawImage(icon, x + paddingRight + time_width + 2, y - 1 +
              (itemHeight - icon.getHeight()) / 2,
              Graphics.LEFT | Graphics.TOP);
        }

        if (showBadge) {
           // The badge sits just left of the reserved subtitle area, computed from the row width
           // alone.
           int iconLeft = this.getWidth() - width - badgeWidth;
           if (null!=AppConfig.badgeImage) {
              g.drawImage(AppConfig.badgeImage, iconLeft, y +
              (itemHeight - AppConfig.badgeImage.getHeight()) / 2,
              Graphics.LEFT | Graphics.TOP);
           }

        }

        if (null != subtitle && !subtitle.equals("")) {
           // Unless the subtitle is fixed text, a positive timestamp regenerates it on every
           // paint, using the zone form for timed-note rows. Its colour then marks times newer
           // than AppConfig.baseTime. A fixed subtitle keeps the colour set last, which is the
           // title's.
           if (!subtitleIsTime) {
	        	if (this.timestamp > 0) {
                    if (withZone) {
                    	subtitle = ScreenPainter.formatTimeWithZone(this.timestamp, true);
                    } else {
                       subtitle = ScreenPainter.formatTime(this.timestamp);
                    }
                }
                if (this.timestamp > AppConfig.baseTime) {
                   g.setColor(ThemeColors.getInstance().colorOrange);
                } else {
                   g.setColor(ThemeColors.getInstance().colorTimeText);
                }
			}
            int timeLeft = this.getWidth() - width;
            g.drawString(subtitle, timeLeft, y +
              (itemHeight - g.getFont().getHeight()) / 2,
              Graphics.LEFT | Graphics.TOP);
        }

        // '@' 和成对的 '#' 之间的文字高亮显示
        boolean startingMarkup = false;
        // startingMarkup and hashCount live outside the line loop, so a tag or mention broken
        // across wrapped lines stays highlighted on the next line.
        int hashCount = 0;
        for (int i = 0; i < wrappedLines.length; i++) {
           int newLeft = left;
           for (int j = 0; j < wrappedLines[i].length(); j++) {
              char currentChar = wrappedLines[i].charAt(j);

              // The first '#' opens a tag and the second closes it and resets the count. While a
              // tag is open (count 1), no character ends the highlight, so "#a b#" is highlighted
              // through its closing '#'.
              if (currentChar == '#') {
                 startingMarkup = true;
                 if (++hashCount == 2) {
                    // 结束的 '#' 仍以高亮色绘制
                    hashCount = 0;
                    g.setColor(ThemeColors.getInstance().colorNavy);
                    g.drawChar(currentChar, newLeft,
                       y + itemHeight +
                       (lineHeight - g.getFont().getHeight()) / 2 +
                       i * lineHeight, Graphics.LEFT | Graphics.TOP);
                    newLeft += g.getFont().charWidth(currentChar);
                    startingMarkup = false;
                    continue;
                 }
              } else if (currentChar == '@') {
                 startingMarkup = true;
              } else if (startingMarkup) {
                 // Word characters are ASCII letters and digits plus the listed non-ASCII ranges,
                 // among them CJK ideographs and Hangul. Outside a tag, any other character, or
                 // one listed in AppConfig.extraWordChars, ends an '@' mention, except '_' and
                 // '-'. Example: in "@ab cd" the space ends the mention, so only "@ab" is
                 // highlighted.
                 boolean wordChar =
                          (currentChar >= 0x4e00 && currentChar <= 0x9fa5) ||
                          (currentChar >= 0xff00 && currentChar <= 0xffff) ||
                          (currentChar >= 0x0800 && currentChar <= 0x4e00) ||
                          (currentChar >= 0x3130 && currentChar <= 0x318f) ||
                          (currentChar >= 0xac00 && currentChar <= 0xD7a3) ||
                          (currentChar >= 'a' && currentChar <= 'z') ||
                          (currentChar >= 'A' && currentChar <= 'Z') ||
                          (currentChar >= '0' && currentChar <= '9');
                 if ((!wordChar || AppConfig.extraWordChars.indexOf(currentChar) >= 0) &&
                          currentChar != '_' && currentChar != '-' &&
                          hashCount != 1) {
                     startingMarkup = false;
                 }
              }

              if (startingMarkup) {
                 g.setColor(ThemeColors.getInstance().colorNavy);
              } else {
                 g.setColor(ThemeColors.getInstance().colorRowText);
              }

              // Each character is drawn on its own so the colour can change mid-line; line i is
              // placed below the header band and centred in its line height.
              g.drawChar(currentChar, newLeft,
                 y + itemHeight +
                 (lineHeight - g.getFont().getHeight()) / 2 +
                 i * lineHeight, Graphics.LEFT | Graphics.TOP);
              newLeft += g.getFont().charWidth(currentChar);
           }
        }
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public void setCustomImage(Image image) {
        customImage = image;
    }

    public void setShowBadge(boolean show) {
        showBadge = show;
    }

    public void setSubtitle(String text) {
        subtitle = text;
    }

    public void setTimestamp(long time) {
        timestamp = time;
    }

    public void setText(String text) {
        wrapText(text);
    }

    /**
     * Types 1 to 3 show the matching icon. Any other type hides it, though icon is still set to
     * starImage.
     */
    public void setType(int type) {
        showIcon = type >= 1 && type <= 3;
        icon = type == 1 ? AppConfig.badgeImage : type == 2 ? AppConfig.subtypeBadgeImage : AppConfig.starImage;
    }


    /**
     * 图片加载完毕时设为用户图片
     *
     * @param image
     *            图片
     */
    public void onImageLoaded(Image image) {
        // The image is only stored; it appears on the next paint and shifts the title by its
        // width.
        customImage = image;
    }

}
