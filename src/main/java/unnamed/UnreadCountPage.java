package unnamed;

import com.sina.weibo.MainCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Popup of five unread counters above the soft key bar. Item ids 1-5 are added in order and match
 * onItemSelected.
 */
public final class UnreadCountPage extends BasePage implements ItemSelectionListener {

    public UnreadCountPage(MainCanvas mc, int[] unreadCounts) {
        super(mc);
        // Each row is twice the font height, and there are five rows.
        int itemHeight = AppConfig.font.getHeight() << 1;

        int menuHeight = itemHeight * 5;
        // If five rows do not fit above the soft key bar, rows shrink to (screenHeight - 80) / 5.
        // A 320 px screen gives 48 px rows, 240 px in all.
        if (menuHeight > AppConfig.screenHeight - AppConfig.softKeyBarHeight) {
            itemHeight = (AppConfig.screenHeight - 80) / 5;
            menuHeight = itemHeight * 5;
        }

        container.setHeight(menuHeight);
        // The menu's bottom sits 2 px above the soft key bar.
        int menuTop = AppConfig.screenHeight - menuHeight - AppConfig.softKeyBarHeight - 2;
        container.setY(menuTop);
        // This leaves a 10 px margin on each side.
        int menuWidth = AppConfig.screenWidth - 20;
        container.setWidth(menuWidth);
        container.setX(10);

        container.setBorderColor(ThemeColors.getInstance().colorGrayDim);
        overlay = new ItemListView(menuWidth, menuHeight);
        overlay.setY(menuTop);
        overlay.setX(10);

        container.addItem(overlay);
        // unreadCounts is read at indexes 1-5, so it needs at least six entries. The order is 5
        // home, 3 @, 1 comments, 2 messages, 4 fans.
        LoadMoreItem homeMenu = new LoadMoreItem(
                new StringBuffer().append("首页                ").append(unreadCounts[5]).toString(),
                itemHeight, 1, this, overlay,
                (byte) 1, 1);
        overlay.addItem(homeMenu);
        LoadMoreItem atMeMenu = new LoadMoreItem(
                new StringBuffer().append("@我的             ").append(unreadCounts[3]).toString(),
                itemHeight, 2, this, overlay,
                (byte) 1, 1);
        overlay.addItem(atMeMenu);
        LoadMoreItem forComment = new LoadMoreItem(
                new StringBuffer().append("评论                ").append(unreadCounts[1]).toString(),
                itemHeight, 3, this, overlay,
                (byte) 1, 1);
        overlay.addItem(forComment);
        LoadMoreItem privateMessage = new LoadMoreItem(
                new StringBuffer().append("私信                ").append(unreadCounts[2]).toString(),
                itemHeight, 4, this, overlay,
                (byte) 1, 1);
        overlay.addItem(privateMessage);
        LoadMoreItem follow = new LoadMoreItem(
                new StringBuffer().append("粉丝                ").append(unreadCounts[4]).toString(),
                itemHeight, 5, this, overlay,
                (byte) 1, 1);
        overlay.addItem(follow);
        overlay.scrollToEdge((byte) 1);
    }

    public void paint(Graphics g) {
        ScreenPainter.tileBackground(g, 0, 0,
                AppConfig.screenWidth,
                AppConfig.screenHeight - AppConfig.softKeyBarHeight);
        // draw menu background
        if (container != null) {
            container.paint(g);

            // restore the full clip
            g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);

            // draw border
            g.setColor(ThemeColors.getInstance().colorGrayDim);
            // Two nested rounded rectangles make a 2 px border around the menu.
            g.drawRoundRect(container.getX() - 1, container.getY() - 1,
                    container.getWidth() + 1, container.getHeight() + 1, 6, 6);
            g.drawRoundRect(container.getX(), container.getY(),
                    container.getWidth() - 1, container.getHeight() - 1, 6, 6);
        }

         ScreenPainter.drawSoftKeyBarFull(g, "打开", "关闭", null, host.unreadHint, true);
    }

    public void handleKey(int keyCode) {

        switch (ScreenPainter.mapKeyCode(keyCode)) {
            case 1:
                if (this.overlay.size() > 0) {
                    Widget currentItem = (Widget) overlay.getItem(overlay.getSelectedIndex());
                    // If the item keeps the key for itself, the focus stays where it is.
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
                    // If the item keeps the key for itself, the focus stays where it is.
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
                // Turns the 0-based selection into the 1-based item id; this holds only because
                // the items were added in id order.
                onItemSelected(overlay.getSelectedIndex() + 1);
                break;

            default:
                break;
        }
    }

    public void onItemSelected(int index) {
        // The popup is closed before any navigation.
        host.closeOverlay();
        if (index == 1) {
            // home page
            host.navigateTo(new ItemData(host.currentPage.flags, 0,
                    -99));
        } else if (index == 2) {
            // load at me page
            host.navigateTo(new ItemData(host.currentPage.flags, 1,
                    -99));
        } else if (index == 3) {
            // comment me page
            host.navigateTo(new ItemData(host.currentPage.flags, 2,
                    -99));
        } else if (index == 4) {
            // message page
            host.navigateTo(new ItemData(host.currentPage.flags, 3,
                    -99));
        } else if (index == 5) {
            host.navigateTo(new ItemData(host.currentPage.flags,
                    66, host.currentUser));
            // Refreshes the fans page from page 0 for the signed-in user, so currentUser must be
            // set.
            host.getDataManager().getFollowPageLoader(66, host.currentUser).refreshPage(0, host.currentUser.uid);
        }
    }
}
