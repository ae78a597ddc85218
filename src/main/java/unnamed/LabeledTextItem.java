/*
 * Lays out and paints one row of text: an optional hint, then a label, then an optional value,
 * placed left to right. The constructor measures each string with the shared font, so paint can
 * place the label after the hint width and the value after hint plus label width. Activation marks
 * the item selected and tells its owner about the change.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LabeledTextItem                         extends Widget
{

    private String label;
    private String hint;
    private String value;
    private int labelWidth;
    private int hintWidth;
    private int valueWidth;
    private boolean selected;
    private int tabIndex;
    private ItemOwner owner;

    public LabeledTextItem(String label, int index, ItemOwner owner, String hint, String defaultValue)
    {
        this.label = label;
        this.tabIndex = index;
        this.owner = owner;
        this.hint = hint;
        this.value = defaultValue;
        // A null hint or value leaves its width at 0, so the sum below and the paint offsets still
        // work.
        this.labelWidth = AppConfig.font.stringWidth(label);
        if(hint != null)
        {
            this.hintWidth = AppConfig.font.stringWidth(hint);
        }
        if(defaultValue != null)
        {
            this.valueWidth = AppConfig.font.stringWidth(defaultValue);
        }

        this.width = this.labelWidth + hintWidth + this.valueWidth;
        // One pixel of the extra height sits above the text, which paint draws at y + 1; the
        // bottom row, at height - 1, holds the active underline.
        this.height = AppConfig.font.getHeight() + 2;
    }

    
    public final void onActivate()
    {
        this.selected = true;
        // The flag is set before notifying, so an owner that repaints at once already sees the
        // item as selected.
        this.owner.notifyChanged();
    }

    
    public final void paint(Graphics g, int paintX, int paintY)
    {
        if(this.hint != null)
        {
            g.setColor(ThemeColors.getInstance().colorHintText);
            g.drawString(this.hint, this.x, this.y + 1, Graphics.TOP | Graphics.LEFT);
        }
        // Active draws an orange underline under the label only, and the label text is then drawn
        // in orange too. Selected but not active sets no colour, so the label keeps the hint
        // colour, or whatever colour the Graphics already had.
        if(super.active)
        {
            g.setColor(ThemeColors.getInstance().colorOrange);
            g.drawLine(this.x + this.hintWidth, this.y + this.height - 1, this.x + this.hintWidth + labelWidth, this.y + this.height - 1);
        } 
        else if(!selected)
        {
            g.setColor(ThemeColors.getInstance().colorNavy);
        }
        
        g.drawString(this.label, this.x + this.hintWidth, this.y + 1, Graphics.TOP | Graphics.LEFT);
        
        if(this.value != null)
        {
            g.setColor(ThemeColors.getInstance().colorHintText);
            g.drawString(value, this.x + this.hintWidth + labelWidth, this.y + 1, Graphics.TOP | Graphics.LEFT);
        }
    }
}
