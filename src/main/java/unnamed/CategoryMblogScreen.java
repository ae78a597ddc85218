/*
 * Lists one page of posts for a single category, with previous and next entries around them. The
 * user can page, refresh, open a post or use the options menu. The category index comes from the
 * navigation data and picks both the title and the id sent with every loadDigestPage call on the
 * shared PagedMblogLoader. onLayout works by mode code: 0 rebuilds the list from the loader, 1
 * refreshes avatars in place, and -99 adds a refresh entry when nothing is loaded. onTick keeps
 * asking the loader for the next avatar.
 */
package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

public final class CategoryMblogScreen extends BasePage implements ItemSelectionListener, TextCallback {
   private PagedMblogLoader pageModel;
   /**
    * Index into CategoryPage.categoryNames and categoryIds, parsed from the string carried by the
    * ItemData.
    */
   private int labelIndex;
   private String[] menuLabels = new String[]{"\u6253\u5f00", "\u5237\u65b0", "\u53d1\u8868\u5fae\u535a", "\u5207\u6362\u7528\u6237", "\u63a8\u8350\u597d\u53cb", "\u68c0\u67e5\u66f4\u65b0"};

   public CategoryMblogScreen(MainCanvas canvas, PagedMblogLoader pageModel, ItemData data) {
      super(canvas);
      this.flags = 98;
      this.pageModel = pageModel;
      // The data must be a String holding a number; anything else throws here and the screen is
      // not built.
      this.labelIndex = Integer.parseInt((String)data.getData());
      LabelItem titleItem = new LabelItem(CategoryPage.categoryNames[this.labelIndex]);
      this.container.addItem(titleItem);
      // The list fills the space between the title item and the soft key bar.
      this.overlay = new ItemListView(AppConfig.screenWidth, AppConfig.screenHeight - AppConfig.softKeyBarHeight - titleItem.getHeight());
      this.overlay.setY(titleItem.getHeight());
      this.container.addItem(this.overlay);
      this.softMenu.setRightLabel("\u8fd4\u56de");
      // Adds the empty-state refresh entry if the loader holds no posts yet.
      this.onLayout(-99);
   }

