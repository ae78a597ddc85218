/*
 * Compose screen for a new weibo: a text editor limited to 140, an icon bar, and at most one image
 * taken with the camera or read from a local file, all sent through host.postWeibo. imageData is
 * the single source of truth for whether an image is attached; the menu, the icon actions and the
 * back confirmation all check it. Camera capture is started by a CameraCaptureThread, which fills
 * in player, videoControl and capturing through the static accessors. While capturing, a tap or
 * the OK key takes a snapshot and always releases the camera. The static draftPending flag makes
 * onLayout prefill the editor from the DraftStore, and posting discards that draft.
 */
package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;
import com.sina.weibo.WeiboMIDlet;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

// Screen for composing/posting a new weibo message.
public final class PostWeiboScreen extends BasePage implements ReplyListener, FilePickListener, ErrorListener, Refreshable, IntSelectListener, IntActionListener {

    /**
     * A label's index is its action id in onMenuItemChosen, even when showOptionsMenu hides some
     * labels.
     */
    private String[] menuLabels = {"发表", "添加表情", "拍照", "本地图片", "删除图片", "@Ta"};
    /**
     * The camera player and its video control are set by the capture thread and reset to null
     * after each snapshot or cancel.
     */
    private Player player;
    private VideoControl videoControl;
    /**
     * True while the viewfinder is live; it switches pointer and key handling into capture mode.
     */
    private boolean capturing;
    /**
     * Raw bytes of the attached image; null means no image is attached. Only one image is allowed
     * at a time.
     */
    private byte[] imageData;
    /**
     * The preview and its size label are always added and removed as a pair.
     */
    private ImageFrame imageItem;
    private TextEditor composeField;
    private TextItem sizeLabel;
    private LabelItem titleBar;
    /**
     * The source strips are needed only while buildLayout cuts out the icons, and are set to null
     * afterwards.
     */
    private Image iconStrip;
    private Image iconStripAlt;
    private Image iconMention;
    private Image iconMentionPressed;
    private Image iconEmotion;
    private Image iconEmotionPressed;
    private Image iconCamera;
    private Image iconCameraPressed;
    private Image iconLocal;
    private Image iconLocalPressed;
    /**
     * Each icon is a 29x29 cell of its strip, taken at x = index * 29.
     */
    private int iconWidth = 29;
    private int iconHeight = 29;
    /**
     * Static, so it is shared by every instance of this screen and set through setDraftPending.
     */
    private static boolean draftPending = false; // 是否加载草稿箱内容
    private DraftStore draftStore = null;

    public PostWeiboScreen(MainCanvas host, DraftStore draftStore) {
        super(host);
        super.flags = 0x33;
        this.draftStore = draftStore;
        buildLayout();
    }

