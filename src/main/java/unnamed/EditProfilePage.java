package unnamed;

import com.sina.weibo.MainCanvas;
import com.sina.weibo.WeiboMIDlet;

import javax.microedition.lcdui.Image;

/**
 *
 * 修改个人资料
 *
 */
public final class EditProfilePage extends BasePage implements ResultListener, UploadCallback {

    private TextEditor nicknameField = null;
    private TextEditor introField = null;
    private RadioListItem genderChoice;
    private AccountManager profileSaver;
    private Account userInfo;
    private AvatarUploadItem avatarPicker;

    public EditProfilePage(MainCanvas mc, AccountManager manager, Account user) {
        super(mc);
        flags = 90;
        profileSaver = manager;
        userInfo = user;
        Widget title = new LabelItem("修改个人资料");
        title.setX(0);
        title.setY(0);
        title.setWidth(AppConfig.screenWidth);
        container.addItem(title);

        overlay = new ItemListView(AppConfig.screenWidth, AppConfig.screenHeight - title.getHeight() - AppConfig.softKeyBarHeight);
        overlay.setY(title.getHeight());

        container.addItem(overlay);

        avatarPicker = new AvatarUploadItem(userInfo.avatar, this);
        nicknameField = new TextEditor("修改昵称：", userInfo.nickname, 30, 0, 0, host);
        nicknameField.setX(10);

        // build the gender selection items
        String[] options = new String[2];
        options[0] = "男";
        options[1] = "女";
        genderChoice = new RadioListItem("性别：", options, this);
        // select option based on the user's gender
        genderChoice.selectedIndex = userInfo.gender.equals("男") ? 0 : 1;
        genderChoice.setX(10);

        introField = new TextEditor("一句话介绍：", "还可输入", userInfo.description, 70, 0);
        introField.setX(10);
        introField.setMinHeight(100);
        introField.layoutText();

        overlay.addItem(avatarPicker);
        overlay.addItem(nicknameField);
        overlay.addItem(genderChoice);
        overlay.addItem(introField);

        overlay.scrollToEdge((byte) 1);
        softMenu.setLeftLabel("确定");
        softMenu.setRightLabel("返回");
    }

    /**
     * Nothing is done on change; the selection is read from selectedIndex when saving.
     */
    @Override
    public void onResult(RadioListItem item) {
    }

    @Override
    public void handleKey(int keyCode) {

        switch (ScreenPainter.mapKeyCode(keyCode)) {

            case 5:
                String newNick = nicknameField.getText().trim();
                int newGender = genderChoice.selectedIndex;
                String newIntro = introField.getText().trim();
                // wide characters count as two
                int wideChars = ScreenPainter.countWideChars(newNick);
                // Length counts wide characters twice. "微博ab" has 4 chars, 2 wide: 4 - 2 + 4 = 6,
                // inside 4..30. "微博" alone gives exactly 4.
                boolean valid = newNick.length() - wideChars
                        + (wideChars << 1) >= 4
                        && newNick.length() - wideChars
                        + (wideChars << 1) <= 30;
                if (!valid) {
                    host.showMessage("昵称长度为4-30个字符,不能为纯数字，请重新输入！");
                    return;
                }
                // An introduction that is empty after trimming is rejected.
                if (newIntro == null || "".equals(newIntro)) {
                    host.showMessage("内容不能为空");
                    return;
                }
                // Sends the raw picked image bytes, not the scaled preview. Local copies are only
                // updated by saveProfile.
                profileSaver.editUserInfoWithPortrait(newNick, newGender, newIntro, avatarPicker.getImageData());
                return;

            // Going back discards all edits.
            case 6:
                host.restoreScreen(false);
                return;

            default:
                break;
        }
        super.handleKey(keyCode);
    }

    public void saveProfile() {

        // update nick name field
        userInfo.nickname = nicknameField.getText().trim();
        // The comparison at 256 must run before 259 overwrites host.currentUser.nickname.
        // Otherwise the last user-info request would never match and would keep the old nickname.
        if (!host.currentUser.nickname.equals(userInfo.nickname)) {
            if (WeiboMIDlet.instance.canvas.getDataManager().getLastUserInfoRequest().userInfo.nickname.equals(host.currentUser.nickname)) {
                WeiboMIDlet.instance.canvas.getDataManager().getLastUserInfoRequest().userInfo.nickname = userInfo.nickname;
            }
            host.currentUser.nickname = userInfo.nickname;
        }

        // update gender field
        userInfo.gender = genderChoice.selectedIndex == 0 ? "男" : "女";
        host.currentUser.gender = userInfo.gender;
        userInfo.description = this.introField.getText().trim();
        host.currentUser.description = userInfo.description;
    }

    public void openAvatarPicker() {
        host.overlayPage = new CameraScreen(host, this);
    }

    public void setAvatar(byte[] imageData) {
        if (imageData == null) {
            return;
        }
        Image full = null;
        try {
            // Bytes that cannot be decoded throw here, and the avatar is left unchanged.
            full = Image.createImage(imageData, 0, imageData.length);
        } catch (Exception e) {
            e.printStackTrace();
            host.showMessage("不支持的图片格式");
            return;
        }
        if (full == null) {
            return;
        }
        // The preview is a square whose side is the default avatar's width.
        Image avatarImg = ScreenPainter.scaleImage(full,
                AppConfig.defaultAvatar.getWidth(),
                AppConfig.defaultAvatar.getWidth());
        avatarPicker.setImageData(imageData);
        avatarPicker.setImage(avatarImg);
    }

    public void onUpload() {
        openAvatarPicker();
    }

    public void upload(byte[] imageData) {
        setAvatar(imageData);
    }

    public void onResult(String file) {
        loadAvatarFromFile(file);
    }

    public void onDone() {
        makeCurrent();
    }

    public void makeCurrent() {
        host.currentPage = this;
    }

    public void loadAvatarFromFile(String file) {
        byte[] imageData = null;
        try {
            imageData = FileUtil.readFile(file);
            if (imageData == null) {
                // A null read returns to this page with no message.
                host.currentPage = this;
                return;
            }
        } catch (Exception e) {
            host.showMessage("无法读取该文件！");
            host.currentPage = this;
            return;
        }
        // Files over 50000 bytes are refused before any decoding.
        if (imageData.length > 50000) {
            host.showMessage("图片太大无法上传");
            return;
        }

        host.currentPage = this;
        setAvatar(imageData);
    }
}
