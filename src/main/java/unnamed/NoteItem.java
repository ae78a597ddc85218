/*
 * Draws a labelled, word-wrapped note with a small button on its right. It reports the note text
 * to a ProfileButtonListener when the button is fired or tapped. Wrapping and height are worked
 * out once in the constructor, leaving room for the button; paint places the label, lines and
 * button and caches the button position that the pointer handlers test against.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NoteItem extends Widget {
   public String text;
   private String[] lines;
   /**
    * Static, so every NoteItem paints with the offset computed by the most recently constructed
    * one.
    */
   private static int textOffsetY;
   private int noteHeight;
   private int buttonWidth;
   private int buttonHeight;
   private int remarkLabelWidth;
   private int buttonTextWidth;
   /**
    * Button position, -1 until the first paint fills it in.
    */
   private int buttonX = -1;
   private int buttonY = -1;
   private ProfileButtonListener listener;
   public String title;

   public NoteItem(String text, ProfileButtonListener listener) {
      this.text = text;
      this.listener = listener;
      this.remarkLabelWidth = AppConfig.font.stringWidth("\u5907\u6ce8\uff1a");
      this.buttonTextWidth = AppConfig.font.stringWidth("\u8bbe \u7f6e");
      // The wrap width leaves 2 pixels after the text plus 10 + 12 + the button text width for the
      // button.
      int textX = this.x + this.remarkLabelWidth + 2;
      int wrapWidth = AppConfig.screenWidth - textX - 2;
      wrapWidth = wrapWidth - 10 - (12 + this.buttonTextWidth);
      this.lines = ScreenPainter.wrapText(this.text, wrapWidth, AppConfig.font);
      // One spare font height pads the lines; e.g. two lines at font height 16 give 48, and
      // textOffsetY = (48 - 16) / 2 = 16 places the label and button text.
      this.noteHeight = AppConfig.font.getHeight() + this.lines.length * AppConfig.font.getHeight();
      textOffsetY = (this.noteHeight - AppConfig.font.getHeight()) / 2;
      this.buttonWidth = 4 + AppConfig.font.stringWidth("\u8bbe \u7f6e");
      this.buttonHeight = AppConfig.font.getHeight() + 4;
      this.setHeight(this.noteHeight);
   }

   public final void activate() {
   }

   public final int getHeight() {
      return this.noteHeight;
   }

   public final void paint(Graphics g, int offsetX, int offsetY) {
      // The position is computed once from the y at first paint; later paints and the pointer
      // handlers keep using these values.
      if(this.buttonX == -1 && this.buttonY == -1) {
         this.buttonX = AppConfig.screenWidth - 12 - this.buttonTextWidth;
         this.buttonY = this.y + (this.height - this.buttonHeight) / 2 - 1;
      }

      g.setColor(ThemeColors.getInstance().colorRemarkText);
      g.drawString("\u5907\u6ce8\uff1a", this.x, this.y + textOffsetY, Graphics.TOP | Graphics.LEFT);
      // Lines start half a font height down and advance by AppConfig.lineSpacing rather than by
      // the font height.
      int lineY = AppConfig.font.getHeight() / 2;

      for(int index = 0; index < this.lines.length; ++index) {
         g.drawString(this.lines[index], this.x + this.remarkLabelWidth + 2, this.y + lineY, Graphics.TOP | Graphics.LEFT);
         lineY += AppConfig.lineSpacing;
      }

      if(super.active) {
         g.setColor(ThemeColors.getInstance().colorPaleCyan);
      } else {
         g.setColor(ThemeColors.getInstance().colorGrayDeep);
      }

      // An outer rounded rectangle, then a fill one pixel inside it, each coloured by whether the
      // item is active.
      g.fillRoundRect(AppConfig.screenWidth - 12 - this.buttonTextWidth, this.y + (this.height - this.buttonHeight) / 2 - 1, this.buttonWidth, this.buttonHeight, 8, 8);
      if(this.active) {
         g.setColor(ThemeColors.getInstance().colorAzure);
      } else {
         g.setColor(ThemeColors.getInstance().colorIvory);
      }

      g.fillRoundRect(AppConfig.screenWidth - 10 - this.buttonTextWidth - 1, this.y + (this.height - this.buttonHeight) / 2, this.buttonWidth - 2, this.buttonHeight - 2, 8, 8);
      if(this.text != null) {
         if(this.active) {
            g.setColor(ThemeColors.getInstance().colorButtonFocusText);
         } else {
            g.setColor(ThemeColors.getInstance().colorDimGray);
         }

         g.drawString("\u8bbe \u7f6e", AppConfig.screenWidth - 8 - this.buttonWidth / 2, this.y + this.height - textOffsetY - 2, Graphics.BOTTOM | Graphics.HCENTER);
      }

   }

   public final void onFire() {
      // Sends code 1 with the current text to the listener.
      this.listener.onResult(1, this.text);
   }

   /**
    * Lines and height were wrapped in the constructor and are not rebuilt here. The new text only
    * reaches the listener and the null check in paint.
    */
   public final void setText(String text) {
      this.text = text;
   }

   /**
    * Fires only when the press lands strictly inside the cached button bounds; the edges
    * themselves do not count.
    */
   public final void onPointerPressed(int pointerX, int pointerY) {
      if(pointerX > this.buttonX && pointerX < this.buttonX + this.buttonWidth && pointerY > this.buttonY && pointerY < this.buttonY + this.buttonHeight) {
         this.onFire();
      }

   }

   /**
    * A release inside the button marks the item active; nothing here clears that flag again.
    */
   public final void onPointerReleased(int pointerX, int pointerY) {
      if(pointerX > this.buttonX && pointerX < this.buttonX + this.buttonWidth && pointerY > this.buttonY && pointerY < this.buttonY + this.buttonHeight) {
         super.active = true;
      }

   }
}