    public final void handlePointerDown(int x, int y) {
        // Every tap is dropped while the host tip bar shows the capture prompt.
        if (isCameraActive()) {
            return;
        }
        if (capturing) { // 相机取景状态
            host.dismissTipBar();
            // A tap in the bottom-right softkey area cancels capture by hiding the video, closing
            // the player and leaving capture mode.
            if (y > AppConfig.screenHeight - AppConfig.softKeyBarHeight && x > AppConfig.screenWidth - softMenu.getWidth()) { // 取消拍摄
                videoControl.setVisible(false);
                videoControl = null;
                player.close();
                player = null;
                capturing = false;
            } else { // 获取图片并退出拍摄状态
                try {
                    // Passing null asks MMAPI for a snapshot in the default encoding.
                    imageData = videoControl.getSnapshot(null);
                    // The preview is scaled by scaleImageTo128, and the item is given 10 extra
                    // pixels of height.
                    imageItem = new ImageFrame(ScreenPainter.scaleImageTo128(Image.createImage(imageData, 0,
                            imageData.length)), this); // 图片预览
                    imageItem.setWidth(overlay.getWidth());
                    imageItem.setHeight(imageItem.getHeight() + 10);
                    imageItem.setAlignment(0x9);
                    imageItem.visible = true;
                    overlay.addItem(imageItem);
                    sizeLabel = new TextItem("图片大小：" + formatSizeKb(imageData.length) + "K");
                    sizeLabel.setAlignment(0x1);
                    sizeLabel.visible = true;
                    overlay.addItem(sizeLabel);  // 图片大小信息
                    AppState.repaintRequested = true;
                } catch (Exception e) {
                    // Any failure while taking or decoding the snapshot tells the user to upload a
                    // local photo instead.
                    WeiboMIDlet.instance.canvas.showMessage("您的手机暂不支持\n即拍即传功能，\n请使用本地上传功能\n上传照片");
                    e.printStackTrace();
                } finally {
                    // The camera is released and capture mode ends whether or not the snapshot
                    // succeeded.
                    capturing = false;
                    videoControl.setVisible(false);
                    videoControl = null;
                    player.close();
                    player = null;
                }
            }
        } else {
            if (softMenu.expanded) {
                softMenu.handlePress(x, y);
                // While the menu is open, the press goes to the menu; a press on the right part of
                // the screen also fires the right softkey.
                if (x > AppConfig.screenWidth - softMenu.getWidth()) { // 右侧软键
                    handleKey(AppConfig.keyCodes[2]);
                }
                return;
            }
            // Taps in the softkey bar map to the left softkey (keyCodes[1]) or the right one
            // (keyCodes[2]); a tap in the middle of the bar does nothing.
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

    // 拍照提示正在显示时忽略输入
    private boolean isCameraActive() {
        // A null tip means the capture prompt is not showing, so input is accepted.
        if (host.getTipText() != null && host.getTipText().equals("点击屏幕或OK键拍照")) {
            return true;
        } else {
            return false;
        }
    }

    public final void handleKey(int key) {
        if (isCameraActive()) {
            return;
        }

        // In capture mode every key is swallowed by the return below: 6 cancels, 7 takes the
        // snapshot exactly as a tap does, and all other keys do nothing.
        if (capturing) {
            switch (ScreenPainter.mapKeyCode(key)) {
                case 1:
                    break;
                case 2:
                    break;
                case 6: // back
                    host.dismissTipBar();
                    videoControl.setVisible(false);
                    videoControl = null;
                    player.close();
                    player = null;
                    capturing = false;
                    break;
                case 7: // OK
                    host.dismissTipBar();
                    try {
                        imageData = videoControl.getSnapshot(null);
                        imageItem = new ImageFrame(ScreenPainter.scaleImageTo128(Image.createImage(imageData, 0,
                                imageData.length)), this);
                        imageItem.setWidth(overlay.getWidth());
                        imageItem.setHeight(imageItem.getHeight() + 10);
                        imageItem.setAlignment(0x9);
                        imageItem.visible = true;
                        overlay.addItem(imageItem);
                        sizeLabel = new TextItem("图片大小：" + formatSizeKb(imageData.length) + "K");
                        sizeLabel.setAlignment(0x1);
                        sizeLabel.visible = true;
                        overlay.addItem(sizeLabel);
                        AppState.repaintRequested = true;
                    } catch (Exception e) {
                        WeiboMIDlet.instance.canvas.showMessage("您的手机暂不支持\n即拍即传功能，\n请使用本地上传功能\n上传照片");
                        e.printStackTrace();
                    } finally {
                        capturing = false;
                        videoControl.setVisible(false);
                        videoControl = null;
                        player.close();
                        player = null;
                    }
                    break;
                default:
                    break;
            }
            return;
        }

        switch (ScreenPainter.mapKeyCode(key)) {
            case 3:
                // Keys 3 and 4 move focus left and right in the list, for example across the icon
                // bar.
                overlay.moveLeft();
                return;
            case 4:
                overlay.moveRight();
                return;
            case 6: // back / return
                // Back leaves at once only when the trimmed text is empty and no image is
                // attached; otherwise a "back" confirmation is shown, and its answer arrives in
                // onReply.
                if ("".equals(composeField.getText().trim()) && imageData == null) {
                    host.restoreScreen(false);
                    return;
                } else {
                    host.showConfirm("back", "尚未发送，是否放弃当前内容？", this);
                    return;
                }
        }
        super.handleKey(key);

    }

    // Runs the selected option menu entry, then closes the menu.
    public final void onMenuItemChosen(int index) {
        switch (index) {
            case 0:
                // Posting is allowed when the text is neither empty nor a single full-width space,
                // or when an image is attached, so posts with only an image are accepted.
                if ((!"".equals(composeField.getText()) && !"　".equals(composeField.getText())) || imageData != null) { // 点击发表
                    // The editor's overflow message containing "已超出" (exceeded) marks text over
                    // the limit, and posting is blocked.
                    if (composeField.overflowMessage != null && composeField.overflowMessage.indexOf("已超出") >= 0) {  // 字数超出限制
                        host.showMessage("输入字数超出限制");
                        dismissMenu();
                        return;
                    }
                    if (draftPending) { // 存在草稿箱内容
                        // A loaded draft is discarded before posting because its content is now
                        // being sent.
                        draftStore.discardDraft();
                    }
                    host.postWeibo(composeField.getText(), imageData);
                    System.gc();
                } else { // 内容为空，不予发表
                    host.showMessage("不能发送空消息!");
                    dismissMenu();
                    return;
                }
                break;
            case 1: // 表情选择
                host.showEmojiOverlay(this);
                break;
            case 2: // 拍照
                beginCapture();
                break;
            case 3: // 图片选择
                openFilePicker();
                break;
            case 4: // 删除图片
                if (imageItem != null) {
                    overlay.removeItem(imageItem);
                    overlay.removeItem(sizeLabel);
                    imageItem = null;
                    sizeLabel = null;
                }
                imageData = null;
                // The editor is at list index 0 and the button bar at index 1, so index 2 is the
                // preview. When focus was on the removed preview, the list scrolls back to the
                // edge.
                if (overlay.getSelectedIndex() == 2) {
                    overlay.scrollToEdge((byte) 1);
                }
                break;
            case 5: // @Ta
                host.showMentionOverlay(this);
                break;
            default:
                break;
        }
        // Every path that reaches here closes the menu; the early returns above close it
        // themselves.
        dismissMenu();
    }

    // 拍照功能
    private void beginCapture() {
        // Only one image is allowed. The prompt covers the whole screen, and the thread gets this
        // screen so it can set the camera fields.
        if (imageData == null) {
            host.showTipBar(0, 0, AppConfig.screenWidth, AppConfig.screenHeight, "点击屏幕或OK键拍照");
            dismissMenu();
            CameraCaptureThread capture = new CameraCaptureThread(this);
            capture.start();
        } else {
            host.showMessage("只能添加一张图片！");
        }
    }

    private void openFilePicker() {
        ImageFileBrowserScreen browser;
        if (imageData == null) {
            try {
                // The browser replaces this page and calls back onResult or onDone, and both of
                // those make this screen current again.
                browser = new ImageFileBrowserScreen(host, this);
                host.currentPage = browser;
            } catch (Exception e) {
                host.showMessage("无法打开文件浏览器！");
            }
        } else {
            host.showMessage("只能添加一张图片！");
        }
    }

    private void buildLayout() {
        iconStrip = ImageResources.loadImage(ImageResources.ICON_STRIP);
        // Theme 4 loads the whole alternate strip; other themes take a slice chosen by themeType
        // and imageSize - 1.
        if (AppConfig.themeType == 4) {
            iconStripAlt = ImageResources.loadImage(ImageResources.ICON_STRIP_ALT);
        } else {
            iconStripAlt = ImageResources.loadImageSlice(ImageResources.ICON_STRIP_ALT, AppConfig.themeType,
                    AppConfig.imageSize - 1);
        }
        iconEmotion = Image.createImage(iconStrip, 0 * iconWidth, 0, iconWidth, iconHeight, 0); // 表情图标
        iconEmotionPressed = Image.createImage(iconStripAlt, 0 * iconWidth, 0, iconWidth, iconHeight, 0); // 表情图标(选中)
        iconCamera = Image.createImage(iconStrip, 1 * iconWidth, 0, iconWidth, iconHeight, 0); // 照相机图标
        iconCameraPressed = Image.createImage(iconStripAlt, 1 * iconWidth, 0, iconWidth, iconHeight, 0); // 照相机图标（选中）
        iconLocal = Image.createImage(iconStrip, 2 * iconWidth, 0, iconWidth, iconHeight, 0); // 本地图标
        iconLocalPressed = Image.createImage(iconStripAlt, 2 * iconWidth, 0, iconWidth, iconHeight, 0); // 本地图标（选中）
        iconMention = Image.createImage(iconStrip, 3 * iconWidth, 0, iconWidth, iconHeight, 0); // @Ta 图标
        iconMentionPressed = Image.createImage(iconStripAlt, 3 * iconWidth, 0, iconWidth, iconHeight, 0); // @Ta 图标（选中）
        iconStrip = null;
        iconStripAlt = null;
        // "140" matches the editor length limit passed in onLayout.
        titleBar = new LabelItem("发表微博", "140");
        titleBar.setX(0);
        titleBar.setY(0);
        titleBar.setWidth(AppConfig.screenWidth);
        container.addItem(titleBar);
        // The list fills the space between the title bar and the softkey bar.
        overlay = new ItemListView(AppConfig.screenWidth, AppConfig.screenHeight - titleBar.getHeight() - AppConfig.softKeyBarHeight);
        overlay.setY(titleBar.getHeight());
        container.addItem(overlay);
        onLayout(0);
    }

    // Rebuilds the editor and the icon bar.
    public final void onLayout(int mode) {
        // The capture prompt is shown again after a relayout during capture and dismissed
        // otherwise.
        if (!capturing) {
            host.dismissTipBar();
        } else { // 拍摄中保持拍照提示
            host.showTipBar(0, 0, AppConfig.screenWidth, AppConfig.screenHeight, "点击屏幕或OK键拍照");
        }
        // Clearing the list rebuilds it from scratch, with the editor at index 0 and the button
        // bar at index 1, so a preview added later lands at index 2.
        overlay.clear();
        TextHolder textHolder;
        // 是否是草稿箱内的内容
        if (draftPending && draftStore != null) {
            composeField = new TextEditor("内容：", "", draftStore.getDraft(), 140, 0,
                    false, titleBar);
            composeField.setLines(10);
            composeField.setMinHeight(100);
            if (draftStore.getDraft() != null && !"".equals(draftStore.getDraft())) {
                // Draft text is wrapped to the editor width only when it is non-empty.
                composeField.wrappedLines = ScreenPainter.wrapText(draftStore.getDraft(), composeField.maxWidth, AppConfig.font);
                composeField.layoutText();
            }
            // 剩余字数
            textHolder = new TextHolder();
            // Remaining characters are 140 minus the draft's display width; for example, a width
            // of 40 shows "100".
            textHolder.setText("" + (140 - ScreenPainter.computeDisplayWidth(draftStore.getDraft())));
            titleBar.setTextHolder(textHolder);
        } else {
            composeField = new TextEditor("内容：", "", "", 140, 0, false, titleBar);
            composeField.setLines(10);
            composeField.setMinHeight(100);
        }
        composeField.setMultiline(true);
        overlay.addItem(composeField);
        // 图标条
        ImageButton emotionButton = new ImageButton(iconEmotion, iconEmotionPressed, this, 1);
        ImageButton cameraButton = new ImageButton(iconCamera, iconCameraPressed, this, 2);
        ImageButton localImageButton = new ImageButton(iconLocal, iconLocalPressed, this, 3);
        ImageButton mentionButton = new ImageButton(iconMention, iconMentionPressed, this, 0);
        ButtonBar buttonBar = new ButtonBar(AppConfig.screenWidth, 0, 0, 5);
        buttonBar.setX(10); // 左边距
        overlay.addItem(buttonBar);
        buttonBar.addChild(emotionButton); // 添加表情
        buttonBar.addChild(cameraButton); // 拍照
        buttonBar.addChild(localImageButton); // 本地图片
        buttonBar.addChild(mentionButton); // @Ta
        overlay.scrollToEdge((byte) 1);
        AppState.repaintRequested = true;

        // 草稿箱有未发送的内容时提示加载
        String drafts = host.getDataManager().getDraftStore(host.currentUser) != null
                ? host.getDataManager().getDraftStore(host.currentUser).getDraft() : null;
        // The prompt appears only when the current user has a draft store holding a non-empty
        // draft, DraftStore.hasPending is true and no draft is loaded yet. Clearing the pending
        // flag first means the prompt is shown only once.
        if (host.getDataManager().getDraftStore(host.currentUser) == null || drafts == null || "".equals(drafts) || !DraftStore.hasPending() || draftPending) {
            return;
        }
        DraftStore.setPending(false);
        host.showDraftPrompt("你的草稿箱内有一条未发送成功的微博，是否加载继续发送？");
    }

    // 生成选项菜单，有图片时隐藏拍照和本地图片，无图片时隐藏删除图片
    protected final void showOptionsMenu() {
        // The menu is rebuilt on every open because its entries depend on imageData; each entry
        // keeps its original index as its id.
        softMenu.items.removeAllElements();
        OptionMenuItem menuItem;
        for (int i = 0; i < menuLabels.length; ++i) {
            if ((imageData != null && (i == 2 || i == 3)) || ((imageData == null) && i == 4)) {
                continue;
            }
            menuItem = new OptionMenuItem(menuLabels[i], i, this, softMenu);
            softMenu.addItem(menuItem);
        }
        softMenu.openMenu();
    }

    // 按 KB 取整，不足 1K 时显示为 1K
    private static String formatSizeKb(int size) {
        // Integer division truncates, and 0 is raised to 1. For example, 500 bytes gives 1, 3000
        // gives 2, and 2048 gives 2.
        int kb = size / 1024;
        if (kb == 0) {
            kb = 1;
        }
        return String.valueOf(kb);
    }

    public final void onResult(String url) {
        try {
            imageData = FileUtil.readFile(url);
            // A null read returns to this screen without a message and without attaching anything.
            if (imageData == null) {
                host.currentPage = this;
                return;
            }
        } catch (Exception e) {
            imageData = null;
            host.showMessage("无法读取该文件！");
            host.currentPage = this;
            return;
        }
        // Files under 50000 bytes are decoded and scaled for the preview. Larger ones get the
        // placeholder image, but their bytes stay in imageData and are still posted.
        if (imageData.length < 50000) { // 图片较小，直接生成预览
            try {
                imageItem = new ImageFrame(ScreenPainter.scaleImageTo128(Image.createImage(imageData, 0, imageData.length)), this);
            } catch (RuntimeException e) {
                // When decoding fails, the bytes are dropped so that no image stays attached
                // without a preview.
                imageData = null;
                host.showMessage("无法读取该文件！");
                host.currentPage = this;
                return;
            }
            imageItem.setWidth(overlay.getWidth());
            imageItem.setHeight(imageItem.getHeight() + 10);
            imageItem.setAlignment(0x9);
            overlay.addItem(imageItem);
            sizeLabel = new TextItem("图片大小：" + formatSizeKb(imageData.length) + "K");
            sizeLabel.setAlignment(0x1);
            sizeLabel.visible = true;
            overlay.addItem(sizeLabel);
        } else { // 图片过大，显示占位图
            try {
                imageItem = new ImageFrame(AppConfig.placeholderImage, this);
                imageItem.setWidth(overlay.getWidth());
                imageItem.setHeight(imageItem.getHeight() + 10);
                imageItem.setAlignment(0x9);
                overlay.addItem(imageItem);
                sizeLabel = new TextItem("图片大小：" + formatSizeKb(imageData.length) + "K");
                sizeLabel.setAlignment(0x1);
                sizeLabel.visible = true;
                overlay.addItem(sizeLabel);
                host.showMessage("图片太大无法生成预览图！");
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        host.currentPage = this;
    }

    public final void onDone() {
        // Called when the picker closes without a choice; this screen becomes current again.
        host.currentPage = this;
    }

    // Handles the "back" and "deleteimage" confirm dialogs.
    public final void onReply(int keyCode, String value) {
        if ("back".equals(value)) {
            switch (ScreenPainter.mapKeyCode(keyCode)) {
                // Keys 5 and 7 confirm: the image is dropped and the previous screen restored,
                // then execution falls through to close the dialog.
                case 5:
                case 7:
                    imageData = null;
                    host.restoreScreen(false);
                    // 放弃内容后同样关闭对话框
                case 6:
                    host.dismissDialog();
                    break;
                default:
                    break;
            }
            return;
        }
        if ("deleteimage".equals(value)) {
            switch (ScreenPainter.mapKeyCode(keyCode)) {
                // Confirming removes the preview and label and clears the image, exactly as menu
                // action 4 does.
                case 5:
                case 7:
                    if (imageItem != null) {
                        overlay.removeItem(imageItem);
                        overlay.removeItem(sizeLabel);
                        imageItem = null;
                        sizeLabel = null;
                    }
                    imageData = null;
                    if (overlay.getSelectedIndex() == 2) {
                        overlay.scrollToEdge((byte) 1);
                    }
                    host.dismissDialog();
                    return;
                case 6:
                    host.dismissDialog();
                    break;
                default:
                    break;
            }
        }
    }

    // Appends text to the editor unless the length limit would be exceeded.
    public final void onError(String content) {
        String text = composeField.getText();
        // The display widths of the current text and the new content are added and checked against
        // maxLength. When they are over, the whole append is rejected and the overlay stays open.
        if (ScreenPainter.computeDisplayWidth(text)
                + ScreenPainter.computeDisplayWidth(content) > composeField.maxLength) {
            host.showMessage("字数已经超过最大限制数!");
        } else {
            composeField.setText(text + content);
            host.closeOverlay();
        }
    }

    public final void onSelect(int index) {
        // The ids come from the icon bar buttons created in onLayout.
        switch (index) {
            case 0: // @Ta
                host.showMentionOverlay(this);
                break;
            case 1: // 表情选择
                host.showEmojiOverlay(this);
                break;
            case 2: // 拍照
                beginCapture();
                break;
            case 3: // 本地图片
                openFilePicker();
                break;
            default:
                break;
        }
    }

    // Appends the chosen emotion tag to the editor.
    public final void onAction(int actionId) {
        String content = composeField.getText();
        // The tag is a space followed by the emotion code. The existing text is trimmed before the
        // tag is appended, and that trimmed length is what is checked against the limit.
        StringBuffer buffer = new StringBuffer(" ");
        buffer.append(Labels.emotionCodes[actionId]);
        String tag = buffer.toString();
        if (ScreenPainter.computeDisplayWidth(content.trim())
                + ScreenPainter.computeDisplayWidth(tag) > composeField.maxLength) {
            host.showMessage("字数已经超过最大限制数!");
        } else {
            composeField.setText(content.trim() + tag);
            host.closeOverlay();
        }
    }

    public final void refresh() {
        // The answer arrives in onReply with the value "deleteimage".
        host.showConfirm("deleteimage", "确定要删除图片吗？", this);
    }

    public static void setDraftPending(boolean pending) {
        draftPending = pending;
    }

    // 供拍照线程读写相机状态
    static boolean setCapturing(PostWeiboScreen screen, boolean capturing) {
        // These accessors return the value they set, so the capture thread can assign a field and
        // use the result in one expression.
        screen.capturing = capturing;
        return capturing;
    }

    static Player setPlayer(PostWeiboScreen screen, Player player) {
        screen.player = player;
        return player;
    }

    static Player getPlayer(PostWeiboScreen screen) {
        return screen.player;
    }

    static VideoControl setVideoControl(PostWeiboScreen screen, VideoControl videoControl) {
        screen.videoControl = videoControl;
        return videoControl;
    }

    static VideoControl getVideoControl(PostWeiboScreen screen) {
        return screen.videoControl;
    }
}
