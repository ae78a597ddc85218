package unnamed;

import javax.microedition.lcdui.Graphics;

import com.sina.weibo.AppState;

// A read-only text of fixed size, wrapped to its width, scrolled a line or a page at a time.
public final class TextContentView extends Widget {
    private String[] lines;
    private int lineHeight;
    private int firstLine;

    public TextContentView(String text, int width, int height) {
        this.width = width;
        this.height = height;
        this.lineHeight = AppConfig.font.getHeight() + 2;
        // The text is wrapped once, 6 px in from each side; changing it needs a new view.
        this.lines = ScreenPainter.wrapText(text, width - 12, AppConfig.font);
    }

    private int visibleLines() {
        // 3 px margin at top and bottom, and at least one line even when the height is smaller:
        // height 100 with 16 px lines gives 5.
        int n = (this.height - 6) / this.lineHeight;
        return n < 1 ? 1 : n;
    }

    public final void scrollPage(int direction) {
        // Direction 1 pages back to earlier lines; any other value pages forward.
        this.scrollLines(direction == 1 ? -this.visibleLines() : this.visibleLines());
    }

    public final void scrollContent(int deltaY) {
        // A positive deltaY moves to earlier lines; a drag shorter than one line moves nothing.
        this.scrollLines(-deltaY / this.lineHeight);
    }

    private void scrollLines(int count) {
        // last is negative when all lines fit; the second clamp then leaves firstLine at 0.
        int last = this.lines.length - this.visibleLines();
        this.firstLine += count;
        if (this.firstLine > last) {
            this.firstLine = last;
        }
        if (this.firstLine < 0) {
            this.firstLine = 0;
        }
        AppState.repaintRequested = true;
    }

    public final void paint(Graphics g, int left, int top) {
        g.setClip(this.x, this.y, this.width, this.height);
        g.setColor(ThemeColors.getInstance().colorTextMain);
        g.setFont(AppConfig.font);
        int lineY = this.y + 3;
        int end = Math.min(this.lines.length, this.firstLine + this.visibleLines());
        for (int i = this.firstLine; i < end; i++) {
            g.drawString(this.lines[i], this.x + 6, lineY, Graphics.TOP | Graphics.LEFT);
            lineY += this.lineHeight;
        }
        // The clip is reset to the full screen, not to its previous value.
        g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
    }
}