   public final void onLayout(int mode) {
      if(mode == -99) {
         if(this.pageModel.blogs.size() == 0) {
            TextButtonItem refreshItem = new TextButtonItem("\u8bf7\u5237\u65b0\u6570\u636e", -99, this, this.overlay, (byte)1);
            this.overlay.addItem(refreshItem);
         }
      } else if(mode == 0) {
         this.overlay.clear();
         if(this.pageModel != null && this.pageModel.blogs != null) {
            // Entry ids: -1 is previous, -2 is next, -99 is refresh, and 0 upward is the post
            // index; these match the branches of onItemSelected.
            if(this.pageModel.pageNo > 1) {
               TextButtonItem prevItem = new TextButtonItem("\u4e0a\u4e00\u9875", -1, this, this.overlay, (byte)1);
               this.overlay.addItem(prevItem);
            }

            for(int index = 0; index < this.pageModel.blogs.size(); ++index) {
               Mblog blog = (Mblog)this.pageModel.blogs.elementAt(index);
               UserListItem blogItem;
               (blogItem = new UserListItem(blog, index, this, this.container)).setCustomImage(blog.avatar);
               // A badge marks each post with a non-empty picture URL.
               if(blog.picUrl != null && !"".equals(blog.picUrl)) {
                  blogItem.setShowBadge(true);
               }

               this.overlay.addItem(blogItem);
            }

            // Next is offered while more posts remain than the pages so far cover; e.g. with total
            // 45 and page size 20, page 2 shows it (45 > 40) and page 3 does not (45 > 60 is
            // false).
            if(this.pageModel.totalCount > this.pageModel.pageSize * this.pageModel.pageNo) {
               TextButtonItem nextItem = new TextButtonItem("\u4e0b\u4e00\u9875", -2, this, this.overlay, (byte)1);
               this.overlay.addItem(nextItem);
            }

            this.overlay.scrollToEdge((byte)1);
         }
      } else if(mode == 1) {
         for(int index = 0; index < this.pageModel.blogs.size(); ++index) {
            try {
               UserListItem blogItem;
               // on pages after the first, item 0 is the "previous page" entry
               if(this.pageModel.pageNo != 1) {
                  blogItem = (UserListItem)this.overlay.getItem(index + 1);
               } else {
                  blogItem = (UserListItem)this.overlay.getItem(index);
               }

               blogItem.setCustomImage(((Mblog)this.pageModel.blogs.elementAt(index)).avatar);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         // Mode 1 returns here and skips the scrollToEdge call that the other modes reach.
         AppState.repaintRequested = true;
         return;
      }

      this.overlay.scrollToEdge((byte)1);
      AppState.repaintRequested = true;
   }

   /**
    * Requests one more avatar per tick, only while auto-loading is on, the loader reports more, no
    * load is running, and at least one post exists.
    */
   public final void onTick(long time) {
      if(AppConfig.autoLoad && this.pageModel.hasMore && !this.pageModel.loading && this.pageModel.blogs.size() > 0) {
         this.pageModel.loadNextAvatar();
      }

   }

   public final void onItemSelected(int index) {
      if(index == -99) {
         // Refresh reloads the current page number with direction 0; paging passes the loader's
         // own prevDirection or nextDirection.
         this.pageModel.loadDigestPage(String.valueOf(CategoryPage.categoryIds[this.labelIndex]), this.pageModel.pageNo, 0);
      } else if(index == -1) {
         this.pageModel.loadDigestPage(String.valueOf(CategoryPage.categoryIds[this.labelIndex]), this.pageModel.pageNo - 1, this.pageModel.prevDirection);
      } else if(index == -2) {
         this.pageModel.loadDigestPage(String.valueOf(CategoryPage.categoryIds[this.labelIndex]), this.pageModel.pageNo + 1, this.pageModel.nextDirection);
      } else if(index >= 0) {
         // A post entry navigates with code 41, handing over the loader and the post index.
         this.host.navigateTo(new ItemData(this.flags, 41, this.pageModel, index));
      }

   }

   public final void handleKey(int keyCode) {
      // Logical key codes: 6 goes back, 8 opens the same target as menu entry 2, 9 opens search,
      // and 13 reloads from page 1.
      switch(ScreenPainter.mapKeyCode(keyCode)) {
      case 6:
         this.host.restoreScreen(false);
         return;
      case 8:
         this.host.navigateTo(new ItemData(this.flags, 51));
         return;
      case 9:
         this.host.showSearchOverlay();
         return;
      case 13:
         this.reloadPage();
         return;
      default:
         super.handleKey(keyCode);
      }
   }

   protected final void showOptionsMenu() {
      // The menu is built once and reused. Entry ids are the label indices, so skipping entry 0
      // does not shift the others.
      if(this.softMenu.isEmpty()) {
         for(int index = 0; index < this.menuLabels.length; ++index) {
            // "open" is only offered when there is something to open
            if(this.pageModel.blogs.size() != 0 || index != 0) {
               OptionMenuItem menuItem = new OptionMenuItem(this.menuLabels[index], index, this, this.softMenu);
               this.softMenu.addItem(menuItem);
            }
         }
      }

      this.softMenu.openMenu();
   }

   public final void onMenuItemChosen(int index) {
      // The menu closes before the chosen action runs.
      this.dismissMenu();
      switch(index) {
      case 0:
         this.overlay.onFire();
         break;
      case 1:
         this.reloadPage();
         break;
      case 2:
         this.host.navigateTo(new ItemData(this.flags, 51));
         break;
      case 3:
         // 'G' is passed as its char value, 71.
         this.host.navigateTo(new ItemData(this.flags, 'G'));
         break;
      case 4:
         // The entered text comes back through onInputDone.
         new TextInputScreen("\u624b\u673a\u53f7:", "", 17, 3, this, 1);
         break;
      case 5:
         this.host.checkUpdate();
      }

      // After a refresh the menu items are discarded, so the next open rebuilds them and checks
      // again whether entry 0 belongs.
      if(index == 1) {
         MenuPanel menu = this.softMenu;
         menu.items.removeAllElements();
      }

   }

   private void reloadPage() {
      this.pageModel.loadDigestPage(String.valueOf(CategoryPage.categoryIds[this.labelIndex]), 1, 0);
   }

   /**
    * The invitation is sent only for a non-empty string that passes ScreenPainter.isPhoneNumber,
    * with the current user's uid appended to the message; requestId is not used.
    */
   public final void onInputDone(String phoneNumber, int requestId) {
      if(phoneNumber != null && !"".equals(phoneNumber) && ScreenPainter.isPhoneNumber(phoneNumber)) {
         SmsSender.sendSms((new StringBuffer()).append("Hi\uff0c\u6211\u5f00\u901a\u4e86\u5fae\u535a\uff0c\u4f60\u53ef\u4ee5\u901a\u8fc7\u201c\u5173\u6ce8\u6211\u201d\u4e86\u89e3\u6211\u7684\u8fd1\u51b5\uff0c\u968f\u65f6\u4e0e\u6211\u4fdd\u6301\u8054\u7cfb\u3002\nhttp://t.sina.cn/").append(this.host.currentUser.uid).toString(), phoneNumber);
      } else {
         this.host.showMessage("\u4f60\u6240\u8f93\u5165\u7684\u7535\u8bdd\u53f7\u7801\u6709\u8bef\uff01");
      }
   }
}
