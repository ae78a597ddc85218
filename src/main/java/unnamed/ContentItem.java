package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Text of a weibo (the repost reason above the reposted text); @names, #topics# and links are selectable.
public final class ContentItem extends Widget {
    private Vector tokens = new Vector();
    private MblogDetailPage page;
    private int selected = -1;

    public ContentItem(String content, String rtReason, ScrollContainer area, MblogDetailPage page) {
        this.page = page;
        this.width = area.getWidth();
        this.height = AppConfig.lineHeight;
        // The repost reason is parsed first, then a type -1 token marks a separator line, then the
        // content. Null content counts as empty.
        if (rtReason != null && rtReason.length() > 0) {
            ScreenPainter.parseRichText(rtReason, tokens);
            TextToken line = new TextToken();
            line.type = -1;
            tokens.addElement(line);
        }
        ScreenPainter.parseRichText(content != null ? content : "", tokens);
    }

    public final void paint(Graphics g, int left, int top) {
        // Text starts vertically centred within the first line.
        int py = y + (AppConfig.lineHeight - AppConfig.font.getHeight()) / 2;
        int px = x + 2;
        g.setFont(AppConfig.font);
        for (int i = 0; i < tokens.size(); i++) {
            TextToken t = (TextToken) tokens.elementAt(i);
            // The separator is drawn 2 px below the current row, and the next row starts 6 px
            // lower than a normal line break.
            if (t.type == -1) {
                g.setColor(ThemeColors.getInstance().colorTextRule);
                g.drawLine(x, py + AppConfig.lineHeight + 2, x + width, py + AppConfig.lineHeight + 2);
                px = x + 2;
                py += AppConfig.lineHeight + 6;
                continue;
            }
            // An emotion image moves to the next row when it would pass the right edge.
            if (t.type == -2 && t.emotion != -1) {
                Image face = EmotionCache.getInstance().getImage(t.emotion);
                if (px + face.getWidth() > x + width) {
                    px = x + 2;
                    py += AppConfig.lineHeight;
                }
                g.drawImage(face, px, py + (AppConfig.lineHeight - face.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
                px += face.getWidth();
                continue;
            }
            g.setColor(t.type > 0 ? (i == selected ? ThemeColors.getInstance().colorOrange : ThemeColors.getInstance().colorNavy)
                    : ThemeColors.getInstance().colorBodyText);
            for (int j = 0; j < t.text.length(); j++) {
                char c = t.text.charAt(j);
                int cw = g.getFont().charWidth(c);
                // Wraps at a newline or when the next character would pass the right edge. The
                // newline itself is not drawn.
                if (c == '\n' || px + cw > x + width) {
                    px = x + 2;
                    py += AppConfig.lineHeight;
                    if (c == '\n') {
                        continue;
                    }
                }
                // Token bounds are recorded while painting, and dispatchTouch hit-tests against
                // them.
                if (j == 0) {
                    t.startX = px;
                    t.startY = py;
                }
                g.drawChar(c, px, py, Graphics.LEFT | Graphics.TOP);
                if (t.type > 0 && i == selected) {
                    g.drawLine(px, py + AppConfig.lineHeight - 2, px + cw, py + AppConfig.lineHeight - 2);
                }
                px += cw;
                t.endX = px;
                t.endY = py + AppConfig.lineHeight;
            }
        }
        // Height is known only after a paint, since it comes from where the last row ended.
        height = py + AppConfig.lineHeight - y;
    }

    // Fire key: moves to the next link, opening it when it is the last one.
    public final void onFire() {
        // When no link follows the selection, the selected link is opened and the selection
        // resets. The next press then starts again from the first link.
        for (int i = selected + 1; i < tokens.size(); i++) {
            if (((TextToken) tokens.elementAt(i)).type > 0) {
                selected = i;
                return;
            }
        }
        if (selected >= 0) {
            open((TextToken) tokens.elementAt(selected));
        }
        selected = -1;
    }

    public final void dispatchTouch(int px, int py) {
        for (int i = 0; i < tokens.size(); i++) {
            TextToken t = (TextToken) tokens.elementAt(i);
            if (t.type > 0 && py >= t.startY && py < t.endY
                    && (t.endY - t.startY > AppConfig.lineHeight || (px >= t.startX && px < t.endX))) {
                selected = i;
                open(t);
                return;
            }
        }
    }

    private void open(TextToken t) {
        if (t.type == 1) {
            // Type 1 passes the name without a leading @, and type 2 drops the first and last
            // character. Type 3 passes the text whole.
            page.onLinkClicked(1, t.text.startsWith("@") ? t.text.substring(1) : t.text);
        } else if (t.type == 2) {
            page.onLinkClicked(2, t.text.substring(1, t.text.length() - 1));
        } else if (t.type == 3) {
            page.onLinkClicked(3, t.text);
        }
    }
}
