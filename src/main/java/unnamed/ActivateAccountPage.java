package unnamed;

import com.sina.weibo.MainCanvas;

// Page 70: activates a new account by setting its nickname and gender (edituserinfo.php).
public final class ActivateAccountPage extends BasePage implements ResultListener {
    private TextEditor nicknameField;
    private RadioListItem genderChoice;

    public ActivateAccountPage(MainCanvas host) {
        super(host);
        flags = 70;
        Widget title = new LabelItem("完善个人资料");
        title.setX(0);
        title.setY(0);
        title.setWidth(AppConfig.screenWidth);
        container.addItem(title);
        // The list fills the space between the title and the soft key bar; for example, 320 - 24 -
        // 30 gives a height of 266.
        overlay = new ItemListView(AppConfig.screenWidth, AppConfig.screenHeight - title.getHeight() - AppConfig.softKeyBarHeight);
        overlay.setY(title.getHeight());
        container.addItem(overlay);
        String nick = host.currentUser != null && host.currentUser.nickname != null ? host.currentUser.nickname : "";
        nicknameField = new TextEditor("昵称：", nick, 30, 0, 0, host);
        nicknameField.setX(10);
        genderChoice = new RadioListItem("性别：", new String[] { "男", "女" }, this);
        genderChoice.setX(10);
        overlay.addItem(nicknameField);
        overlay.addItem(genderChoice);
        overlay.scrollToEdge((byte) 1);
        softMenu.setLeftLabel("确定");
        softMenu.setRightLabel("返回");
    }

    /**
     * Nothing to do on a change; the selection is read when the form is submitted.
     */
    public void onResult(RadioListItem item) {
    }

    public void handleKey(int keyCode) {
        switch (ScreenPainter.mapKeyCode(keyCode)) {
            case 5:
                String nick = nicknameField.getText().trim();
                // Wide characters count twice: 微博ab is 4 characters plus 2 wide ones, giving 6,
                // which is inside the 4 to 30 range.
                int wide = ScreenPainter.countWideChars(nick);
                int length = nick.length() + wide;
                if (length < 4 || length > 30) {
                    host.showMessage("昵称长度为4-30个字符,不能为纯数字，请重新输入！");
                    return;
                }
                // The gender index is sent as it is, 0 for 男 and 1 for 女. The intro is empty, so
                // it goes out as an empty parameter.
                host.getDataManager().getAccountManager().editUserInfo(nick, genderChoice.selectedIndex, "");
                return;
            case 6:
                host.restoreScreen(true);
                return;
            default:
                super.handleKey(keyCode);
        }
    }

    // The server took the profile: the account now carries it.
    public void refresh() {
        // Read from the same trimmed field that was sent, so the stored nickname matches what the
        // server accepted.
        host.currentUser.nickname = nicknameField.getText().trim();
        host.currentUser.gender = genderChoice.selectedIndex == 0 ? "男" : "女";
    }
}
