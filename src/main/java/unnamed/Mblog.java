package unnamed;

import javax.microedition.lcdui.Image;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

// One weibo (<mblog> record); the loaders fill it, prepare() works out the values shown from them.
public final class Mblog implements DataCallback {
    private MainCanvas host;
    public String nick = "";
    public String uid = "";
    public String mblogId = "";
    public String content = "", body, prefix;
    public long time;
    public String timeText = "";
    public int commentCount, repostCount;
    public String portraitUrl = "";
    public Image avatar;
    public String picUrl = "";
    public Image thumbnail, image, rawImage;
    public int picIndex = -1;
    public byte[] picData;
    public String rtRootNick = "";
    public String rtReason = "";
    public boolean vip;
    public int vipType;
    public String favId = "", remark = "", source = "";
    public UserListItem listItem;

    public Mblog(MainCanvas host) {
        this.host = host;
    }

    /**
     * Call after the fields are filled; body and prefix are rebuilt each time, and timeText only
     * when it is still empty.
     */
    public final void prepare() {
        if (timeText.length() == 0 && time > 0L) {
            timeText = ScreenPainter.formatTime(time);
        }
        if (thumbnail == null) {
            thumbnail = rawImage;
        }
        // A repost reason goes before the text with a trailing "//"; a repost's body starts with
        // "@nick：".
        prefix = rtReason.length() > 0 ? rtReason + " //" : "";
        body = rtRootNick.length() > 0 ? "@" + rtRootNick + "：" + content : content;
    }

    // Fetches the picture of this weibo; the page showing it is laid out again when it arrives.
    public final void loadPicture() {
        // Nothing is fetched for an Mblog without a picture, and the connecting state is left
        // untouched.
        if (picUrl == null || picUrl.length() == 0) {
            return;
        }
        host.setConnecting(true);
        host.networkLoader.submitRequest(2, 0, picUrl, null, this, NetworkQueue.DEFAULT_FLAGS);
    }

    public final boolean onData(NetRequest request, byte[] data) {
        host.setConnecting(false);
        // A null body only ends the wait.
        if (data == null) {
            return true;
        }
        try {
            thumbnail = Image.createImage(data, 0, data.length);
        } catch (IllegalArgumentException e) {
            host.showMessage("图片格式错误！");
            return true;
        }
        rawImage = thumbnail;
        picData = data;
        image = ScreenPainter.scaleImageTo128(thumbnail);
        // Index 0 marks the picture as loaded.
        picIndex = 0;
        if (host.currentPage != null) {
            host.currentPage.onLayout(1);
        }
        AppState.repaintRequested = true;
        return true;
    }

    public final void onError(NetRequest request, String message) {
        host.setConnecting(false);
        host.showMessage(message);
    }
}
