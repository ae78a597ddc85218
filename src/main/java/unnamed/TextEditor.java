package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

// An input field of a page: shows its text in a box and edits it in a TextBox (TextInputScreen) when chosen.
public final class TextEditor extends Widget implements TextCallback {
    public String[] labels;
    public int maxSize;
    public int constraints;
    public int maxLength;
    public int maxWidth;
    public String[] wrappedLines;
    public String overflowMessage;
    private String content = "";
    private String note;
    private LabelItem counter;
    private boolean multiline = true;
    private int minHeight;
    private int maxLines;
    /**
     * Line step for the box text and the lines around it: font height plus 2 px.
     */
    private int lineHeight = AppConfig.font.getHeight() + 2;

    /**
     * With an outside counter label, the remaining count goes there instead of under the box;
     * setText runs again so that label gets its first value.
     */
    public TextEditor(String label, String counterPrefix, String text, int maxLength, int constraints, boolean singleLine, LabelItem counter) {
        this(label, counterPrefix, text, maxLength, constraints);
        this.multiline = !singleLine;
        this.counter = counter;
        this.setText(text);
    }

    public TextEditor(String label, String text, int maxLength, int constraints, int mode, MainCanvas host) {
        this(label, null, text, maxLength, constraints);
        this.multiline = false;
        this.layoutText();
    }

    public TextEditor(String label, String text, int maxLength, int constraints, String note) {
        this(label, null, text, maxLength, constraints);
        this.note = note;
        this.layoutText();
    }

    public TextEditor(String label, String text, int maxLength, int constraints) {
        this(label, null, text, maxLength, constraints);
    }

    public TextEditor(String label, String counterPrefix, String text, int maxLength, int constraints) {
        // labels[0] is the caption above the box and is never null; labels[1] is the prefix of the
        // count line under the box.
        this.labels = new String[] { label == null ? "" : label, counterPrefix };
        this.maxLength = maxLength;
        this.constraints = constraints;
        // 10 px margins on each side; the text sits 4 px inside the box on each side.
        this.x = 10;
        this.width = AppConfig.screenWidth - 20;
        this.maxWidth = this.width - 8;
        this.setText(text);
    }

    public final String getText() {
        return this.content;
    }

    public final void setText(String value) {
        this.content = value == null ? "" : value;
        // Twice maxLength, raised to the current length and to at least 1: maxLength 140 gives
        // 280.
        this.maxSize = this.maxLength << 1;
        if (this.maxSize < this.content.length()) {
            this.maxSize = this.content.length();
        }
        if (this.maxSize <= 0) {
            this.maxSize = 1;
        }

        // Counted with computeDisplayWidth; the value may go negative, and the message then says
        // how far over the text is.
        int left = this.maxLength - ScreenPainter.computeDisplayWidth(this.content);
        this.overflowMessage = left < 0 ? "已超出" + (-left) + "字" : "还可输入" + left + "字";
        if (this.counter != null) {
            this.counter.setValue(String.valueOf(left));
        }

        // Password text is wrapped from its star mask, so the real characters are never drawn.
        this.wrappedLines = ScreenPainter.wrapText(this.shownText(), this.maxWidth, AppConfig.font);
        this.layoutText();
    }

    private String shownText() {
        // One '*' per character of the content.
        if ((this.constraints & TextField.PASSWORD) == 0) {
            return this.content;
        }
        StringBuffer mask = new StringBuffer();
        for (int i = 0; i < this.content.length(); i++) {
            mask.append('*');
        }
        return mask.toString();
    }

    /**
     * Takes the edited text and asks for a repaint.
     */
    public final void onInputDone(String value, int action) {
        this.setText(value);
        AppState.repaintRequested = true;
    }

    public final void onFire() {
        new TextInputScreen(this);
    }

