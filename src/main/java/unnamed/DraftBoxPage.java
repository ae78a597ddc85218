package unnamed;

import com.sina.weibo.MainCanvas;

// 草稿箱（页面 103，自己资料页的“草稿箱”打开）：发送失败时存下的微博，可载入发表页继续发送，或删除
public final class DraftBoxPage extends BasePage implements ItemSelectionListener, ReplyListener {
    private String[] menuLabels = {"继续发送", "删除"};
    private DraftStore draftStore;

    public DraftBoxPage(MainCanvas host, DraftStore draftStore) {
        super(host);
        this.flags = 103;
        this.draftStore = draftStore;
        Widget title = new LabelItem("草稿箱");
        title.setX(0);
        title.setY(0);
        title.setWidth(AppConfig.screenWidth);
        container.addItem(title);
        overlay = new ItemListView(AppConfig.screenWidth, AppConfig.screenHeight - title.getHeight() - AppConfig.softKeyBarHeight);
        overlay.setY(title.getHeight());
        container.addItem(overlay);
        onLayout(0);
    }

    /**
     * A draft counts only when the store returns non-empty text and DraftStore also reports one
     * pending. Otherwise the page shows the empty notice and no menu.
     */
    private boolean hasDraft() {
        return draftStore.getDraft() != null && !"".equals(draftStore.getDraft()) && DraftStore.hasPending();
    }

    public final void onLayout(int mode) {
        overlay.clear();
        if (hasDraft()) {
            overlay.addItem(new TextButtonItem(draftStore.getDraft(), 0, this, overlay));
        } else {
            overlay.addItem(new TextItem("草稿箱中没有微博"));
        }
        overlay.scrollToEdge((byte) 1);
    }

    protected final void showOptionsMenu() {
        // With no draft the options key does nothing, so neither continue nor delete can run on an
        // empty store.
        if (!hasDraft()) {
            return;
        }
        softMenu.items.removeAllElements();
        for (int i = 0; i < menuLabels.length; i++) {
            softMenu.addItem(new OptionMenuItem(menuLabels[i], i, this, softMenu));
        }
        softMenu.openMenu();
    }

    public final void onMenuItemChosen(int index) {
        dismissMenu();
        if (index == 0) {
            onItemSelected(0);
        } else if (index == 1) {
            host.showConfirm("deletedraft", "确定要删除草稿吗？", this);
        }
    }

    // 载入发表页继续编辑、发送
    public final void onItemSelected(int index) {
        // The pending flag is set before navigating to page 51, with this page's flags (103)
        // carried in the ItemData.
        PostWeiboScreen.setDraftPending(true);
        host.navigateTo(new ItemData(flags, 51));
    }

    public final void onReply(int keyCode, String id) {
        byte key = ScreenPainter.mapKeyCode(keyCode);
        host.dismissDialog();
        // Only keys mapped to 5 or 7 delete the draft. Any other key just closes the dialog and
        // keeps it.
        if (key == 5 || key == 7) {
            draftStore.discardDraft();
            onLayout(0);
        }
    }

    public void handleKey(int keyCode) {
        // Mapped key 6 leaves the page; everything else goes to the base page.
        if (ScreenPainter.mapKeyCode(keyCode) == 6) {
            host.restoreScreen(true);
            return;
        }
        super.handleKey(keyCode);
    }
}
