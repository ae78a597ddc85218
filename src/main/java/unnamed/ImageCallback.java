/*
 * Callback that receives an image once its loading has finished.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public interface ImageCallback {
   void onImageLoaded(Image image);
}
