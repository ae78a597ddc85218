/*
 * Draws a horizontal line in one color across the screen's width, with blank padding above and
 * below included in the widget's height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 分割线
 */
public final class SeparatorItem extends Widget {
   private int color;
   private int topOffset;
   private int bottomOffset;

   public SeparatorItem(int color, int topOffset, int bottomOffset) {
      super();
      this.color = color;
      this.visible = false;
      this.topOffset = topOffset;
      this.bottomOffset = bottomOffset;
      this.setWidth(AppConfig.screenWidth);
      // The height counts the one-pixel line plus both paddings, so offsets 2 and 3 give a height
      // of 6.
      this.setHeight(1 + topOffset + bottomOffset);
   }

   public void paint(Graphics g, int xOffset, int yOffset) {
      g.setColor(color);
      // The line is drawn topOffset pixels below the widget's own y.
      g.drawLine(x, y + topOffset, x + getWidth(), y + topOffset);
   }
}
