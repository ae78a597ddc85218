package unnamed;

import javax.microedition.lcdui.Image;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

/**
 * <pre>
 * 广场界面
 * </pre>
 */
public final class DiscoverMenuPage extends BasePage implements
        ItemSelectionListener, SearchBarListener {

    /**
     *  search bar item
     */
    private SearchBar searchItem;
    /**
     * 微博列表栏目名称
     */
    private static final String[] CATEGORIES = {"周边的微博", "周边的人", "猜你喜欢",
        "人气草根", "名人堂", "热门微博", "热门评论", "热门话题", "随便看看"};

    /**
     * Constructs the discover page.
     */
    public DiscoverMenuPage() {
        super(MainCanvas.instance);
        flags = 102;
        // create search field item
        searchItem = new SearchBar(this);
        commandBar.addItem(searchItem);
        // create overlay list view
        overlay = new ItemListView(AppConfig.screenWidth, AppConfig.screenHeight
                - AppConfig.softKeyHeight - searchItem.getHeight());
        // position overlay beneath search bar
        overlay.setY(searchItem.getHeight());
        // add list view to overlay
        commandBar.addItem(overlay);

        for (int i = 0; i < CATEGORIES.length; i++) {
            if (!CATEGORIES[i].equals("周边的人") || LocationHelper.isReady()) {
                if (!CATEGORIES[i].equals("热门评论")) {
                    TextButtonItem item = new TextButtonItem(CATEGORIES[i], i, this, commandBar,
                            (byte) 0);
                    // fetch the category icon
                    Image icon = ImageResources.getIcon(ImageResources.ICON_DISCOVER, i, CATEGORIES.length);
                    item.setIcon(icon);
                    item.setHeight(icon.getHeight() + 8);
                    item.showIcon(true);
                    overlay.addItem(item);
                }
            }
        }

        overlay.scrollToEdge((byte) 1);
        softMenu.setLeftLabel("确定");
    }

    public void onItemSelected(int index) {
        searchItem.deactivate();
        if (index >= CATEGORIES.length) {
            return;
        }
        if (CATEGORIES[index].equals("周边的微博")) {
            ItemData lpd = new ItemData(flags,
                    105, "周边的微博");
            host.navigateForward(lpd);
        } else if (CATEGORIES[index].equals("周边的人")) {
            ItemData lpd = new ItemData(flags,
                    104, "周边的人");
            host.navigateTo(lpd);
        } else if (CATEGORIES[index].equals("热门评论")) {
            ItemData lpd = new ItemData(flags,
                    105, "热门评论");
            host.navigateForward(lpd);
        } else if (CATEGORIES[index].equals("热门微博")) {
            ItemData lpd = new ItemData(flags,
                    105, "热门微博");
            host.navigateForward(lpd);
        } else if (CATEGORIES[index].equals("随便看看")) {
            ItemData lpd = new ItemData(flags,
                    105, "随便看看");
            host.navigateForward(lpd);
        } else if (CATEGORIES[index].equals("猜你喜欢")) {
            ItemData lpd = new ItemData(flags,
                    104, "猜你喜欢");
            host.navigateTo(lpd);
        } else if (CATEGORIES[index].equals("名人堂")) {
            ItemData lpd = new ItemData(flags,
                    104, "名人堂");
            host.navigateTo(lpd);
        } else if (CATEGORIES[index].equals("人气草根")) {
            ItemData lpd = new ItemData(flags,
                    104, "人气草根");
            host.navigateTo(lpd);
        } else if (CATEGORIES[index].equals("热门话题")) {
            ItemData lpd = new ItemData(flags,
                    83);
            host.navigateTo(lpd);
        }
    }

    public void onCancel(int action) {
        host.showStartupOverlay();
    }

    public void handleKey(int keyCode) {

        switch (ScreenPainter.mapKeyCode(keyCode)) {
            case 1:
                if (!searchItem.isActive()) {
                    if (overlay.getSelectedIndex() == 0) {
                        searchItem.activate();
                        overlay.deactivate();
                        AppState.refreshPending = true;
                    } else if (overlay.scrollUp()) {
                        overlay.scrollToEdge((byte) 1);
                    }
                }
                break;

            case 2:
                if (searchItem.isActive()) {
                    overlay.activate();
                    overlay.selectItem(0);
                    searchItem.deactivate();
                    AppState.refreshPending = true;
                } else if (overlay.scrollDown()) {
                    overlay.scrollToEdge((byte) 0);
                }
                break;

            case 6:
                host.openPage(MainMenuScreen.indexOfTab("广场"));
                break;

            case 5:
            case 7:
                if (searchItem.isActive()) {
                    host.showStartupOverlay();
                } else {
                    super.handleKey(AppConfig.keyCodes[0]);
                }
                break;
            default:
                break;
        }
    }
}
