/*
 * A menu row that shows a label, an optional right-aligned value and a word-wrapped description
 * beneath them. The constructor wraps the description once and sizes the row from the number of
 * wrapped lines. paint draws a focus or plain background depending on active, then the text.
 * onFire goes through notifySelected, which reports this row's itemId to the listener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuItem extends Widget {
    private String label;
    private String value;
    private String[] wrappedLines;
    private ItemSelectionListener listener;
    private int itemId;
    private int textColor = ThemeColors.getInstance().colorRowText;
    private int padding = 8;
    private int verticalPadding = 3;
    
    private int lineHeight = AppConfig.font.getHeight() + 2;

    public MenuItem(String label, String value, String description, int itemId, ItemSelectionListener listener, ScrollContainer scrollContainer) {
        super();
        this.width = scrollContainer.width;
        this.itemId = itemId;
        this.listener = listener;
        this.label = label;
        this.value = value;
        
        // The wrap width leaves padding on both sides, so the text gets the row width minus 16
        // pixels.
        this.wrappedLines = ScreenPainter.wrapText(description, this.width - (padding << 1), AppConfig.font);
        computeHeight();
    }

    private void computeHeight() {
        // The extra line is for the label. For example, with a 12 px font lineHeight is 14, so 2
        // wrapped lines give 14*3 + 6 = 48. A height already set larger is kept.
        int requiredHeight = lineHeight * (wrappedLines.length + 1) + (verticalPadding << 1);
        if (height < requiredHeight)
            height = requiredHeight;
    }

    public final void notifySelected() {
        // A row built with a null listener simply does nothing when fired.
        if (listener != null) {
            listener.onItemSelected(itemId);
        }
    }

    public final void paint(Graphics g, int x, int y) {
        if(this.active) {
            g.setColor(ThemeColors.getInstance().colorRowFocusFill);
            g.fillRect(this.x, this.y, this.getWidth(), this.getHeight());
            
            g.setColor(ThemeColors.getInstance().colorRowFocusBorder);
            g.drawRect(this.x, this.y, this.width, this.height - 1);
            g.drawRect(this.x + 1, this.y + 1, this.width - 2, this.height - 3);
        } else {
            g.setColor(ThemeColors.getInstance().colorRowFill);
            g.fillRect(this.x, this.y, this.getWidth(), this.getHeight());
            
            g.setColor(ThemeColors.getInstance().colorRowSeparator);
            g.drawLine(this.x, this.y + this.getHeight() - 1, 
                      this.x + this.getWidth(), this.y + this.getHeight() - 1);
        }
        
        // This centres the text inside lineHeight in case g's font is not the one used for sizing.
        int textY = this.y + verticalPadding + (lineHeight - g.getFont().getHeight()) / 2;
        int reservedWidth = this.x + padding;
        
        if (value != null && value.length() > 0) {
            // The value reserves its width plus a padding and a 2 px gap. The label limit is
            // measured against the screen width, not the row width.
            reservedWidth += padding + g.getFont().stringWidth(value) + 2;
        }
        
        // Shorten the label so it does not run into the right-aligned value
        String displayText = this.label;
        int textWidth = g.getFont().stringWidth(this.label);
        if (textWidth > AppConfig.screenWidth - reservedWidth) {
            displayText = ScreenPainter.truncateText(this.label, AppConfig.screenWidth - reservedWidth, g.getFont());
        }
        
        g.setColor(textColor);
        g.drawString(displayText, this.x + padding, textY, Graphics.LEFT | Graphics.TOP);
        if (value != null) {
            g.drawString(value, AppConfig.screenWidth - g.getFont().stringWidth(value) - padding, textY, Graphics.LEFT | Graphics.TOP);
        }
        
        // Description lines start one lineHeight below the label, matching the extra line counted
        // in computeHeight.
        for (int i = 0; i < wrappedLines.length; i++)
            g.drawString(wrappedLines[i], this.x + padding, textY + (i + 1) * lineHeight, Graphics.LEFT | Graphics.TOP);
    }

    public final int getItemId() {
        return itemId;
    }

    public final void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public final void onFire() {
        this.notifySelected();
    }
}
