package unnamed;

public final class ItemData {
   private int type;
   private int index;
   private Object data;
   private int extra;

   public ItemData() {
   }

   public ItemData(int var1, int var2, Object var3, int var4) {
      this.type = var1;
      this.index = var2;
      this.data = var3;
      this.extra = var4;
   }

   public ItemData(int var1, int var2, Object var3) {
      this.type = var1;
      this.index = var2;
      this.data = var3;
   }

   public ItemData(int var1, int var2) {
      this.type = var1;
      this.index = var2;
   }

   public ItemData(int var1, int var2, int var3) {
      this.type = var1;
      this.index = var2;
      this.extra = var3;
   }

   public final int getType() {
      return this.type;
   }

   public final int getIndex() {
      return this.index;
   }

   public final Object getData() {
      return this.data;
   }

   public final int getExtra() {
      return this.extra;
   }
}
