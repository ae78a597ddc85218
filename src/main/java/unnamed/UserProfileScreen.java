/*
 * Shows the profile of the user held by the controller and turns input into profile actions.
 * onLayout(0) rebuilds the page: a tab bar chosen by whether the profile belongs to someone else,
 * then a scrolling list with the header, an optional remark row, the intro, post/follow/fan
 * counts, an optional follow prompt and, on one's own page, the draft status. Key presses, taps,
 * soft-menu choices, list-overlay results, confirm replies and text input all end in controller
 * calls (refresh, follow toggle, message, remark) or in host navigation. onLayout(1) only swaps in
 * a new avatar.
 */
package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class UserProfileScreen extends BasePage implements Focusable, TabListener, CheckBoxOwner, TextCallback, ProfileButtonListener, InfoListListener, ReplyListener {
   /**
    * Indices 0–3 are the onMenuItemChosen cases for refresh, posting, profile editing and the
    * follow menu; showOptionsMenu hides some of them depending on whose page this is.
    */
   private String[] menuItems = new String[]{"刷新", "发表微博", "编辑资料", "功能菜单"};
   private ProfileHeaderItem listView;
   private UserInfoRequest controller;
   private TabBar actionMenu;
   private TextItem footerText = null;
   /**
    * Follow-menu label offered most recently, set in showFollowMenu.
    */
   private String pendingAction = "";
   private NoteItem remarkField;

   public UserProfileScreen(MainCanvas mainCanvas, UserInfoRequest userInfoController) {
      super(mainCanvas);
      // flags is passed on in the ItemData and tab openings made from this page.
      super.flags = 12;
      this.controller = userInfoController;
      this.initialize();
   }

   /**
    * Builds the page on creation through the same full layout that later rebuilds use.
    */
   private void initialize() {
      this.release();
      this.onLayout(0);
   }

   /**
    * Mode 0 rebuilds every widget from controller.userInfo, mode 1 only replaces the header
    * avatar, and other modes change nothing; all modes then send event 1 to the list and request a
    * repaint.
    */
   public final void onLayout(int mode) {
      switch (mode) {
         case 0:
            this.release();
            // The profile counts as someone else's when a set uid or a set nickname differs from
            // the current user's; with both unset, or both equal, the own-profile tabs are used.
            if (this.controller.userInfo.uid != null && !this.host.currentUser.uid.equals(this.controller.userInfo.uid) || this.controller.userInfo.nickname != null && !this.host.currentUser.nickname.equals(this.controller.userInfo.nickname)) {
               this.actionMenu = new TabBar(ProfileTabLabels.otherUserTabs, 0, this);
            } else {
               this.actionMenu = new TabBar(ProfileTabLabels.ownTabs, 0, this);
            }

            this.container.addItem(this.actionMenu);
            // The list fills the space between the tab bar and the footer.
            this.overlay = new ItemListView(AppConfig.screenWidth,
                    AppConfig.screenHeight - AppConfig.footerHeight - this.actionMenu.getHeight());
            this.overlay.setY(this.actionMenu.getHeight());
            this.container.addItem(this.overlay);
            // Loaded once, and only on touch devices, for the corner icon drawn in paint.
            if (MainCanvas.supportsPointerEvents() && AppConfig.logoImage == null) {
               AppConfig.logoImage = ImageResources.loadImage(ImageResources.logoIcon);
            }

            this.listView = new ProfileHeaderItem(this.controller.userInfo.avatar, this.controller.userInfo.nickname,
                    this.controller.userInfo.gender, this.controller.userInfo.province, this.controller.userInfo.relation, this);
            this.overlay.addItem(this.listView);
            Widget topGap;
            (topGap = new TextItem("")).setHeight(5);
            topGap.visible = false;
            this.overlay.addItem(topGap);
            int dividerColor = AppConfig.themeType == 0 ? ThemeColors.getInstance().colorNavy : ThemeColors.getInstance().colorWhiteAlt;
            SeparatorItem divider;
            (divider = new SeparatorItem(dividerColor, 5, 5)).setX(5);
            divider.setWidth(AppConfig.screenWidth - 10);
            this.overlay.addItem(divider);
            // The remark row appears only for another user whose relation is 1 or 3, the same
            // values that add the group option in showFollowMenu.
            if (!this.host.currentUser.isSameUser(this.controller.userInfo) && (this.controller.userInfo.relation == 1 || this.controller.userInfo.relation == 3)) {
               this.remarkField = new NoteItem(this.controller.userInfo.remark, this);
               this.remarkField.setX(10);
               this.overlay.addItem(this.remarkField);
               SeparatorItem remarkDivider;
               (remarkDivider = new SeparatorItem(dividerColor, 5, 5)).setX(5);
               remarkDivider.setWidth(AppConfig.screenWidth - 10);
               this.overlay.addItem(remarkDivider);
            }

            StringBuffer intro;
            (intro = (new StringBuffer("简介：")))
            .append(this.controller.userInfo.description.equals("") ?
                    "暂无简介" : this.controller.userInfo.description);
            Widget introText;
            (introText = new TextItem(intro.toString())).setX(10);
            introText.setWidth(AppConfig.screenWidth - 20);
            introText.visible = false;
            this.overlay.addItem(introText);
            Widget statsDivider;
            (statsDivider = new SeparatorItem(dividerColor, 5, 5)).setX(5);
            statsDivider.setWidth(AppConfig.screenWidth - 10);
            this.overlay.addItem(statsDivider);
            // Each count is a name/value table; this list is created with id 0 and the draft list
            // below with id 1.
            Vector stats = new Vector();
            Hashtable posts;
            (posts = new Hashtable()).put("name", "微博");
            posts.put("value", this.controller.userInfo.weiboCount);
            stats.addElement(posts);
            Hashtable following;
            (following = new Hashtable()).put("name", "关注");
            following.put("value", this.controller.userInfo.followingCount);
            stats.addElement(following);
            Hashtable fans;
            (fans = new Hashtable()).put("name", "粉丝");
            fans.put("value", this.controller.userInfo.fansCount);
            stats.addElement(fans);
            PopupInfoList statsList = new PopupInfoList(stats, this, 0);
            this.overlay.addItem(statsList);
            TextItem statsGap;
            (statsGap = new TextItem("")).visible = false;
            this.overlay.addItem(statsGap);
            // offer to follow a user who is not followed yet, once
            if (MainCanvas.paused && this.controller.userInfo.relation == 0 && !this.controller.userInfo.isSameUser(this.host.currentUser)) {
               // Clearing the flag makes the prompt appear at most once until the flag is set
               // again. The pronoun stays empty when gender is neither value, and the confirm's
               // answer comes back through onReply.
               MainCanvas.paused = false;
               StringBuffer prompt = new StringBuffer();
               String pronoun = "";
               if (this.host.currentUser != null) {
                  if (this.controller.userInfo.gender.equals("男")) {
                     pronoun = "他";
                  } else if (this.controller.userInfo.gender.equals("女")) {
                     pronoun = "她";
                  }

                  prompt.append("Hi,").append(this.host.currentUser.nickname).append(": \n");
                  prompt.append("你还没有关注【").append(this.controller.userInfo.nickname).append("】,当你关注【").append(this.controller.userInfo.nickname).append("】后，").append(pronoun).append("说的每句话你都可以接收到，还可以转发或评论，更近距离的接触").append(pronoun).append("。\n是否关注【").append(this.controller.userInfo.nickname).append("】？");
                  this.host.showConfirm("提示", prompt.toString(), this);
                  this.host.getAlert().setLeftLabel("关注");
                  this.host.getAlert().setRightLabel("返回");
               }
            }

            // On one's own page the draft entry reads '有一条待发微博' only when a draft exists and
            // DraftStore reports one pending; otherwise it reads '无'.
            if (this.host.currentUser.isSameUser(this.controller.userInfo)) {
               Vector drafts = new Vector();
               new Hashtable();
               Hashtable draftBox;
               (draftBox = new Hashtable()).put("name", "草稿箱");
               draftBox.put("value", this.host.getDataManager().getDraftStore(this.host.currentUser).getDraft() == null || !DraftStore.hasPending() ? "无" : "有一条待发微博");
               drafts.addElement(draftBox);
               PopupInfoList draftList;
               (draftList = new PopupInfoList(drafts, this, 1)).focused = true;
               this.overlay.addItem(draftList);
            }
            this.footerText = new TextItem("");
            // The footer spacer is 30 pixels on touch devices and 15 otherwise.
            if (MainCanvas.supportsPointerEvents()) {
               this.footerText.setHeight(30);
            } else {
               this.footerText.setHeight(15);
            }

            this.footerText.visible = false;
            this.overlay.addItem(this.footerText);
            break;
         case 1:
            // Only the avatar changes; the other fields keep their values from the last full
            // rebuild.
            this.listView.avatar = this.controller.userInfo.avatar;
            break;
         default:
            break;
      }

      this.overlay.onEvent((byte) 1);
      AppState.repaintRequested = true;
   }

   public final void paint(Graphics graphics) {
      // A RuntimeException thrown while painting is logged here instead of propagating to the
      // caller.
      try {
         this.container.paint(graphics);
         ScreenPainter.drawSoftKeyBarFull(graphics, "选项", "返回", null, this.host.unreadHint, !this.host.hasUnread);
         if (this.softMenu.expanded) {
            this.softMenu.paint(graphics);
         }

         // The corner icon is drawn only on touch devices, for another user who was found, while
         // no overlay page is open; handlePointerDown checks the same 40-pixel corner.
         if (MainCanvas.supportsPointerEvents() && !this.controller.userInfo.isSameUser(this.host.currentUser) && this.host.overlayPage == null && this.controller.userInfo.found) {
            graphics.drawImage(AppConfig.logoImage, AppConfig.screenWidth - AppConfig.logoImage.getWidth() - 2, AppConfig.screenHeight - AppConfig.footerHeight - AppConfig.logoImage.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
         }
      } catch (RuntimeException e) {
         e.printStackTrace();
      }

   }

   public final void handleKey(int keyCode) {
      // Maps the raw key to an action code; codes not listed here go to the base page.
      byte action = ScreenPainter.mapKeyCode(keyCode);
      switch (action) {
         case 4:
            this.host.openWeiboTab(12, this.controller.userInfo, 4);
            return;
         case 6:
            this.host.restoreScreen(true);
            return;
         case 8:
            this.host.navigateTo(new ItemData(this.flags, 51));
            return;
         case 9:
            this.host.showSearchOverlay();
            return;
         case 12:
            // On one's own profile, or with no uid, action 12 does nothing, not even the base
            // handling.
            if (this.controller.userInfo.uid != null && !this.controller.userInfo.uid.equals(this.host.currentUser.uid)) {
               this.showFollowMenu();
               return;
            }
            break;
         case 13:
            this.refresh();
            return;
         default:
            super.handleKey(keyCode);
            break;
      }

   }

   public final void onMenuItemChosen(int index) {
      // The soft menu closes before any action runs. Cases 4–7 have no entry in menuItems, and
      // onResult reaches case 4. The last argument of each input screen is the mode onInputDone
      // switches on: 0 sends a private message and 1 posts a weibo prefilled with an @mention,
      // both limited to 140 characters.
      this.dismissMenu();
      switch (index) {
         case 0:
            this.refresh();
            break;
         case 1:
            this.host.navigateTo(new ItemData(this.flags, 51));
            break;
         case 2:
            this.host.navigateTo(new ItemData(this.flags, 90, this.controller.userInfo));
            break;
         case 3:
            this.showFollowMenu();
            break;
         case 4:
            this.controller.toggleFollow();
            break;
         case 5:
            new EmotionInputScreen("发送私信: ", "", 140, 0, this, 0);
            break;
         case 6:
            new EmotionInputScreen((new StringBuffer()).append("有什么话对").append(this.controller.userInfo.nickname).append("说").append(": ").toString(),
                    (new StringBuffer()).append("对 @").append(this.controller.userInfo.nickname).append(" ").append("说").append(": ").toString(), 140, 0, this, 1);
            break;
         case 7:
            this.host.navigateTo(new ItemData(this.flags, 91, this.controller.userInfo));
            break;
         default:
            break;
      }

   }

   /**
    * Rebuilds the soft menu at each opening. With a known uid, item 2 (edit profile) is hidden for
    * other users and item 3 (function menu) for oneself, so three items show; with no uid only
    * item 1, posting, remains.
    */
   protected final void showOptionsMenu() {
      this.softMenu.items.removeAllElements();

      for (int i = 0; i < this.menuItems.length; ++i) {
         String label;
         if (this.controller.userInfo.uid != null && !"".equals(this.controller.userInfo.uid)) {
            // editing the profile is only for one's own page, the function menu only for others
            if (i == 2 && !this.controller.userInfo.uid.equals(this.host.currentUser.uid) || i == 3 && this.controller.userInfo.uid.equals(this.host.currentUser.uid)) {
               continue;
            }

            label = this.menuItems[i];
         } else {
            if (i == 2 || i == 3 || i == 0) {
               continue;
            }

            label = this.menuItems[i];
         }

         OptionMenuItem item = new OptionMenuItem(label, i, this, this.softMenu);
         this.softMenu.addItem(item);
      }

      this.softMenu.openMenu();
   }

   /**
    * With a known uid the profile is fetched again by nickname; otherwise the current user's own
    * profile is fetched by uid.
    */
   private void refresh() {
      if (this.controller.userInfo.uid != null && !this.controller.userInfo.uid.equals("")) {
         this.controller.fetchUserInfo(this.controller.userInfo.nickname, null);
      } else {
         this.controller.fetchUserInfo("", this.host.currentUser.uid);
      }

   }

   public final void onItemSelected(int index) {
      this.onActionDone(index);
   }

   /**
    * Modes 0 and 1 refuse blank text with a message. Mode 2 edits the remark: blank input clears
    * it, quotes are rejected, and text wider than 8 by computeDisplayWidth is refused. The remark
    * row is updated locally before the controller sends the change.
    */
   public final void onInputDone(String text, int mode) {
      switch (mode) {
         case 0:
            if (text != null && !"".equals(text.trim())) {
               this.controller.sendMessage(text);
               return;
            }

            this.host.showMessage("内容不能为空");
            return;
         case 1:
            if (text != null && !"".equals(text.trim())) {
               this.host.postWeibo(text, null);
               return;
            }

            this.host.showMessage("内容不能为空");
            return;
         case 2:
            if (text != null && !"".equals(text.trim())) {
               if (text.indexOf("\"") >= 0 || text.indexOf("\'") >= 0) {
                  this.host.showMessage("请使用汉字、字母或数字");
                  return;
               }

               if (ScreenPainter.computeDisplayWidth(text) > 8) {
                  this.host.showMessage("备注不能超过8个汉字");
                  return;
               }
            } else {
               text = "";
            }

            this.remarkField.text = text;
            this.controller.updateRemark(text, this.controller.userInfo.uid);
         default:
      }
   }

   /**
    * Order matters here. An open menu takes every tap first; otherwise the footer acts as the soft
    * keys, the 40-pixel band above it reacts only in the right-hand corner icon area, and every
    * other tap goes to the widgets.
    */
   public final void handlePointerDown(int x, int y) {
      if (this.softMenu.expanded) {
         this.softMenu.handlePress(x, y);
         // A tap in the right soft-key area also acts as keyCodes[2].
         if (x > AppConfig.screenWidth - this.softMenu.getWidth()) {
            this.handleKey(AppConfig.keyCodes[2]);
         }

         return;
      }

      if (y > AppConfig.screenHeight - AppConfig.footerHeight) {
         if (x < this.softMenu.getWidth()) {
            this.handleKey(AppConfig.keyCodes[1]);
         } else if (x > AppConfig.screenWidth - this.softMenu.getWidth()) {
            this.handleKey(AppConfig.keyCodes[2]);
         }

      } else if (y > AppConfig.screenHeight - AppConfig.footerHeight - 40) {
         // tapping the corner icon opens the follow menu
         if (x > AppConfig.screenWidth - 40 && this.controller.userInfo.found && !this.controller.userInfo.isSameUser(this.host.currentUser)) {
            this.showFollowMenu();
         }

      } else {
         this.container.dispatchTouch(x, y);
      }

      AppState.repaintRequested = true;
   }

   /**
    * One's own profile yields an empty list. Relation 0 or 2 offers following and any other
    * relation offers unfollowing; the label is kept in pendingAction.
    */
   private void showFollowMenu() {
      Vector options = new Vector();
      if (!this.controller.userInfo.isSameUser(this.host.currentUser)) {
         this.pendingAction = this.controller.userInfo.relation != 0 && this.controller.userInfo.relation != 2 ? "取消关注" : "关注博主";
         options.addElement(this.pendingAction);
         options.addElement("@博主");
         options.addElement("发私信");
         if (this.controller.userInfo.relation == 1 || this.controller.userInfo.relation == 3) {
            options.addElement("设置分组");
         }
      }

      this.host.showListOverlay(options);
   }

   public final void onReply(int keyCode, String label) {
      // Handles the follow prompt: actions 5 and 7 toggle following, and action 6 dismisses the
      // dialog and restores the previous screen.
      byte action = ScreenPainter.mapKeyCode(keyCode);
      switch (action) {
         case 5:
         case 7:
            this.controller.toggleFollow();
            return;
         case 6:
            this.host.dismissDialog();
            this.host.restoreScreen(false);
            break;
         default:
            break;
      }

   }

   /**
    * Panels 1–4 open the user's posts, follows, fans and favourites tabs; other values are
    * ignored.
    */
   public final void onOptionSelected(int panel) {
      if (panel == 1) {
         this.host.openWeiboTab(this.flags, this.controller.userInfo, 4);
      } else if (panel == 2) {
         this.host.openFollowsTab(this.flags, this.controller.userInfo, 4);
      } else if (panel == 3) {
         this.host.openFansTab(this.flags, this.controller.userInfo, 4);
      } else if (panel == 4) {
         this.host.openFavoritesTab(this.flags, this.controller.userInfo, 4);
      }

   }

   public final void onResult(int menuIndex, String menuItemText) {
      // Menu 0 sends the follow and unfollow labels to onMenuItemChosen(4) and '编辑资料' to case 2,
      // and ignores other labels. Menu 1 opens the remark editor prefilled with the given text
      // (null becomes empty), limited to 30 characters; its result returns as mode 2.
      switch (menuIndex) {
         case 0:
            if (!menuItemText.equals("取消关注") && !menuItemText.equals("关注博主")) {
               if (menuItemText.equals("编辑资料")) {
                  this.onMenuItemChosen(2);
                  return;
               }
               break;
            }

            this.onMenuItemChosen(4);
            return;
         case 1:
            if (menuItemText == null) {
               menuItemText = "";
            }

            new TextInputScreen("修改备注：", menuItemText, 30, 0, this, 2);
            break;
         default:
            break;
      }

   }

   public final void saveRemark() {
      // Copies the edited remark into userInfo so a later rebuild shows it, then sets it on the
      // row again; nothing happens when no remark row was built.
      if (this.remarkField != null) {
         this.controller.userInfo.remark = this.remarkField.text;
         this.remarkField.setText(this.remarkField.text);
      }
   }

   public final void onActionDone(int actionIndex) {
      // Only action 1 does anything: it navigates with code 103 and the current page's flags.
      if (actionIndex == 1) {
         this.host.navigateTo(new ItemData(this.host.currentPage.flags, 103));
      }
   }
}
