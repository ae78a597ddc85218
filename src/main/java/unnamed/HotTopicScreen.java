/*
 * Shows paged hot topic words from a HotWordList, each as a label and value, and opens a topic by
 * its label when it is selected. The constructor lays out a title and list, draws the current
 * state, then asks the model for data with fetchPage(0). onLayout rebuilds the list from the
 * model's words and, for a guest, keeps requesting while the model reports topics but holds none.
 * pageNumber lives on the model and is changed here before paging fetches. Keys 8 and 9 are
 * ignored for guests, and most menu and item actions go through ensureLogin first.
 */
package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

public final class HotTopicScreen extends BasePage implements ItemSelectionListener, TextCallback {
   private HotWordList topicModel = null;
   private String[] menuLabels = new String[]{"\u6253\u5f00", "\u5237\u65b0", "\u53d1\u8868\u5fae\u535a", "\u5207\u6362\u7528\u6237", "\u63a8\u8350\u597d\u53cb"};

   public HotTopicScreen(MainCanvas canvas, HotWordList topicModel) {
      super(canvas);
      this.flags = 83;
      this.topicModel = topicModel;
      LabelItem titleItem;
      (titleItem = new LabelItem("\u70ed\u95e8\u8bdd\u9898")).setY(0);
      this.container.addItem(titleItem);
      this.overlay = new ItemListView(AppConfig.screenWidth, AppConfig.screenHeight - AppConfig.softKeyBarHeight - titleItem.getHeight());
      this.overlay.setY(titleItem.getHeight());
      this.container.addItem(this.overlay);
      this.softMenu.setTitle("\u9009\u9879");
      this.softMenu.setRightLabel("\u8fd4\u56de");
      this.onLayout(0);
      this.topicModel.fetchPage(0);
   }

   public final void onLayout(int mode) {
      // With words present, only mode 0 rebuilds, and any other mode just rescrolls and repaints
      // the current list. With no words, any mode replaces the list with the refresh entry (id
      // -99).
      if(this.topicModel != null && this.topicModel.words != null && this.topicModel.words.size() > 0) {
         if(mode == 0) {
            this.overlay.clear();
            if(this.topicModel.pageNumber > 1) {
               TextButtonItem prevItem = new TextButtonItem("\u4e0a\u4e00\u9875", -1, this, this.overlay, (byte)1);
               this.overlay.addItem(prevItem);
            }

            for(int index = 0; index < this.topicModel.words.size(); ++index) {
               KeyValue word = (KeyValue)this.topicModel.words.elementAt(index);
               LabelValueItem wordItem = new LabelValueItem(word.key, word.value, this, this.overlay);
               this.overlay.addItem(wordItem);
            }

            // Same paging rule as the category list: next appears while totalCount exceeds
            // pageSize times pageNumber.
            if(this.topicModel.totalCount > this.topicModel.pageSize * this.topicModel.pageNumber) {
               TextButtonItem nextItem = new TextButtonItem("\u4e0b\u4e00\u9875", -2, this, this.overlay, (byte)1);
               this.overlay.addItem(nextItem);
            }
         }
      } else {
         this.overlay.clear();
         TextButtonItem refreshItem = new TextButtonItem("\u8bf7\u5237\u65b0\u6570\u636e", -99, this, this.overlay, (byte)1);
         this.overlay.addItem(refreshItem);
      }

      this.overlay.scrollToEdge((byte)1);
      AppState.repaintRequested = true;
      // a guest's list loads until the server answers that it has no topic (count 0)
      if(!this.host.isLoggedIn() && this.topicModel != null && this.topicModel.totalCount != 0 && (this.topicModel.words == null || this.topicModel.words.size() == 0)) {
         this.topicModel.fetchPage(1);
      }

   }

   public final void handleKey(int keyCode) {
      switch(ScreenPainter.mapKeyCode(keyCode)) {
      case 6:
         // For a guest, back navigates with code 71 ('G') and flags 0 instead of restoring the
         // previous screen.
         if(!this.host.isLoggedIn()) {
            this.host.navigateTo(new ItemData(0, 'G'));
            return;
         }

         this.host.restoreScreen(false);
         return;
      case 8:
         if(!this.host.isLoggedIn()) {
            return;
         }

         this.host.navigateTo(new ItemData(this.flags, 51));
         return;
      case 9:
         if(!this.host.isLoggedIn()) {
            return;
         }

         this.host.showSearchOverlay();
         return;
      case 13:
         // Refresh fetches with 0 and resets pageNumber to 1, so later prev and next arithmetic
         // starts from the first page.
         this.topicModel.fetchPage(0);
         this.topicModel.pageNumber = 1;
         return;
      default:
         super.handleKey(keyCode);
      }
   }

