/*
 * Builds a page with a title label above a scrollable list holding one text button per category
 * name. The page listens for button selection and turns the chosen list position into a navigation
 * request, while paint and key handling add the soft key bar and remap two keys.
 */
package unnamed;

import com.sina.weibo.MainCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * 微博分类页面 显示不同类型的微博分类
 * <p>
 * 包含以下主要功能：
 * <ul>
 * <li>显示多个预定义的微博分类</li>
 * <li>支持分类选择和导航</li>
 * </ul>
 * </p>
 */
public final class CategoryPage extends BasePage implements ItemSelectionListener {

    private LabelItem title;

    /**
     * Runs parallel to categoryIds: both hold 20 entries, and position i of one matches position i
     * of the other.
     */
    public static String[] categoryNames = {
        "新闻", "搞笑", "星座", "女性", "娱乐",
        "街拍", "美女", "创意", "科技", "财经",
        "摄影", "体育", "汽车", "亲子", "美食",
        "宠物", "旅游", "音乐", "收藏", "军事"};

    public static int[] categoryIds = {4, 2, 1, 16, 3,
        22, 17, 32, 12, 13,
        20, 11, 7, 18, 8,
        10, 14, 9, 21, 15};

    /**
     * 构造微博分类页面
     *
     * @param mainCanvas 主画布实例
     */
    public CategoryPage(MainCanvas mainCanvas) {
        super(mainCanvas);
        flags = 97;
        title = new LabelItem("微博精选");
        container.addItem(title);

        // The list fills the space between the title and the soft key bar, so its height loses the
        // title height and it starts just below the title.
        overlay = new ItemListView(AppConfig.screenWidth,
                AppConfig.screenHeight - AppConfig.softKeyBarHeight - title.getHeight());
        overlay.setY(title.getHeight());
        container.addItem(overlay);

        for (int i = 0; i < categoryNames.length; i++) {
            // Each button's index is its position in categoryNames, which is the value
            // onItemSelected later receives.
            TextButtonItem item = new TextButtonItem(categoryNames[i], i, this, container, (byte) 1);

            overlay.addItem(item);
        }
        overlay.scrollToEdge((byte) 1);
    }

    public final void onItemSelected(int index) {
        // The list position (0 to 19) is sent as text, not the matching categoryIds value.
        host.navigateTo(new ItemData(flags, 98, String.valueOf(index)));
    }

    public final void paint(Graphics g) {
        try {
            container.paint(g);
            ScreenPainter.drawSoftKeyBar(g, "打开", "返回", null);
        } catch (RuntimeException runtimeexception) {
            runtimeexception.printStackTrace();
        }
    }

    public final void handleKey(int keyCode) {
        switch (ScreenPainter.mapKeyCode(keyCode)) {
            default:
                super.handleKey(keyCode);
                break;

            // Key 5 is handled as if the first configured key code had been pressed.
            case 5:
                super.handleKey(AppConfig.keyCodes[0]);
                break;

            // Key 6 opens the main menu tab labelled 精选.
            case 6:
                host.openPage(MainMenuScreen.indexOfTab("精选"));
                break;
        }
    }
}
