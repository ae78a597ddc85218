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
        container.addItem(title);
        overlay = new ItemListView(AppConfig.screenWidth, AppConfig.screenHeight - title.getHeight() - AppConfig.softKeyBarHeight);
        overlay.setY(title.getHeight());
        container.addItem(overlay);
        softMenu.setLeftLabel("保存");
        softMenu.setRightLabel("返回");
        onLayout(0);
    }

    public final void onLayout(int mode) {
        overlay.clear();
        // One box per group, in model.groups order, so box i matches group i when saving.
        boxes = new CheckBoxRowItem[model.groups.size()];
        for (int i = 0; i < boxes.length; i++) {
            GroupInfo group = (GroupInfo) model.groups.elementAt(i);
            boxes[i] = new CheckBoxRowItem(group.title, i, overlay, group.inGroup);
            overlay.addItem(boxes[i]);
        }
        overlay.scrollToEdge((byte) 1);
    }

    public void handleKey(int keyCode) {
        switch (ScreenPainter.mapKeyCode(keyCode)) {
            case 5:
                // ids keeps one slot per group; unchecked groups leave null in their slot. none
                // stays true when nothing is ticked, including when there are no groups.
                String[] ids = new String[boxes.length];
                boolean none = true;
                for (int i = 0; i < boxes.length; i++) {
                    GroupInfo group = (GroupInfo) model.groups.elementAt(i);
                    // inGroup is written back before saving, so a later onLayout shows the new
                    // ticks.
                    group.inGroup = boxes[i].isChecked();
                    if (group.inGroup) {
                        ids[i] = group.gid;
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
