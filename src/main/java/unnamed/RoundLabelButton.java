package unnamed;

import javax.microedition.lcdui.Graphics;

// A rounded button of the action menu; fire or touch reports its label.
public final class RoundLabelButton extends Widget {
    private ClickListener listener;
    private String label;

    public RoundLabelButton(ClickListener listener, String label) {
        this.listener = listener;
        this.label = label;
        // Two buttons fit side by side: half the screen less 14 px of outer margin, less 8 px
        // between them, so a 240 px screen gives (240 - 14) / 2 - 8 = 105 px each.
        width = (AppConfig.screenWidth - 14) / 2 - 8;
        height = AppConfig.font.getHeight() + 10;
    }

    public final void paint(Graphics g, int left, int top) {
        g.setColor(active ? ThemeColors.getInstance().colorOrange : ThemeColors.getInstance().colorPaleBlue);
        g.fillRoundRect(x, y, width, height, 8, 8);
        g.setColor(active ? 0xFFFFFF : ThemeColors.getInstance().colorNavy);
        g.setFont(AppConfig.font);
        // The 10 px added to the height leaves 5 px above and below the centred label.
        g.drawString(label, x + width / 2, y + (height - AppConfig.font.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
    }

    public final void onFire() {
        listener.onMenuSelected(label);
    }

    /**
     * Any touch on the button counts as a press; the point is not checked.
     */
    public final void dispatchTouch(int px, int py) {
        listener.onMenuSelected(label);
    }
}