    private int shownLines() {
        // Single-line fields always show one line; multiline ones show every wrapped line, capped
        // by setLines when maxLines is above 0.
        int n = this.wrappedLines == null ? 1 : this.wrappedLines.length;
        if (!this.multiline) {
            return 1;
        }
        if (this.maxLines > 0 && n > this.maxLines) {
            n = this.maxLines;
        }
        return n;
    }

    private int boxHeight() {
        // 6 px of box padding; minHeight applies only to multiline boxes. Three 16 px lines give
        // 54.
        int h = this.shownLines() * this.lineHeight + 6;
        if (this.multiline && h < this.minHeight) {
            h = this.minHeight;
        }
        return h;
    }

    private boolean showsCount() {
        // The count line under the box appears only without an outside counter and with a
        // non-empty prefix.
        return this.counter == null && this.labels[1] != null && this.labels[1].length() > 0;
    }

    public final void layoutText() {
        // 4 px above and below the box, plus one line each for the caption, the count line and the
        // note when present; paint must step through the same parts.
        int h = 4 + this.boxHeight() + 4;
        if (this.labels[0].length() > 0) {
            h += this.lineHeight;
        }
        if (this.showsCount()) {
            h += this.lineHeight;
        }
        if (this.note != null) {
            h += this.lineHeight;
        }
        this.height = h;
    }

    /**
     * A new width re-wraps the text and resizes the field.
     */
    public final void setWidth(int width) {
        super.setWidth(width);
        this.maxWidth = width - 8;
        this.wrappedLines = ScreenPainter.wrapText(this.shownText(), this.maxWidth, AppConfig.font);
        this.layoutText();
    }

    public final void setMinHeight(int height) {
        this.minHeight = height;
        this.layoutText();
    }

    public final void setLines(int lines) {
        this.maxLines = lines;
        this.layoutText();
    }

    public final void setMultiline(boolean multiline) {
        this.multiline = multiline;
        this.layoutText();
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void paint(Graphics g, int left, int top) {
        ThemeColors theme = ThemeColors.getInstance();
        g.setFont(AppConfig.font);
        int lineY = this.y + 4;
        if (this.labels[0].length() > 0) {
            g.setColor(theme.colorTextMain);
            g.drawString(this.labels[0], this.x, lineY, Graphics.TOP | Graphics.LEFT);
            lineY += this.lineHeight;
        }

        int boxH = this.boxHeight();
        g.setColor(theme.colorWhite);
        g.fillRect(this.x, lineY, this.width, boxH);
        g.setColor(this.active ? theme.colorNavy : theme.colorLightGray);
        g.drawRect(this.x, lineY, this.width - 1, boxH - 1);
        if (this.active) {
            g.drawRect(this.x + 1, lineY + 1, this.width - 3, boxH - 3);
        }

        g.setColor(theme.colorBlack);
        int n = this.shownLines();
        for (int i = 0; i < n && this.wrappedLines != null && i < this.wrappedLines.length; i++) {
            String line = this.wrappedLines[i];
            // A single-line field whose text needs more than one line shows the whole text cut to
            // the width instead of its first wrapped line.
            if (!this.multiline && this.wrappedLines.length > 1) {
                line = ScreenPainter.truncateText(this.shownText(), this.maxWidth, AppConfig.font);
            }
            g.drawString(line, this.x + 4, lineY + 3 + i * this.lineHeight, Graphics.TOP | Graphics.LEFT);
        }
        lineY += boxH + 4;

        if (this.showsCount()) {
            int remain = this.maxLength - ScreenPainter.computeDisplayWidth(this.content);
            g.setColor(remain < 0 ? theme.colorRed : theme.colorGrayMid);
            g.drawString(remain < 0 ? this.overflowMessage : this.labels[1] + remain + "字", this.x, lineY, Graphics.TOP | Graphics.LEFT);
            lineY += this.lineHeight;
        }
        if (this.note != null) {
            g.setColor(theme.colorGrayMid);
            g.drawString(this.note, this.x, lineY, Graphics.TOP | Graphics.LEFT);
        }
    }
}
