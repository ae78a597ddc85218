/*
 * Draws a search row that looks like an input box with a hint, and tells its listener when it is
 * activated. The constructor sizes the widget to the screen width and to topMargin + barHeight +
 * leftMargin, where barHeight is the font height plus 16; with a 20-pixel font that gives a bar of
 * 36 and a height of 48. paint fills the background and draws two bottom rules, the search icon, a
 * rounded box whose frame color shows focus, and the hint text. onFire passes index 0 to the
 * listener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SearchBar extends Widget {
   private int topMargin = 6;
   private int leftMargin = 6;
   private int iconGap = 6;
   private int rightMargin = 6;
   private int barHeight;
   private int iconWidth;
   private Image iconImage;
   private int textGap;
   private int borderWidth;
   private SearchBarListener owner;

   public SearchBar(SearchBarListener owner) {
      this.barHeight = AppConfig.font.getHeight() + 16;
      this.iconWidth = 20;
      this.textGap = 6;
      this.borderWidth = 2;
      this.owner = owner;
      super.visible = true;
      super.height = this.topMargin + this.barHeight + this.leftMargin;
      this.width = AppConfig.screenWidth;
      this.iconImage = ImageResources.loadImage(ImageResources.searchIcon);
      // The icon's real width replaces the default of 20, so the box starts right after the icon.
      this.iconWidth = this.iconImage.getWidth();
   }

   public final void onFire() {
      if (this.owner != null) {
         this.owner.onItemSelected(0);
      }

   }

   public final void paint(Graphics graphics, int originX, int originY) {
      int x = super.x;
      int y = super.y;
      graphics.setColor(ThemeColors.getInstance().colorSnow);
      graphics.fillRect(x, y, this.width, super.height);
      graphics.setColor(ThemeColors.getInstance().colorSlateGray);
      graphics.drawLine(x, y + super.height - 1, this.width, y + super.height - 1);
      graphics.setColor(ThemeColors.getInstance().colorHeaderBottomLine);
      graphics.drawLine(x, y + super.height, this.width, y + super.height);
      int iconX = x + this.iconGap;
      int iconY = y + super.height / 2;
      graphics.drawImage(this.iconImage, iconX, iconY, Graphics.VCENTER | Graphics.LEFT);
      // The box starts after the left gap, the icon and textGap: x + 6 + iconWidth + 6.
      int boxX = iconX + (this.iconWidth + this.textGap);
      if (super.active) {
         graphics.setColor(ThemeColors.getInstance().colorSearchFocusBorder);
      } else {
         graphics.setColor(ThemeColors.getInstance().colorLightGrayTwo);
      }

      // An outer rounded rectangle in the frame color, with an inner one inset by borderWidth on
      // every side, leaves a 2-pixel frame.
      graphics.fillRoundRect(boxX, y + this.topMargin, this.width - boxX - this.rightMargin, this.barHeight, 8, 8);
      graphics.setColor(ThemeColors.getInstance().colorBoxFill);
      graphics.fillRoundRect(boxX + this.borderWidth, y + this.topMargin + this.borderWidth, AppConfig.screenWidth - boxX - this.rightMargin - (this.borderWidth << 1), this.barHeight - (this.borderWidth << 1), 8, 8);
      int textX = boxX + this.borderWidth;
      graphics.setColor(ThemeColors.getInstance().colorSearchHint);
      // The hint is centred vertically in the bar using the current graphics font height.
      graphics.drawString("搜索微博、找人", textX + 4, y + this.topMargin + (this.barHeight - graphics.getFont().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
   }
}
