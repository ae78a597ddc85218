package unnamed;

import com.sina.weibo.MainCanvas;

// Page 101: the captcha a server reply asked for (CaptchaLoader): its picture, the code typed by the user,
// 换一张 for a new one; 确定 resends the request with the code.
public final class CaptchaScreen extends BasePage implements ItemSelectionListener {
    /**
     * Page 101 takes the captcha code from the user.
     */
    private CaptchaLoader loader;
    private TextEditor codeField;

    public CaptchaScreen(MainCanvas host, CaptchaLoader loader) {
        super(host);
        flags = 101;
        this.loader = loader;
        Widget title = new LabelItem("输入验证码");
        title.setX(0);
        title.setY(0);
        title.setWidth(AppConfig.screenWidth);
        container.addItem(title);
        overlay = new ItemListView(AppConfig.screenWidth, AppConfig.screenHeight - title.getHeight() - AppConfig.softKeyBarHeight);
        overlay.setY(title.getHeight());
        container.addItem(overlay);
        // The field's label is the captcha's q text, and input is limited to 10 characters.
        codeField = new TextEditor(loader.captchaData.q, "", 10, 0, 0, host);
        codeField.setX(10);
        softMenu.setLeftLabel("确定");
        softMenu.setRightLabel("返回");
        // Builds the list at construction. Later calls rebuild it from scratch but reuse
        // codeField, so typed text survives a relayout.
        onLayout(0);
    }

    public void onLayout(int reason) {
        CaptchaInfo captcha = loader.captchaData;
        overlay.clear();
        if (captcha.text != null && !"".equals(captcha.text)) {
            overlay.addItem(new TextItem(captcha.text));
        }
        overlay.addItem(new ImageItem(captcha.image));
        overlay.addItem(codeField);
        overlay.addItem(new TextButtonItem("看不清，换一张", 0, this, overlay, 1));
        overlay.scrollToEdge((byte) 1);
        // The picture is requested only when it is missing; until then the ImageItem holds a null
        // image.
        if (captcha.image == null) {
            loader.downloadImage();
        }
    }

    /**
     * The only selectable button is 换一张. It clears the typed code and asks for a new picture.
     */
    public void onItemSelected(int index) {
        codeField.setText("");
        loader.refreshVerifyCode();
    }

    public void handleKey(int keyCode) {
        switch (ScreenPainter.mapKeyCode(keyCode)) {
            case 5:
                String code = codeField.getText().trim();
                if (code.length() == 0) {
                    host.showMessage("请输入验证码！");
                    return;
                }
                // An empty code is refused with a message. Otherwise the trimmed code is
                // URL-encoded as UTF-8 before being stored and sent.
                loader.captchaData.cptCode = UrlEncoder.encode(code, "UTF-8");
                loader.submitVerifyCode();
                return;
            case 6:
                host.restoreScreen(false);
                return;
            default:
                super.handleKey(keyCode);
        }
    }
}
