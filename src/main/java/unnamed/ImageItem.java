package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A picture in a list, centred; scrolled through AppConfig.imageScrollStep pixels at a time.
public final class ImageItem extends Widget {
    private Image image;

    public ImageItem(Image image) {
        this.image = image;
        this.width = AppConfig.screenWidth;
        this.height = image == null ? 0 : image.getHeight() + 4;
    }

    public final void paint(Graphics g, int left, int top) {
        if (this.image != null) {
            g.drawImage(this.image, this.x + this.width / 2, this.y + 2, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
