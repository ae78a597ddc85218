package unnamed;

import com.sina.weibo.MainCanvas;

// Page 44 系统设置: the settings kept in RMS weibosetting (HotWordList.saveSettings); 保存 applies and stores them.
public final class SystemSettingPage extends BasePage implements ChoiceListener {
    // ThemeColors, GreenTheme, RedTheme, OceanBlueTheme, NightTheme (AppConfig.themeType 0..4)
    private static final String[] THEMES = { "经典蓝", "清新绿", "活力红", "海洋蓝", "夜色" };

    private CheckBoxRowItem autoLoad;
    private CheckBoxRowItem autoLoadPictures;
    private CheckBoxRowItem avatar;
    private CheckBoxRowItem sound;
    private CheckBoxRowItem animation;
    private ChoiceItem theme;

    public SystemSettingPage(MainCanvas host) {
        super(host);
        flags = 44;
        Widget title = new LabelItem("系统设置");
        title.setX(0);
        title.setY(0);
        title.setWidth(AppConfig.screenWidth);
        container.addItem(title);
        // The list fills the space between the title and the soft-key bar.
        overlay = new ItemListView(AppConfig.screenWidth, AppConfig.screenHeight - title.getHeight() - AppConfig.softKeyBarHeight);
        overlay.setY(title.getHeight());
        container.addItem(overlay);
        // Each box takes its index from the list size before it is added, so the index matches its
        // row; boxes must be added in display order.
        autoLoad = addBox("自动加载头像", AppConfig.autoLoad);
        autoLoadPictures = addBox("自动加载微博图片", AppConfig.autoLoadPictures);
        avatar = addBox("显示头像", AppConfig.avatarEnabled);
        sound = addBox("新微博提示音", AppConfig.soundEnabled);
        animation = addBox("翻页动画", AppConfig.animationEnabled);
        overlay.addItem(new TextItem("皮肤："));
        theme = new ChoiceItem(THEMES, AppConfig.themeType, this);
        overlay.addItem(theme);
        overlay.scrollToEdge((byte) 1);
        softMenu.setLeftLabel("保存");
        softMenu.setRightLabel("返回");
    }

    private CheckBoxRowItem addBox(String text, boolean checked) {
        CheckBoxRowItem box = new CheckBoxRowItem(text, overlay.size(), overlay, checked);
        overlay.addItem(box);
        return box;
    }

    public void handleKey(int keyCode) {
        switch (ScreenPainter.mapKeyCode(keyCode)) {
            // Left soft key (保存): settings reach AppConfig and RMS only here; 返回 leaves the stored
            // values unchanged.
            case 5:
                AppConfig.autoLoad = autoLoad.isChecked();
                AppConfig.autoLoadPictures = autoLoadPictures.isChecked();
                AppConfig.avatarEnabled = avatar.isChecked();
                AppConfig.soundEnabled = sound.isChecked();
                AppConfig.animationEnabled = animation.isChecked();
                // themeType must stay within 0..4, the indices of THEMES.
                AppConfig.themeType = theme.selectedIndex;
                HotWordList.saveSettings();
                host.restoreScreen(false);
                host.showMessage("设置已保存");
                return;
            case 6:
                host.restoreScreen(false);
                return;
            default:
                super.handleKey(keyCode);
        }
    }

    // 皮肤的下拉框：打开选项
    public void openChoices(ChoiceItem event) {
        // Both outcomes of the dialog just close it; the chosen skin is read from theme when
        // saving.
        host.overlayPage = new ChoiceDialog(host, event, this);
    }

    public void onChoiceCancelled() {
        host.closeOverlay();
    }

    public void onChoiceMade() {
        host.closeOverlay();
    }
}
