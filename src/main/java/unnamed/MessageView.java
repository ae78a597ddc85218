/*
 * Shows a comment, the text it replies to when there is one, and the post it belongs to. These are
 * kept as text tokens built once in the constructor and laid out again on every paint. Painting
 * wraps text and emotion images to the widget width, draws separators, records where each token
 * lies on screen, sets the height and counts the characters drawn around the scroll area. Touch
 * hits use the recorded positions, key navigation between link tokens uses the counts, and each
 * activation goes to the listener with a type and text.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageView extends Widget {
   private int textColor;
   private Vector segments;
   private int selectedSegment;
   private ScrollContainer scrollArea;
   /**
    * Per-character counts rebuilt on each paint: visibleLines counts the characters drawn no lower
    * than the scroll area's bottom, and hiddenLines counts those drawn above its top.
    */
   private int visibleLines;
   private int hiddenLines;
   private LinkListener listener;
   /**
    * Running total of nickname lengths (plus 2 for the reply label), stored as each nickname
    * token's end and compared with the counters above during navigation.
    */
   private int layoutY;

   public MessageView(String commentText, String replyToNick, String repliedText, String authorNick, String weiboText, ScrollContainer scrollArea, LinkListener listener) {
      this(commentText, replyToNick, repliedText, authorNick, weiboText, scrollArea, listener, AppConfig.screenWidth);
   }

   private MessageView(String commentText, String replyToNick, String repliedText, String authorNick, String weiboText, ScrollContainer scrollArea, LinkListener listener, int width) {
      this.textColor = ThemeColors.getInstance().colorBodyText;
      this.segments = new Vector();
      super.visible = false;
      this.width = width;
      this.scrollArea = scrollArea;
      this.listener = listener;
      String text;
      TextToken label;
      TextToken nameToken;
      if (replyToNick != null) {
         (label = new TextToken()).type = 0;
         this.layoutY += 2;
         label.end = this.layoutY;
         label.text = "回复";
         this.segments.addElement(label);
         (nameToken = new TextToken()).type = "我".equals(replyToNick) ? 0 : 1;
         // The type set just above is 0 (plain) when the nickname equals the fixed literal, and 1
         // otherwise, which dispatchSegment treats as a link.
         nameToken.text = replyToNick;
         this.layoutY += replyToNick.length();
         nameToken.end = this.layoutY;
         this.segments.addElement(nameToken);
         text = ":" + commentText;
         ScreenPainter.parseRichText(text, this.segments);
         (label = new TextToken()).type = -1;
         this.segments.addElement(label);
         (nameToken = new TextToken()).type = "我".equals(replyToNick) ? 0 : 1;
         nameToken.text = replyToNick;
         this.layoutY += replyToNick.length();
         nameToken.end = this.layoutY;
         this.segments.addElement(nameToken);
         text = ":" + repliedText;
         ScreenPainter.parseRichText(text, this.segments);
      } else {
         ScreenPainter.parseRichText(commentText, this.segments);
      }

      // type -1 marks a separator line
      (nameToken = new TextToken()).type = -1;
      this.segments.addElement(nameToken);
      (nameToken = new TextToken()).type = "我".equals(authorNick) ? 0 : 1;
      nameToken.text = authorNick;
      this.layoutY += authorNick.length();
      nameToken.end = this.layoutY;
      this.segments.addElement(nameToken);
      text = "的微博:" + weiboText;
      ScreenPainter.parseRichText(text, this.segments);
   }

   public final void paint(Graphics g, int left, int top) {
      int penY = this.y;
      if (this.segments != null) {
         g.setColor(this.textColor);
         int startY = penY;
         // Centres the font in the line; e.g. line height 20 and font height 16 move the pen down
         // 2.
         penY += (AppConfig.lineHeight - AppConfig.font.getHeight()) / 2;
         int penX = this.x + 2;
         this.visibleLines = 0;
         this.hiddenLines = 0;

         for(int i = 0; i < this.segments.size(); ++i) {
            TextToken token;
            if ((token = (TextToken)this.segments.elementAt(i)).type == -1) {
               // A separator adds a 4-pixel gap and draws a rule one line below it; the next text
               // starts lineHeight + 8 further down, at the left indent.
               penY += 4;
               g.setColor(ThemeColors.getInstance().colorTextRule);
               g.drawLine(this.x, penY + AppConfig.lineHeight, this.x + this.width, penY + AppConfig.lineHeight);
               penX = this.x + 2;
               penY += AppConfig.lineHeight + 8;
            } else if (token.type == -2 && token.emotion != -1) {
               Image face = EmotionCache.getInstance().getImage(token.emotion);
               if (penX + face.getWidth() > this.x + this.width) {
                  penX = this.x + 2;
                  penY += AppConfig.lineHeight;
               }

               g.drawImage(face, penX, penY + (AppConfig.lineHeight - face.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
               penX += face.getWidth();
            } else {
               for(int j = 0; j < token.text.length(); ++j) {
                  char ch;
                  if ((ch = token.text.charAt(j)) == '\n') {
                     penX = this.x + 2;
                     penY += AppConfig.lineHeight;
                  } else {
                     if (penX + g.getFont().charWidth(ch) > this.x + this.width) {
                        penX = this.x + 2;
                        penY += AppConfig.lineHeight;
                     }

                     if (penY < this.scrollArea.y) {
                        ++this.hiddenLines;
                     }

                     if (penY <= this.scrollArea.getY() + this.scrollArea.height) {
                        ++this.visibleLines;
                     }

                     if (token.type > 0) {
                        // Link tokens are drawn in a link colour, and the selected one gets an
                        // underline 2 pixels above the line bottom.
                        if (this.selectedSegment == i) {
                           g.setColor(ThemeColors.getInstance().colorOrange);
                           g.drawLine(penX, penY + AppConfig.lineHeight - 2, penX + g.getFont().charWidth(ch), penY + AppConfig.lineHeight - 2);
                        } else {
                           g.setColor(ThemeColors.getInstance().colorNavy);
                        }
                     } else {
                        g.setColor(this.textColor);
                     }

                     g.drawChar(ch, penX, penY, Graphics.TOP | Graphics.LEFT);
                     // The first character's top-left corner, together with the last character's
                     // right edge and line bottom, bounds the token for handlePress.
                     if (j == 0) {
                        token.startX = penX;
                        token.startY = penY;
                     }

                     penX += g.getFont().charWidth(ch);
                     if (j == token.text.length() - 1) {
                        token.endX = penX;
                        token.endY = penY + AppConfig.lineHeight;
                     }
                  }
               }
            }
         }

         // Height runs from the widget's top to the bottom of the last line; e.g. three lines of
         // 20 after a 2-pixel offset give 2 + 40 + 20 = 62.
         int newHeight = penY + AppConfig.lineHeight - startY;
         if (super.height != newHeight) {
            super.height = newHeight;
         }
      }

   }

   public final void activateSelected() {
      this.dispatchSegment((TextToken)this.segments.elementAt(this.selectedSegment));
   }

   private void dispatchSegment(TextToken token) {
      // Type 1 drops a leading @, type 2 drops its first and last characters, and type 3 is passed
      // whole; other types do nothing.
      if (token.type == 1) {
         if (token.text.startsWith("@")) {
            this.listener.onLinkClicked(token.type, token.text.substring(1));
         } else {
            this.listener.onLinkClicked(token.type, token.text);
         }
      } else if (token.type == 2) {
         this.listener.onLinkClicked(token.type, token.text.substring(1, token.text.length() - 1));
      } else if (token.type == 3) {
         this.listener.onLinkClicked(token.type, token.text);
      }

   }

   public final void handlePress(int pointerX, int pointerY) {
      for(int i = 0; i < this.segments.size(); ++i) {
         TextToken token;
         // A token spanning two or more lines is hit anywhere in its middle lines, on its first
         // line right of startX, or on its last line left of endX. For example, with line height
         // 20, startY 100 and endY 160, y values 121 to 139 are the middle. One-line tokens use an
         // exclusive rectangle, and every hit token is dispatched.
         if ((token = (TextToken)this.segments.elementAt(i)).endY - token.startY >= 2 * AppConfig.lineHeight ? pointerY < token.endY - AppConfig.lineHeight && pointerY > token.startY + AppConfig.lineHeight || token.startX < pointerX && token.startY < pointerY && this.x + this.width > pointerX && token.startY + AppConfig.lineHeight > pointerY || this.x < pointerX && token.endY - AppConfig.lineHeight < pointerY && token.endX > pointerX && token.endY > pointerY : token.startX < pointerX && token.startY < pointerY && token.endX > pointerX && token.endY > pointerY) {
            this.dispatchSegment(token);
         }
      }

   }

   /**
    * Steps back to the nearest link token whose end + 1 is at least hiddenLines and returns false.
    * It returns true at segment 0, or when the previous token, unless it is a separator, ends
    * before hiddenLines.
    */
   public final boolean canSelectPrevious() {
      TextToken current;
      do {
         if (this.selectedSegment == 0) {
            return true;
         }

         TextToken previous;
         if ((previous = (TextToken)this.segments.elementAt(this.selectedSegment - 1)).type >= 0 && previous.end + 1 < this.hiddenLines) {
            return true;
         }

         --this.selectedSegment;
      } while((current = (TextToken)this.segments.elementAt(this.selectedSegment)).type <= 0 || current.end + 1 < this.hiddenLines);

      return false;
   }

   /**
    * Steps forward to the next link token whose end is within visibleLines and returns false. It
    * returns true at the last segment, or once the current token ends past visibleLines.
    */
   public final boolean canSelectNext() {
      TextToken current;
      do {
         current = (TextToken)this.segments.elementAt(this.selectedSegment);
         if (this.selectedSegment == this.segments.size() - 1 || current.end > this.visibleLines) {
            return true;
         }

         ++this.selectedSegment;
      } while((current = (TextToken)this.segments.elementAt(this.selectedSegment)).type <= 0 || current.end > this.visibleLines);

      return false;
   }
}
