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
        container.addItem(searchItem);
        // create overlay list view
        overlay = new ItemListView(AppConfig.screenWidth, AppConfig.screenHeight
                - AppConfig.softKeyBarHeight - searchItem.getHeight());
        // position overlay beneath search bar
        overlay.setY(searchItem.getHeight());
        // add list view to overlay
        container.addItem(overlay);

        // Each row keeps i, its position in CATEGORIES, so onItemSelected looks up the right name
        // even though some categories are left out. "周边的人" is shown only once
        // LocationHelper.isReady() is true. "热门评论" is never added.
        for (int i = 0; i < CATEGORIES.length; i++) {
            if (!CATEGORIES[i].equals("周边的人") || LocationHelper.isReady()) {
                if (!CATEGORIES[i].equals("热门评论")) {
                    TextButtonItem item = new TextButtonItem(CATEGORIES[i], i, this, container,
                            (byte) 0);
                    // fetch the category icon
                    Image icon = ImageResources.getIcon(ImageResources.ICON_DISCOVER, i, CATEGORIES.length);
                    item.setIcon(icon);
                    // The row is 8 pixels taller than its icon; a 24-pixel icon gives a 32-pixel
                    // row.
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
        // Any index beyond the category table is ignored, though the search bar is still
        // deactivated.
        if (index >= CATEGORIES.length) {
            return;
        }
        if (CATEGORIES[index].equals("周边的微博")) {
            host.navigateTo(new ItemData(flags,
                    105, "周边的微博"));
        } else if (CATEGORIES[index].equals("周边的人")) {
            host.navigateTo(new ItemData(flags,
                    104, "周边的人"));
        } else if (CATEGORIES[index].equals("热门评论")) {
            host.navigateTo(new ItemData(flags,
                    105, "热门评论"));
        } else if (CATEGORIES[index].equals("热门微博")) {
            host.navigateTo(new ItemData(flags,
                    105, "热门微博"));
        } else if (CATEGORIES[index].equals("随便看看")) {
            host.navigateTo(new ItemData(flags,
                    105, "随便看看"));
        } else if (CATEGORIES[index].equals("猜你喜欢")) {
            host.navigateTo(new ItemData(flags,
                    104, "猜你喜欢"));
        } else if (CATEGORIES[index].equals("名人堂")) {
            host.navigateTo(new ItemData(flags,
                    104, "名人堂"));
        } else if (CATEGORIES[index].equals("人气草根")) {
            host.navigateTo(new ItemData(flags,
                    104, "人气草根"));
        } else if (CATEGORIES[index].equals("热门话题")) {
            // Topics go to target 83 with no title, unlike the other categories.
            host.navigateTo(new ItemData(flags,
                    83));
        }
    }

    public void onCancel(int action) {
        host.showSearchOverlay();
    }

    public void handleKey(int keyCode) {

        switch (ScreenPainter.mapKeyCode(keyCode)) {
            case 1:
                if (!searchItem.isActive()) {
                    // Pressing up on the first row moves focus from the list to the search bar
                    // instead of scrolling.
                    if (overlay.getSelectedIndex() == 0) {
                        searchItem.activate();
                        overlay.deactivate();
                        AppState.repaintRequested = true;
                    } else if (overlay.scrollUp()) {
                        overlay.scrollToEdge((byte) 1);
                    }
                }
                break;

            case 2:
                // Pressing down in the search bar hands focus back to the list, starting at its
                // first row.
                if (searchItem.isActive()) {
                    overlay.activate();
                    overlay.selectItem(0);
                    searchItem.deactivate();
                    AppState.repaintRequested = true;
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
                    host.showSearchOverlay();
                } else {
                    // With the list focused, these keys are passed to the base page as
                    // keyCodes[0].
                    super.handleKey(AppConfig.keyCodes[0]);
                }
                break;
            default:
                break;
        }
    }
}
