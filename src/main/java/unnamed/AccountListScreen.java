package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;
import com.sina.weibo.WeiboMIDlet;

public final class AccountListScreen extends Screen
   implements ReplyListener, ItemSelectionListener {

   private AccountManager2 accountStore;

   private LogoTitleBar titleBar;

   public AccountListScreen(MainCanvas host, AccountManager2 accountStore) {
      super(host);
      this.flags = 71;

      this.accountStore = accountStore;

      initView();
   }

   private void initView() {
      titleBar = new LogoTitleBar("微博");
      titleBar.setX(0);
      titleBar.setY(0);
      titleBar.setWidth(AppConfig.screenWidth);
      commandBar.addItem(titleBar);

      listView =
         new ItemListView(AppConfig.screenWidth,
            AppConfig.screenHeight - titleBar.getHeight() -
            AppConfig.bottomBarHeight);
      listView.setY(titleBar.getHeight());
      commandBar.addItem(listView);

      softMenu.setRightLabel("退出");

      onLayout(0);

      accountStore.sendInstallLog(NetRequest.getImei(), NetRequest.getImsi());
   }

   public void onLayout(int orientation) {
      listView.clear();

      if (accountStore != null && null != accountStore.accounts &&
         accountStore.accounts.size() > 0) {
         LabelItem favUser = new LabelItem("常用帐号");
         listView.addItem(favUser);

         for (int i = 0; i < accountStore.accounts.size(); i++) {
            Account blog = (Account)accountStore.accounts.elementAt(i);
            TextButtonItem item = new TextButtonItem(blog.username, i, this,
                  listView, 2);
            listView.addItem(item);

            listView.addItem(new SeparatorItem(ThemeColors.getInstance().colorMistGray, 0, 0));
         }
      }

      LabelItem webLoginHeader = new LabelItem("添加新用户");
      listView.addItem(webLoginHeader);
      TextButtonItem webLoginItem =
         new TextButtonItem("注册新用户", -1, this, listView,
            1);
      listView.addItem(webLoginItem);
      TextButtonItem webRegisterItem =
         new TextButtonItem("添加已有帐号", -2, this, listView,
            1);
      listView.addItem(webRegisterItem);

      if (accountStore == null || null == accountStore.accounts ||
         accountStore.accounts.size() <= 0) {
         LabelItem detailHeader = new LabelItem("先进去逛逛");
         listView.addItem(detailHeader);
         TextButtonItem item1 =
            new TextButtonItem("热门微博", -1000, this, listView,
               1);
         listView.addItem(item1);
         TextButtonItem item2 =
            new TextButtonItem("热门话题", -1001, this, listView,
               1);
         listView.addItem(item2);
         TextButtonItem item3 =
            new TextButtonItem("推荐用户", -1002, this, listView,
               1);
         listView.addItem(item3);
         TextButtonItem item4 =
            new TextButtonItem("随便看看", -1003, this, listView,
               1);
         listView.addItem(item4);
      }
      listView.scrollToEdge((byte) 1);

      AppState.needsSave = true;
   }

   protected void onBack() {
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
                  TextButtonItem idx = (TextButtonItem)w;
                  // 如果为用户，则向下执行 否则不显示删除
                  if (idx.getIndex() > (accountStore.accounts.size()) ||
                     idx.getIndex() < 0)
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

   public void onHide(int command) {
      switch (command) {
      case 0:
         listView.onFire();
         break;
      case 1:
         host.showConfirmWithTitle("delete", "是否删除此帐号?", this);
         break;
      case 2:
         host.showAbout();
         break;
      default:
         break;
      }

      this.dismissMenu();
   }

   public void onTick(long tick) {
      // 屏幕尺寸变化时调整列表大小
      if (listView.getHeight() != AppConfig.screenHeight -
            titleBar.getHeight() - AppConfig.bottomBarHeight) {
         listView.setHeight(AppConfig.screenHeight -
               titleBar.getHeight() - AppConfig.bottomBarHeight);
         AppState.needsSave = true;
      }
      if (listView.getWidth() != AppConfig.screenWidth) {
         int width = AppConfig.screenWidth;
         listView.setWidth(width);
         titleBar.setWidth(width);
         for (int i = 0; i < listView.size(); i++)
            ((Widget)listView.getItem(i)).setWidth(width);

         AppState.needsSave = true;
      }
   }

   public void onItemSelected(int index) {
      if (index >= 0) {
         Account account = (Account)accountStore.accounts.elementAt(index);
         host.onUserLoaded(account);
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
               host.navigateForward(item);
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
               host.navigateForward(item);
            break;

         case -1:
            accountStore.requestFreeRegister();
            break;
         default:
            break;
         }
      }
   }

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
            WeiboMIDlet.registerFlow.startRegister();
         }
      case 6:
         host.dismissDialog();
      default:
         break;
      }
   }

}
