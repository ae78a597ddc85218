/*
 * Mutable public-field holder pairing an lcdui Image with integer x and y offsets.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageEntry
{
    public Image image;
    public int offsetX;
    public int offsetY;
    
    public ImageEntry()
    {
        image = null;
        offsetX = 0;
        offsetY = 0;
    }
}
