/*
 * Manages a list of posts for the signed-in user. It builds timeline requests for the network
 * queue, parses the XML replies into Mblog entries held in the inherited items vector, and redraws
 * the host canvas. Each request carries a direction (0 for newer entries at the top, 1 for older
 * ones at the bottom) and a target GroupInfo in pendingKey; parseTimeline commits that target to
 * currentKey when the reply arrives, clearing the list if it changed. Up to ten top entries are
 * kept in a per-user record store so loadCache can show them without the network, and avatars are
 * fetched one entry at a time through loadNextImage and advanceImage, gated by inGroupMode and
 * imageLoading. Network callbacks enter through onData and onError, which record the request and
 * its type so handleResponse can route a parsed reply to the timeline parser, the post-sending
 * result or the inherited handlers, and sendMblog posts text, optionally with a JPEG, as a form or
 * multipart body.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import com.sina.weibo.MainCanvas;

public final class MblogTimeline
        extends MblogListModel
        implements ResponseHandler, Loadable {
    /**
     * Page number for the paged per-user request; parseTimeline adds one each time an older page
     * (direction 1) arrives in group mode, and requestTimeline asks for page + 1 when loading
     * older.
     */
    public int page;
    public int pageSize;
    /**
     * Count from the last reply: set to the page size before each request, replaced by the reply's
     * count element (0 if it does not parse), and in group mode turned into a difference against
     * previousCount on refresh.
     */
    public int totalCount;
    /**
     * Size of the list before the last batch was added; onData stores a downloaded avatar in the
     * HEAD store only when this is 0, that is when the batch filled an empty or trimmed list.
     */
    public int loadedCount;
    /**
     * True while avatars may be fetched: set after a successful parse or cache load, cleared when
     * a new request is sent or when advanceImage walks past the last entry; avatar bytes arriving
     * while it is false are dropped.
     */
    public boolean inGroupMode;
    /**
     * True while an avatar request is outstanding; loadNextImage sets it and advanceImage clears
     * it.
     */
    public boolean imageLoading;
    /**
     * Where the next reply goes: 0 inserts new entries at the top, 1 appends older ones, and -1 is
     * the starting value before either has been requested.
     */
    public int direction;
    /**
     * Passed as the second argument of host.resetScreen when the list is kept rather than rebuilt;
     * a rebuild passes 0 and an avatar arrival passes 1.
     */
    public int maxCount;
    /**
     * Group or user whose posts are shown; its gid and uid go out with each request, and a null
     * gid marks the plain timeline, the only one that is cached.
     */
    public GroupInfo currentKey;
    /**
     * Target of the request in flight; when it differs from currentKey at reply time,
     * parseTimeline switches to it and discards the old list.
     */
    public GroupInfo pendingKey;
    /**
     * Group queued for display; refreshTop requests it on its next call if it differs from
     * currentKey, then clears it.
     */
    public GroupInfo currentGroup;
    /**
     * Asks parseTimeline for a full redraw with resetScreen(0, 0); set when the list was empty or
     * trimmed, and cleared after that redraw.
     */
    public boolean refreshNeeded;
    /**
     * Together with a non-null gid on the key, routes timeline requests through requestUserMblogs
     * by page number instead of id bounds.
     */
    public boolean hasGroup;
    /**
     * Group-mode count from an earlier reply, used to turn the next refresh's count into the
     * number of new entries.
     */
    public int previousCount;
    public boolean emptyGroupNotified;
    /**
     * Type of the request whose reply is being handled, copied in onData and read by
     * handleResponse to pick a parser.
     */
    private int requestType;
    /**
     * Position in items of the next avatar to fetch; wraps to 0 after the last entry.
     */
    private int imageIndex;

    public MblogTimeline(MainCanvas host) {
        super(host);
        this.page = 1;
        this.pageSize = AppConfig.getPageSize();
        this.totalCount = AppConfig.getPageSize();
        this.direction = -1;
        this.maxCount = 3;
        this.currentKey = new GroupInfo();
        this.pendingKey = new GroupInfo();
        this.refreshNeeded = false;
        this.hasGroup = false;
        this.previousCount = 0;
        this.emptyGroupNotified = false;
        this.pendingKey = new GroupInfo();
        // The initial key is a fresh GroupInfo titled with the user's nickname; currentKey and
        // pendingKey share it so no switch is pending.
        this.pendingKey.title = host.currentUser.nickname;
        this.currentKey = this.pendingKey;
        // When the stored version differs and is either empty or parses below
        // AppConfig.minVersion, the user's cached posts and cached avatars are both deleted before
        // loadCache can read them; the exception from a missing store is ignored.
        if (!AppConfig.currentVersion.equals(AppConfig.savedVersion)) {
            if ("".equals(AppConfig.savedVersion) || ScreenPainter.parseVersion(AppConfig.savedVersion) < AppConfig.minVersion) {
                try {
                    RecordStore.deleteRecordStore(this.host.currentUser.username);
                } catch (Exception ignored) {
                }
                clearHead();
                // Recording the current version makes later comparisons in this process pass, so
                // the wipe is not repeated.
                AppConfig.savedVersion = AppConfig.currentVersion;
                HotWordList.saveConfig();
            }
        }
    }

    public final void loadMore() {
        // Drops any pending group switch, so the reply extends the list being shown.
        if (this.pendingKey != this.currentKey) {
            this.pendingKey = this.currentKey;
        }
        this.direction = 1;
        // With an empty list there is no last id, so a first page is requested without bounds.
        if (this.items.size() == 0) {
            requestTimeline(this.currentKey, null, null);
        } else {
            // The last entry bounds the next page: its id is sent as maxid, or handed to the cache
            // layer along with the page size.
            Mblog mblog = (Mblog) this.items.elementAt(this.items.size() - 1);
            if ((!AppConfig.groupEnabled) || (this.hasGroup)) {
                requestTimeline(this.currentKey, mblog.mblogId, null);
            } else {
                // With grouping enabled but no group active, older posts come from host.cacheLayer
                // instead of the network, with this object as receiver; onCacheLoaded is where the
                // spinner is turned off again.
                this.host.setConnecting(true);
                this.host.cacheLayer.loadFor(AppConfig.getPageSize(), mblog.mblogId, this.currentKey, this);
            }
        }
    }

    public final void loadCache() {
        // Resets to the plain timeline key and leaves group mode before refilling the list from
        // the record store.
        this.pendingKey = new GroupInfo();
        this.pendingKey.title = this.host.currentUser.nickname;
        this.currentKey = this.pendingKey;
        if (this.hasGroup) {
            this.hasGroup = false;
        }
        this.items.removeAllElements();
        try {
            RecordStore store = RecordStore.openRecordStore(this.host.currentUser.username, true);
            // With no comparator the enumeration order is not guaranteed, so each record goes
            // through insertSorted; only the first ten records visited are read, matching the ten
            // saveCache writes.
            RecordEnumeration e = store.enumerateRecords(null, null, false);
            int i = 0;
            while (e.hasNextElement()) {
                if (i >= 10) {
                    break;
                }
                i++;
                ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(e.nextRecordId()));
                DataInputStream dis = new DataInputStream(bais);
                Mblog mblog = new Mblog(this.host);
                // Fields are read in the exact order saveCache writes them; the string fields
                // saveCache writes as empty for null come back as empty strings, not null.
                mblog.nick = dis.readUTF();
                mblog.time = dis.readLong();
                mblog.timeText = ScreenPainter.formatTime(mblog.time);
                mblog.content = dis.readUTF();
                mblog.rtRootNick = dis.readUTF();
                mblog.rtReason = dis.readUTF();
                mblog.uid = dis.readUTF();
                mblog.mblogId = dis.readUTF();
                mblog.commentCount = dis.readInt();
                mblog.repostCount = dis.readInt();
                mblog.portraitUrl = dis.readUTF();
                mblog.picUrl = dis.readUTF();
                mblog.vip = dis.readBoolean();
                // The last three fields are read in their own try so a record that ends after vip
                // still loads, leaving them at the Mblog defaults.
                try {
                    mblog.source = dis.readUTF();
                    mblog.vipType = dis.readInt();
                    mblog.remark = dis.readUTF();
                } catch (Exception ignored) {
                }
                dis.close();
                mblog.prepare();
                insertSorted(this.items, mblog);
            }
            store.closeRecordStore();
            // totalCount becomes the number of cached entries, and lastTimestamp the time of the
            // newest one, or 0 when nothing loaded.
            this.totalCount = this.items.size();
            if (this.items.size() > 0) {
                Mblog top = (Mblog) this.items.elementAt(0);
                AppConfig.lastTimestamp = top.time;
            } else {
                AppConfig.lastTimestamp = 0L;
            }
            if (this.items.size() > 0) {
                this.host.resetScreen(0, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Set even when reading failed, so the next successful parse redraws from scratch.
        this.refreshNeeded = true;
    }

    public final void refreshTop() {
        // A queued group different from the one shown takes priority: it becomes pendingKey and is
        // fetched without ids, and parseTimeline then commits it and clears the old list.
        if ((this.currentGroup != null) && (this.currentGroup != this.currentKey)) {
            this.pendingKey = this.currentGroup;
            this.currentGroup = null;
            this.direction = 0;
            requestTimeline(this.pendingKey, null, null);
            return;
        }
        if (this.pendingKey != this.currentKey) {
            this.pendingKey = this.currentKey;
        }
        this.direction = 0;
        // The newest entry is first; its time goes to lastTimestamp and its id is sent as minid.
        if (this.items.size() > 0) {
            Mblog mblog;
            if ((AppConfig.groupCount > 0) && (this.items.size() > 0)) {
                mblog = (Mblog) this.items.elementAt(0);
            } else {
                mblog = (Mblog) this.items.elementAt(0);
            }
            AppConfig.lastTimestamp = mblog.time;
            requestTimeline(this.currentKey, null, mblog.mblogId);
        } else {
            // An empty list requests a full first page and resets lastTimestamp to 0.
            AppConfig.lastTimestamp = 0L;
            requestTimeline(this.currentKey, null, null);
        }
    }

    private void requestTimeline(GroupInfo userInfo, String maxId, String sinceId) {
        // In group mode the id arguments are ignored and paging is by number: direction 1 asks for
        // page + 1, which parseTimeline then stores in page, and anything else re-requests the
        // current page.
        if ((this.hasGroup) && (userInfo.gid != null)) {
            if (this.direction == 1) {
                requestUserMblogs(this.page + 1);
            } else {
                requestUserMblogs(this.page);
            }
        } else {
            // Ungrouped requests go to gettimeline.php with the session ids, the page size and
            // optional bounds; maxid and minid are added only when given, and gid and uid only
            // when the key has them.
            StringBuffer params = new StringBuffer();
            params.append("picsize=");
            params.append(176);
            params.append("&sid=");
            params.append(this.host.currentUser.sid);
            params.append("&gsid=");
            params.append(this.host.currentUser.gsid);
            params.append("&pagesize=");
            // pageSize and totalCount are refreshed from AppConfig per request; parseTimeline
            // compares the reply's count with pageSize, and if no count element arrives the two
            // stay equal.
            this.pageSize = AppConfig.getPageSize();
            this.totalCount = this.pageSize;
            params.append(this.pageSize);
            // refresh=auto is sent for an empty list and refresh=top otherwise, whichever
            // direction the request goes.
            if ((this.items == null) || (this.items.size() == 0)) {
                params.append("&refresh=auto");
            } else {
                params.append("&refresh=top");
            }
            if (maxId != null) {
                params.append("&maxid=");
                params.append(maxId);
            }
            if (sinceId != null) {
                params.append("&minid=");
                params.append(sinceId);
            }
            if (userInfo != null) {
                if (userInfo.gid != null) {
                    params.append("&gid=");
                    params.append(userInfo.gid);
                }
                if (userInfo.uid != null) {
                    params.append("&uid=");
                    params.append(userInfo.uid);
                }
            }
            this.host.setConnecting(true);
            this.host.networkLoader.submitRequest(1, 0, AppConfig.apiUrl + "gettimeline.php?" + params.toString(), null, this, NetworkQueue.DEFAULT_FLAGS);

            // Stops the avatar walk until the reply restarts it, so imageIndex does not walk a
            // list the reply is about to change.
            this.inGroupMode = false;
            this.imageIndex = 0;
        }
    }

    private void requestUserMblogs(int pageNum) {
        // Builds the paged request to getusermbloglist.php on AppConfig.baseUrl rather than
        // apiUrl; it sends the signed-in user's uid, not the key's gid, together with the page
        // number and size.
        StringBuffer params = new StringBuffer();
        params.append("picsize=");
        params.append(176);
        params.append("&act=");
        params.append(0);
        params.append("&sid=");
        params.append(this.host.currentUser.sid);
        params.append("&gsid=");
        params.append(this.host.currentUser.gsid);
        params.append("&uid=");
        params.append(this.host.currentUser.uid);
        params.append("&page=");
        params.append(pageNum);
        params.append("&pagesize=");
        this.pageSize = AppConfig.getPageSize();
        this.totalCount = this.pageSize;
        params.append(this.pageSize);
        this.host.setConnecting(true);
        this.host.networkLoader.submitRequest(1, 0, AppConfig.baseUrl + "getusermbloglist.php?" + params.toString(), null, this, NetworkQueue.DEFAULT_FLAGS);

        this.inGroupMode = false;
        this.imageIndex = 0;
    }

    // Keeps the list ordered newest first.
    private static void insertSorted(Vector list, Mblog entry) {
        // The entry goes before the first element whose time is not later, so ties land ahead of
        // existing ones; for times 30, 20, 10 a new 20 goes to index 1 and a new 5 is appended.
        for (int i = 0; i < list.size(); i++) {
            Mblog existing = (Mblog) list.elementAt(i);
            if (entry.time >= existing.time) {
                list.insertElementAt(entry, i);
                return;
            }
        }
        list.addElement(entry);
    }

    public final void saveCache() {
        // The old store is deleted only when there is something to write, so an empty list leaves
        // the previous cache in place; the exception from a missing store is ignored.
        if (this.items.size() > 0) {
            try {
                RecordStore.deleteRecordStore(this.host.currentUser.username);
            } catch (Exception ignored) {
            }
        }
        // At most the first ten entries, the newest, are stored, one record each in list order.
        for (int i = 0; (i < this.items.size()) && (i < 10); i++) {
            Mblog mblog = (Mblog) this.items.elementAt(i);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try {
                // The layout must match loadCache field for field; the optional strings are
                // written as empty strings because writeUTF cannot take null.
                dos.writeUTF(mblog.nick);
                dos.writeLong(mblog.time);
                dos.writeUTF(mblog.content);

                if (mblog.rtRootNick != null) {
                    dos.writeUTF(mblog.rtRootNick);
                } else {
                    dos.writeUTF("");
                }
                if (mblog.rtReason != null) {
                    dos.writeUTF(mblog.rtReason);
                } else {
                    dos.writeUTF("");
                }
                dos.writeUTF(mblog.uid);
                dos.writeUTF(mblog.mblogId);
                dos.writeInt(mblog.commentCount);
                dos.writeInt(mblog.repostCount);
                if (mblog.portraitUrl != null) {
                    dos.writeUTF(mblog.portraitUrl);
                } else {
                    dos.writeUTF("");
                }
                if (mblog.picUrl != null) {
                    dos.writeUTF(mblog.picUrl);
                } else {
                    dos.writeUTF("");
                }
                dos.writeBoolean(mblog.vip);
                dos.writeUTF(mblog.source);
                dos.writeInt(mblog.vipType);
                dos.writeUTF(mblog.remark);
            } catch (IOException ignored) {
            }
            // Each record opens and closes the store on its own; the finally closes it even if
            // addRecord fails, and any other error skips only this entry.
            byte[] data = baos.toByteArray();
            try {
                baos.close();

                RecordStore store = RecordStore.openRecordStore(this.host.currentUser.username, true);
                try {
                    store.addRecord(data, 0, data.length);
                } finally {
                    store.closeRecordStore();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The avatar store is named HEAD plus the username; errors such as a missing store are
     * ignored.
     */
    private void clearHead() {
        try {
            RecordStore.deleteRecordStore("HEAD" + this.host.currentUser.username);
        } catch (Exception ignored) {
        }
    }

    // Stores a downloaded avatar with its url in the user's HEAD record store.
    private void saveHead(String url, byte[] png) {
        // Record layout is the url as UTF, the byte count as an int (0 for null), then the bytes;
        // for url "ab" and a 3-byte image that is 2+2, then 4, then 3, so 11 bytes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(url);
            if (png != null) {
                dos.writeInt(png.length);
                for (int i = 0; i < png.length; i++) {
                    dos.writeByte(png[i]);
                }
            } else {
                dos.writeInt(0);
            }
        } catch (IOException ignored) {
        }
        byte[] data = baos.toByteArray();
        try {
            baos.close();
            // Each call appends a new record; nothing here replaces an earlier record for the same
            // url.
            RecordStore store = RecordStore.openRecordStore("HEAD" + this.host.currentUser.username, true);
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception ignored) {
        }
    }

    public final boolean handleResponse(XmlNode root) {
        // A cancelled request's reply is swallowed and reported as handled.
        if (this.callback.isCancelled()) {
            return true;
        }
        // Type 1 is the timeline request from requestTimeline and requestUserMblogs, type 3 is the
        // post sent by sendMblog, and the other codes go to inherited handlers.
        if (this.requestType == 1) {
            return parseTimeline(root);
        }
        if (this.requestType == 3) {
            try {
                // A root other than rss counts as a send failure.
                if (!root.getTagName().equals("rss")) {
                    this.host.showMessage("发送失败！");
                    this.host.setConnecting(false);
                } else {
                    boolean error = false;
                    String errorMsg = null;
                    String errorUrl = "";
                    Vector childNodes = root.getChildren();
                    if (childNodes != null) {
                        for (int i = 0; i < childNodes.size(); i++) {
                            XmlNode childNode = (XmlNode) childNodes.elementAt(i);
                            // Children are read in document order: a sid refreshes the session, a
                            // result of 0 or any errno marks failure, and errmsg and errurl are
                            // kept for the report.
                            if (childNode.getTagName().equals("sid")) {
                                this.host.currentUser.sid = childNode.getText();
                            } else if (childNode.getTagName().equals("result")) {
                                if ("0".equals(childNode.getText())) {
                                    error = true;
                                }
                            } else if (childNode.getTagName().equals("errno")) {
                                error = true;
                            } else if (childNode.getTagName().equals("errmsg")) {
                                errorMsg = childNode.getText();
                            } else if (childNode.getTagName().equals("errurl")) {
                                errorUrl = childNode.getText();
                            } else if (childNode.getTagName().equals("annotations")) {
                                // The captcha loader gets only the errmsg seen so far, so it has
                                // the message only if errmsg came before annotations; when it
                                // takes over, this returns at once without resetting the root or
                                // stopping the spinner.
                                CaptchaLoader extra = this.host.getDataManager().getCaptchaLoader();
                                boolean existCaptcha = extra.parseCaptchaParams(errorMsg, childNode.getChildren(), this.callback);
                                if (existCaptcha) {
                                    return true;
                                }
                            }
                            childNode.reset();
                        }
                    }
                    root.reset();

                    // Success shows a hint; an error url takes precedence and goes to a confirm
                    // action; otherwise a non-empty message is shown. An error with neither
                    // message nor url shows nothing.
                    if (!error) {
                        this.host.showBottomHint("发送成功！");
                    } else if ((errorUrl != null) && (!"".equals(errorUrl))) {
                        this.host.showConfirmAction(errorMsg, errorUrl);
                    } else if ((errorMsg != null) && (!"".equals(errorMsg))) {
                        // sendMblog tags its requests with the post text, so a failed post with a
                        // message is kept as a draft stamped in seconds.
                        if ((this.callback.getTag() != null) && (!"".equals(this.callback.getTag()))) {
                            this.host.showMessage(errorMsg + " " + "已存至草稿箱！");
                            this.host.getDataManager().getDraftStore(this.host.currentUser).saveDraft((String) this.callback.getTag(), System.currentTimeMillis() / 1000L);
                        } else {
                            this.host.showMessage(errorMsg);
                        }
                    }
                    this.host.setConnecting(false);
                    System.gc();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (this.requestType == 4) {
            handleReplyResponse(root);
        } else if (this.requestType == 5) {
            handleRepostResponse(root);
        } else if (this.requestType == 9) {
            handleDeleteResponse(root);
        } else if (this.requestType == 7) {
            handleFavoriteResponse(root);
        } else if (this.requestType == 10) {
            handleUnfavoriteResponse(root);
        } else if (this.requestType == 20) {
            handleReportResponse(root);
        }
        return true;
    }

    private boolean parseTimeline(XmlNode root) {
        // Commits a pending key switch first, dropping the other key's entries before the new ones
        // are added.
        if (this.pendingKey != this.currentKey) {
            this.currentKey = this.pendingKey;
            this.items.removeAllElements();
        }
        // Group paging: an older page bumps page and appends, while any other direction replaces
        // the list with this page.
        if ((this.hasGroup) && (this.currentKey.gid != null)) {
            if (this.direction == 1) {
                this.page += 1;
            } else {
                this.items.removeAllElements();
            }
        }
        // An empty list at this point means the reply builds it from scratch, so a full redraw is
        // asked for.
        if (this.items.size() == 0) {
            this.refreshNeeded = true;
        }
        // Remembers the size before the reply; onData uses 0 here to decide whether avatars go to
        // the HEAD store.
        this.loadedCount = this.items.size();
        try {
            if (!root.getTagName().equals("rss")) {
                return false;
            }
            if (this.callback.isCancelled()) {
                return false;
            }
            Vector childNodes = root.getChildren();
            String errorMessage = "";
            String errorUrl = "";
            String errno = "";
            boolean error = false;

            int addedCount = 0;
            if (childNodes != null) {
                for (int i = 0; i < childNodes.size(); i++) {
                    XmlNode childNode = (XmlNode) childNodes.elementAt(i);
                    // Each mblog element becomes one entry; unknown child tags are ignored, and
                    // numeric fields that fail to parse keep the entry's default.
                    if (childNode.getTagName().equals("mblog")) {
                        Mblog entry = new Mblog(this.host);
                        boolean vip = false;
                        boolean isVip = false;
                        boolean isVip7 = false;
                        Vector mblogFields = childNode.getChildren();
                        if (mblogFields != null) {
                            for (int j = 0; j < mblogFields.size(); j++) {
                                XmlNode mblogField = (XmlNode) mblogFields.elementAt(j);
                                if (mblogField.getTagName().equals("nick")) {
                                    entry.nick = mblogField.getText();
                                } else if (mblogField.getTagName().equals("remark")) {
                                    entry.remark = mblogField.getText();
                                } else if (mblogField.getTagName().equals("vip")) {
                                    vip = mblogField.getText().equals("1");
                                } else if (mblogField.getTagName().equals("vipsubtype")) {
                                    int vipLevel = 0;
                                    try {
                                        vipLevel = Integer.parseInt(mblogField.getText());
                                    } catch (RuntimeException ex) {
                                    }
                                    if (vipLevel > 0) {
                                        isVip = true;
                                    } else {
                                        isVip = false;
                                    }

                                } else if (mblogField.getTagName().equals("level")) {
                                    isVip7 = mblogField.getText().equals("7");
                                } else if (mblogField.getTagName().equals("uid")) {
                                    entry.uid = mblogField.getText();
                                } else if (mblogField.getTagName().equals("mblogid")) {
                                    entry.mblogId = mblogField.getText();
                                } else if (mblogField.getTagName().equals("favid")) {
                                    entry.favId = mblogField.getText();
                                } else if (mblogField.getTagName().equals("content")) {
                                    entry.content = ScreenPainter.unescapeHtml(mblogField.getText());
                                } else if (mblogField.getTagName().equals("rtnum")) {
                                    try {
                                        entry.repostCount = Integer.parseInt(mblogField.getText());
                                    } catch (RuntimeException e) {
                                        e.printStackTrace();
                                    }
                                } else if (mblogField.getTagName().equals("commentnum")) {
                                    try {
                                        entry.commentCount = Integer.parseInt(mblogField.getText());
                                    } catch (RuntimeException e) {
                                        e.printStackTrace();
                                    }
                                } else if (mblogField.getTagName().equals("portrait")) {
                                    entry.portraitUrl = ScreenPainter.rewriteAvatarSize(30, mblogField.getText());
                                } else if (mblogField.getTagName().equals("rtrootnick")) {
                                    entry.rtRootNick = mblogField.getText();
                                } else if (mblogField.getTagName().equals("rtreason")) {
                                    entry.rtReason = mblogField.getText();
                                } else if (mblogField.getTagName().equals("time")) {
                                    try {
                                        entry.time = Long.parseLong(mblogField.getText());
                                        entry.timeText = ScreenPainter.formatTime(entry.time);
                                    } catch (RuntimeException ignored) {
                                    }
                                } else if (mblogField.getTagName().equals("pic")) {
                                    entry.picUrl = mblogField.getText();
                                } else if (mblogField.getTagName().equals("source")) {
                                    entry.source = mblogField.getText();
                                }
                                mblogField.reset();
                            }
                        }
                        addedCount++;
                        // Badge rules: vip=1 gives vipType 2 when vipsubtype is above 0 and 1
                        // otherwise; without vip, level 7 gives vipType 3. For vip=1 and
                        // vipsubtype=3 the entry is vip with type 2.
                        if (vip) {
                            entry.vip = true;
                            if (isVip) {
                                entry.vipType = 2;
                            } else {
                                entry.vipType = 1;
                            }
                        } else if (isVip7) {
                            entry.vip = true;
                            entry.vipType = 3;
                        }
                        entry.prepare();
                        // Top refreshes insert at addedCount - 1, so the batch keeps reply order
                        // above the old entries: old [A, B] with new X, Y becomes [X, Y, A, B].
                        if (this.direction == 0) {
                            this.items.insertElementAt(entry, addedCount - 1);
                        } else {
                            this.items.addElement(entry);
                        }
                    } else if (childNode.getTagName().equals("count")) {
                        try {
                            // A count that does not parse as a number becomes 0.
                            this.totalCount = Integer.parseInt(childNode.getText());
                        } catch (Exception e) {
                            this.totalCount = 0;
                        }
                    } else if (childNode.getTagName().equals("sid")) {
                        this.host.currentUser.sid = childNode.getText();
                    } else if (childNode.getTagName().equals("errno")) {
                        // Any errno marks the reply as failed; its value matters only for the -100
                        // case below.
                        errno = childNode.getText();
                        error = true;
                    } else if (childNode.getTagName().equals("errmsg")) {
                        errorMessage = childNode.getText();
                    } else if (childNode.getTagName().equals("errurl")) {
                        errorUrl = childNode.getText();
                    }
                }
            }
            root.reset();

            // On error the rest is skipped: a url goes to a confirm action, errno -100 with a
            // message opens the password dialog, and any other message is shown; the spinner is
            // stopped and false returned.
            if (error) {
                if ((errorUrl == null) || (errorUrl.equals(""))) {
                    if ((errorMessage != null) && (!("".equals(errorMessage)))) {
                        if ("-100".equals(errno)) {
                            this.host.showPasswordDialog(errorMessage);
                        } else {
                            this.host.showMessage(errorMessage);
                        }
                    }
                } else {
                    this.host.showConfirmAction(errorMessage, errorUrl);
                }
                this.host.setConnecting(false);
                return false;
            }
            // A top refresh whose count equals the page size keeps only the new batch, which is
            // also the case when no count element came back since requestTimeline set totalCount
            // to pageSize; with pageSize 20 and 20 new entries over 50 old, the 50 are removed.
            // The avatar store is cleared and loadedCount zeroed so this batch's avatars are saved
            // again.
            if ((this.direction == 0) && (this.totalCount == this.pageSize)) {
                this.refreshNeeded = true;
                while (this.items.size() > addedCount) {
                    this.items.removeElementAt(addedCount);
                }
                clearHead();

                this.loadedCount = 0;
                this.imageIndex = 0;
            }
            // Enables the avatar walk for the list just built.
            this.inGroupMode = true;
            this.imageLoading = false;

            // Only a top refresh of the plain timeline is cached; group replies and older pages
            // are not.
            boolean cache = (this.currentKey.gid == null) && (this.direction == 0);
            // Group mode: the first load (direction -1) records the count, and a refresh turns
            // totalCount into the growth since then, e.g. 40 then 45 gives 5 and 45 is remembered.
            if ((this.hasGroup) && (this.currentKey.gid != null)) {
                if (this.direction == -1) {
                    this.previousCount = this.totalCount;
                }
                if (this.direction == 0) {
                    int tmp = this.totalCount;
                    this.totalCount -= this.previousCount;
                    this.previousCount = tmp;
                }
            }
            // An empty reply for a group sets the count to 0 and shows a prompt.
            if ((this.items.size() == 0) && (this.currentKey.gid != null)) {
                this.totalCount = 0;
                this.emptyGroupNotified = false;
                this.host.showMessage("还没有分组成员，快去个人资料页设置分组成员吧！");
            }
            // Full redraw when the list was rebuilt, otherwise resetScreen with maxCount.
            if (this.refreshNeeded) {
                this.host.resetScreen(0, 0);
                this.refreshNeeded = false;
            } else {
                this.host.resetScreen(0, this.maxCount);
            }
            this.host.clearUnread(0);
            this.host.clearUnread(5);
            this.host.setConnecting(false);
            if (cache) {
                saveCache();
            }
            // With grouping enabled and no group active, the cache layer is given the last entry's
            // id and the key after each parsed reply.
            if ((AppConfig.groupEnabled) && (!this.hasGroup) && (this.items.size() > 0)) {
                Mblog last = (Mblog) this.items.elementAt(this.items.size() - 1);
                this.host.cacheLayer.load(last.mblogId, this.currentKey);
            }
            System.gc();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public final void onError(NetRequest request, String msg) {
        // Failures of anything but avatar requests stop the spinner and show msg, and a failed
        // post (type 3) with a tag is also saved as a draft. A failed avatar only advances the
        // walk, so one bad url does not stall it.
        if (request == null || request.getType() != 2) {
            this.host.setConnecting(false);
            if ((request != null) && (request.getType() == 3) && (request.getTag() != null) && (!"".equals(request.getTag()))) {
                this.host.showMessage(msg + " " + "已存至草稿箱！");
                this.host.getDataManager().getDraftStore(this.host.currentUser).saveDraft((String) request.getTag(), System.currentTimeMillis() / 1000L);
            } else {
                this.host.showMessage(msg);
            }
        } else {
            advanceImage();
        }
    }

    public final boolean onData(NetRequest request, byte[] data) {
        // The request is kept in callback for handleResponse and the inherited handlers, and its
        // type in requestType.
        this.callback = request;
        if (this.callback.isCancelled()) {
            return true;
        }
        this.requestType = request.getType();
        // Null data is reported and treated as handled.
        if (data == null) {
            this.host.showMessage("数据发送失败！");
            this.host.setConnecting(false);
            return true;
        }
        try {
            Image avatar;
            if (this.requestType == 2) {
                // Avatar bytes that arrive after the walk stopped are dropped.
                if (!this.inGroupMode) {
                    this.imageLoading = false;
                    return true;
                }
                try {
                    // Undecodable bytes skip to the next entry.
                    avatar = Image.createImage(data, 0, data.length);
                } catch (IllegalArgumentException e) {
                    System.out.println("Failed to decode image data from url " + request.getOriginalUrl());
                    advanceImage();
                    return true;
                }
                // One download fills every entry still missing an avatar with the same url, so
                // entries by the same author share one Image.
                for (int i = 0; i < this.items.size(); i++) {
                    Mblog entry = (Mblog) this.items.elementAt(i);
                    if ((entry.avatar == null) && (entry.portraitUrl.equals(request.getOriginalUrl()))) {
                        entry.avatar = avatar;
                    }
                }
                this.host.resetScreen(0, 1);
                if (this.loadedCount == 0) {
                    saveHead(request.getOriginalUrl(), data);
                }
                advanceImage();
                return true;
            }
            // Other replies are parsed as XML with this object as the handler; an IOException
            // makes the result false.
            return this.host.responseParser.parse(data, this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public final void loadNextImage() {
        // Handles one entry per call and needs imageIndex below items.size(); an entry that
        // already has an avatar is skipped at once, otherwise its portrait url is requested as
        // type 2 and onData or onError advances when that ends.
        this.imageLoading = true;
        Mblog mblog = (Mblog) this.items.elementAt(this.imageIndex);
        if (mblog.avatar == null) {
            this.host.networkLoader.submitRequest(2, 0, mblog.portraitUrl, null, this, NetworkQueue.DEFAULT_FLAGS);
        } else {
            advanceImage();
        }
    }

    private void advanceImage() {
        // Past the last entry the walk ends, with the index back at 0 and inGroupMode off;
        // imageLoading is cleared either way so the next entry can be requested.
        this.imageIndex += 1;
        if (this.imageIndex >= this.items.size()) {
            this.inGroupMode = false;
            this.imageIndex = 0;
        }
        this.imageLoading = false;
    }

    public final void sendMblog(String text, byte[] image) {
        // The session ids and the add action go in the url query for both forms of the request.
        StringBuffer params = new StringBuffer();
        params.append("sid=");
        params.append(this.host.currentUser.sid);
        params.append("&gsid=");
        params.append(this.host.currentUser.gsid);
        params.append("&act=");
        params.append("add");
        if (image != null) {
            // Multipart body: gsid, content, the picture and the user agent.
            StringBuffer header = new StringBuffer();
            header.append("-----------------------------7d33a816d302b6");
            header.append("\r\nContent-Disposition: form-data; name=\"gsid\"");
            header.append("\r\n\r\n");
            header.append(this.host.currentUser.gsid);
            header.append("\r\n-----------------------------7d33a816d302b6");
            header.append("\r\nContent-Disposition: form-data; name=\"content\"");
            header.append("\r\n\r\n");

            // Boundary and header text use the platform default charset, while the post text is
            // UTF-8, falling back to the default if UTF-8 is not supported.
            byte[] pre = header.toString().getBytes();
            byte[] mid;
            try {
                mid = text.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                mid = text.getBytes();
                e.printStackTrace();
            }
            StringBuffer footer = new StringBuffer();
            footer.append("\r\n-----------------------------7d33a816d302b6");
            footer.append("\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"flower.jpg\"");
            footer.append("\r\nContent-Type: image/jpeg");
            footer.append("\r\n\r\n");

            byte[] post = footer.toString().getBytes();

            byte[] agentPost = ("\r\n-----------------------------7d33a816d302b6\r\nContent-Disposition: form-data; name=\"ua\"\r\n\r\n" + AppConfig.userAgent).getBytes();

            byte[] post2 = "\r\n-----------------------------7d33a816d302b6--\r\n".getBytes();

            // The body is the six pieces end to end, and each arraycopy offset is the sum of the
            // lengths before it; with pre 100, mid 20 and post 90 bytes the image starts at 210.
            byte[] data = new byte[pre.length + mid.length + post.length + image.length + agentPost.length + post2.length];

            System.arraycopy(pre, 0, data, 0, pre.length);
            System.arraycopy(mid, 0, data, pre.length, mid.length);
            System.arraycopy(post, 0, data, pre.length + mid.length, post.length);
            System.arraycopy(image, 0, data, pre.length + mid.length + post.length, image.length);
            System.arraycopy(agentPost, 0, data, pre.length + mid.length + post.length + image.length, agentPost.length);
            System.arraycopy(post2, 0, data, pre.length + mid.length + post.length + image.length + agentPost.length, post2.length);
            // Multipart bodies go through postData as type 3 with the text as tag, so a failure
            // can keep it as a draft.
            this.host.networkLoader.postData(3, AppConfig.apiUrl + "dealmblog.php?" + params.toString(), data, this, text);
        } else {
            // Without a picture the text is URL-encoded as the content form field and sent as type
            // 3, again tagged with the text.
            String postString = "&content=" + UrlEncoder.encode(text, "UTF-8");
            this.host.networkLoader.submitRequestWithTag(3, 0, AppConfig.apiUrl + "dealmblog.php?" + params.toString(), postString, this, NetworkQueue.DEFAULT_FLAGS, text);
        }
        // The current screen is restored right after queuing, except on a main menu, user profile
        // or home screen.
        if ((!(this.host.currentPage instanceof MainMenuScreen)) && (!(this.host.currentPage instanceof UserProfileScreen)) && (!(this.host.currentPage instanceof WeiboHomeScreen))) {
            this.host.restoreScreen(true);
        }
    }

    public final void onCacheLoaded(Vector mblogs, String message) {
        // A message means failure; it is shown only while the spinner is still on, so a failure
        // arriving after something else stopped it stays silent.
        if (message != null) {
            if (this.host.connecting) {
                this.host.setConnecting(false);
                this.host.showMessage(message);
            }
            return;
        }
        if (mblogs != null) {
            System.out.println("bowenCacheCompleted - " + mblogs.size());
            // loadedCount is the size before appending, so this batch's avatars reach the HEAD
            // store only when the list was empty.
            this.loadedCount = this.items.size();
            for (int i = 0; i < mblogs.size(); i++) {
                this.items.addElement(mblogs.elementAt(i));
            }
            this.host.resetScreen(0, this.maxCount);
        }
        this.host.setConnecting(false);
        // Restarts the avatar walk from the first entry, even when nothing was added.
        this.imageLoading = false;
        this.inGroupMode = true;
        this.imageIndex = 0;
    }
}
