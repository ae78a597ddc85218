/*
 * Draws a row with the avatar image on the left and a rounded upload button on the right, and
 * calls UploadCallback.onUpload when the button is tapped or fired by key. When no image is set,
 * an empty 30 px frame takes the image's place. The button's screen position is worked out on the
 * first paint and then reused by the pointer hit tests, so a paint must come before touches can
 * reach the button. imageData is only stored and handed back to the caller.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AvatarUploadItem extends Widget {
    private Image image;

    private int textInset = 2;

    private int borderWidth = 1;

    private int buttonX = -1;

    private int buttonY = -1;

    private int itemHeight;

    private int imageHeight;

    /**
     * Static, so every instance shares the label text and its measured size, and each construction
     * re-measures them with that instance's font.
     */
    private static String label;

    private static int labelWidth;

    private static int labelHeight;

    private static int paddingX = 2;

    private static int paddingY = 2;

    private int buttonWidth;

    private int buttonHeight;

    private Font font = AppConfig.font;

    private byte[] imageData = null;
    private UploadCallback listener;

    public AvatarUploadItem(Image image, UploadCallback listener) {
        this.image = image;
        this.listener = listener;
        imageHeight = AppConfig.defaultAvatar.getHeight();
        label = "上传头像";
        labelWidth = font.charsWidth(label.toCharArray(), 0, label.length());
        labelHeight = font.getHeight();
        
        // 按钮尺寸与整行高度
        buttonWidth = labelWidth + ((paddingX) << 1);
        buttonHeight = labelHeight + ((paddingY) << 1);
        // Row height is the taller of the image and the button, plus 20 px of vertical margin;
        // e.g. an image height of 30 and a button height of 20 give 50.
        itemHeight = (imageHeight + 20 > buttonHeight + 20 ? imageHeight + 20 : buttonHeight + 20);
        setHeight(itemHeight);
    }

    public final void paint(Graphics g, int scrollX, int scrollY) {
        // -1 in both coordinates means not yet computed; the values are taken from the first
        // paint's y and height and are not recomputed if the item later moves.
        if (buttonX == -1 && buttonY == -1) {
            buttonX = AppConfig.screenWidth - 8 - buttonWidth - borderWidth;
            buttonY = y + (height - buttonHeight) / 2 - borderWidth;
        }
        if (image != null) {
            g.drawImage(image, x + 8, y + (itemHeight - imageHeight) / 2, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(ThemeColors.getInstance().colorAvatarFrame);
            g.drawRect(x + 8, y + (itemHeight - 30) / 2, 30, 30);
        }
        if (active) {
            g.setColor(ThemeColors.getInstance().colorPaleCyan);
        }
        else {
            g.setColor(ThemeColors.getInstance().colorGrayDeep);
        }

        // The border comes from filling a rounded rect enlarged by borderWidth on each side, then
        // filling the button face over it in the next colour.
        g.fillRoundRect(AppConfig.screenWidth - 8 - buttonWidth - borderWidth, y + (height - buttonHeight) / 2 - borderWidth, buttonWidth + (borderWidth << 1), buttonHeight + (borderWidth << 1), 8, 8);
        if (active) {
            g.setColor(ThemeColors.getInstance().colorAzure);
        }
        else {
            g.setColor(ThemeColors.getInstance().colorIvory);
        }


        g.fillRoundRect(AppConfig.screenWidth - 8 - buttonWidth, y + (height - buttonHeight) / 2, buttonWidth, buttonHeight, 8, 8);
        if (label != null) {
            if (active) {
                g.setColor(ThemeColors.getInstance().colorButtonFocusText);
            }
            else {
                g.setColor(ThemeColors.getInstance().colorDimGray);
            }

            // textInset << 2 is 8, the same right margin the button uses, so the HCENTER anchor
            // lands on the button's horizontal middle; the vertical term centres the font height
            // inside the button.
            g.drawString(label, AppConfig.screenWidth - (textInset << 2) - buttonWidth / 2, y + (height - buttonHeight) / 2 + (buttonHeight - labelHeight) / 2, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public final void activate() {
    }

    public final void onClick() {
        listener.onUpload();
    }

    public final void onPointerReleased(int x, int y) {
        // Hit test against the stored button rectangle with strict bounds, so taps on its edge
        // pixels are ignored; only a release inside it starts the upload.
        if (x > buttonX && x < buttonX+buttonWidth && y > buttonY  &&  y < buttonY+buttonHeight) {
            onClick();
        }
    }

    public final void onPointerPressed(int x, int y) {
        if (x > buttonX && x < buttonX+buttonWidth && y > buttonY  &&  y < buttonY+buttonHeight) {
            active = true;
        }
    }
    
    public final void setImage(Image image) {
        this.image = image;
    }

    public final byte[] getImageData() {
        return imageData;
    }

    public final void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }
    

    public final void onFire() {
        onClick();
    }

    public final void dispatchTouch(int x, int y) {
        onPointerReleased(x, y);
    }
}
