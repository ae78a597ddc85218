/*
 * Shows a popup of round label buttons, two per row, in a panel that sits just above the soft-key
 * bar, and passes the chosen label to the host's current page. The constructor builds the buttons
 * and sizes the panel once. Paint works out the top edge from that size and places each button by
 * its index. Choosing a label closes the overlay first. The exact label text then picks an action
 * on a MblogDetailPage, MessageInboxScreen or UserProfileScreen. Taps above the panel and mapped
 * key 6 also close it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.sina.weibo.MainCanvas;

public final class ActionMenu extends BasePage implements ClickListener {

    private Vector items = new Vector();

    /**
     * Start value only; paint resets it to the panel top each time.
     */
    private int topY = AppConfig.screenHeight - AppConfig.softKeyBarHeight;

    private int gap = 8;

    private int totalHeight;

    private int menuWidth = AppConfig.screenWidth - 10;

    private int listHeight;

    public ActionMenu(MainCanvas host, Vector labels) {
        super(host);
        this.buildItems(labels);

    }

    /**
     * Needs at least one label, because the first button gives the row height and gets the first
     * selection.
     */
    private void buildItems(Vector labels) {
        for (int i = 0; i < labels.size(); i++) {
            RoundLabelButton item = new RoundLabelButton(this, String.valueOf(labels.elementAt(i)));
            items.addElement(item);
            container.addItem(item);
        }
        container.selectItem(0);

        int lineHeight = ((RoundLabelButton) items.elementAt(0)).getHeight();
        // The row count is the label count rounded up to pairs. Each row takes a gap plus a button
        // height, and one more gap goes above and below. For five labels of height 20 that is
        // (8+20)*3+16 = 100.
        totalHeight = (gap + lineHeight) * ((items.size() + 1) / 2) + (gap << 1);
        // The drawn panel leaves out the last gap, so 100 becomes 92.
        listHeight = totalHeight - gap;
    }

    public final void paint(Graphics g) {
        // handlePointerDown uses this same edge as the menu top.
        topY = AppConfig.screenHeight - AppConfig.softKeyBarHeight - totalHeight;
        g.setColor(ThemeColors.getInstance().colorPaleBlue);
        g.fillRoundRect(5, topY - 2, menuWidth, listHeight + 4, 6, 6);
        g.setColor(ThemeColors.getInstance().colorSteelBlue);
        g.fillRoundRect(7, topY, menuWidth - 4, listHeight, 6, 6);

        RoundLabelButton sample = (RoundLabelButton) items.elementAt(0);

        // two buttons per row: even indexes left, odd indexes right
        int remainderspaceX = (menuWidth - 4 - 2*sample.getWidth())/3;
        // With screen width 240 (menuWidth 230) and button width 100, the spacing is (226-200)/3 =
        // 8. This offset is then 240-30-100 = 110, so left buttons sit at x 15 and right ones at x
        // 125.
        int remainderRightspaceX = AppConfig.screenWidth - 2*(remainderspaceX+7) - sample.getWidth();
        
        for (int i = 0; i < items.size(); i++) {
            RoundLabelButton item = (RoundLabelButton) items.elementAt(i);
            if (item == null) continue;
            item.setX(remainderspaceX+ 7 + remainderRightspaceX*(i%2));
            item.setY(topY + gap + (gap + sample.getHeight()) * (i / 2));
            item.paint(g);
        }
        ScreenPainter.drawSoftKeyBarFull(g,null, "返回",null, host.unreadHint, true);
    }

    public final void handleKey(int key) {
        // Mapped codes 3 and 4 go on to the base page as the codes stored at those indexes of
        // AppConfig.keyCodes; mapped code 6 closes the menu.
        switch (ScreenPainter.mapKeyCode(key)) {
        case 3:
            super.handleKey(AppConfig.keyCodes[3]);
            return;
        case 4:
            super.handleKey(AppConfig.keyCodes[4]);
            return;
        case 6:
            host.closeOverlay();
            return;
        }
        super.handleKey(key);
    }

    public final void handlePointerDown(int x, int y) {
        // A touch above the panel top dismisses the menu; touches on the panel go to the base
        // page.
        if (y < (AppConfig.screenHeight - AppConfig.softKeyBarHeight) - totalHeight) {
            host.closeOverlay();
            return;
        }
        super.handlePointerDown(x, y);
    }

    public final void onMenuSelected(String menuLabel) {
        // The popup is closed before dispatch, so the chosen action runs with it already gone.
        host.closeOverlay();
        if (host.currentPage instanceof MblogDetailPage) {
            // Only the MblogDetailPage branch requires a signed-in user.
            if (host.currentUser == null) {
                host.showRegisterAlert("只有登录用户才能使用该功能！");
                return;
            }

            MblogDetailPage ds = (MblogDetailPage) host.currentPage;

            if (menuLabel.equals("图像")) {
                ds.autoLoadImage();
            } else if (menuLabel.equals("评论")) {
                ds.runMenuAction(0);
            } else if (menuLabel.equals("转发")) {
                ds.runMenuAction(1);
            } else if (menuLabel.equals("删除")) {
                ds.runMenuAction(2);
            } else if (menuLabel.equals("收藏")) {
                ds.runMenuAction(3);
            } else if (menuLabel.equals("查看评论")) {
                ds.runMenuAction(4);
            } else if (menuLabel.equals("博主首页")) {
                ds.runMenuAction(5);
            } else if (menuLabel.equals("取消收藏")) {
                ds.runMenuAction(6);
            } else if (menuLabel.equals("举报该微博")) {
                ds.runMenuAction(7);
            }
        } else if (host.currentPage instanceof MessageInboxScreen) {
            MessageInboxScreen inbox = (MessageInboxScreen) host.currentPage;

            if (menuLabel.equals("回复")) {
                inbox.onMenuItemChosen(2);
            } else if (menuLabel.equals("对话记录")) {
                inbox.openConversation();
            }

        } else if (host.currentPage instanceof UserProfileScreen) {
            UserProfileScreen pf = (UserProfileScreen) host.currentPage;

            if (menuLabel.equals("取消关注") || menuLabel.equals("关注博主")) {
                pf.onMenuItemChosen(4);
            } else if (menuLabel.equals("@博主")) {
                pf.onMenuItemChosen(6);
            } else if (menuLabel.equals("发私信")){
                pf.onMenuItemChosen(5);
            } else if (menuLabel.equals("编辑资料")){
                pf.onMenuItemChosen(2);
            } else if (menuLabel.equals("设置分组")){
                pf.onMenuItemChosen(7);
            }
        }

    }

}
