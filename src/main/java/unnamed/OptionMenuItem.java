package unnamed;

import com.sina.weibo.AppState;

import javax.microedition.lcdui.Graphics;

// An entry of a soft-key menu; given entries of its own it opens them as a sub menu.
public final class OptionMenuItem extends MenuPanel {
   public MenuPanel parentMenu;
   private String label;
   private int id;
   private BasePage page;

   public OptionMenuItem(String label, int id, BasePage page, MenuPanel parent) {
      this.label = label;
      this.id = id;
      this.page = page;
      this.parentMenu = parent;
      // The width leaves 24 px beyond the label, which is drawn 4 px from the left and followed by
      // the sub menu arrow.
      this.setWidth(AppConfig.font.stringWidth(label) + 24);
      this.setHeight(AppConfig.itemHeight);
   }

   public final void activateSelected() {
      // An entry with children is a sub menu, so firing goes to its selected child instead of the
      // page.
      if (this.items.size() > 0) {
         super.activateSelected();
         return;
      }

      MenuPanel root = this.parentMenu;
      // Walks up to the topmost menu so the whole open chain collapses, not only this sub menu.
      while (root instanceof OptionMenuItem && ((OptionMenuItem)root).parentMenu != null) {
         root = ((OptionMenuItem)root).parentMenu;
      }

      if (root != null) {
         root.collapse();
      }

      AppState.repaintRequested = true;
      if (this.page != null) {
         // The page receives this entry's id, which the screens here set to the label index.
         this.page.onMenuItemChosen(this.id);
      }
   }

   public final void paint(Graphics g, int left, int top) {
      this.x = left;
      this.y = top;
      ThemeColors theme = ThemeColors.getInstance();
      if (this.active) {
         g.setColor(theme.colorNavy);
         g.fillRoundRect(left, top, this.width, this.height, 6, 6);
      }

      g.setFont(AppConfig.font);
      g.setColor(this.active ? theme.colorWhite : theme.colorGrayMid);
      g.drawString(this.label, left + 4, top + (this.height - AppConfig.font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
      if (this.items.size() > 0) {
         ScreenPainter.fillTriangleRight(g, this.active ? theme.colorWhite : theme.colorGrayMid, left + this.width - 4, top + this.height / 2, left + this.width - 10, 4);
         if (this.expanded) {
            this.paintSubMenu(g, left, top);
         }
      }
   }

   private void paintSubMenu(Graphics g, int left, int top) {
      int w = this.getPanelWidth();
      int h = this.getPanelHeight();
      int px = left + this.width;
      // The sub menu opens to the right and shifts left when it would run past the screen edge.
      if (px + w > AppConfig.screenWidth) {
         px = AppConfig.screenWidth - w;
      }

      // Its bottom aligns with this entry so that it grows upward, and it is clamped at the top of
      // the screen.
      int py = top + this.height - h;
      if (py < 0) {
         py = 0;
      }

      g.setColor(ThemeColors.getInstance().colorMenuBorder);
      g.fillRoundRect(px, py, w, h, 8, 8);
      g.setColor(ThemeColors.getInstance().colorSteelBlue);
      g.fillRoundRect(px + 2, py + 2, w - 4, h - 4, 8, 8);

      for(int i = 0; i < this.items.size(); ++i) {
         g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
         ((OptionMenuItem)this.items.elementAt(i)).paint(g, px + 4, py + 4 + i * AppConfig.itemHeight);
      }
   }
}
