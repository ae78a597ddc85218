/*
 * Draws an image inside a one-pixel rectangle drawn 3 pixels outside it, placed within the
 * widget's width and height by the bits in alignment, and overlays a corner marker that changes
 * with focus. Width and height start as the image's own size, so placement has an effect only once
 * they differ from it. Firing the widget calls the Refreshable given at construction.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageFrame extends Widget
{
    private Image image;
    private int alignment;
    private Refreshable listener;

    public ImageFrame(Image img, Refreshable callback)
    {
        this.image = img;
        listener = callback;

        width = img.getWidth();
        height = img.getHeight();
    }

    /**
     * Stores 9 whatever h holds; in paint, 9 & 7 = 1 selects horizontal centring and 9 & 56 = 8
     * vertical centring. Until this runs, alignment is 0 and the image sits at left, top.
     */
    public final void setAlignment(int h)
    {
        alignment = 9;
    }

    public final void requestRefresh()
    {
        listener.refresh();
    }

    public final void paint(Graphics g, int left, int top)
    {
        int arrowX = left;
        int arrowY = top;
        // The low three bits choose the column: 1 centres, 4 right-aligns, anything else keeps
        // left. Example: width 60, image width 40 and ah 1 give arrowX = left + 10.
        int ah = alignment & 7;
        
        if (ah == 1)
        {
            arrowX = left + (width - image.getWidth()) / 2;
        }
        else if (ah == 4)
        {
            arrowX = left + width - image.getWidth();
        }
        
        int av = alignment & 56;
        if (av == 8)
        {
            arrowY = top + (height - image.getHeight()) / 2;
        }
        else if (av == 32)
        {
            arrowY = top + height - image.getHeight();
        }
        
        g.drawImage(image, arrowX, arrowY, Graphics.LEFT | Graphics.TOP);
 
        g.setColor(ThemeColors.getInstance().colorGrayBlue);
        g.drawLine(arrowX - 3, arrowY - 2, arrowX - 3, arrowY + image.getHeight() + 2);

        g.drawLine(arrowX - 3, arrowY - 3, arrowX + image.getWidth() + 2, arrowY - 3);

        g.drawLine(arrowX + image.getWidth() + 2, arrowY - 3,  arrowX + image.getWidth() + 2, arrowY + image.getHeight() + 2);

        g.drawLine(arrowX - 3, arrowY + image.getHeight() + 2, arrowX + image.getWidth() + 2, arrowY + image.getHeight() + 2);
        
        // The marker's top matches the image top and its position is measured back from the
        // image's right edge; the focus image appears only when the widget is both visible and
        // active.
        if (visible && active)
        {
            g.drawImage(unnamed.AppConfig.focusImage, arrowX + image.getWidth() - unnamed.AppConfig.focusImage.getWidth(), arrowY,
                    Graphics.LEFT | Graphics.TOP);
        }
        else
        {
            g.drawImage(unnamed.AppConfig.normalImage, arrowX + image.getWidth() - unnamed.AppConfig.focusImage.getWidth(), arrowY,
                    Graphics.LEFT | Graphics.TOP);
        }
    }

    public final void onFire()
    {
        this.requestRefresh();
    }
}
