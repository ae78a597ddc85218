/*
 * Draws a one-line list row: a label truncated to fit the row, an optional icon, and one of three
 * background styles. Clicking or firing it reports its index to an ItemSelectionListener. An icon
 * can arrive later through onImageLoaded, and setIcon then truncates the label again to leave room
 * for it. The row height is the font height plus vertical padding on both sides.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextButtonItem extends Widget implements ImageCallback {
    // Text alignment: 0 left, 1 center, 2 right
    private byte alignment;
    // Background style
    private int background;
    /**
     * May be null, in which case onClick does nothing.
     */
    private ItemSelectionListener listener;
    /**
     * The id reported on click. The pages use negative ids for paging, refresh and fixed entries.
     */
    private int index;
    private String label;
    /**
     * The truncated form of label that is actually drawn; textWidth is its pixel width, used for
     * centred and right alignment.
     */
    private String shownText;
    private int textWidth;
    private Image icon;
    // Vertical padding
    private int padding = 4;
    // Horizontal indent
    private int indent = 15; 
    /**
     * When set, the icon and text are drawn at the left with fixed 6 px gaps, and alignment is
     * ignored.
     */
    private boolean iconVisible;
    /**
     * Defaults to left alignment and background 1.
     */
    public TextButtonItem(String label, int index, ItemSelectionListener listener, ScrollContainer container) {
        this(label, index, listener, container, (byte) 0, 1);
    }
    /**
     * Java overload rules send an int argument here and a byte argument such as (byte) 1 to the
     * alignment constructor, so the pages' (byte) 1 calls get centred text with background 1.
     */
    public TextButtonItem(String label, int index, ItemSelectionListener listener,ScrollContainer container,int background) {
        this(label, index, listener, container, (byte) 0, background);
    }
    public TextButtonItem(String label, int index, ItemSelectionListener listener, ScrollContainer container, byte alignment) {
        this(label, index, listener, container, alignment, 1);
    }
    public TextButtonItem(String text, int index, ItemSelectionListener listener, ScrollContainer container, byte alignment, int background) {
        width = container.width;
        label = text;
        // Truncate the label to fit the available width.
        shownText = ScreenPainter.truncateText(label, getWidth()-(indent<<1), AppConfig.font);
        textWidth = AppConfig.font.stringWidth(shownText);
        // The height is only set once shownText exists; with a 16 px font it is 16 + 8 = 24.
        updateHeight();
        this.index   = index;
        this.listener = listener;
        this.alignment = alignment;
        this.background = background;
        updateHeight();
    }
    public final int getIndex() {
        return index;
    }
    private void updateHeight() {
        if (shownText != null) {
            height = AppConfig.font.getHeight()+(padding<<1);
        }
    }
    public final void onClick() {
        // Call the owner component's selection listener and pass the 
        // index as the first argument.
        if (listener != null) {
            listener.onItemSelected(index);
        }
    }
    /**
     * Every style draws from the widget's own position. Style 1 when focused fills the whole row,
     * draws lines at the top and at the last row, and adds one more line just below the row. Style
     * 1 when unfocused fills from y + 1 and draws a bottom separator. Style 2 adds a double border
     * when focused. Style 3 uses zero arcs, so its corners are square.
     */
    public final void paint(Graphics g, int left, int top) {
        switch(background){
        case 1:
            if(active){
                //绘制大背景
                g.setColor(ThemeColors.getInstance().colorButtonFocusFill);
                g.fillRect(getX(), getY(), getWidth(), getHeight());
                //绘制两条分隔线
                g.setColor(ThemeColors.getInstance().colorButtonFocusLine);
                g.drawLine(getX(), getY(), getX()+getWidth(), getY());
                g.setColor(ThemeColors.getInstance().colorButtonFocusLine);
                g.drawLine(getX(), getY()+getHeight()-1, getX()+getWidth(), getY()+getHeight()-1);
                g.setColor(ThemeColors.getInstance().colorMistGrayAlt);
                g.drawLine(getX(), getY()+getHeight(), getX()+getWidth(), getY()+getHeight());
            }else{
                //绘制大背景
                g.setColor(ThemeColors.getInstance().colorButtonFill);
                g.fillRect(getX(), getY()+1, getWidth(), getHeight()-1);
                //绘制分隔线
                g.setColor(ThemeColors.getInstance().colorMistGrayAlt);
                g.drawLine(getX(), getY()+getHeight()-1, getX()+getWidth(), getY()+getHeight()-1);  
            }
            g.setColor(ThemeColors.getInstance().colorButtonText);
            break;
        case 2:  
            //绘制大背景
            g.setColor(ThemeColors.getInstance().colorItemFill);
            g.fillRect(getX(), getY(), getWidth(), getHeight());   
            if(active){
                //绘制外边框
                g.setColor(ThemeColors.getInstance().colorItemFocusBorder);
                g.drawRect(getX(), getY(), getWidth(), getHeight()-1);  
                g.drawRect(getX()+1, getY()+1, getWidth()-2, getHeight()-3);
                
            }else{
                //绘制分隔线  
                g.setColor(ThemeColors.getInstance().colorItemSeparator);
                g.drawLine(getX(), getY()+getHeight()-1, getX()+getWidth(), getY()+getHeight()-1);
            }
            g.setColor(ThemeColors.getInstance().colorButtonText);
            break;
        case 3:
            if(active){
                //绘制大背景
                g.setColor(ThemeColors.getInstance().colorPopupButtonFocusFill);
                g.fillRoundRect(getX(), getY(), getWidth(), getHeight(), 0,0);
                g.setColor(ThemeColors.getInstance().colorPopupButtonText);
            }else{
                //绘制大背景
                g.setColor(ThemeColors.getInstance().colorPopupButtonFill);
                g.fillRoundRect(getX(), getY(), getWidth(), getHeight(), 0,0);
                g.setColor(ThemeColors.getInstance().colorPopupButtonText);
            }          
            break;
        }  
        if (iconVisible) {
            if (icon != null) {
                g.drawImage(icon, x + 6, y + (getHeight() - icon.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
                g.drawString(shownText, x + 6 + icon.getWidth() + 6, y + (getHeight() - g.getFont().getHeight()) / 2, Graphics.LEFT | Graphics.TOP);           
            } else {
                g.drawString(shownText, x + indent, y + (getHeight() - g.getFont().getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
            }
        } else {
            switch (alignment) {
                case 0://left
                    if (icon != null) {
                        g.drawImage(icon, x + indent, y + (getHeight() - icon.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);                        
                        // With left alignment, the text follows the icon directly with no gap.
                        g.drawString(shownText, x + indent + icon.getWidth(), y + (getHeight() - g.getFont().getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
                    } else {
                        g.drawString(shownText, x + indent, y + (getHeight() - g.getFont().getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
                    }           
                    break;            
                case 1://midd
                    if (icon != null) {
                        // For example, with a 240 px row, 60 px of text and a 20 px icon, the icon
                        // starts at 80 and ends at 100, and the text starts at 105, leaving a 5 px
                        // gap.
                        g.drawImage(icon, x + (width - textWidth - icon.getWidth()) / 2, y + (getHeight() - icon.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);                          
                        g.drawString(shownText, x + (width - textWidth + icon.getWidth()) / 2 + 5, y + (getHeight() - g.getFont().getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
                    } else {
                        // For example, (240 - 60) / 2 puts 60 px of text at 90.
                        g.drawString(shownText, x + (width - textWidth) / 2, y + (getHeight() - g.getFont().getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
                    }           
                    break;            
                case 2://right
                    if (icon != null) {
                        // The text sits flush with the right edge. The icon goes a full indent
                        // further left than the text start, leaving a 15 px gap between them.
                        g.drawImage(icon, x + width - textWidth - icon.getWidth() - indent, y + (getHeight() - icon.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);                       
                    }
                    g.drawString(shownText, x + width  - textWidth , y + (getHeight() - g.getFont().getHeight()) / 2, Graphics.LEFT | Graphics.TOP);            
                    break;            
            } 
        }  
    }
    /**
     * Truncation is redone only for a non-null icon. Passing null keeps the earlier shownText and
     * textWidth.
     */
    public final void setIcon(Image icon) {
        this.icon = icon;
        if (this.icon != null) {
            shownText = ScreenPainter.truncateText(label, getWidth()-(indent<<1)-this.icon.getWidth(), AppConfig.font);
            textWidth = AppConfig.font.stringWidth(shownText);
        }
    }
    public final void showIcon(boolean show) {
        this.iconVisible = true;
    }
    /**
     * An image delivered through this callback becomes the row's icon.
     */
    public final void onImageLoaded(Image image) {
        this.setIcon(image);
    }

    public void onFire() {
        this.onClick();
    }
}
