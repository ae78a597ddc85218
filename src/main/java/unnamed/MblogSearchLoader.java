/*
 * Runs a keyword search for posts and then fetches the posters' avatars one at a time. loadPage
 * sends a type-1 request. onData records the request and its type in callback and requestType,
 * then either decodes avatar bytes (type 2) or hands the body to the host's response parser, and
 * handleResponse dispatches on that recorded type. parseResults replaces the item list and re-arms
 * avatar loading. loadNextThumb and advanceThumb then walk thumbIndex through the items, with busy
 * marking a fetch in flight and hasMore marking that avatars are still to be fetched.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import com.sina.weibo.MainCanvas;

import javax.microedition.lcdui.Image;

public final class MblogSearchLoader extends BaseLoader {

    public String keyword;

    private int requestType;

    public int page = 1;

    /**
     * totalCount starts at the page size, is reset to it by each loadPage, and is replaced by the
     * server's count element when one arrives.
     */
    public int pageSize = AppConfig.getPageSize();

    public int totalCount = AppConfig.getPageSize();

    /**
     * Position of the next item whose avatar should be fetched; it wraps to 0 when the list is
     * exhausted.
     */
    private int thumbIndex;

    public boolean hasMore = true;

    public boolean busy;

    public MblogSearchLoader(MainCanvas mainCanvas, String keyword) {
        super(mainCanvas);
        this.keyword = keyword;
        // Loading starts inside the constructor, so the host's current user must already hold sid
        // and gsid.
        loadPage(page);
    }

    /**
     * The query carries picsize, the session ids, the requested page, the current configured page
     * size and the keyword URL-encoded as UTF-8. The page field itself is not updated here.
     */
    public final void loadPage(int page) {
        StringBuffer stringbuffer;
        stringbuffer = new StringBuffer();
        stringbuffer.append("picsize=176&sid=");
        stringbuffer.append(super.host.currentUser.sid);
        stringbuffer.append("&gsid=");
        stringbuffer.append(super.host.currentUser.gsid);
        stringbuffer.append("&page=");
        stringbuffer.append(page);
        stringbuffer.append("&pagesize=");
        pageSize = AppConfig.getPageSize();
        this.totalCount = pageSize;
        stringbuffer.append(pageSize);
        stringbuffer.append("&keyword=");
        stringbuffer.append(UrlEncoder.encode(keyword, "UTF-8"));
        // The connecting indicator is turned on before submitting and turned off in parseResults
        // or onError.
        super.host.setConnecting(true);
        super.host.networkLoader
                .submitRequest(
                        1,
                        0,
                        (new StringBuffer()).append(AppConfig.baseUrl)
                                .append("searchmblog.php?")
                                .append(stringbuffer.toString()).toString(),
                        null, this, NetworkQueue.DEFAULT_FLAGS);

        // Avatar fetching is paused until the new results are parsed, so thumbnail replies
        // arriving meanwhile are discarded by onData.
        this.hasMore = false;
        this.thumbIndex = 0;
    }

    public final boolean handleResponse(XmlNode xmlnode) {
        // A cancelled request is acknowledged with true without touching the items.
        if (this.callback.isCancelled()) {
            return true;
        }
        // Search results go to parseResults. Types 4, 5, 3, 7, 10 and 20 go to the matching base
        // class handler. Any other type is ignored and still returns true.
        if (this.requestType == 1) {
            return this.parseResults(xmlnode);
        }
        if (this.requestType == 4) {
            super.handleReplyResponse(xmlnode);
        } else if (this.requestType == 5) {
            super.handleRepostResponse(xmlnode);
        } else if (this.requestType == 3) {
            super.handleDeleteResponse(xmlnode);
        } else if (this.requestType == 7) {
            super.handleFavoriteResponse(xmlnode);
        } else if (this.requestType == 10) {
            super.handleUnfavoriteResponse(xmlnode);
        } else if (this.requestType == 20) {
            super.handleReportResponse(xmlnode);
        }
        return true;
    }

    private boolean parseResults(XmlNode xmlnode) {
        try {
            // Any root other than rss is rejected with false, leaving the items untouched.
            if (!xmlnode.getTagName().equals("rss")) {
                return false;
            }

            // Items are cleared first, so each parsed response replaces the previous page rather
            // than appending to it.
            super.items.removeAllElements();
            Vector vector = xmlnode.getChildren();
            int i = 0;
            String s = null;
            if (vector != null) {
                for (int j = 0; j < vector.size(); j++) {
                    XmlNode node;
                    node = (XmlNode) vector.elementAt(j);
                    if (node.getTagName().equals("mblog")) {
                        Mblog mblog = new Mblog(super.host);
                        boolean isVip = false;
                        boolean isSvip = false;
                        boolean isStar = false;

                        Vector fields;
                        if ((fields = node.getChildren()) != null) {
                            for (int k = 0; k < fields.size(); k++) {
                                XmlNode field = (XmlNode) fields
                                        .elementAt(k);
                                if (field.getTagName().equals("nick")) {
                                    mblog.nick = field.getText();
                                } else if (field.getTagName().equals(
                                        "vip")) {
                                    isVip = field.getText().equals("1");
                                } else if (field.getTagName().equals(
                                        "vipsubtype")) {
                                    // This parse has no local catch, so a non-numeric vipsubtype
                                    // reaches the outer catch and the whole response returns
                                    // false.
                                    int subtype = Integer.parseInt(field.getText());
                                    isSvip = subtype > 0;
                                } else if (field.getTagName().equals(
                                        "level")) {
                                    isStar = field.getText().equals("7");
                                } else if (field.getTagName().equals("uid")) {
                                    mblog.uid = field.getText();
                                } else if (field.getTagName().equals("mblogid")) {
                                    mblog.mblogId = field.getText();
                                } else if (field.getTagName().equals("favid")) {
                                    mblog.favId = field.getText();
                                } else if (field.getTagName().equals("content")) {
                                    // Literal backslash-n sequences in the text become real line
                                    // breaks.
                                    mblog.content = ScreenPainter.replaceAllOf(field.getText(), "\\n", "\n");
                                } else if (field.getTagName().equals("rtnum")) {
                                    // A non-numeric count is logged and leaves the field at its
                                    // default.
                                    try {
                                        mblog.repostCount = Integer.parseInt(field.getText());
                                    } catch (RuntimeException runtimeexception) {
                                        runtimeexception.printStackTrace();
                                    }
                                } else if (field.getTagName().equals("commentnum")) {
                                    try {
                                        mblog.commentCount = Integer.parseInt(field.getText());
                                    } catch (RuntimeException runtimeexception) {
                                        runtimeexception.printStackTrace();
                                    }
                                } else if (field.getTagName().equals("portrait")) {
                                    mblog.portraitUrl = ScreenPainter.rewriteAvatarSize(30, field.getText());
                                } else if (field.getTagName().equals("rtrootnick")) {
                                    mblog.rtRootNick = field.getText();
                                } else if (field.getTagName().equals("rtreason")) {
                                    mblog.rtReason = field.getText();
                                } else if (field.getTagName().equals("time")) {
                                    // A bad timestamp is ignored silently, leaving time and
                                    // timeText unset.
                                    try {
                                        mblog.time = Long.parseLong(field.getText());
                                        mblog.timeText = ScreenPainter.formatTime(mblog.time);
                                    } catch (RuntimeException runtimeexception) {
                                    }
                                } else if (field.getTagName().equals("pic")) {
                                    mblog.picUrl = field.getText();
                                } else if (field.getTagName().equals("source")) {
                                    mblog.source = field.getText();
                                }
                                field.reset();
                            }
                        }

                        // vip "1" with vipsubtype above 0 gives vipType 2, and vip "1" alone gives
                        // 1. Without vip, a level of "7" gives vipType 3. For example, vip=1 with
                        // vipsubtype=0 yields vip true and vipType 1.
                        if (isVip) {
                            mblog.vip = true;
                            if (isSvip) {
                                mblog.vipType = 2;
                            } else {
                                mblog.vipType = 1;
                            }
                        } else if (isStar) {
                            mblog.vip = true;
                            mblog.vipType = 3;
                        }
                        mblog.prepare();
                        super.items.addElement(mblog);
                    } else if (node.getTagName().equals("sid")) {
                        // A sid element replaces the current user's session id for later requests.
                        super.host.currentUser.sid = node.getText();
                    } else if (node.getTagName().equals("count")) {
                        try {
                            this.totalCount = Integer.parseInt(node.getText());
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    } else if (node.getTagName().equals("errno")) {
                        // Only the presence of errno matters, not its value.
                        i = 1;
                    } else if (node.getTagName().equals("errmsg")) {
                        s = node.getText();
                    }
                }

            }
            xmlnode.reset();
            boolean flag = true;
            // Avatar loading is re-armed from the first item, even when the response turns out to
            // be an error.
            this.hasMore = flag;
            this.thumbIndex = 0;
            // On error, a non-empty errmsg is shown, the screen is not reset and false is
            // returned.
            if (i != 0) {
                if (s != null && !"".equals(s)) {
                    super.host.showMessage(s);
                }
                super.host.setConnecting(false);
                return false;
            }
            super.host.resetScreen(14, 0);
            // An empty result list still counts as success but shows a no-results message.
            if (super.items.size() == 0)
            {
                super.host.showMessage("没有搜索到相关博文！");
            }
            super.host.setConnecting(false);
            System.gc();
            flag = true;
            return flag;
        } catch (Exception exception) {
            // Any other exception is logged and reported as false.
            exception.printStackTrace();
        }
        return false;
    }

    public final void onError(NetRequest request, String message) {
        // A failed avatar fetch (type 2) is skipped silently by moving to the next item. Any other
        // failure stops the connecting indicator and shows the message.
        if (request.getType() != 2) {
            super.host.setConnecting(false);
            super.host.showMessage(message);
            return;
        } else
        {
            advanceThumb();
            return;
        }
    }

    public final boolean onData(NetRequest netrequest, byte data[]) {
        // The request is stored before the cancel check, so handleResponse later checks and
        // dispatches on this same request.
        this.callback = netrequest;
        if (netrequest.isCancelled()) {
            return true;
        }
        this.requestType = netrequest.getType();
        try {
            if (this.requestType == 2) {
                // Avatar bytes that arrive after hasMore was cleared are dropped and only release
                // busy.
                if (this.hasMore) {
                    Image image;
                    try {
                        // Undecodable image data is logged with its URL and skipped.
                        image = Image.createImage(data, 0, data.length);
                    } catch (IllegalArgumentException illegalargumentexception) {
                        System.out
                                .println((new StringBuffer())
                                        .append("Failed to decode image data from url ")
                                        .append(netrequest.getOriginalUrl())
                                        .toString());
                        advanceThumb();
                        return true;
                    }
                    // Every item that still lacks an avatar and whose portrait URL equals the
                    // request's original URL gets the image, so several posts by one user share
                    // one download.
                    for (int i = 0; i < super.items.size(); i++) {
                        Mblog mblog = (Mblog) super.items.elementAt(i);
                        if (mblog.avatar == null && mblog.portraitUrl.equals(netrequest.getOriginalUrl())) {
                            mblog.avatar = image;
                        }
                    }

                    super.host.resetScreen(14, 1);
                    advanceThumb();
                    return true;
                } else {
                    this.busy = false;
                    return true;
                }
            } else {
                // Non-image bodies go to the host's response parser with this loader; an
                // IOException there yields false.
                return super.host.responseParser.parse(data, this);
            }
        } catch (IOException _ex) {
            return false;
        }
    }

    public final void loadNextThumb() {
        // busy stays true while a fetch is in flight and is cleared when the reply or error is
        // handled. Items must be non-empty with thumbIndex in range, because elementAt is called
        // directly.
        busy = true;
        Mblog mblog;
        // Items that already have an avatar are skipped without a request.
        if ((mblog = (Mblog) super.items.elementAt(this.thumbIndex)).avatar == null) {
            super.host.networkLoader.submitRequest(2, 0, mblog.portraitUrl, null,
                    this, NetworkQueue.DEFAULT_FLAGS);
        } else {
            advanceThumb();
            return;
        }
    }

    private void advanceThumb() {
        // Example: with 3 items and thumbIndex 2, the increment gives 3 >= 3, so hasMore becomes
        // false and thumbIndex returns to 0.
        this.thumbIndex++;
        if (this.thumbIndex >= super.items.size()) {
            this.hasMore = false;
            this.thumbIndex = 0;
        }
        this.busy = false;
    }
}
