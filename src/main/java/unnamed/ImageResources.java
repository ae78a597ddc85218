package unnamed;

import javax.microedition.lcdui.Image;

// 图片资源：按名称读入并按帧切割
public final class ImageResources {
    public static final String ICON_STRIP = "/icons.png";
    public static final String ICON_STRIP_ALT = "/icons_on.png";
    public static final String ICON_DISCOVER = "/discover.png";
    public static final String IMAGE_ARROW = "/arrow.png";
    public static final String IMAGE_ICON = "/icon.png";
    public static final String logoIcon = "/logo.png";
    public static final String searchIcon = "/search.png";
    public static final String onIconId = "/radio_on.png";
    public static final String offIconId = "/radio_off.png";
    public static final String focusedOnIconId = "/arrow_on.png";
    public static final String focusedOffIconId = "/arrow_off.png";
    /**
     * These three sheets are read when the class is first used; a missing file leaves the field
     * null.
     */
    public static Image checkSheet = loadImage("/check.png");
    public static Image normalSheet = loadImage("/tabs.png");
    public static Image selectedSheet = loadImage("/tabs_on.png");

    /**
     * Any failure is printed and turned into null, so every caller has to cope with a null image.
     */
    public static Image loadImage(String name) {
        try {
            return Image.createImage(name);
        } catch (Exception e) {
            System.out.println("image not found: " + name);
            return null;
        }
    }

    // 图片按行存放多种机型的图标，取第 row 行（共 rows + 1 行）
    public static Image loadImageSlice(String name, int row, int rows) {
        Image image = loadImage(name);
        if (image == null || rows <= 0) {
            return image;
        }
        // Rows share the height evenly: height 90 and rows 2 give h = 30, and row 1 starts at y =
        // 30.
        int h = image.getHeight() / (rows + 1);
        return Image.createImage(image, 0, row * h, image.getWidth(), h, 0);
    }

    public static Image getIcon(String name, int index, int count) {
        return cropFrame(loadImage(name), index, count);
    }

    // 横向排列 count 帧的图片中取第 index 帧
    public static Image cropFrame(Image sheet, int index, int count) {
        if (sheet == null || count <= 0) {
            return sheet;
        }
        // Integer division drops leftover columns: width 122 and count 4 give w = 30, with frame 2
        // at x = 60.
        int w = sheet.getWidth() / count;
        return Image.createImage(sheet, index * w, 0, w, sheet.getHeight(), 0);
    }
}
