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
   private static String commonLabel;
   public boolean showClose;
   private int selectedIndex;
   private int panelWidth;
   private int panelHeight;
   private int padding = 2;
   private int margin = 2;

   public MenuPanel() {
   }

   public MenuPanel(String var1, String var2) {
      this.title = var1;
      this.rightLabel = var2;
      this.setWidth((AppConfig.titleHeight << 2) + (this.margin << 1) + (this.padding << 1));
      this.setX(0);
   }

   public final void addItem(OptionMenuItem var1) {
      this.items.addElement(var1);
      this.panelHeight = AppConfig.itemHeight * this.items.size() + (this.padding << 1) + (this.margin << 1);
      this.setY(AppConfig.screenHeight - AppConfig.bottomBarHeight - this.panelHeight - 1);
      if (var1.getWidth() > this.panelWidth - ((this.margin << 1) + (this.padding << 1))) {
         this.panelWidth = var1.getWidth() + ((this.margin << 1) + (this.padding << 1));
      }

      for(int var2 = 0; var2 < this.items.size(); ++var2) {
         ((Widget)this.items.elementAt(var2)).setWidth(this.panelWidth - ((this.margin << 1) + (this.padding << 1)));
      }

      if (this.items.size() == 1) {
         var1.activate();
      }

   }

   public final void setLeftLabel(String var1) {
      this.leftLabel = var1;
   }

   public void paint(Graphics var1, int var2, int var3) {
      if (this.expanded) {
         var1.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
         if (super.x == 0) {
            ScreenPainter.tileBackground(var1, 0, 0, AppConfig.screenWidth, AppConfig.screenHeight - AppConfig.bottomBarHeight);
         }

         ScreenPainter.drawTitleBarFull(var1, "\u9009\u62e9", "\u53d6\u6d88", (String)null, WeiboMIDlet.instance.screen.commonLabel, true);
         if (this.items.size() > 0) {
            int var6;
            // keep the popup inside the screen
            if ((var6 = super.x + this.panelWidth) >= AppConfig.screenWidth) {
               super.x = AppConfig.screenWidth - this.panelWidth;
            }

            var1.setColor(ThemeColors.getInstance().colorMenuBorder);
            var1.fillRoundRect(this.getX(), this.getY(), this.panelWidth, this.panelHeight, 8, 8);
            var1.setColor(ThemeColors.getInstance().colorSteelBlue);
            var1.fillRoundRect(this.getX() + this.padding, this.getY() + this.padding, this.panelWidth - (this.padding << 1), this.panelHeight - (this.padding << 1), 8, 8);
            var2 = this.getY() + this.padding + this.margin;
            var3 = this.getX() + this.padding + this.margin;

            for(var6 = 0; var6 < this.items.size(); ++var6) {
               var1.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
               ((OptionMenuItem)this.items.elementAt(var6)).paint(var1, var3, var2);
               var2 += AppConfig.itemHeight;
            }

         }
      } else {
         ScreenPainter.drawTitleBarFull(var1, this.title, this.rightLabel, this.leftLabel, MenuPanel.commonLabel, this.showClose);
      }
   }

   public void activateSelected() {
      if (this.expanded) {
         if (this.items.size() > 0) {
            ((OptionMenuItem)this.items.elementAt(this.selectedIndex)).activateSelected();
            return;
         }
      } else {
         this.expanded = true;
      }

   }

   public final boolean canSelectNext() {
      if (this.items.size() > 0 && this.expanded) {
         OptionMenuItem var2 = (OptionMenuItem)this.items.elementAt(this.selectedIndex);
         Widget var1 = var2;
         if (var2.canSelectNext()) {
            var1.deactivate();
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

   public final boolean canSelectPrevious() {
      if (this.items.size() > 0 && this.expanded) {
         OptionMenuItem var2 = (OptionMenuItem)this.items.elementAt(this.selectedIndex);
         Widget var1 = var2;
         if (var2.canSelectPrevious()) {
            var1.deactivate();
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

   private void collapseCurrent() {
      if (this.items.size() > 0) {
         OptionMenuItem var1;
         if ((var1 = (OptionMenuItem)this.items.elementAt(this.selectedIndex)).items.size() > 0 && var1.expanded) {
            ((MenuPanel)var1).collapseCurrent();
         } else if (var1.parentMenu != null) {
            var1.parentMenu.expanded = false;
         }

      }
   }

   public final void collapse() {
      if (!this.expanded) {
         return;
      }

      this.expanded = false;
      this.selectedIndex = 0;

      for(int var1 = 0; var1 < this.items.size(); ++var1) {
         MenuPanel var2;
         (var2 = (OptionMenuItem)this.items.elementAt(var1)).deactivate();
         if (var2.items.size() > 0) {
            var2.collapse();
         }
      }

      if (this.items.size() > 0) {
         OptionMenuItem var3;
         (var3 = (OptionMenuItem)this.items.elementAt(this.selectedIndex)).activate();
      }
   }

   public final boolean isEmpty() {
      return this.items.size() == 0;
   }

   public final void handlePress(int var1, int var2) {
      if (this.expanded) {
         for(int var3 = 0; var3 < this.items.size(); ++var3) {
            OptionMenuItem var4;
            if ((var4 = (OptionMenuItem)this.items.elementAt(var3)).items.size() > 0 && var4.expanded) {
               var4.handlePress(var1, var2);
            }

            if (var4.x < var1 && var4.y < var2 && var4.x + var4.getWidth() > var1 && var4.y + var4.getHeight() > var2) {
               var4.activateSelected();
               this.selectedIndex = var3;
            }
         }

      }
   }

   public final void handleTouch(int var1, int var2) {
      if (this.expanded) {
         Widget var3 = null;
         Widget var4 = null;

         for(int var5 = 0; var5 < this.items.size(); ++var5) {
            OptionMenuItem var6;
            if ((var6 = (OptionMenuItem)this.items.elementAt(var5)).visible && var6.isActive()) {
               var3 = var6;
            }

            var6.deactivate();

            if (var6.items.size() > 0 && var6.expanded) {
               var6.handleTouch(var1, var2);
            }

            if (var6.x < var1 && var6.y < var2 && var6.x + var6.getWidth() > var1 && var6.y + var6.getHeight() > var2) {
               var4 = var6;
               var6.activate();
            }
         }

         if ((var4 == null || !var4.visible) && var3 != null) {
            var3.activate();
         }

      }
   }

   public final void setTitle(String var1) {
      this.title = var1;
   }

   public final void setRightLabel(String var1) {
      this.rightLabel = var1;
   }

   public final void setCommonLabel(String var1) {
      MenuPanel.commonLabel = var1;
   }

   public final String getTitle() {
      return this.title;
   }

   public final String getRightLabel() {
      return this.rightLabel;
   }

   public final void handleKey(int var1) {
      switch(ScreenPainter.mapKeyCode(var1)) {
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
         boolean var10000;
         label28: {
            MenuPanel var2 = this;
            boolean var4 = false;
            OptionMenuItem var3;
            if (this.items.size() > 0) {
               var3 = (OptionMenuItem)var2.items.elementAt(var2.selectedIndex);
               if (var3.items.size() > 0) {
                  var10000 = true;
                  break label28;
               }
            }

            var10000 = var4;
         }

         // only open the selected item when it has a sub menu
         if (var10000) {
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
      if (this.items.size() == 0) {
         return;
      }

      for(int var1 = 0; var1 < this.items.size(); ++var1) {
         ((Widget)this.items.elementAt(var1)).deactivate();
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
