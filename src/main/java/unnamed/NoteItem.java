package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NoteItem extends Widget {
   public String text;
   private String[] lines;
   private static int textOffsetY;
   private int noteHeight;
   private int buttonWidth;
   private int buttonHeight;
   private int remarkLabelWidth;
   private int buttonTextWidth;
   private int buttonX = -1;
   private int buttonY = -1;
   private ProfileButtonListener listener;
   public String title;

   public NoteItem(String text, ProfileButtonListener listener) {
      this.text = text;
      this.listener = listener;
      NoteItem item = this;
      this.remarkLabelWidth = AppConfig.font.stringWidth("\u5907\u6ce8\uff1a");
      item.buttonTextWidth = AppConfig.font.stringWidth("\u8bbe \u7f6e");
      int textX = item.x + item.remarkLabelWidth + 2;
      int wrapWidth = AppConfig.screenWidth - textX - 2;
      wrapWidth = wrapWidth - 10 - (12 + item.buttonTextWidth);
      item.lines = ScreenPainter.wrapText(item.text, wrapWidth, AppConfig.font);
      item.noteHeight = AppConfig.font.getHeight() + item.lines.length * AppConfig.font.getHeight();
      int offsetY = (item.noteHeight - AppConfig.font.getHeight()) / 2;
      textOffsetY = offsetY;
      item.buttonWidth = 4 + AppConfig.font.stringWidth("\u8bbe \u7f6e");
      item.buttonHeight = AppConfig.font.getHeight() + 4;
      item.setHeight(item.noteHeight);
   }

   public final void activate() {
   }

   public final int getHeight() {
      return this.noteHeight;
   }

   public final void paint(Graphics g, int offsetX, int offsetY) {
      if(this.buttonX == -1 && this.buttonY == -1) {
         this.buttonX = AppConfig.screenWidth - 12 - this.buttonTextWidth;
         this.buttonY = this.y + (this.height - this.buttonHeight) / 2 - 1;
      }

      g.setColor(ThemeColors.getInstance().colorRemarkText);
      g.drawString("\u5907\u6ce8\uff1a", this.x, this.y + textOffsetY, Graphics.TOP | Graphics.LEFT);
      int lineY = AppConfig.font.getHeight() / 2;

      for(int index = 0; index < this.lines.length; ++index) {
         g.drawString(this.lines[index], this.x + this.remarkLabelWidth + 2, this.y + lineY, Graphics.TOP | Graphics.LEFT);
         lineY += AppConfig.lineSpacing;
      }

      NoteItem item = this;
      if(super.active) {
         g.setColor(ThemeColors.getInstance().colorPaleCyan);
      } else {
         g.setColor(ThemeColors.getInstance().colorGrayDeep);
      }

      g.fillRoundRect(AppConfig.screenWidth - 12 - item.buttonTextWidth, item.y + (item.height - item.buttonHeight) / 2 - 1, item.buttonWidth, item.buttonHeight, 8, 8);
      if(item.active) {
         g.setColor(ThemeColors.getInstance().colorAzure);
      } else {
         g.setColor(ThemeColors.getInstance().colorIvory);
      }

      g.fillRoundRect(AppConfig.screenWidth - 10 - item.buttonTextWidth - 1, item.y + (item.height - item.buttonHeight) / 2, item.buttonWidth - 2, item.buttonHeight - 2, 8, 8);
      if(item.text != null) {
         if(item.active) {
            g.setColor(ThemeColors.getInstance().colorButtonFocusText);
         } else {
            g.setColor(ThemeColors.getInstance().colorDimGray);
         }

         g.drawString("\u8bbe \u7f6e", AppConfig.screenWidth - 8 - item.buttonWidth / 2, item.y + item.height - textOffsetY - 2, Graphics.BOTTOM | Graphics.HCENTER);
      }

   }

   public final void onFocus() {
      this.listener.onResult(1, this.text);
   }

   public final void setText(String text) {
      this.text = text;
   }

   public final void onPointerPressed(int pointerX, int pointerY) {
      if(pointerX > this.buttonX && pointerX < this.buttonX + this.buttonWidth && pointerY > this.buttonY && pointerY < this.buttonY + this.buttonHeight) {
         this.onFocus();
      }

   }

   public final void onPointerReleased(int pointerX, int pointerY) {
      if(pointerX > this.buttonX && pointerX < this.buttonX + this.buttonWidth && pointerY > this.buttonY && pointerY < this.buttonY + this.buttonHeight) {
         super.active = true;
      }

   }
}
