/*
 * Lays out a horizontal row of child widgets and tracks which child is selected, either by touch
 * or by moveLeft and moveRight. It forwards presses and fire actions to that child. addChild
 * places each new child and grows the bar's height. setY and paint keep the children on the bar's
 * row, and paint lets only the selected child draw as active, and only while the bar itself is
 * active.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ButtonBar extends Widget {
   private Vector children = new Vector();
   private int selectedIndex;
   private int alignMode;
   /**
    * Sum of the widths of the children already added; addChild reads it before adding the new
    * child's width.
    */
   private int contentWidth;
   private int padding;

   public ButtonBar(int width, int y, int align, int padding) {
      this.width = width;
      this.height = 0;
      this.alignMode = 0;
      this.padding = 5;
   }

   public final void dispatchTouch(int pointerX, int pointerY) {
      for(int i = 0; i < this.children.size(); ++i) {
         Widget child;
         // Bounds are exclusive: a child at x 10 with width 20 is hit only for x 11 to 29, and
         // only the first hit child gets the press.
         if ((child = (Widget)this.children.elementAt(i)).x < pointerX && child.y < pointerY && child.x + child.width > pointerX && child.y + child.height > pointerY) {
            child.handlePress(pointerX, pointerY);
            break;
         }
      }

   }

   public final void pointerPressed(int pointerX, int pointerY) {
      Widget touched = null;
      // Last child that was visible and highlighted before this touch, kept so its highlight can
      // be restored if the touch misses.
      Widget previous = null;

      for(int i = 0; i < this.children.size(); ++i) {
         Widget child;
         if ((child = (Widget)this.children.elementAt(i)).visible && child.isActive()) {
            previous = child;
         }

         // Every child is cleared first, so at most the hit child ends up highlighted; when
         // children overlap, the last one hit wins and sets selectedIndex.
         child.deactivate();
         if (child.x < pointerX && child.y < pointerY && child.x + child.width > pointerX && child.y + child.height > pointerY) {
            touched = child;
            child.handleTouch(pointerX, pointerY);
            child.activate();
            this.selectedIndex = i;
         }
      }

      if ((touched == null || !touched.visible) && previous != null) {
         previous.activate();
      }

   }

   public final void onFire() {
      if (this.selectedIndex < this.children.size()) {
         ((Widget)this.children.elementAt(this.selectedIndex)).activateSelected();
      }

   }

   public final void moveLeft() {
      this.selectedIndex = this.selectedIndex > 0 ? this.selectedIndex - 1 : 0;
   }

   public final void moveRight() {
      this.selectedIndex = this.selectedIndex < this.children.size() - 1 ? this.selectedIndex + 1 : this.children.size() - 1;
   }

   public final void setY(int y) {
      super.setY(y);
      if (this.children.size() > 0) {
         for(int i = 0; i < this.children.size(); ++i) {
            ((Widget)this.children.elementAt(i)).setY(y);
         }
      }

   }

   public final void paint(Graphics g, int left, int top) {
      for(int i = 0; i < this.children.size(); ++i) {
         Widget child = (Widget)this.children.elementAt(i);
         // Nothing is drawn while the bar's own origin lies off screen; children are painted at
         // their stored x and y.
         if (this.x < 0 || this.x > AppConfig.screenWidth || this.y < 0 || this.y > AppConfig.screenHeight) {
            break;
         }

         child.active = false;
         if (this.selectedIndex == i && super.active) {
            child.active = true;
         }

         child.paint(g, child.x, child.y);
      }

   }

   public final void addChild(Widget child) {
      this.children.addElement(child);
      if (child.height + 10 > this.height) {
         this.height = child.height + 10;
      }

      // 0: spread evenly across the width, 1: pack from the left, 2: pack from the right
      switch(this.alignMode) {
      case 0:
         if (this.children.size() > 0) {
            int offset = 0;
            // Free space is what remains after the earlier children, this child, both x margins
            // and both paddings, split over the gaps between children (or halved for a single
            // child). Example: width 240, x 0, padding 5 and two 50-wide children give
            // (240-50-50-0-10)/1 = 130, placing them at 5 and 185.
            int gap = (this.width - this.contentWidth - child.width - (this.x << 1) - (this.padding << 1)) / (this.children.size() - 1 == 0 ? 2 : this.children.size() - 1);

            for(int i = 0; i < this.children.size(); ++i) {
               Widget item;
               (item = (Widget)this.children.elementAt(i)).x = this.x + this.padding + offset + i * gap;
               offset += item.width;
            }
         }
         break;
      case 1:
         child.x = this.x + this.padding + this.contentWidth + (this.children.size() - 1) * 30;
         break;
      case 2:
         child.x = this.width - this.x - this.padding - this.contentWidth - child.width - (this.children.size() - 1) * 30;
      }

      child.y = this.y;
      // Added only after placement, because the layout above needs the width of the earlier
      // children alone.
      this.contentWidth += child.width;
   }
}
