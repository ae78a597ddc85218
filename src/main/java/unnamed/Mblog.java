package unnamed;

import javax.microedition.lcdui.Image;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

// One weibo (<mblog> record); the loaders fill it under several field names, prepare() joins them.
public final class Mblog implements DataCallback {
    private MainCanvas host;
    public String nick, nickname, screenName;
    public String uid, userId;
    public String mblogId, id;
    public String content, body, prefix;
    public long time, createdAt, timestamp;
    public String timeText, timeLabel, displayTime, summary, text;
    public int commentCount, repostCount, retweetCount, forwardCount;
    public String portraitUrl, portrait, avatarUrl;
    public Image avatar, avatarImage;
    public String picUrl, pic, extra, repostText, badgeText;
    public Image thumbnail, image, rawImage;
    public int picIndex = -1;
    public byte[] picData;
    public String rtRootNick, rootNick;
    public String rtReason, reason, repostReason, forwardReason;
    public boolean vip, verified, isVip;
    public int vipLevel, vipType, verifyType, badgeType, mblogType;
    public String favId = "", remark = "", source = "";
    public UserListItem listItem;

    public Mblog(MainCanvas host) {
        this.host = host;
    }

    private static String pick(String a, String b, String c) {
        if (a != null && a.length() > 0) {
            return a;
        }
        if (b != null && b.length() > 0) {
            return b;
        }
        return c != null ? c : (a != null ? a : (b != null ? b : ""));
    }

    public final void prepare() {
        nick = nickname = screenName = pick(nick, nickname, screenName);
        uid = userId = pick(uid, userId, null);
        mblogId = id = pick(mblogId, id, null);
        content = pick(content, null, null);
        if (time == 0L) {
            time = createdAt != 0L ? createdAt : timestamp;
        }
        createdAt = timestamp = time;
        if (timeText == null || timeText.length() == 0) {
            timeText = pick(timeLabel, displayTime, time > 0L ? ScreenPainter.formatTime(time) : "");
        }
        timeLabel = displayTime = summary = text = timeText;
        int reposts = repostCount != 0 ? repostCount : (retweetCount != 0 ? retweetCount : forwardCount);
        repostCount = retweetCount = forwardCount = reposts;
        portraitUrl = portrait = avatarUrl = pick(portraitUrl, portrait, avatarUrl);
        if (avatar == null) {
            avatar = avatarImage;
        }
        avatarImage = avatar;
        picUrl = pic = extra = repostText = badgeText = pick(picUrl, pic, null);
        if (thumbnail == null) {
            thumbnail = rawImage;
        }
        rtRootNick = rootNick = pick(rtRootNick, rootNick, null);
        rtReason = reason = repostReason = forwardReason = pick(rtReason, reason, pick(repostReason, forwardReason, null));
        vip = verified = isVip = vip || verified || isVip;
        int level = vipLevel != 0 ? vipLevel : (vipType != 0 ? vipType : verifyType);
        vipLevel = vipType = verifyType = badgeType = mblogType = level;
        prefix = rtReason.length() > 0 ? rtReason + " //" : "";
        body = rtRootNick.length() > 0 ? "@" + rtRootNick + "：" + content : content;
        if (favId == null) {
            favId = "";
        }
        if (remark == null) {
            remark = "";
        }
        if (source == null) {
            source = "";
        }
    }

    public final void format() {
        prepare();
    }

    public final void updateDerived() {
        prepare();
    }

    public final void finishLoading() {
        prepare();
    }

    // Fetches the picture of this weibo; the page showing it is laid out again when it arrives.
    public final void loadPicture() {
        if (picUrl == null || picUrl.length() == 0) {
            return;
        }
        host.setConnecting(true);
        host.networkLoader.submitRequest(2, 0, picUrl, null, this, NetworkQueue.maxRetries);
    }

    public final boolean onData(NetRequest request, byte[] data) {
        host.setConnecting(false);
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
        picIndex = 0;
        if (host.currentPage != null) {
            host.currentPage.onLayout(1);
        }
        AppState.needsRedraw = true;
        return true;
    }

    public final void onError(NetRequest request, String message) {
        host.setConnecting(false);
        host.showMessage(message);
    }
}
