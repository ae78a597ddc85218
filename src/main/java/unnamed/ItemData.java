/*
 * Holds the values passed between pages: a source page number, a page id, an optional payload
 * object and an extra int. Each constructor sets a subset of them, leaving the rest at 0 or null,
 * and afterwards the fields can only be read.
 */
package unnamed;

public final class ItemData {
   private int fromPage;
   private int pageId;
   private Object data;
   private int extra;

   public ItemData() {
   }

   public ItemData(int fromPage, int pageId, Object data, int extra) {
      this.fromPage = fromPage;
      this.pageId = pageId;
      this.data = data;
      this.extra = extra;
   }

   public ItemData(int fromPage, int pageId, Object data) {
      this.fromPage = fromPage;
      this.pageId = pageId;
      this.data = data;
   }

   public ItemData(int fromPage, int pageId) {
      this.fromPage = fromPage;
      this.pageId = pageId;
   }

   public ItemData(int fromPage, int pageId, int extra) {
      this.fromPage = fromPage;
      this.pageId = pageId;
      this.extra = extra;
   }

   public final int getFromPage() {
      return this.fromPage;
   }

   public final int getPageId() {
      return this.pageId;
   }

   public final Object getData() {
      return this.data;
   }

   public final int getExtra() {
      return this.extra;
   }
}
