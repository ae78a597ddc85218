package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ButtonBar extends Widget {
   private Vector children = new Vector();
   private int selectedIndex;
   private int alignMode;
   private int contentWidth;
   private int padding;

   public ButtonBar(int var1, int var2, int var3, int var4) {
      this.width = var1;
      this.height = 0;
      this.alignMode = 0;
      this.padding = 5;
   }

   public final void dispatchTouch(int var1, int var2) {
      for(int var3 = 0; var3 < this.children.size(); ++var3) {
         Widget var4;
         if ((var4 = (Widget)this.children.elementAt(var3)).x < var1 && var4.y < var2 && var4.x + var4.width > var1 && var4.y + var4.height > var2) {
            var4.handlePress(var1, var2);
            break;
         }
      }

   }

   public final void pointerPressed(int var1, int var2) {
      Widget var3 = null;
      Widget var4 = null;

      for(int var5 = 0; var5 < this.children.size(); ++var5) {
         Widget var6;
         if ((var6 = (Widget)this.children.elementAt(var5)).visible && var6.isActive()) {
            var4 = var6;
         }

         var6.deactivate();
         if (var6.x < var1 && var6.y < var2 && var6.x + var6.width > var1 && var6.y + var6.height > var2) {
            var3 = var6;
            var6.handleTouch(var1, var2);
            var6.activate();
            this.selectedIndex = var5;
         }
      }

      if ((var3 == null || !var3.visible) && var4 != null) {
         var4.activate();
      }

   }

   public final void onFocus() {
      if (this.selectedIndex < this.children.size()) {
         ((Widget)this.children.elementAt(this.selectedIndex)).activateSelected();
      }

   }

   public final void pressItem() {
      this.selectedIndex = this.selectedIndex > 0 ? this.selectedIndex - 1 : 0;
   }

   public final void releaseItem() {
      this.selectedIndex = this.selectedIndex < this.children.size() - 1 ? this.selectedIndex + 1 : this.children.size() - 1;
   }

   public final void setY(int var1) {
      super.setY(var1);
      if (this.children.size() > 0) {
         for(int var2 = 0; var2 < this.children.size(); ++var2) {
            ((Widget)this.children.elementAt(var2)).setY(var1);
         }
      }

   }

   public final void paint(Graphics var1, int var2, int var3) {
      for(int var4 = 0; var4 < this.children.size(); ++var4) {
         Widget var5 = (Widget)this.children.elementAt(var4);
         if (this.x < 0 || this.x > AppConfig.screenWidth || this.y < 0 || this.y > AppConfig.screenHeight) {
            break;
         }

         var5.active = false;
         if (this.selectedIndex == var4 && super.active) {
            var5.active = true;
         }

         var5.paint(var1, var5.x, var5.y);
      }

   }

   public final void addChild(Widget var1) {
      this.children.addElement(var1);
      if (var1.height + 10 > this.height) {
         this.height = var1.height + 10;
      }

      // 0: spread evenly across the width, 1: pack from the left, 2: pack from the right
      switch(this.alignMode) {
      case 0:
         if (this.children.size() > 0) {
            int var2 = 0;
            int var3 = (this.width - this.contentWidth - var1.width - (this.x << 1) - (this.padding << 1)) / (this.children.size() - 1 == 0 ? 2 : this.children.size() - 1);

            for(int var4 = 0; var4 < this.children.size(); ++var4) {
               Widget var5;
               (var5 = (Widget)this.children.elementAt(var4)).x = this.x + this.padding + var2 + var4 * var3;
               var2 += var5.width;
            }
         }
         break;
      case 1:
         var1.x = this.x + this.padding + this.contentWidth + (this.children.size() - 1) * 30;
         break;
      case 2:
         var1.x = this.width - this.x - this.padding - this.contentWidth - var1.width - (this.children.size() - 1) * 30;
      }

      var1.y = this.y;
      this.contentWidth += var1.width;
   }
}