   public final void onMenuItemChosen(int index) {
      switch(index) {
      case 0:
         // When ensureLogin returns false, these actions return before dismissMenu and the menu
         // stays open.
         if(!this.host.ensureLogin()) {
            return;
         }

         this.overlay.onFire();
         break;
      case 1:
         this.topicModel.fetchPage(0);
         this.topicModel.pageNumber = 1;
         break;
      case 2:
         if(!this.host.ensureLogin()) {
            return;
         }

         this.host.navigateTo(new ItemData(this.flags, 51));
         break;
      case 3:
         if(!this.host.ensureLogin()) {
            return;
         }

         this.host.navigateTo(new ItemData(this.flags, 'G'));
         break;
      case 4:
         if(!this.host.ensureLogin()) {
            return;
         }

         new TextInputScreen("\u624b\u673a\u53f7:", "", 17, 3, this, 1);
         break;
      default:
         break;
      }

      // Unlike the category screen, the menu is dismissed after the action has run.
      this.dismissMenu();
      // Clearing the items after refresh makes showOptionsMenu rebuild them and check again
      // whether entry 0 should appear.
      if(index == 1) {
         MenuPanel menu = this.softMenu;
         menu.items.removeAllElements();
      }

   }

   protected final void showOptionsMenu() {
      if(this.softMenu.isEmpty()) {
         for(int index = 0; index < this.menuLabels.length; ++index) {
            // "open" is only offered when there is something to open
            if(this.topicModel.words.size() > 0 || index != 0) {
               OptionMenuItem menuItem = new OptionMenuItem(this.menuLabels[index], index, this, this.softMenu);
               this.softMenu.addItem(menuItem);
            }
         }
      }

      this.softMenu.openMenu();
   }

   public final void onInputDone(String phoneNumber, int requestId) {
      if(phoneNumber != null && !"".equals(phoneNumber) && ScreenPainter.isPhoneNumber(phoneNumber)) {
         // Without a current user there is no uid to append, so the generic invitation is sent.
         if(this.host.currentUser != null) {
            SmsSender.sendSms((new StringBuffer()).append("Hi\uff0c\u6211\u5f00\u901a\u4e86\u5fae\u535a\uff0c\u4f60\u53ef\u4ee5\u901a\u8fc7\u201c\u5173\u6ce8\u6211\u201d\u4e86\u89e3\u6211\u7684\u8fd1\u51b5\uff0c\u968f\u65f6\u4e0e\u6211\u4fdd\u6301\u8054\u7cfb\u3002\nhttp://t.sina.cn/").append(this.host.currentUser.uid).toString(), phoneNumber);
         } else {
            SmsSender.sendSms("Hi\uff0c\u770b\u770b\u5927\u5bb6\u90fd\u5728\u804a\u4ec0\u4e48\uff1f\u52a0\u5165\u65b0\u6d6a\u5fae\u535a,\u968f\u65f6\u968f\u5730\u5206\u4eab\u65b0\u9c9c\u4e8b\u513f\uff01\nhttp://t.sina.cn/", phoneNumber);
         }
      } else {
         this.host.showMessage("\u4f60\u6240\u8f93\u5165\u7684\u7535\u8bdd\u53f7\u7801\u6709\u8bef\uff01");
      }
   }

   public final void onItemSelected(int index) {
      if(index >= 0) {
         if(!this.host.ensureLogin()) {
            return;
         }

         // The topic opened is the label of the focused item; the index itself is not used to look
         // it up.
         LabelValueItem wordItem = (LabelValueItem)this.overlay.getCurrentItem();
         this.host.navigateTo(new ItemData(this.flags, 14, wordItem.getLabel()));
      } else if(index == -1) {
         // Previous never goes below page 1. Next increments without a bound, since its entry only
         // appears while more topics remain.
         if(this.topicModel.pageNumber > 1) {
            --this.topicModel.pageNumber;
            this.topicModel.fetchPage(this.topicModel.pageNumber);
         }
      } else if(index == -2) {
         ++this.topicModel.pageNumber;
         this.topicModel.fetchPage(this.topicModel.pageNumber);
      } else if(index == -99) {
         // The refresh entry fetches with 0 but, unlike key 13, leaves pageNumber unchanged.
         this.topicModel.fetchPage(0);
      }

   }
}
