/*
 * Shows a search page with a one-line text box and two single-option radio items, 搜博 and 搜人, that
 * behave as a pair. Choosing one clears the other through onResult. paint lays both items out from
 * the text box height. The confirm key sends a non-empty trimmed keyword to navigateTo with 14
 * when the 搜博 item is selected and 20 otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.sina.weibo.MainCanvas;

public final class SearchForm extends BasePage implements ResultListener {

    private int boxMargin = 2;
    private RadioListItem userTab;
    private RadioListItem mblogTab;
    private TextEditor searchBox;

    public SearchForm(MainCanvas parentCanvas) {
        super(parentCanvas);
        initView();
    }

    private void initView() {
        searchBox = new TextEditor("", "", 20, 0);
        searchBox.setMultiline(false);
        searchBox.setX(15);
        searchBox.setWidth(AppConfig.screenWidth - 30);
        searchBox.activate();
        String[] mblogOptions = new String[1];
        mblogOptions[0] = "搜博";
        mblogTab = new RadioListItem("", mblogOptions, this);
        String[] userOptions = new String[1];
        userOptions[0] = "搜人";
        userTab = new RadioListItem("", userOptions, this);
        // Only the 搜人 item starts cleared, so its selection state alone does not decide the search
        // type.
        userTab.selectedIndex = -1;

        container.addItem(searchBox);
        container.addItem(mblogTab);
        container.addItem(userTab);
    }

    public final void paint(Graphics g) {
        ScreenPainter.tileBackground(g, 0, 0, AppConfig.screenWidth, AppConfig.screenHeight - AppConfig.softKeyBarHeight);

        g.setColor(ThemeColors.getInstance().colorSearchPanelBorder);
        // The border panel is 40 pixels taller than the text box, and the fill panel is inset 2
        // pixels inside it.
        g.fillRoundRect(boxMargin, 0, AppConfig.screenWidth
                - (boxMargin << 1), searchBox.getHeight() + 40, 8, 8);
        g.setColor(ThemeColors.getInstance().colorSearchPanelFill);
        g.fillRoundRect(boxMargin + 2, 2, AppConfig.screenWidth
                - (boxMargin << 1) - 4, searchBox.getHeight() + 36, 8, 8);


        searchBox.setY(10);
        searchBox.paint(g);

        // Both items are placed from the box height, so a taller box moves them down with it.
        mblogTab.setY(searchBox.getHeight() - 15);
        mblogTab.setX(20);
        mblogTab.paint(g);

        userTab.setY(searchBox.getHeight() - 15);
        userTab.setX(AppConfig.screenWidth - 25 - userTab.getWidth());
        userTab.paint(g);


        ScreenPainter.drawSoftKeyBarFull(g, "搜索", "返回", null, host.unreadHint, true);
    }

    public final void handleKey(int key) {
        // Mapped keys 1 and 3 reach the base page as keyCodes[3], and keys 2 and 4 as keyCodes[4].
        // Key 6 closes the overlay, and unmapped keys pass through unchanged.
        switch (ScreenPainter.mapKeyCode(key)) {
            case 1:
            case 3:
                super.handleKey(AppConfig.keyCodes[3]);
                break;
            case 2:
            case 4:
                super.handleKey(AppConfig.keyCodes[4]);
                break;
            case 5:
                String keyword = this.searchBox.getText();
                keyword = keyword.trim();
                // A blank or all-space keyword closes the overlay and shows a message instead of
                // navigating.
                if (!"".equals(keyword)) {
                    host.overlayPage = null;

                    // 14 is used whenever the 搜博 item has any selection, and 20 otherwise.
                    if (this.mblogTab.selectedIndex != -1) {
                        host.navigateTo(new ItemData(flags, 14, keyword));
                    } else {
                        host.navigateTo(new ItemData(flags, 20, keyword));
                    }
                } else {
                    host.overlayPage = null;
                    host.showMessage("搜索内容不能为空！");
                }
                break;
            case 6:
                this.host.overlayPage = null;
                break;
            default:
                super.handleKey(key);
        }
    }

    public final void onResult(RadioListItem item) {
        // Clearing the other item keeps at most one of the two selected.
        if (item == this.userTab) {
            this.mblogTab.selectedIndex = -1;
        } else {
            this.userTab.selectedIndex = -1;
        }
    }
}
