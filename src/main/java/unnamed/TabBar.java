/*
 * A bottom tab bar that draws a row of equal tabs, either as slices of two strip images or as text
 * labels, and reports taps to a TabListener. Both constructors size the tabs from the screen width
 * and the label count, and write the bar's height to AppConfig.footerHeight for other layout to
 * use. paint marks selectedIndex with a highlighted image or text color and a small pointer. Taps
 * only notify the listener and setIndex only changes the marked tab, so the caller keeps the two
 * in step.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Bottom tab bar
public final class TabBar extends Widget {
    private Image[] selectedImages; // highlight tab images
    private Image[] normalImages;
    private String[] labels; // labels (when not using images)
    private TabListener listener;
    private boolean useImages;
    private int count = 3;
    private int selectedIndex;
    private int tabWidth; // width of each tab
    private int tabHeight; // tab height
    private int padding = 4;
    private int gap = 2;
    private int margin = 3; // bottom margin/bleed
    private int spacing = 2; // tab gap
    /**
     * Starts from the default count of 3; both constructors recompute it once count comes from the
     * labels.
     */
    private int lastIndex = count - 1;

    // Constructor with images
    public TabBar(String[] labels, int initialIndex,
            Image selectedImage, Image normalImage, TabListener listener) {
        this.listener = listener;
        this.useImages = true;
        this.labels = labels;
        this.count = labels.length;
        this.lastIndex = this.count - 1;
        // Each strip image is cut into count horizontal slices, one per tab, so the strips must
        // hold the tab images side by side in label order.
        this.selectedImages = ScreenPainter.splitImageHorizontal(selectedImage, this.count);
        this.normalImages = ScreenPainter.splitImageHorizontal(normalImage, this.count);
        this.selectedIndex = initialIndex;
        // The bar is the image height plus padding above and below plus the gap. For example, a
        // 20-pixel image gives 20 + 8 + 2 = 30, and the widget is 33 with the margin.
        this.tabHeight = selectedImage.getHeight() + (this.padding << 1) + this.gap;
        this.height = this.tabHeight + this.margin;
        AppConfig.footerHeight = this.height;
        // Integer division: a 240-pixel screen with 3 tabs gives 80 each, while a 176-pixel screen
        // gives 58 and leaves 2 pixels unclaimed.
        this.tabWidth = AppConfig.screenWidth / this.count;
        this.width = AppConfig.screenWidth;
    }

    // Constructor without images
    public TabBar(String[] labels, int initialIndex, TabListener listener) {
        this.listener = listener;
        this.useImages = false;
        this.labels = labels;
        this.count = labels.length;
        this.lastIndex = this.count - 1;
        this.selectedIndex = initialIndex;
        // Text mode sizes the bar from the small font's height instead of an image.
        this.tabHeight = AppConfig.smallFont.getHeight() + (this.padding << 1) + this.gap;
        this.height = this.tabHeight + this.margin;
        AppConfig.footerHeight = this.height;
        this.tabWidth = AppConfig.screenWidth / this.count;
        this.width = AppConfig.screenWidth;
    }

    public final void dispatchTouch(int tapX, int tapY) {
        // Determine which tab was tapped based on X position
        for (int i = 0; i < this.count; i++) {
            int leftEdge = i * this.tabWidth;
            int rightEdge = (i + 1) * this.tabWidth;
            if (tapX >= leftEdge && tapX < rightEdge) {
                this.listener.onOptionSelected(i);
                return;
            }
        }
    }

    public final void paint(Graphics g, int offsetX, int offsetY) {
        // Background bar
        g.setColor(ThemeColors.getInstance().colorSnow);
        g.fillRect(this.x, this.y, this.width, this.tabHeight);

        // The painted width leaves room for spacing between tabs. For example, 240 wide with 3
        // tabs gives (240 - 2*2)/3 = 78, so tab i starts at 80*i and is centred at 80*i + 39.
        int tabW = (AppConfig.screenWidth - (this.lastIndex * this.spacing)) / this.count;

        for (int i = 0; i < this.count; i++) {
            if (this.selectedIndex == i) {
                // Selected tab
                if (this.useImages) {
                    // Images are centred vertically in the bar. Text labels instead sit with their
                    // bottom padding pixels above the bar's bottom edge.
                    g.drawImage(this.selectedImages[i],
                            ((tabW + this.spacing) * i) + (tabW >> 1),
                            this.tabHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    // Text-only selected state
                    g.setColor(ThemeColors.getInstance().colorBlueBright);
                    g.drawString(this.labels[i],
                            ((tabW + this.spacing) * i) + (tabW >> 1),
                            this.tabHeight - this.padding,
                            Graphics.HCENTER | Graphics.BOTTOM);
                }
            } else if (this.useImages) {
                // Unselected tab (image)
                g.drawImage(this.normalImages[i],
                        ((tabW + this.spacing) * i) + (tabW >> 1),
                        this.tabHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                // Unselected tab (text in distinct color)
                g.setColor(ThemeColors.getInstance().colorTabText);
                g.drawString(this.labels[i],
                        ((tabW + this.spacing) * i) + (tabW >> 1),
                        this.tabHeight - this.padding,
                        Graphics.HCENTER | Graphics.BOTTOM);
            }

            // Draw vertical divider between tabs
            if (i < this.count - 1) {
                g.setColor(ThemeColors.getInstance().colorTabDividerDark);
                g.drawLine(((tabW + this.spacing) * (i + 1)) - 2, 0,
                        ((tabW + this.spacing) * (i + 1)) - 2, this.tabHeight);
                g.setColor(ThemeColors.getInstance().colorTabDividerLight);
                g.drawLine(((tabW + this.spacing) * (i + 1)) - 1, 0,
                        ((tabW + this.spacing) * (i + 1)) - 1, this.tabHeight);
            }
        }

        // Draw bottom border lines
        g.setColor(ThemeColors.getInstance().colorLightBlue);
        // The two light-blue lines at tabHeight-1 and tabHeight form the bottom border, drawn
        // after the tabs so they stay on top.
        g.drawLine(0, this.tabHeight - 1, AppConfig.screenWidth, this.tabHeight - 1);
        g.drawLine(0, this.tabHeight, AppConfig.screenWidth, this.tabHeight);

        // Draw triangle pointer below selected tab
        ScreenPainter.fillTriangleUp(g, ThemeColors.getInstance().colorLightBlue,
                ((tabW + this.spacing) * this.selectedIndex) + (tabW >> 1),
                this.tabHeight - 6, this.tabHeight);
        // The three pointer triangles under the selected tab's centre are drawn in order, each
        // shifted one pixel lower. The last, background-colored one paints over the light-blue
        // ones where they overlap.
        ScreenPainter.fillTriangleUp(g, ThemeColors.getInstance().colorLightBlue,
                ((tabW + this.spacing) * this.selectedIndex) + (tabW >> 1),
                this.tabHeight - 5, this.tabHeight + 1);
        ScreenPainter.fillTriangleUp(g, ThemeColors.getInstance().colorBackground,
                ((tabW + this.spacing) * this.selectedIndex) + (tabW >> 1),
                this.tabHeight - 4, this.tabHeight + 2);
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * The index is not range-checked; paint uses it directly, and in image mode as an array index.
     */
    public final void setIndex(int index) {
        this.selectedIndex = index;
    }
}
