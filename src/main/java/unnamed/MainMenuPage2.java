package unnamed;

import com.sina.weibo.MainCanvas;

import javax.microedition.lcdui.Graphics;

public final class MainMenuPage2 extends BasePage implements ItemSelectionListener {

    public MainMenuPage2(MainCanvas mc, int[] range) {
        super(mc);
        int itemHeight = AppConfig.font.getHeight() << 1;

        int menuHeight = itemHeight * 5;
        if (menuHeight > AppConfig.screenHeight - AppConfig.softKeyHeight) {
            itemHeight = (AppConfig.screenHeight - 80) / 5;
            menuHeight = itemHeight * 5;
        }

        commandBar.setHeight(menuHeight);
        int menuTop = AppConfig.screenHeight - menuHeight - AppConfig.softKeyHeight - 2;
        commandBar.setY(menuTop);
        int menuWidth = AppConfig.screenWidth - 20;
        commandBar.setWidth(menuWidth);
        commandBar.setX(10);

        commandBar.setBorderColor(ThemeColors.getInstance().colorGrayDim);
        overlay = new ItemListView(menuWidth, menuHeight);
        overlay.setY(menuTop);
        overlay.setX(10);

        commandBar.addItem(overlay);
        LoadMoreItem homeMenu = new LoadMoreItem(
                new StringBuffer().append("首页                ").append(range[5]).toString(),
                itemHeight, 1, this, overlay,
                (byte) 1, 1);
        overlay.addItem(homeMenu);
        LoadMoreItem atMeMenu = new LoadMoreItem(
                new StringBuffer().append("@我的             ").append(range[3]).toString(),
                itemHeight, 2, this, overlay,
                (byte) 1, 1);
        overlay.addItem(atMeMenu);
        LoadMoreItem forComment = new LoadMoreItem(
                new StringBuffer().append("评论                ").append(range[1]).toString(),
                itemHeight, 3, this, overlay,
                (byte) 1, 1);
        overlay.addItem(forComment);
        LoadMoreItem privateMessage = new LoadMoreItem(
                new StringBuffer().append("私信                ").append(range[2]).toString(),
                itemHeight, 4, this, overlay,
                (byte) 1, 1);
        overlay.addItem(privateMessage);
        LoadMoreItem follow = new LoadMoreItem(
                new StringBuffer().append("粉丝                ").append(range[4]).toString(),
                itemHeight, 5, this, overlay,
                (byte) 1, 1);
        overlay.addItem(follow);
        overlay.scrollToEdge((byte) 1);
    }

    public void paint(Graphics g) {
        ScreenPainter.tileBackground(g, 0, 0,
                AppConfig.screenWidth,
                AppConfig.screenHeight - AppConfig.softKeyHeight);
        // draw menu background
        if (commandBar != null) {
            commandBar.paint(g);

            // restore the full clip
            g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);

            // draw border
            g.setColor(ThemeColors.getInstance().colorGrayDim);
            g.drawRoundRect(commandBar.getX() - 1, commandBar.getY() - 1,
                    commandBar.getWidth() + 1, commandBar.getHeight() + 1, 6, 6);
            g.drawRoundRect(commandBar.getX(), commandBar.getY(),
                    commandBar.getWidth() - 1, commandBar.getHeight() - 1, 6, 6);
        }

         ScreenPainter.drawSoftKeyBarFull(g, "打开", "关闭", null, host.hintMessage, true);
    }

    public void handleKey(int keyCode) {

        switch (ScreenPainter.mapKeyCode(keyCode)) {
            case 1:
                if (this.overlay.size() > 0) {
                    Widget currentItem = (Widget) overlay.getItem(overlay.getSelectedIndex());
                    if (currentItem.canMoveUp()) {
                        currentItem.deactivate();

                        // wrap around to the last item
                        if (overlay.getSelectedIndex() > 0) {
                            overlay.setSelectedIndex(overlay.getSelectedIndex() - 1);
                        } else {
                            overlay.setSelectedIndex(overlay.size() - 1);
                        }
                        // activate the newly selected item
                        currentItem = (Widget) overlay.getItem(overlay.getSelectedIndex());
                        currentItem.activate();
                    }
                }
                break;

            case 2:
                if (overlay.size() > 0) {
                    Widget currentItem = (Widget) overlay.getItem(overlay.getSelectedIndex());
                    if (currentItem.canMoveDown()) {
                        currentItem.deactivate();

                        // wrap around to the first item
                        if (overlay.getSelectedIndex() < overlay.size() - 1) {
                            overlay.setSelectedIndex(overlay.getSelectedIndex() + 1);
                        } else {
                            overlay.setSelectedIndex(0);
                        }
                        // activate the newly selected item
                        currentItem = (Widget) overlay.getItem(overlay.getSelectedIndex());
                        currentItem.activate();
                    }
                }
                break;

            case 6:
                host.closeOverlay();
                break;

            case 5:
            case 7:
                onItemSelected(overlay.getSelectedIndex() + 1);
                break;

            default:
                break;
        }
    }

    public void onItemSelected(int index) {
        host.closeOverlay();
        if (index == 1) {
            // home page
            ItemData lpd = new ItemData(((BasePage) host.currentPage).flags, 0,
                    -99);
            host.navigateTo(lpd);
        } else if (index == 2) {
            // load at me page
            ItemData lpd = new ItemData(((BasePage) host.currentPage).flags, 1,
                    -99);
            host.navigateTo(lpd);
        } else if (index == 3) {
            // comment me page
            ItemData lpd = new ItemData(((BasePage) host.currentPage).flags, 2,
                    -99);
            host.navigateTo(lpd);
        } else if (index == 4) {
            // message page
            ItemData lpd = new ItemData(((BasePage) host.currentPage).flags, 3,
                    -99);
            host.navigateTo(lpd);
        } else if (index == 5) {
            ItemData itemData = new ItemData(((BasePage) host.currentPage).flags,
                    66, host.currentUser);
            host.navigateForward(itemData);
            host.getDataManager().getRequestHelper(66, host.currentUser).refreshPage(0, host.currentUser.uid);
        }
    }
}
