package unnamed;

import com.sina.weibo.MainCanvas;

// A page made of one list view, whose soft-key menu is reached as menuPanel.
public abstract class Screen extends BasePage {
   protected ItemListView listView;
   protected MenuPanel menuPanel;

   public Screen(MainCanvas host) {
      super(host);
      this.menuPanel = this.softMenu;
   }
}
