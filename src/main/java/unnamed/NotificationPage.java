package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

// 一条通知（页面 108）：发送者、内容和时间；左右键看上一条、下一条，选中发送者打开其资料
public final class NotificationPage extends BasePage implements HeaderListener {
    private NotificationLoader list;
    private int index;

    public NotificationPage(MainCanvas host, NotificationLoader list, int index) {
        super(host);
        this.flags = 108;
        this.list = list;
        this.index = index;
        this.softMenu.setRightLabel("返回");
        showNotification();
    }

    private void showNotification() {
        // index must lie within items. The key handlers keep it between 0 and size-1 and never
        // wrap.
        Mblog note = (Mblog) this.list.items.elementAt(this.index);
        // The whole page is rebuilt on each step, because the header carries that notification's
        // avatar and nick.
        this.container.clear();
        ListItem header = new ListItem(note.avatar, note.nick, this, MainCanvas.supportsPointerEvents());
        this.container.addItem(header);
        this.overlay = new ItemListView(AppConfig.screenWidth, AppConfig.screenHeight - AppConfig.softKeyBarHeight - header.getHeight());
        this.overlay.setY(header.getHeight());
        this.container.addItem(this.overlay);
        this.overlay.addItem(new TextItem(note.content, AppConfig.screenWidth));
        this.overlay.addItem(new TextItem(ThemeColors.getInstance().colorInfoText, note.timeText));
        // The title shows a 1-based position; for example, index 0 of 12 items gives "(1/12)".
        this.softMenu.setTitle("(" + (this.index + 1) + "/" + this.list.items.size() + ")");
        AppState.repaintRequested = true;
    }

    public final void handleKey(int keyCode) {
        switch (ScreenPainter.mapKeyCode(keyCode)) {
            case 3:
                if (this.index > 0) {
                    this.index--;
                    showNotification();
                }
                break;
            case 4:
                if (this.index < this.list.items.size() - 1) {
                    this.index++;
                    showNotification();
                }
                break;
            case 6:
                this.host.restoreScreen(false);
                break;
            case 7:
                // This key acts like selecting the header: it opens the sender's profile.
                onHeaderClicked(0);
                break;
            default:
                super.handleKey(keyCode);
        }
    }

    public final void onHeaderClicked(int type) {
        Mblog note = (Mblog) this.list.items.elementAt(this.index);
        this.host.openUser(note.nick, note.uid);
    }
}
