/*
 * Builds the starting screen: a list of saved accounts under a title bar, then rows to register or
 * add an account, plus browse shortcuts that appear only when no account is stored. Each row is a
 * TextButtonItem carrying an index. Indices 0 and up address accountStore.accounts, negative codes
 * name the fixed actions, and onItemSelected dispatches on that index when a row fires. The
 * options menu, the key handler and the dialog reply all act on the focused row, so deleting an
 * account runs through showOptionsMenu, then onMenuItemChosen, then onReply. onTick keeps the list
 * sized to the current screen whenever its dimensions change.
 */
package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;
import com.sina.weibo.WeiboMIDlet;

public final class AccountListScreen extends Screen
   implements ReplyListener, ItemSelectionListener {

   /**
    * onLayout checks this store for null, but the menu, selection and reply handlers use it
    * without a check, so construct the screen with a non-null store.
    */
   private AccountManager accountStore;

   private LogoTitleBar titleBar;

   public AccountListScreen(MainCanvas host, AccountManager accountStore) {
      super(host);
      // This value is passed on unchanged in every ItemData that onItemSelected navigates with.
      this.flags = 71;

      this.accountStore = accountStore;

      initView();
   }

   private void initView() {
      titleBar = new LogoTitleBar("微博");
      titleBar.setX(0);
      titleBar.setY(0);
      titleBar.setWidth(AppConfig.screenWidth);
      container.addItem(titleBar);

      // The list fills what is left below the title bar and above the soft-key bar, and onTick
      // recomputes the same expression. Example: screen 320, title 30 and soft-key bar 28 give
      // 262.
      listView =
         new ItemListView(AppConfig.screenWidth,
            AppConfig.screenHeight - titleBar.getHeight() -
            AppConfig.softKeyBarHeight);
      listView.setY(titleBar.getHeight());
      container.addItem(listView);

      softMenu.setRightLabel("退出");

      // First population of the rows; onLayout clears and rebuilds everything, so it can be called
      // again whenever the account list changes.
      onLayout(0);

      accountStore.sendInstallLog(NetRequest.getImei(), NetRequest.getImsi());
   }

   /**
    * Rebuilds every row from scratch. Account rows get indices 0..n-1 matching their position in
    * accounts, each followed by a separator. Register and add-account use -1 and -2, and the four
    * browse rows use -1000 to -1003, added only when the store is null or empty. The orientation
    * argument is not read.
    */
   public void onLayout(int orientation) {
      listView.clear();

      if (accountStore != null && null != accountStore.accounts &&
         accountStore.accounts.size() > 0) {
         LabelItem favUser = new LabelItem("常用帐号");
         listView.addItem(favUser);

         for (int i = 0; i < accountStore.accounts.size(); i++) {
            Account account = (Account)accountStore.accounts.elementAt(i);
            TextButtonItem item = new TextButtonItem(account.username, i, this,
                  listView, 2);
            listView.addItem(item);

            listView.addItem(new SeparatorItem(ThemeColors.getInstance().colorMistGray, 0, 0));
         }
      }

      LabelItem addUserHeader = new LabelItem("添加新用户");
      listView.addItem(addUserHeader);
      TextButtonItem registerItem =
         new TextButtonItem("注册新用户", -1, this, listView,
            1);
      listView.addItem(registerItem);
      TextButtonItem addAccountItem =
         new TextButtonItem("添加已有帐号", -2, this, listView,
            1);
      listView.addItem(addAccountItem);

      if (accountStore == null || null == accountStore.accounts ||
         accountStore.accounts.size() <= 0) {
         LabelItem browseHeader = new LabelItem("先进去逛逛");
         listView.addItem(browseHeader);
         TextButtonItem hotWeiboItem =
            new TextButtonItem("热门微博", -1000, this, listView,
               1);
         listView.addItem(hotWeiboItem);
         TextButtonItem hotTopicItem =
            new TextButtonItem("热门话题", -1001, this, listView,
               1);
         listView.addItem(hotTopicItem);
         TextButtonItem recommendedUsersItem =
            new TextButtonItem("推荐用户", -1002, this, listView,
               1);
         listView.addItem(recommendedUsersItem);
         TextButtonItem lookAroundItem =
            new TextButtonItem("随便看看", -1003, this, listView,
               1);
         listView.addItem(lookAroundItem);
      }
      // After the rebuild the list is scrolled to an edge and a repaint is requested, since the
      // row count may have changed.
      listView.scrollToEdge((byte) 1);

      AppState.repaintRequested = true;
   }

   /**
    * The option entries are rebuilt each time the menu opens. A label's position in LABEL_LIST
    * becomes the command id that onMenuItemChosen handles: 0 open, 1 delete, 2 about.
    */
   protected void showOptionsMenu() {
      softMenu.items.removeAllElements();

      for (int i = 0; i < LABEL_LIST.length; i++) {
         // 删除
         if (i == 1) {
            // 如果帐号数为0 则不显示删除选项
            if (accountStore.accounts.size() == 0) {
               continue;
            } else {
               Widget w = listView.getCurrentItem();
               // 是否当前焦点是否为一个TextButtonItem
               if (w instanceof TextButtonItem) {
                  TextButtonItem listItem = (TextButtonItem)w;
                  // 如果为用户，则向下执行 否则不显示删除
                  if (listItem.getIndex() > (accountStore.accounts.size()) ||
                     listItem.getIndex() < 0)
                     continue;
               }
            }
         }
         OptionMenuItem item =
            new OptionMenuItem(LABEL_LIST[i], i, this, softMenu);
         softMenu.addItem(item);
      }

      softMenu.openMenu();
   }

   private String LABEL_LIST[] =
   { "打开", "删除", "关于" };

   /**
    * Mapped key 4 fires the selected row only above index 0, because onLayout always puts a header
    * label first; at 0 the key is dropped and never reaches super. Mapped key 6 asks the host to
    * confirm exit.
    */
   public void handleKey(int keyCode) {
      int key = ScreenPainter.mapKeyCode(keyCode);
      switch (key) {
      case 4:
         if (listView.getSelectedIndex() > 0) {
            listView.onFire();
            return;
         }
         break;
      case 6:
         host.confirmExit();
         return;
      default:
         super.handleKey(keyCode);
         break;
      }
   }

   /**
    * Delete only opens a confirm dialog tagged "delete"; the removal itself happens in onReply.
    * The menu is dismissed after every command, unknown ones included.
    */
   public void onMenuItemChosen(int command) {
      switch (command) {
      case 0:
         listView.onFire();
         break;
      case 1:
         host.showConfirm("delete", "是否删除此帐号?", this);
         break;
      case 2:
         host.showAbout();
         break;
      default:
         break;
      }

      this.dismissMenu();
   }

   /**
    * On each tick the sizes are compared with the screen. A height change resizes the list; a
    * width change resizes the list, the title bar and every row. Either change requests a repaint.
    */
   public void onTick(long tick) {
      // 屏幕尺寸变化时调整列表大小
      if (listView.getHeight() != AppConfig.screenHeight -
            titleBar.getHeight() - AppConfig.softKeyBarHeight) {
         listView.setHeight(AppConfig.screenHeight -
               titleBar.getHeight() - AppConfig.softKeyBarHeight);
         AppState.repaintRequested = true;
      }
      if (listView.getWidth() != AppConfig.screenWidth) {
         int width = AppConfig.screenWidth;
         listView.setWidth(width);
         titleBar.setWidth(width);
         for (int i = 0; i < listView.size(); i++)
            ((Widget)listView.getItem(i)).setWidth(width);

         AppState.repaintRequested = true;
      }
   }

   /**
    * Non-negative indices are account positions and log in as that account; negative ones are the
    * action codes assigned in onLayout. Register (-1) asks the store for a free registration
    * instead of navigating, while the other codes open screens through ItemData.
    */
   public void onItemSelected(int index) {
      if (index >= 0) {
         Account account = (Account)accountStore.accounts.elementAt(index);
         host.loginAs(account);
      } else {
         switch (index) {
         case -2:
            ItemData item =
               new ItemData(flags, 31,
                  index);
            host.navigateTo(item);
            break;
         case -1003:
            item =
                  new ItemData(flags, 105, "随便看看");
               host.navigateTo(item);
            break;
         case -1002:
            item =
                  new ItemData(flags, 104,
                     "推荐用户");
               host.navigateTo(item);
            break;
         case -1001:
            item = new ItemData(flags, 83);
            host.navigateTo(item);
            break;
         case -1000:
            item =
                  new ItemData(flags, 105, "热门微博");
               host.navigateTo(item);
            break;

         case -1:
            accountStore.requestFreeRegister();
            break;
         default:
            break;
         }
      }
   }

   /**
    * Mapped codes 5 and 7 carry out the tagged action and then fall through into case 6, so the
    * dialog is dismissed in all three cases. For "delete", the focused row's index is removed from
    * the store; any exception there, such as focus not being on a TextButtonItem, is ignored.
    */
   public void onReply(int command, String replyId) {
      int key = ScreenPainter.mapKeyCode(command);
      switch (key) {
      case 5:
      case 7:
         if (replyId.equals("delete")) {
            try {
               accountStore.removeAccount(((TextButtonItem)listView.getCurrentItem()).getIndex());
            } catch (Exception e) {
            }
         } else if (replyId.equals("register")) {
            WeiboMIDlet.instance.canvas.startRegister();
         }
      case 6:
         host.dismissDialog();
      default:
         break;
      }
   }

}
