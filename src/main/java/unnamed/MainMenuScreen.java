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

  private int columnCount = AppConfig.screenHeight > AppConfig.screenWidth ? 2 : 3;

  private int rowCount = tabTitles.length / columnCount;

  private Vector items = new Vector();

  private String[] menuItems = {
    "\u6253\u5f00", "\u5207\u6362\u7528\u6237", "\u63a8\u8350\u597d\u53cb", "\u68c0\u67e5\u66f4\u65b0", "\u8bbe\u7f6e", "\u5e2e\u52a9", "\u9000\u51fa"
  };

  private String[] aboutItems = {
    "\u610f\u89c1\u53cd\u9988", "\u5b98\u65b9\u5fae\u535a", "\u5e2e\u52a9\u8bf4\u660e", "\u5173\u4e8e"
  };

  private String[] settingsItems = {
    "\u9690\u79c1\u8bbe\u7f6e", "\u7cfb\u7edf\u8bbe\u7f6e", "\u7ed1\u5b9a\u624b\u673a\u53f7"
  };

  private int selectedIndex;

  private String feedbackText = null;

  public MainMenuScreen(MainCanvas paramMainCanvas)
  {
    super(paramMainCanvas);
    this.flags = 36;
    layoutItems();
  }

  public MainMenuScreen(MainCanvas paramMainCanvas, int paramInt)
  {
    super(paramMainCanvas);
    this.flags = 36;
    this.selectedIndex = paramInt;
    layoutItems();
  }

  private void layoutItems()
  {
    double d1 = AppConfig.screenHeight > AppConfig.screenWidth ? AppConfig.screenWidth / 240.0 : AppConfig.screenHeight / 320.0;
    double d2 = AppConfig.screenHeight > AppConfig.screenWidth ? AppConfig.screenHeight / 320.0 : AppConfig.screenWidth / 240.0;
    int i1 = (int)(28.0 * d1);
    int i2 = (int)(15.0 * d2);
    int i4;
    int i3 = i4 = (int)(80.0 * d1);
    // shrink the icon grid and its gaps when it does not fit the screen, otherwise center it
    int i5 = i3 * this.columnCount + (this.columnCount - 1) * i1;
    int i6;
    if (i5 >= AppConfig.screenWidth)
    {
      if (i4 * this.columnCount >= AppConfig.screenWidth)
      {
        i4 = (AppConfig.screenWidth - 2 * 15) / this.columnCount;
        i3 = i4;
      }
      i1 = (AppConfig.screenWidth - i3 * this.columnCount) / (this.columnCount + 1);
      i6 = i1;
    }
    else
    {
      i6 = (AppConfig.screenWidth - i5) / 2;
    }
    int i7 = i4 * this.rowCount + (this.rowCount - 1) * i2;
    int i8;
    if (i7 >= AppConfig.screenHeight - AppConfig.bottomBarHeight)
    {
      if (i4 * this.rowCount >= AppConfig.screenHeight - AppConfig.bottomBarHeight)
        i4 = (AppConfig.screenHeight - AppConfig.bottomBarHeight - 2 * 15) / this.rowCount;
      i2 = (AppConfig.screenHeight - AppConfig.bottomBarHeight - i4 * this.rowCount) / (this.rowCount + 1);
      i8 = i2;
    }
    else
    {
      i8 = (AppConfig.screenHeight - AppConfig.bottomBarHeight - i7) / 2;
    }
    int i9 = i6;
    int i10 = i8;
    for (int i11 = 0; i11 < tabTitles.length; i11++)
    {
      ImageButtonItem localImageButtonItem = null;
      Image localImage1 = null;
      Image localImage2 = null;
      if (tabTitles[i11].equals("\u9996\u9875"))
      {
        localImage1 = ImageResources.cropFrame(ImageResources.normalSheet, 0, tabTitles.length);
        localImage2 = ImageResources.cropFrame(ImageResources.selectedSheet, 0, tabTitles.length);
      }
      else if (tabTitles[i11].equals("\u6d88\u606f"))
      {
        localImage1 = ImageResources.cropFrame(ImageResources.normalSheet, 1, tabTitles.length);
        localImage2 = ImageResources.cropFrame(ImageResources.selectedSheet, 1, tabTitles.length);
      }
      else if (tabTitles[i11].equals("\u5206\u7ec4"))
      {
        localImage1 = ImageResources.cropFrame(ImageResources.normalSheet, 2, tabTitles.length);
        localImage2 = ImageResources.cropFrame(ImageResources.selectedSheet, 2, tabTitles.length);
      }
      else if (tabTitles[i11].equals("\u5e7f\u573a"))
      {
        localImage1 = ImageResources.cropFrame(ImageResources.normalSheet, 3, tabTitles.length);
        localImage2 = ImageResources.cropFrame(ImageResources.selectedSheet, 3, tabTitles.length);
      }
      else if (tabTitles[i11].equals("\u7cbe\u9009"))
      {
        localImage1 = ImageResources.cropFrame(ImageResources.normalSheet, 4, tabTitles.length);
        localImage2 = ImageResources.cropFrame(ImageResources.selectedSheet, 4, tabTitles.length);
      }
      else if (tabTitles[i11].equals("\u8d44\u6599"))
      {
        localImage1 = ImageResources.cropFrame(ImageResources.normalSheet, 5, tabTitles.length);
        localImage2 = ImageResources.cropFrame(ImageResources.selectedSheet, 5, tabTitles.length);
      }
      localImageButtonItem = new ImageButtonItem(this, tabTitles[i11], i3, i4, 0, localImage1, localImage2);
      localImageButtonItem.setX(i9 + i11 % this.columnCount * (i3 + i1));
      localImageButtonItem.setY(i10 + i11 / this.columnCount * (i4 + i2));
      this.items.addElement(localImageButtonItem);
      this.commandBar.addItem(localImageButtonItem);
    }
    this.commandBar.select(this.selectedIndex);
    AppState.mainMenuReady = true;
    if ((!AppConfig.locationPromptShown) && (LocationHelper.isSupported()) && (!LocationHelper.isReady()))
    {
      AppConfig.locationPromptShown = true;
      if (AppConfig.locationMode == 0)
        this.host.showConfirmWithTitle("", "\u5373\u5c06\u542f\u7528\u5b9a\u4f4d\u529f\u80fd\uff0c\u53ef\u80fd\u9700\u8981\u6388\u6743\u6216\u8fde\u63a5\u84dd\u7259GPS\u63a5\u6536\u5668\uff0c\u662f\u5426\u7ee7\u7eed\uff1f", new DialogCommandListener(this));
      else
        LocationHelper.init();
    }
    else
    {
      checkUpgradePrompt();
    }
    this.host.fetchUserInfo(); }

  public final void checkUpgradePrompt()
  {
    if ((AppConfig.upgradeCheckEnabled) && ((AppConfig.savedVersion == null) || ("".equals(AppConfig.savedVersion)) || ((!AppConfig.currentVersion.equals(AppConfig.savedVersion)) && (ScreenPainter.parseVersion(AppConfig.savedVersion) < AppConfig.minVersion))))
    {
      AppConfig.savedVersion = AppConfig.currentVersion;
      HotWordList.saveConfig();
      String str = "";
      this.host.showPromptAction("\u662f\u5426\u628a\u65b0\u7248\u5ba2\u6237\u7aef\u5347\u7ea7\u4fe1\u606f\u5206\u4eab\u5230\u5fae\u535a\uff1f", str);
    }
  }

  public final void paint(Graphics paramGraphics)
  {
    if (ThemeColors.getInstance().getThemeId() == 4)
    {
      paramGraphics.setColor(ThemeColors.getInstance().colorBackground);
      paramGraphics.fillRect(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
    }
    else
    {
      paramGraphics.setColor(ThemeColors.getInstance().colorWhite);
      paramGraphics.fillRect(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
    }
    for (int i1 = 0; i1 < this.items.size(); i1++)
    {
      Widget localWidget = (ImageButtonItem)this.items.elementAt(i1);
      if (localWidget == null)
        continue;
      localWidget.paint(paramGraphics);
    }
    if (WeiboMIDlet.midlet.canvas.connecting)
      ScreenPainter.tileBackground(paramGraphics, 0, 0, AppConfig.screenWidth, AppConfig.screenHeight - AppConfig.bottomBarHeight);
    ScreenPainter.drawSoftKeyBarFull(paramGraphics, "\u9009\u9879", "\u5fae\u535a", null, this.host.hintMessage, !this.host.hasUnread);
    if (this.softMenu.expanded)
      this.softMenu.paint(paramGraphics);
  }

  public final void handleKey(int paramInt)
  {
    switch (ScreenPainter.mapKeyCode(paramInt))
    {
    case 6:
      ItemData localItemData = new ItemData(this.flags, 51);
      this.host.navigateTo(localItemData);
      return;
    case 1:
      this.selectedIndex -= this.columnCount;
      if (this.selectedIndex < 0)
        this.selectedIndex += tabTitles.length;
      this.commandBar.select(this.selectedIndex);
      return;
    case 4:
      this.selectedIndex += 1;
      if (this.selectedIndex >= tabTitles.length)
        this.selectedIndex -= tabTitles.length;
      this.commandBar.select(this.selectedIndex);
      return;
    case 2:
      this.selectedIndex += this.columnCount;
      if (this.selectedIndex >= tabTitles.length)
        this.selectedIndex -= tabTitles.length;
      this.commandBar.select(this.selectedIndex);
      return;
    case 3:
      this.selectedIndex -= 1;
      if (this.selectedIndex < 0)
        this.selectedIndex += tabTitles.length;
      this.commandBar.select(this.selectedIndex);
      return;
    }
    super.handleKey(paramInt);
  }

  protected final void onBack()
  {
    ((MenuPanel)this.softMenu).items.removeAllElements();
    if (this.softMenu.isEmpty())
    {
      for (int i1 = 0; i1 < this.menuItems.length; i1++)
      {
        OptionMenuItem localMenuItem21 = new OptionMenuItem(this.menuItems[i1], i1, this, this.softMenu);
        this.softMenu.addItem(localMenuItem21);
      }
      MenuPanel localMenuPanel1 = (MenuPanel)((MenuPanel)this.softMenu).items.elementAt(5);
      for (int i1 = 0; i1 < this.aboutItems.length; i1++)
      {
        OptionMenuItem localMenuItem22 = new OptionMenuItem(this.aboutItems[i1], this.menuItems.length + i1, this, localMenuPanel1);
        localMenuPanel1.addItem(localMenuItem22);
      }
      MenuPanel localMenuPanel2 = (MenuPanel)((MenuPanel)this.softMenu).items.elementAt(4);
      for (int i1 = 0; i1 < this.settingsItems.length; i1++)
      {
        OptionMenuItem localMenuItem23 = new OptionMenuItem(this.settingsItems[i1], this.menuItems.length + this.aboutItems.length + i1, this, localMenuPanel2);
        localMenuPanel2.addItem(localMenuItem23);
      }
    }
    this.softMenu.openMenu();
  }

  public final void onHide(int paramInt)
  {
    switch (paramInt)
    {
    case 0:
      this.commandBar.activate();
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
      String str2 = "http://weibo.cn/sinaurl?vt=3&gsid=" + this.host.currentUser.gsid + "&u=" + UrlEncoder.encode("http://weibo.cn/account/privacy/", "UTF-8");
      try
      {
        if (WeiboMIDlet.midlet.platformRequest(str2))
          this.host.showConfirmWithTitle("url", "\u6253\u5f00\u94fe\u63a5\u9700\u8981\u5173\u95ed\u5ba2\u6237\u7aef\u7a0b\u5e8f\uff0c\u662f\u5426\u786e\u5b9a\u5173\u95ed\uff1f", this);
      }
      catch (ConnectionNotFoundException localConnectionNotFoundException2)
      {
        localConnectionNotFoundException2.printStackTrace();
        this.host.showMessage("\u65e0\u6cd5\u6253\u5f00\u94fe\u63a5");
      }
      break;
    case 13:
      String str1 = "http://weibo.cn/sinaurl?vt=3&gsid=" + this.host.currentUser.gsid + "&u=" + UrlEncoder.encode("http://weibo.cn/account/bonding/", "UTF-8");
      try
      {
        if (WeiboMIDlet.midlet.platformRequest(str1))
          this.host.showConfirmWithTitle("url", "\u6253\u5f00\u94fe\u63a5\u9700\u8981\u5173\u95ed\u5ba2\u6237\u7aef\u7a0b\u5e8f\uff0c\u662f\u5426\u786e\u5b9a\u5173\u95ed\uff1f", this);
      }
      catch (ConnectionNotFoundException localConnectionNotFoundException1)
      {
        localConnectionNotFoundException1.printStackTrace();
        this.host.showMessage("\u65e0\u6cd5\u6253\u5f00\u94fe\u63a5");
      }
      break;
    case 8:
      Account localAccount = new Account();
      localAccount.uid = "1781465411";
      this.host.openProfile(this.flags, localAccount, 1);
      break;
    case 1:
      ItemData localItemData1 = new ItemData(this.flags, 71);
      this.host.navigateTo(localItemData1);
      break;
    case 12:
      ItemData localItemData2 = new ItemData(this.flags, 44);
      this.host.navigateTo(localItemData2);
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

  public final void onInputDone(String paramString, int paramInt)
  {
    if (paramInt == 2)
      if ((paramString == null) || ("".equals(paramString)) || (!ScreenPainter.isPhoneNumber(paramString)))
      {
        this.host.showMessage("\u4f60\u6240\u8f93\u5165\u7684\u7535\u8bdd\u53f7\u7801\u6709\u8bef\uff01");
      }
      else
      {
        StringBuffer localStringBuffer = new StringBuffer();
        localStringBuffer.append("Hi\uff0c\u6211\u5f00\u901a\u4e86\u5fae\u535a\uff0c\u4f60\u53ef\u4ee5\u901a\u8fc7\u201c\u5173\u6ce8\u6211\u201d\u4e86\u89e3\u6211\u7684\u8fd1\u51b5\uff0c\u968f\u65f6\u4e0e\u6211\u4fdd\u6301\u8054\u7cfb\u3002").append("\n");
        localStringBuffer.append("http://t.sina.cn/").append(this.host.currentUser.uid);
        SmsSender.sendSms(localStringBuffer.toString(), paramString);
      }
    if (paramInt == 7)
    {
      paramString = paramString.trim();
      if ((paramString == null) || ("".equalsIgnoreCase(paramString)) || (paramString.equals(this.feedbackText)))
      {
        this.host.showMessage("\u672a\u8f93\u5165\u610f\u89c1\u53cd\u9988\uff01");
        return;
      }
      this.host.storeBytes(paramString, (byte[])null);
      System.gc();
    }
  }

  private static String buildFeedbackHeader()
  {
    String str1 = null;
    try
    {
      str1 = System.getProperty("microedition.platform");
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    if (str1 == null)
      str1 = "未知";
    String str2 = AppConfig.currentVersion;
    String str3 = NetworkQueue.onlinePro ? "cmwap" : "cmnet";
    String str4 = "@微博Java客户端 #Java客户端意见反馈#版本" + str2 + "," + "型号" + str1 + "," + str3 + ",";
    return str4;
  }

  public static int indexOfTab(String paramString)
  {
    for (int i1 = 0; i1 < tabTitles.length; i1++)
      if (tabTitles[i1].equals(paramString))
        return i1;
    return 0;
  }

  public final void onIconChosen(String paramString)
  {
    this.selectedIndex = indexOfTab(paramString);
    if (paramString.equals("\u6d88\u606f"))
    {
      ItemData localItemData1 = new ItemData(this.flags, 1);
      this.host.navigateTo(localItemData1);
    }
    else if (paramString.equals("\u8d44\u6599"))
    {
      this.host.sendMessageTo(this.host.currentUser.nickname, this.host.currentUser.uid);
    }
    else if (paramString.equals("\u9996\u9875"))
    {
      ItemData localItemData2 = new ItemData(this.flags, 0);
      this.host.navigateTo(localItemData2);
    }
    else if (paramString.equals("\u7cbe\u9009"))
    {
      ItemData localItemData3 = new ItemData(this.flags, 97);
      this.host.navigateTo(localItemData3);
    }
    else if (paramString.equals("\u5e7f\u573a"))
    {
      ItemData localItemData4 = new ItemData(this.flags, 102);
      this.host.navigateTo(localItemData4);
    }
    else if (paramString.equals("\u5206\u7ec4"))
    {
      ItemData localItemData5 = new ItemData(this.flags, 87, this.host.currentUser);
      this.host.navigateForward(localItemData5);
    }
    this.commandBar.select(this.selectedIndex);
  }

  public final void onReply(int paramInt, String paramString)
  {
    switch (ScreenPainter.mapKeyCode(paramInt))
    {
    case 5:
    case 7:
      WeiboMIDlet.midlet.exit();
      // falls through to close the dialog
    case 6:
      this.host.dismissDialog();
      break;
    }
  }
}
