package unnamed;

import javax.microedition.lcdui.Graphics;

// A drop-down choice: shows the chosen option and, chosen itself, asks its listener to open the options (ChoiceDialog).
public final class ChoiceItem extends Widget {
    public String[] options;
    public int selectedIndex;
    private ChoiceListener listener;

    public ChoiceItem(String[] options, int selectedIndex, ChoiceListener listener) {
        this.options = options;
        this.selectedIndex = selectedIndex;
        this.listener = listener;
        this.width = AppConfig.screenWidth;
        // The 10 extra pixels leave 5 px above and below the text drawn at y + 5.
        this.height = AppConfig.font.getHeight() + 10;
    }

    public final void reset() {
        // -1 means nothing is chosen. paint draws no text for any index outside the options.
        this.selectedIndex = -1;
    }

    public final void onFire() {
        // The listener must be non-null.
        this.listener.openChoices(this);
    }

    public final void paint(Graphics g, int left, int top) {
        g.setColor(this.active ? ThemeColors.getInstance().colorNavy : ThemeColors.getInstance().colorSlateGray);
        g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
        g.setFont(AppConfig.font);
        g.setColor(ThemeColors.getInstance().colorTextMain);
        if (this.selectedIndex >= 0 && this.selectedIndex < this.options.length) {
            g.drawString(this.options[this.selectedIndex], this.x + 5, this.y + 5, Graphics.TOP | Graphics.LEFT);
        }
        // The arrow is 8 px wide and 5 px tall, drawn 4 px from the right edge.
        int ax = this.x + this.width - 12;
        int ay = this.y + this.height / 2 - 2;
        g.fillTriangle(ax, ay, ax + 8, ay, ax + 4, ay + 5);
    }
}
