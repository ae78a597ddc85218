/*
 * Collects free text in one editor, capped at 100 characters. When mapped key 5 or the single menu
 * entry sends it, the text goes to the given TextCallback with id 7. On mapped key 6, an editor
 * that is empty after trimming returns at once. Otherwise a confirm dialog asks first, and its
 * reply decides whether to go back.
 */
package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

public final class ReportScreen extends BasePage implements ReplyListener {
    private TextCallback sender;
    private String[] labels = {"发送"};
    private LabelItem reasonLabel;
    private int maxLength = 100;
    private TextEditor contentField;

    public ReportScreen(MainCanvas host, TextCallback sender) {
        super(host);
        this.sender = sender;
        this.flags = 96;
        initUi();
    }

    public final void handlePointerDown(int x, int y) {
        // While the menu is open, the press goes to it, and a press within the menu's width of the
        // right edge is also handled as keyCodes[2]. This path returns without requesting a
        // repaint.
        if (softMenu.expanded) {
            softMenu.handlePress(x, y);
            if (x > AppConfig.screenWidth - softMenu.getWidth()) {
                handleKey(AppConfig.keyCodes[2]);
            }
            return;
        } else {
            // Taps on the soft-key bar act as keyCodes[1] on the left and keyCodes[2] on the
            // right; the middle of the bar does nothing.
            if (y > AppConfig.screenHeight - AppConfig.softKeyBarHeight) {
                if (x < softMenu.getWidth()) {
                    handleKey(AppConfig.keyCodes[1]);
                } else if (x > AppConfig.screenWidth - softMenu.getWidth()) {
                    handleKey(AppConfig.keyCodes[2]);
                }
            } else {
                container.dispatchTouch(x, y);
            }
        }
        AppState.repaintRequested = true;
    }

    public final void handleKey(int key) {
        switch (ScreenPainter.mapKeyCode(key)) {
        case 5:
            onMenuItemChosen(0);
            return;

        case 6:
            if ("".equals(contentField.getText().trim())) {
                host.restoreScreen(false);
            } else {
                host.showConfirm("back", "尚未发送，是否放弃当前内容？", this);
            }
            return;
        }
        super.handleKey(key);
    }

    public final void onMenuItemChosen(int key) {
        switch (key) {
        case 0:
            // This test does not trim, so text of only spaces is passed on, while the back key
            // treats it as empty.
            if ("".equals(contentField.getText())) {
                host.showMessage("不能发送空消息!");
                dismissMenu();
                return;
            } else if (contentField.overflowMessage != null && contentField.overflowMessage.indexOf("已超出") >= 0) {
                host.showMessage("输入字数超出限制");
                dismissMenu();
                return;
            }

            sender.onInputDone(contentField.getText(), 0x07);
            break;
        default:
            break;
        }
        dismissMenu();
    }

    private void initUi() {
        reasonLabel = new LabelItem("举报原因");
        reasonLabel.setX(0);
        reasonLabel.setY(0);
        reasonLabel.setWidth(AppConfig.screenWidth);
        container.addItem(reasonLabel);
        this.overlay = new ItemListView(AppConfig.screenWidth, AppConfig.screenHeight
                - reasonLabel.getHeight() - AppConfig.softKeyBarHeight);
        overlay.setY(reasonLabel.getHeight());
        container.addItem(overlay);
        softMenu.setTitle("发表");
        onLayout(0);
    }

    public final void onLayout(int size) {
        overlay.clear();
        // A new editor is made each time, so any typed text is dropped when the layout is rebuilt.
        contentField = new TextEditor("内容：", "", "", maxLength, 0, false, reasonLabel);
        contentField.setX(10);
        contentField.setMinHeight(100);
        contentField.setMultiline(true);
        contentField.setMultiline(false);
        overlay.addItem(contentField);
        overlay.scrollToEdge((byte) 1);
        AppState.repaintRequested = true;
    }

    protected final void showOptionsMenu() {
        // Entries are rebuilt on every open.
        softMenu.items.removeAllElements();
        for (int i = 0; i < labels.length; i++) {
            OptionMenuItem item = new OptionMenuItem(labels[i], i, this, softMenu);
            softMenu.addItem(item);
        }
        softMenu.openMenu();
    }

    public final void onReply(int keyCode, String text) {
        switch (ScreenPainter.mapKeyCode(keyCode)) {
        case 5:
        // Accepting restores the previous screen and then carries on into the dismissal for key 6.
        case 7:
            host.restoreScreen(false);
        case 6:
            host.dismissDialog();
            break;
        default:
        }
    }
}
