/*
 * Drives a soft-key bar that opens into a popup list of menu items; each item is itself a
 * MenuPanel subtype and can hold its own items as a nested sub-menu. While collapsed, the panel
 * draws only the soft-key labels. activateSelected or openMenu expands it, and key and pointer
 * input then move the selection, fire the selected item or close menus. Selection moves are
 * offered to an open sub-menu first, so navigation acts on the innermost expanded level. Every
 * item must go through addItem, because that call sizes and positions the popup.
 */
package unnamed;

import com.sina.weibo.WeiboMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MenuPanel extends Widget {
   public Vector items = new Vector();
   public boolean expanded;
   private String title;
   private String leftLabel;
   private String rightLabel;
   /**
    * Static, so setCommonLabel changes this label for every collapsed panel.
    */
   private static String commonLabel;
   public boolean showClose;
   private int selectedIndex;
   private int panelWidth;
   private int panelHeight;
   private int padding = 2;
   private int margin = 2;

   public MenuPanel() {
   }

   public MenuPanel(String title, String rightLabel) {
      this.title = title;
      this.rightLabel = rightLabel;
      // Bar width is four soft-key heights plus both margins and both paddings.
      this.setWidth((AppConfig.softKeyBarHeight << 2) + (this.margin << 1) + (this.padding << 1));
      this.setX(0);
   }

   public final void addItem(OptionMenuItem item) {
      this.items.addElement(item);
      // Example: item height 20 and three items give 60 + 4 + 4 = 68, and the popup is then placed
      // so that it ends one pixel above the soft-key bar.
      this.panelHeight = AppConfig.itemHeight * this.items.size() + (this.padding << 1) + (this.margin << 1);
      this.setY(AppConfig.screenHeight - AppConfig.softKeyBarHeight - this.panelHeight - 1);
      // Popup width only grows, to the widest item plus 8 pixels of margin and padding; every item
      // is then resized to the same inner width.
      if (item.getWidth() > this.panelWidth - ((this.margin << 1) + (this.padding << 1))) {
         this.panelWidth = item.getWidth() + ((this.margin << 1) + (this.padding << 1));
      }

      for(int i = 0; i < this.items.size(); ++i) {
         ((Widget)this.items.elementAt(i)).setWidth(this.panelWidth - ((this.margin << 1) + (this.padding << 1)));
      }

      // The first item added starts highlighted.
      if (this.items.size() == 1) {
         item.activate();
      }

   }

   public final void setLeftLabel(String label) {
      this.leftLabel = label;
   }

   public void paint(Graphics g, int rowTop, int rowLeft) {
      if (this.expanded) {
         g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
         if (super.x == 0) {
            ScreenPainter.tileBackground(g, 0, 0, AppConfig.screenWidth, AppConfig.screenHeight - AppConfig.softKeyBarHeight);
         }

         ScreenPainter.drawSoftKeyBarFull(g, "\u9009\u62e9", "\u53d6\u6d88", null, WeiboMIDlet.instance.canvas.commonLabel, true);
         if (this.items.size() > 0) {
            int i;
            // keep the popup inside the screen
            if ((i = super.x + this.panelWidth) >= AppConfig.screenWidth) {
               super.x = AppConfig.screenWidth - this.panelWidth;
            }

            g.setColor(ThemeColors.getInstance().colorMenuBorder);
            g.fillRoundRect(this.getX(), this.getY(), this.panelWidth, this.panelHeight, 8, 8);
            g.setColor(ThemeColors.getInstance().colorSteelBlue);
            // The inner fill is inset by padding over the border-coloured rectangle, which gives
            // the popup its frame.
            g.fillRoundRect(this.getX() + this.padding, this.getY() + this.padding, this.panelWidth - (this.padding << 1), this.panelHeight - (this.padding << 1), 8, 8);
            rowTop = this.getY() + this.padding + this.margin;
            rowLeft = this.getX() + this.padding + this.margin;

            for(i = 0; i < this.items.size(); ++i) {
               // Each row is painted under the full-screen clip, whatever the previous item set;
               // rows start inset by padding and margin and are itemHeight apart.
               g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
               ((OptionMenuItem)this.items.elementAt(i)).paint(g, rowLeft, rowTop);
               rowTop += AppConfig.itemHeight;
            }

         }
      } else {
         ScreenPainter.drawSoftKeyBarFull(g, this.title, this.rightLabel, this.leftLabel, MenuPanel.commonLabel, this.showClose);
      }
   }

   public void activateSelected() {
      // The first activation only opens the panel; once it is open, activation fires the selected
      // item instead.
      if (this.expanded) {
         if (this.items.size() > 0) {
            ((OptionMenuItem)this.items.elementAt(this.selectedIndex)).activateSelected();
            return;
         }
      } else {
         this.expanded = true;
      }

   }

   /**
    * Returns false when it consumed the move. The selected item is asked first: an open sub-menu
    * moves its own selection and returns false, so this level stays put. Otherwise the selection
    * wraps, e.g. from the last of three items to index 0.
    */
   public final boolean canSelectNext() {
      if (this.items.size() > 0 && this.expanded) {
         OptionMenuItem current = (OptionMenuItem)this.items.elementAt(this.selectedIndex);
         if (current.canSelectNext()) {
            current.deactivate();
            if (this.selectedIndex < this.items.size() - 1) {
               ++this.selectedIndex;
            } else {
               this.selectedIndex = 0;
            }

            ((OptionMenuItem)this.items.elementAt(this.selectedIndex)).activate();
            return false;
         }
      }

      return true;
   }

   /**
    * Mirror of canSelectNext, wrapping from index 0 to the last item.
    */
   public final boolean canSelectPrevious() {
      if (this.items.size() > 0 && this.expanded) {
         OptionMenuItem current = (OptionMenuItem)this.items.elementAt(this.selectedIndex);
         if (current.canSelectPrevious()) {
            current.deactivate();
            if (this.selectedIndex > 0) {
               --this.selectedIndex;
            } else {
               this.selectedIndex = this.items.size() - 1;
            }

            ((OptionMenuItem)this.items.elementAt(this.selectedIndex)).activate();
            return false;
         }
      }

      return true;
   }

   /**
    * Walks down through expanded sub-menus to the deepest one and closes the menu named by that
    * item's parentMenu; unlike collapse, it keeps the selection index.
    */
   private void collapseCurrent() {
      if (this.items.size() > 0) {
         OptionMenuItem current;
         if ((current = (OptionMenuItem)this.items.elementAt(this.selectedIndex)).items.size() > 0 && current.expanded) {
            ((MenuPanel)current).collapseCurrent();
         } else if (current.parentMenu != null) {
            current.parentMenu.expanded = false;
         }

      }
   }

   public final void collapse() {
      if (!this.expanded) {
         return;
      }

      this.expanded = false;
      // Reset so that the next opening starts on the first item, which is highlighted below; open
      // sub-menus are closed recursively.
      this.selectedIndex = 0;

      for(int i = 0; i < this.items.size(); ++i) {
         MenuPanel item;
         (item = (OptionMenuItem)this.items.elementAt(i)).deactivate();
         if (item.items.size() > 0) {
            item.collapse();
         }
      }

      if (this.items.size() > 0) {
         OptionMenuItem first;
         (first = (OptionMenuItem)this.items.elementAt(this.selectedIndex)).activate();
      }
   }

   public final boolean isEmpty() {
      return this.items.size() == 0;
   }

   public final void handlePress(int pointerX, int pointerY) {
      if (this.expanded) {
         for(int i = 0; i < this.items.size(); ++i) {
            OptionMenuItem item;
            // An open sub-menu gets the press first; then any item hit by the exclusive bounds
            // test fires and becomes selected.
            if ((item = (OptionMenuItem)this.items.elementAt(i)).items.size() > 0 && item.expanded) {
               item.handlePress(pointerX, pointerY);
            }

            if (item.x < pointerX && item.y < pointerY && item.x + item.getWidth() > pointerX && item.y + item.getHeight() > pointerY) {
               item.activateSelected();
               this.selectedIndex = i;
            }
         }

      }
   }

   public final void handleTouch(int pointerX, int pointerY) {
      if (this.expanded) {
         // The last item that was visible and highlighted is remembered and all items are cleared;
         // that item is highlighted again when the touch hits no visible item.
         Widget previous = null;
         Widget touched = null;

         for(int i = 0; i < this.items.size(); ++i) {
            OptionMenuItem item;
            if ((item = (OptionMenuItem)this.items.elementAt(i)).visible && item.isActive()) {
               previous = item;
            }

            item.deactivate();

            if (item.items.size() > 0 && item.expanded) {
               item.handleTouch(pointerX, pointerY);
            }

            if (item.x < pointerX && item.y < pointerY && item.x + item.getWidth() > pointerX && item.y + item.getHeight() > pointerY) {
               touched = item;
               item.activate();
            }
         }

         if ((touched == null || !touched.visible) && previous != null) {
            previous.activate();
         }

      }
   }

   public final void setTitle(String title) {
      this.title = title;
   }

   public final void setRightLabel(String label) {
      this.rightLabel = label;
   }

   public final void setCommonLabel(String label) {
      MenuPanel.commonLabel = label;
   }

   public final String getTitle() {
      return this.title;
   }

   public final String getRightLabel() {
      return this.rightLabel;
   }

   public final void handleKey(int keyCode) {
      // The meaning of each mapped code comes from ScreenPainter.mapKeyCode; here 1 and 2 move the
      // selection, 3 and 6 close the innermost open menu, and 5 and 7 activate.
      switch(ScreenPainter.mapKeyCode(keyCode)) {
      case 1:
         this.canSelectPrevious();
         return;
      case 2:
         this.canSelectNext();
         break;
      case 3:
         this.collapseCurrent();
         return;
      case 4:
         boolean hasSubMenu;
         check: {
            OptionMenuItem selected;
            if (this.items.size() > 0) {
               selected = (OptionMenuItem)this.items.elementAt(this.selectedIndex);
               if (selected.items.size() > 0) {
                  hasSubMenu = true;
                  break check;
               }
            }

            hasSubMenu = false;
         }

         // only open the selected item when it has a sub menu
         if (hasSubMenu) {
            this.activateSelected();
            return;
         }
         break;
      case 5:
      case 7:
         this.activateSelected();
         return;
      case 6:
         this.collapseCurrent();
      default:
      }
   }

   public final int getPanelWidth() {
      return this.panelWidth;
   }

   public final int getPanelHeight() {
      return this.panelHeight;
   }

   public final void openMenu() {
      // An empty panel stays closed.
      if (this.items.size() == 0) {
         return;
      }

      // Clears every highlight, so that only the first item shows as active once the panel opens.
      for(int i = 0; i < this.items.size(); ++i) {
         ((Widget)this.items.elementAt(i)).deactivate();
      }

      this.selectedIndex = 0;
      ((Widget)this.items.elementAt(0)).activate();
      this.expanded = true;
   }

   public final String getLeftLabel() {
      return this.leftLabel;
   }

   public final int getSoftKeyWidth() {
      return AppConfig.softKeyWidth;
   }
}
