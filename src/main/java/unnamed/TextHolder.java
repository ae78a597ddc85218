/*
 * Holds one mutable string that stays null until setText stores a value.
 */
package unnamed;

public final class TextHolder {
   private String text;

   public final String getText() {
      return this.text;
   }

   public final void setText(String text) {
      this.text = text;
   }
}
