package unnamed;

import com.sina.weibo.MainCanvas;

// A page made of one list view, whose soft-key menu is BasePage's softMenu.
public abstract class Screen extends BasePage {
   /**
    * Assigned by subclasses; this class never creates it.
    */
   protected ItemListView listView;

   public Screen(MainCanvas host) {
      super(host);
   }
}
