package unnamed;

import javax.microedition.lcdui.Graphics;

import com.sina.weibo.MainCanvas;

public final class SearchForm extends BasePage implements ResultListener {

    private int selectedTab = 2;
    private RadioListItem weiboTab;
    private RadioListItem userTab;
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
        String[] options = new String[1];
        options[0] = "搜博";
        userTab = new RadioListItem("", options, this);
        String[] options1 = new String[1];
        options1[0] = "搜人";
        weiboTab = new RadioListItem("", options1, this);
        weiboTab.selectedIndex = -1;

        commandBar.addItem(searchBox);
        commandBar.addItem(userTab);
        commandBar.addItem(weiboTab);
    }

    public final void paint(Graphics g) {
        ScreenPainter.tileBackground(g, 0, 0, AppConfig.screenWidth, AppConfig.screenHeight - AppConfig.barHeight);

        g.setColor(ThemeColors.getInstance().colorSearchPanelBorder);
        g.fillRoundRect(selectedTab, 0, AppConfig.screenWidth
                - (selectedTab << 1), searchBox.getHeight() + 40, 8, 8);
        g.setColor(ThemeColors.getInstance().colorSearchPanelFill);
        g.fillRoundRect(selectedTab + 2, 2, AppConfig.screenWidth
                - (selectedTab << 1) - 4, searchBox.getHeight() + 36, 8, 8);


        searchBox.setY(10);
        searchBox.paint(g);

        userTab.setY(searchBox.getHeight() - 15);
        userTab.setX(20);
        userTab.paint(g);

        weiboTab.setY(searchBox.getHeight() - 15);
        weiboTab.setX(AppConfig.screenWidth - 25 - weiboTab.getWidth());
        weiboTab.paint(g);


        ScreenPainter.drawSoftKeyBarFull(g, "搜索", "返回", null, host.hintMessage, true);
    }

    public final void handleKey(int key) {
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
                if (!"".equals(keyword)) {
                    host.overlayPage = null;

                    if (this.userTab.selectedIndex != -1) {
                        host.navigateForward(new ItemData(flags, 14, keyword));
                    } else {
                        host.navigateForward(new ItemData(flags, 20, keyword));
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
        if (item == this.weiboTab) {
            this.userTab.selectedIndex = -1;
        } else {
            this.weiboTab.selectedIndex = -1;
        }
    }
}
