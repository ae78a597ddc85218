/*
 * Shows a grid of six icon buttons scaled to fit the screen, and turns key presses, icon choices,
 * option menu actions and text input into calls on the host canvas. The constructor builds the
 * grid once through layoutItems, which may also ask about location or sharing an upgrade notice.
 * Arrow keys move selectedIndex around the grid with wraparound and mirror it into the container.
 * The options menu numbers the help and settings submenu entries after the seven top entries, so
 * onMenuItemChosen works on a single flat range of action ids.
 */
package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;
import com.sina.weibo.WeiboMIDlet;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends BasePage implements ReplyListener, TextCallback, MenuIconListener
{
  private static final String[] tabTitles = {
    "\u9996\u9875", "\u6d88\u606f", "\u5206\u7ec4", "\u5e7f\u573a", "\u7cbe\u9009", "\u8d44\u6599"
  };

  /**
   * Portrait gives 2 columns and landscape gives 3, so the six tabs fill 3 rows or 2 rows.
   */
  private int columnCount = AppConfig.screenHeight > AppConfig.screenWidth ? 2 : 3;

  private int rowCount = tabTitles.length / columnCount;

  private Vector items = new Vector();

  private String[] menuItems = {
    "\u6253\u5f00", "\u5207\u6362\u7528\u6237", "\u63a8\u8350\u597d\u53cb", "\u68c0\u67e5\u66f4\u65b0", "\u8bbe\u7f6e", "\u5e2e\u52a9", "\u9000\u51fa"
  };

  private String[] helpItems = {
    "\u610f\u89c1\u53cd\u9988", "\u5b98\u65b9\u5fae\u535a", "\u5e2e\u52a9\u8bf4\u660e", "\u5173\u4e8e"
  };

  private String[] settingsItems = {
    "\u9690\u79c1\u8bbe\u7f6e", "\u7cfb\u7edf\u8bbe\u7f6e", "\u7ed1\u5b9a\u624b\u673a\u53f7"
  };

  /**
   * Index into tabTitles. It is kept in step with the container's selection.
   */
  private int selectedIndex;

  /**
   * Prefilled feedback header. onInputDone compares the input against it to reject unchanged text.
   */
  private String feedbackText = null;

  public MainMenuScreen(MainCanvas canvas)
  {
    super(canvas);
    // These flags go with every page this screen opens through ItemData.
    this.flags = 36;
    layoutItems();
  }

  public MainMenuScreen(MainCanvas canvas, int selectedIndex)
  {
    super(canvas);
    this.flags = 36;
    this.selectedIndex = selectedIndex;
    layoutItems();
  }

  private void layoutItems()
  {
    // Scales from a 240x320 reference, with the axes swapped in landscape. At 240x320 both factors
    // are 1, giving 80-pixel buttons, 28-pixel column gaps and 15-pixel row gaps.
    double scaleX = AppConfig.screenHeight > AppConfig.screenWidth ? AppConfig.screenWidth / 240.0 : AppConfig.screenHeight / 320.0;
    double scaleY = AppConfig.screenHeight > AppConfig.screenWidth ? AppConfig.screenHeight / 320.0 : AppConfig.screenWidth / 240.0;
    int columnGap = (int)(28.0 * scaleX);
    int rowGap = (int)(15.0 * scaleY);
    int buttonHeight;
    int buttonWidth = buttonHeight = (int)(80.0 * scaleX);
    // shrink the icon grid and its gaps when it does not fit the screen, otherwise center it
    int gridWidth = buttonWidth * this.columnCount + (this.columnCount - 1) * columnGap;
    int left;
    // At 240 wide in portrait, the grid is 80*2+28 = 188 wide, which fits, so left = (240-188)/2 =
    // 26.
    if (gridWidth >= AppConfig.screenWidth)
    {
      // If even the bare buttons are too wide, they are made square to fill the width minus two
      // 15-pixel margins. For example, 3 columns on 200 pixels gives (200-30)/3 = 56.
      if (buttonHeight * this.columnCount >= AppConfig.screenWidth)
      {
        buttonHeight = (AppConfig.screenWidth - 2 * 15) / this.columnCount;
        buttonWidth = buttonHeight;
      }
      // Spreads the spare width over columnCount+1 equal gaps, so the left margin equals the gap
      // between buttons. In the example above this is (200-168)/4 = 8.
      columnGap = (AppConfig.screenWidth - buttonWidth * this.columnCount) / (this.columnCount + 1);
      left = columnGap;
    }
    else
    {
      left = (AppConfig.screenWidth - gridWidth) / 2;
    }
    int gridHeight = buttonHeight * this.rowCount + (this.rowCount - 1) * rowGap;
    int top;
    if (gridHeight >= AppConfig.screenHeight - AppConfig.softKeyBarHeight)
    {
      // Only the height shrinks here. buttonWidth keeps the value chosen for the width.
      if (buttonHeight * this.rowCount >= AppConfig.screenHeight - AppConfig.softKeyBarHeight)
        buttonHeight = (AppConfig.screenHeight - AppConfig.softKeyBarHeight - 2 * 15) / this.rowCount;
      rowGap = (AppConfig.screenHeight - AppConfig.softKeyBarHeight - buttonHeight * this.rowCount) / (this.rowCount + 1);
      top = rowGap;
    }
    else
    {
      // At 320 tall with 80-pixel buttons, the grid is 80*3+2*15 = 270 tall. With a 30-pixel soft
      // key bar, top = (320-30-270)/2 = 10.
      top = (AppConfig.screenHeight - AppConfig.softKeyBarHeight - gridHeight) / 2;
    }
    for (int i = 0; i < tabTitles.length; i++)
    {
      ImageButtonItem button = null;
      Image normalImage = null;
      Image selectedImage = null;
      // Each title takes the frame of both icon sheets at its position in tabTitles, frames 0 to
      // 5.
      if (tabTitles[i].equals("\u9996\u9875"))
      {
        normalImage = ImageResources.cropFrame(ImageResources.normalSheet, 0, tabTitles.length);
        selectedImage = ImageResources.cropFrame(ImageResources.selectedSheet, 0, tabTitles.length);
      }
      else if (tabTitles[i].equals("\u6d88\u606f"))
      {
        normalImage = ImageResources.cropFrame(ImageResources.normalSheet, 1, tabTitles.length);
        selectedImage = ImageResources.cropFrame(ImageResources.selectedSheet, 1, tabTitles.length);
      }
      else if (tabTitles[i].equals("\u5206\u7ec4"))
      {
        normalImage = ImageResources.cropFrame(ImageResources.normalSheet, 2, tabTitles.length);
        selectedImage = ImageResources.cropFrame(ImageResources.selectedSheet, 2, tabTitles.length);
      }
      else if (tabTitles[i].equals("\u5e7f\u573a"))
      {
        normalImage = ImageResources.cropFrame(ImageResources.normalSheet, 3, tabTitles.length);
        selectedImage = ImageResources.cropFrame(ImageResources.selectedSheet, 3, tabTitles.length);
      }
      else if (tabTitles[i].equals("\u7cbe\u9009"))
      {
        normalImage = ImageResources.cropFrame(ImageResources.normalSheet, 4, tabTitles.length);
        selectedImage = ImageResources.cropFrame(ImageResources.selectedSheet, 4, tabTitles.length);
      }
      else if (tabTitles[i].equals("\u8d44\u6599"))
      {
        normalImage = ImageResources.cropFrame(ImageResources.normalSheet, 5, tabTitles.length);
        selectedImage = ImageResources.cropFrame(ImageResources.selectedSheet, 5, tabTitles.length);
      }
      button = new ImageButtonItem(this, tabTitles[i], buttonWidth, buttonHeight, 0, normalImage, selectedImage);
      // Fills the grid row by row. With 2 columns, i = 3 lands in column 1 of row 1.
      button.setX(left + i % this.columnCount * (buttonWidth + columnGap));
      button.setY(top + i / this.columnCount * (buttonHeight + rowGap));
      this.items.addElement(button);
      this.container.addItem(button);
    }
    this.container.select(this.selectedIndex);
    AppState.repaintRequested = true;
    // The location prompt runs at most once per run because of the flag. Mode 0 asks the user
    // first, and other modes start location at once. When there is no prompt, the upgrade check
    // runs instead.
    if ((!AppConfig.locationPromptShown) && (LocationHelper.isSupported()) && (!LocationHelper.isReady()))
    {
      AppConfig.locationPromptShown = true;
      if (AppConfig.locationMode == 0)
        this.host.showConfirm("", "\u5373\u5c06\u542f\u7528\u5b9a\u4f4d\u529f\u80fd\uff0c\u53ef\u80fd\u9700\u8981\u6388\u6743\u6216\u8fde\u63a5\u84dd\u7259GPS\u63a5\u6536\u5668\uff0c\u662f\u5426\u7ee7\u7eed\uff1f", new DialogCommandListener(this));
      else
        LocationHelper.init();
    }
    else
    {
      checkUpgradePrompt();
    }
    // User info is requested on every layout, whichever prompt branch ran.
    this.host.fetchUserInfo(); }

  public final void checkUpgradePrompt()
  {
    // Fires only when upgrade checks are enabled and the saved version is missing or empty, or
    // differs from the current version and parses below minVersion.
    if ((AppConfig.upgradeCheckEnabled) && ((AppConfig.savedVersion == null) || ("".equals(AppConfig.savedVersion)) || ((!AppConfig.currentVersion.equals(AppConfig.savedVersion)) && (ScreenPainter.parseVersion(AppConfig.savedVersion) < AppConfig.minVersion))))
    {
      // The current version is saved and persisted first, so the share prompt does not come back
      // on the next start.
      AppConfig.savedVersion = AppConfig.currentVersion;
      HotWordList.saveConfig();
      this.host.showSharePrompt("\u662f\u5426\u628a\u65b0\u7248\u5ba2\u6237\u7aef\u5347\u7ea7\u4fe1\u606f\u5206\u4eab\u5230\u5fae\u535a\uff1f", "");
    }
  }

  public final void paint(Graphics g)
  {
    // Theme 4 fills with its background color and every other theme fills with white.
    if (ThemeColors.getInstance().getThemeId() == 4)
    {
      g.setColor(ThemeColors.getInstance().colorBackground);
      g.fillRect(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
    }
    else
    {
      g.setColor(ThemeColors.getInstance().colorWhite);
      g.fillRect(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
    }
    for (int i = 0; i < this.items.size(); i++)
    {
      Widget widget = (ImageButtonItem)this.items.elementAt(i);
      if (widget == null)
        continue;
      widget.paint(g);
    }
    // A tiled overlay covers the grid, but not the soft key bar, while a connection is active.
    if (WeiboMIDlet.instance.canvas.connecting)
      ScreenPainter.tileBackground(g, 0, 0, AppConfig.screenWidth, AppConfig.screenHeight - AppConfig.softKeyBarHeight);
    ScreenPainter.drawSoftKeyBarFull(g, "\u9009\u9879", "\u5fae\u535a", null, this.host.unreadHint, !this.host.hasUnread);
    // The expanded menu is painted last so it stays on top.
    if (this.softMenu.expanded)
      this.softMenu.paint(g);
  }

  public final void handleKey(int keyCode)
  {
    switch (ScreenPainter.mapKeyCode(keyCode))
    {
    // Mapped key 6 opens page 51.
    case 6:
      this.host.navigateTo(new ItemData(this.flags, 51));
      return;
    case 1:
      // Moves one row back and wraps. In portrait, index 1 becomes -1 and then 5, the last cell.
      this.selectedIndex -= this.columnCount;
      if (this.selectedIndex < 0)
        this.selectedIndex += tabTitles.length;
      this.container.select(this.selectedIndex);
      return;
    case 4:
      this.selectedIndex += 1;
      if (this.selectedIndex >= tabTitles.length)
        this.selectedIndex -= tabTitles.length;
      this.container.select(this.selectedIndex);
      return;
    case 2:
      // Moves one row forward and wraps. In portrait, index 5 becomes 7 and then 1.
      this.selectedIndex += this.columnCount;
      if (this.selectedIndex >= tabTitles.length)
        this.selectedIndex -= tabTitles.length;
      this.container.select(this.selectedIndex);
      return;
    case 3:
      this.selectedIndex -= 1;
      if (this.selectedIndex < 0)
        this.selectedIndex += tabTitles.length;
      this.container.select(this.selectedIndex);
      return;
    }
    // Keys not handled here go to BasePage.
    super.handleKey(keyCode);
  }

  protected final void showOptionsMenu()
  {
    this.softMenu.items.removeAllElements();
    if (this.softMenu.isEmpty())
    {
      for (int i = 0; i < this.menuItems.length; i++)
      {
        OptionMenuItem item = new OptionMenuItem(this.menuItems[i], i, this, this.softMenu);
        this.softMenu.addItem(item);
      }
      // The help entries hang under top entry 5 with action ids 7 to 10, and the settings entries
      // hang under entry 4 with ids 11 to 13.
      MenuPanel helpMenu = (MenuPanel)this.softMenu.items.elementAt(5);
      for (int i = 0; i < this.helpItems.length; i++)
      {
        OptionMenuItem item = new OptionMenuItem(this.helpItems[i], this.menuItems.length + i, this, helpMenu);
        helpMenu.addItem(item);
      }
      MenuPanel settingsMenu = (MenuPanel)this.softMenu.items.elementAt(4);
      for (int i = 0; i < this.settingsItems.length; i++)
      {
        OptionMenuItem item = new OptionMenuItem(this.settingsItems[i], this.menuItems.length + this.helpItems.length + i, this, settingsMenu);
        settingsMenu.addItem(item);
      }
    }
    this.softMenu.openMenu();
  }

  public final void onMenuItemChosen(int action)
  {
    // Ids 4 and 5 have no case here, and every branch ends in dismissMenu.
    switch (action)
    {
    case 0:
      // Activates the highlighted icon, which leads to onIconChosen.
      this.container.activate();
      break;
    case 2:
      new TextInputScreen("\u624b\u673a\u53f7:", "", 17, 3, this, 2);
      break;
    case 3:
      this.host.checkUpdate();
      break;
    case 7:
      this.feedbackText = buildFeedbackHeader().trim();
      new TextInputScreen("\u610f\u89c1\u53cd\u9988", this.feedbackText, 140, 0, this, 7);
      break;
    case 11:
      // Builds a link that carries the session gsid and the encoded target page. When
      // platformRequest returns true, this screen asks whether to close, and the answer arrives in
      // onReply.
      String privacyUrl = "http://weibo.cn/sinaurl?vt=3&gsid=" + this.host.currentUser.gsid + "&u=" + UrlEncoder.encode("http://weibo.cn/account/privacy/", "UTF-8");
      try
      {
        if (WeiboMIDlet.instance.platformRequest(privacyUrl))
          this.host.showConfirm("url", "\u6253\u5f00\u94fe\u63a5\u9700\u8981\u5173\u95ed\u5ba2\u6237\u7aef\u7a0b\u5e8f\uff0c\u662f\u5426\u786e\u5b9a\u5173\u95ed\uff1f", this);
      }
      catch (ConnectionNotFoundException e)
      {
        e.printStackTrace();
        this.host.showMessage("\u65e0\u6cd5\u6253\u5f00\u94fe\u63a5");
      }
      break;
    case 13:
      String bindingUrl = "http://weibo.cn/sinaurl?vt=3&gsid=" + this.host.currentUser.gsid + "&u=" + UrlEncoder.encode("http://weibo.cn/account/bonding/", "UTF-8");
      try
      {
        if (WeiboMIDlet.instance.platformRequest(bindingUrl))
          this.host.showConfirm("url", "\u6253\u5f00\u94fe\u63a5\u9700\u8981\u5173\u95ed\u5ba2\u6237\u7aef\u7a0b\u5e8f\uff0c\u662f\u5426\u786e\u5b9a\u5173\u95ed\uff1f", this);
      }
      catch (ConnectionNotFoundException e)
      {
        e.printStackTrace();
        this.host.showMessage("\u65e0\u6cd5\u6253\u5f00\u94fe\u63a5");
      }
      break;
    case 8:
      Account account = new Account();
      // Opens the weibo tab of a fixed uid.
      account.uid = "1781465411";
      this.host.openWeiboTab(this.flags, account, 1);
      break;
    case 1:
      this.host.navigateTo(new ItemData(this.flags, 71));
      break;
    case 12:
      this.host.navigateTo(new ItemData(this.flags, 44));
      break;
    case 10:
      this.host.showAbout();
      break;
    case 6:
      this.host.confirmExit();
      break;
    case 9:
      this.host.showHelp();
    }
    dismissMenu();
  }

  public final void onInputDone(String text, int inputId)
  {
    // Input 2 is a phone number. It is checked by isPhoneNumber and then receives an invitation
    // SMS that ends with a link built from the current uid.
    if (inputId == 2)
      if ((text == null) || ("".equals(text)) || (!ScreenPainter.isPhoneNumber(text)))
      {
        this.host.showMessage("\u4f60\u6240\u8f93\u5165\u7684\u7535\u8bdd\u53f7\u7801\u6709\u8bef\uff01");
      }
      else
      {
        StringBuffer sms = new StringBuffer();
        sms.append("Hi\uff0c\u6211\u5f00\u901a\u4e86\u5fae\u535a\uff0c\u4f60\u53ef\u4ee5\u901a\u8fc7\u201c\u5173\u6ce8\u6211\u201d\u4e86\u89e3\u6211\u7684\u8fd1\u51b5\uff0c\u968f\u65f6\u4e0e\u6211\u4fdd\u6301\u8054\u7cfb\u3002").append("\n");
        sms.append("http://t.sina.cn/").append(this.host.currentUser.uid);
        SmsSender.sendSms(sms.toString(), text);
      }
    // Input 7 is feedback. Blank text or the untouched prefilled header is refused, and anything
    // else is posted.
    if (inputId == 7)
    {
      text = text.trim();
      if ((text == null) || ("".equalsIgnoreCase(text)) || (text.equals(this.feedbackText)))
      {
        this.host.showMessage("\u672a\u8f93\u5165\u610f\u89c1\u53cd\u9988\uff01");
        return;
      }
      this.host.postWeibo(text, null);
      System.gc();
    }
  }

  /**
   * Produces the fixed prefix followed by the version, the device platform (or a fallback when the
   * property is missing) and the network mode, each ending with a comma.
   */
  private static String buildFeedbackHeader()
  {
    String platform = null;
    try
    {
      platform = System.getProperty("microedition.platform");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if (platform == null)
      platform = "未知";
    // The gateway setting picks which network label goes into the header.
    String network = NetworkQueue.useGateway ? "cmwap" : "cmnet";
    return "@微博Java客户端 #Java客户端意见反馈#版本" + AppConfig.currentVersion + "," + "型号" + platform + "," + network + ",";
  }

  /**
   * An unknown title gives 0, so selection falls back to the first tab.
   */
  public static int indexOfTab(String title)
  {
    for (int i = 0; i < tabTitles.length; i++)
      if (tabTitles[i].equals(title))
        return i;
    return 0;
  }

  public final void onIconChosen(String title)
  {
    // The selection is stored before navigating and then applied to the container again at the
    // end.
    this.selectedIndex = indexOfTab(title);
    if (title.equals("\u6d88\u606f"))
    {
      this.host.navigateTo(new ItemData(this.flags, 1));
    }
    else if (title.equals("\u8d44\u6599"))
    {
      // The profile icon opens the current user's own page. The other titles map to page codes 1,
      // 0, 97, 102, and 87 with the current user.
      this.host.openUser(this.host.currentUser.nickname, this.host.currentUser.uid);
    }
    else if (title.equals("\u9996\u9875"))
    {
      this.host.navigateTo(new ItemData(this.flags, 0));
    }
    else if (title.equals("\u7cbe\u9009"))
    {
      this.host.navigateTo(new ItemData(this.flags, 97));
    }
    else if (title.equals("\u5e7f\u573a"))
    {
      this.host.navigateTo(new ItemData(this.flags, 102));
    }
    else if (title.equals("\u5206\u7ec4"))
    {
      this.host.navigateTo(new ItemData(this.flags, 87, this.host.currentUser));
    }
    this.container.select(this.selectedIndex);
  }

  public final void onReply(int keyCode, String text)
  {
    // Mapped codes 5 and 7 exit the MIDlet, code 6 only closes the dialog, and any other code is
    // ignored.
    switch (ScreenPainter.mapKeyCode(keyCode))
    {
    case 5:
    case 7:
      WeiboMIDlet.instance.exit();
      // falls through to close the dialog
    case 6:
      this.host.dismissDialog();
      break;
    }
  }
}
