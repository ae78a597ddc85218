package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageView extends Widget {
   private int textColor;
   private Vector segments;
   private int selectedSegment;
   private ScrollContainer scrollArea;
   private int visibleLines;
   private int hiddenLines;
   private LinkListener listener;
   private int layoutY;

   public MessageView(String var1, String var2, String var3, String var4, String var5, ScrollContainer var6, LinkListener var7) {
      this(var1, var2, var3, var4, var5, var6, var7, AppConfig.screenWidth);
   }

   private MessageView(String var1, String var2, String var3, String var4, String var5, ScrollContainer var6, LinkListener var7, int var8) {
      this.textColor = ThemeColors.getInstance().colorBodyText;
      this.segments = new Vector();
      super.visible = false;
      this.width = var8;
      this.scrollArea = var6;
      this.listener = var7;
      String var9;
      TextToken var10;
      TextToken var11;
      if (var2 != null) {
         (var10 = new TextToken()).type = 0;
         this.layoutY += 2;
         var10.end = this.layoutY;
         var10.text = "回复";
         this.segments.addElement(var10);
         (var11 = new TextToken()).type = "我".equals(var2) ? 0 : 1;
         var11.text = var2;
         this.layoutY += var2.length();
         var11.end = this.layoutY;
         this.segments.addElement(var11);
         var9 = ":" + var1;
         ScreenPainter.parseRichText(var9, this.segments);
         (var10 = new TextToken()).type = -1;
         this.segments.addElement(var10);
         (var11 = new TextToken()).type = "我".equals(var2) ? 0 : 1;
         var11.text = var2;
         this.layoutY += var2.length();
         var11.end = this.layoutY;
         this.segments.addElement(var11);
         var9 = ":" + var3;
         ScreenPainter.parseRichText(var9, this.segments);
      } else {
         ScreenPainter.parseRichText(var1, this.segments);
      }

      // type -1 marks a separator line
      (var11 = new TextToken()).type = -1;
      this.segments.addElement(var11);
      (var11 = new TextToken()).type = "我".equals(var4) ? 0 : 1;
      var11.text = var4;
      this.layoutY += var4.length();
      var11.end = this.layoutY;
      this.segments.addElement(var11);
      var9 = "的微博:" + var5;
      ScreenPainter.parseRichText(var9, this.segments);
   }

   public final void paint(Graphics var1, int var2, int var3) {
      int var4 = this.y;
      if (this.segments != null) {
         var1.setColor(this.textColor);
         int var5 = var4;
         var4 += (AppConfig.lineHeight - AppConfig.font.getHeight()) / 2;
         int var6 = this.x + 2;
         this.visibleLines = 0;
         this.hiddenLines = 0;

         for(int var7 = 0; var7 < this.segments.size(); ++var7) {
            TextToken var8;
            if ((var8 = (TextToken)this.segments.elementAt(var7)).type == -1) {
               var4 += 4;
               var1.setColor(ThemeColors.getInstance().colorTextRule);
               var1.drawLine(this.x, var4 + AppConfig.lineHeight, this.x + this.width, var4 + AppConfig.lineHeight);
               var6 = this.x + 2;
               var4 += AppConfig.lineHeight + 8;
            } else if (var8.type == -2 && var8.emotion != -1) {
               EmotionCache var10;
               Image var11 = (var10 = EmotionCache.getInstance()).getImage(var8.emotion);
               if (var6 + var11.getWidth() > this.x + this.width) {
                  var6 = this.x + 2;
                  var4 += AppConfig.lineHeight;
               }

               var1.drawImage(var11, var6, var4 + (AppConfig.lineHeight - var11.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
               var6 += var11.getWidth();
            } else {
               for(int var9 = 0; var9 < var8.text.length(); ++var9) {
                  char var13;
                  if ((var13 = var8.text.charAt(var9)) == '\n') {
                     var6 = this.x + 2;
                     var4 += AppConfig.lineHeight;
                  } else {
                     if (var6 + var1.getFont().charWidth(var13) > this.x + this.width) {
                        var6 = this.x + 2;
                        var4 += AppConfig.lineHeight;
                     }

                     if (var4 < ((Widget)this.scrollArea).y) {
                        ++this.hiddenLines;
                     }

                     if (var4 <= this.scrollArea.getY() + ((Widget)this.scrollArea).height) {
                        ++this.visibleLines;
                     }

                     if (var8.type > 0) {
                        if (this.selectedSegment == var7) {
                           var1.setColor(ThemeColors.getInstance().colorOrange);
                           var1.drawLine(var6, var4 + AppConfig.lineHeight - 2, var6 + var1.getFont().charWidth(var13), var4 + AppConfig.lineHeight - 2);
                        } else {
                           var1.setColor(ThemeColors.getInstance().colorNavy);
                        }
                     } else {
                        var1.setColor(this.textColor);
                     }

                     var1.drawChar(var13, var6, var4, Graphics.TOP | Graphics.LEFT);
                     if (var9 == 0) {
                        var8.startX = var6;
                        var8.startY = var4;
                     }

                     var6 += var1.getFont().charWidth(var13);
                     if (var9 == var8.text.length() - 1) {
                        var8.endX = var6;
                        var8.endY = var4 + AppConfig.lineHeight;
                     }
                  }
               }
            }
         }

         int var12 = var4 + AppConfig.lineHeight - var5;
         if (super.height != var12) {
            super.height = var12;
         }
      }

   }

   public final void activateSelected() {
      this.dispatchSegment((TextToken)this.segments.elementAt(this.selectedSegment));
   }

   private void dispatchSegment(TextToken var1) {
      if (var1.type == 1) {
         if (var1.text.startsWith("@")) {
            this.listener.onCommand(var1.type, var1.text.substring(1));
         } else {
            this.listener.onCommand(var1.type, var1.text);
         }
      } else if (var1.type == 2) {
         this.listener.onCommand(var1.type, var1.text.substring(1, var1.text.length() - 1));
      } else if (var1.type == 3) {
         this.listener.onCommand(var1.type, var1.text);
      }

   }

   public final void handlePress(int var1, int var2) {
      for(int var3 = 0; var3 < this.segments.size(); ++var3) {
         TextToken var4;
         if ((var4 = (TextToken)this.segments.elementAt(var3)).endY - var4.startY >= 2 * AppConfig.lineHeight ? var2 < var4.endY - AppConfig.lineHeight && var2 > var4.startY + AppConfig.lineHeight || var4.startX < var1 && var4.startY < var2 && this.x + this.width > var1 && var4.startY + AppConfig.lineHeight > var2 || this.x < var1 && var4.endY - AppConfig.lineHeight < var2 && var4.endX > var1 && var4.endY > var2 : var4.startX < var1 && var4.startY < var2 && var4.endX > var1 && var4.endY > var2) {
            this.dispatchSegment(var4);
         }
      }

   }

   public final boolean canSelectPrevious() {
      TextToken var1;
      do {
         if (this.selectedSegment == 0) {
            return true;
         }

         TextToken var2;
         if ((var2 = (TextToken)this.segments.elementAt(this.selectedSegment - 1)).type >= 0 && var2.end + 1 < this.hiddenLines) {
            return true;
         }

         --this.selectedSegment;
      } while((var1 = (TextToken)this.segments.elementAt(this.selectedSegment)).type <= 0 || var1.end + 1 < this.hiddenLines);

      return false;
   }

   public final boolean canSelectNext() {
      TextToken var1;
      do {
         var1 = (TextToken)this.segments.elementAt(this.selectedSegment);
         if (this.selectedSegment == this.segments.size() - 1 || var1.end > this.visibleLines) {
            return true;
         }

         ++this.selectedSegment;
      } while((var1 = (TextToken)this.segments.elementAt(this.selectedSegment)).type <= 0 || var1.end > this.visibleLines);

      return false;
   }
}
