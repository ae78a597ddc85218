package unnamed;

import com.sina.weibo.MainCanvas;

// Page 91: ticks the groups a followed user belongs to and saves them (attgroup.php?act=save).
public final class GroupSettingPage extends BasePage {
    private GroupTask model;
    private CheckBoxRowItem[] boxes = new CheckBoxRowItem[0];

    public GroupSettingPage(MainCanvas host, GroupTask model) {
        super(host);
        this.model = model;
        flags = 91;
        Widget title = new LabelItem("设置分组");
        title.setX(0);
        title.setY(0);
        title.setWidth(AppConfig.screenWidth);
        commandBar.addItem(title);
        overlay = new ItemListView(AppConfig.screenWidth, AppConfig.screenHeight - title.getHeight() - AppConfig.softKeyHeight);
        overlay.setY(title.getHeight());
        commandBar.addItem(overlay);
        softMenu.setLeftLabel("保存");
        softMenu.setRightLabel("返回");
        onLayout(0);
    }

    public final void onLayout(int mode) {
        overlay.clear();
        boxes = new CheckBoxRowItem[model.groups.size()];
        for (int i = 0; i < boxes.length; i++) {
            UserInfo group = (UserInfo) model.groups.elementAt(i);
            boxes[i] = new CheckBoxRowItem(group.avatarUrl, i, overlay, group.followed);
            overlay.addItem(boxes[i]);
        }
        overlay.scrollToEdge((byte) 1);
    }

    public void handleKey(int keyCode) {
        switch (ScreenPainter.mapKeyCode(keyCode)) {
            case 5:
                String[] ids = new String[boxes.length];
                boolean none = true;
                for (int i = 0; i < boxes.length; i++) {
                    UserInfo group = (UserInfo) model.groups.elementAt(i);
                    group.followed = boxes[i].isChecked();
                    if (group.followed) {
                        ids[i] = group.name;
                        none = false;
                    }
                }
                model.saveGroup(model.uid, ids, none);
                return;
            case 6:
                host.restoreScreen(false);
                return;
            default:
                super.handleKey(keyCode);
        }
    }
}
