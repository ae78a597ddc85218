package unnamed;

import java.util.Vector;

import com.sina.weibo.MainCanvas;

// The @ picker: recently used nicknames, then the people the user follows; the choice is appended as "@nick ".
public final class MentionPickerScreen extends BasePage implements ItemSelectionListener {
    private ErrorListener listener;
    private FollowListLoader follows;
    private Vector nicks = new Vector();

    public MentionPickerScreen(MainCanvas host, ErrorListener listener) {
        super(host);
        this.listener = listener;
        Widget title = new LabelItem("选择@的人");
        title.setX(0);
        title.setY(0);
        title.setWidth(AppConfig.screenWidth);
        container.addItem(title);
        overlay = new ItemListView(AppConfig.screenWidth, AppConfig.screenHeight - title.getHeight() - AppConfig.softKeyBarHeight);
        overlay.setY(title.getHeight());
        container.addItem(overlay);
        softMenu.setLeftLabel("选择");
        softMenu.setRightLabel("返回");
        follows = host.getDataManager().getFollowListLoader(host.currentUser);
        onLayout(0);
    }

    public final void onLayout(int mode) {
        overlay.clear();
        nicks.removeAllElements();
        Vector recent = HotWordList.loadSearchHistory();
        for (int i = 0; i < recent.size(); i++) {
            nicks.addElement(recent.elementAt(i));
        }
        // A followed nick that is already in the recent list is skipped, so it appears once and
        // keeps its recent position.
        for (int i = 0; i < follows.nicks.size(); i++) {
            if (!nicks.contains(follows.nicks.elementAt(i))) {
                nicks.addElement(follows.nicks.elementAt(i));
            }
        }
        for (int i = 0; i < nicks.size(); i++) {
            // Each button's id is its position in nicks, so onItemSelected can index nicks
            // directly.
            overlay.addItem(new TextButtonItem("@" + nicks.elementAt(i), i, this, overlay, (byte) 1));
        }
        overlay.scrollToEdge((byte) 1);
    }

    public final void onItemSelected(int index) {
        String nick = (String) nicks.elementAt(index);
        // Saving the pick puts it in the history that the next onLayout lists first.
        FollowListLoader.saveSearchHistory(nick);
        listener.onError("@" + nick + " ");
    }

    public void handleKey(int keyCode) {
        switch (ScreenPainter.mapKeyCode(keyCode)) {
            case 5:
                // With an empty list there is no entry at the selected index to read.
                if (nicks.size() > 0) {
                    onItemSelected(overlay.getSelectedIndex());
                }
                return;
            case 6:
                host.closeOverlay();
                return;
            default:
                super.handleKey(keyCode);
        }
    }
}
