/*
 * Fetches the signed-in user's page of @-mentions, turns the XML reply into Mblog entries, and
 * then downloads their avatars one at a time. loadPage submits a type-1 request; onData records
 * the request's type in mode and either decodes an avatar image (type 2) or hands the bytes to the
 * host's response parser, which leads to handleResponse dispatching on mode. After a successful
 * parse, hasMore and index drive loadNextImage and advanceIndex through the blogs list, one avatar
 * per call. Every network path ends by clearing the host's connecting state.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.sina.weibo.MainCanvas;

public final class MentionFeed extends MblogListModel implements Loadable {

    /**
     * True while avatars remain to be fetched for the current list; cleared by loadPage and when
     * advanceIndex walks past the last blog, and set again after a page parses without error.
     */
    public boolean hasMore = true;
    /**
     * Set while an avatar request is in flight, so that a caller can avoid starting a second one;
     * cleared by advanceIndex or when an image arrives after hasMore has dropped.
     */
    public boolean loading;
    /**
     * Request type of the latest response, stored by onData and read by handleResponse to pick a
     * handler.
     */
    private int mode;
    /**
     * Position in blogs of the next avatar to load.
     */
    private int index;
    public int pageNo = 1;
    public int pageSize = AppConfig.getPageSize();
    /**
     * Holds the server's count element after a parse; preset to pageSize so that a reply without
     * count never triggers the empty-list message.
     */
    public int total = AppConfig.getPageSize();

    public MentionFeed(MainCanvas host) {
        super(host);
    }

    /**
     * Page size is re-read from AppConfig on every load, so a changed setting applies to the next
     * request. Clearing hasMore and index stops avatar loading from walking the old list while the
     * new page is pending.
     */
    public final void loadPage(int page) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("picsize=176");
        buffer.append("&act=0");
        buffer.append("&sid=");
        buffer.append(this.host.currentUser.sid);
        buffer.append("&gsid=");
        buffer.append(this.host.currentUser.gsid);
        buffer.append("&page=");
        buffer.append(page);
        buffer.append("&pagesize=");
        pageSize = AppConfig.getPageSize();
        total = pageSize;
        buffer.append(pageSize);
        this.host.setConnecting(true);
        this.host.networkLoader.submitRequest(1, 0,
                AppConfig.baseUrl + "msg.php?" + buffer.toString(), null, this,
                NetworkQueue.DEFAULT_FLAGS);
        hasMore = false;
        index = 0;
    }

    /**
     * mode and callback are both assigned in onData before the parser runs, so a cancelled request
     * is dropped here and any other reply goes to the handler for its request type.
     */
    public final boolean handleResponse(XmlNode node) {
        if (callback.isCancelled()) {
            return true;
        }
        if (mode == 1) {
            return parseFeed(node);
        }
        if (mode == 3) {
            return handleSendResult(node);
        }
        if (mode == 4) {
            handleReplyResponse(node);
        } else if (mode == 5) {
            handleRepostResponse(node);
        } else if (mode == 9) {
            handleDeleteResponse(node);
        } else if (mode == 7) {
            handleFavoriteResponse(node);
        } else if (mode == 10) {
            handleUnfavoriteResponse(node);
        } else if (mode == 20) {
            handleReportResponse(node);
        }
        return true;
    }

    /**
     * Treats the reply as successful unless it has a result of 0 or any errno element; an sid
     * element replaces the session id. A failure with an empty or missing errmsg shows nothing but
     * still clears the connecting state.
     */
    private boolean handleSendResult(XmlNode node) {
        try {
            if (!node.getTagName().equals("rss")) {
                host.showMessage("发送失败！");
                host.setConnecting(false);
                return true;
            } else {
                Vector children = node.getChildren();
                boolean has_error = false;
                String errmsg = null;
                if (children != null) {
                    for (int i = 0; i < children.size(); i++) {
                        XmlNode child = (XmlNode) children.elementAt(i);
                        if (child.getTagName().equals("sid")) {
                            host.currentUser.sid = child.getText();
                        } else if (child.getTagName().equals("result")) {
                            if ("0".equals(child.getText())) {
                                has_error = true;
                            }
                        } else if (child.getTagName().equals("errno")) {
                            has_error = true;
                        } else if (child.getTagName().equals("errmsg")) {
                            errmsg = child.getText();
                        } else {
                            child.getTagName().equals("url");
                        }
                        child.reset();
                    }
                }
                node.reset();
                if (!has_error) {
                    host.showMessage("发送成功！");
                    host.restoreScreen(true);
                } else if (errmsg != null && !"".equals(errmsg)) {
                    host.showMessage(errmsg);
                }
                host.setConnecting(false);
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

    /**
     * Rebuilds blogs from the reply's mblog elements; a reply whose root is not rss leaves the old
     * list untouched and returns false. Any error element aborts with false, but blogs already
     * parsed stay in the list.
     */
    private boolean parseFeed(XmlNode node) {
        try {
            if (!node.getTagName().equals("rss")) {
                this.host.setConnecting(false);
                return false;
            }
            // Cleared only after the root check passes, so from here on the list reflects this
            // reply alone.
            this.blogs.removeAllElements();
            Vector children = node.getChildren();
            String errno = null;
            String errmsg = null;
            boolean has_error = false;
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    XmlNode child = (XmlNode) children.elementAt(i);
                    if (child.getTagName().equals("mblog")) {
                        Mblog blog = new Mblog(host);
                        boolean vipFlag = false;
                        boolean verifiedFlag = false;
                        boolean level7Flag = false;
                        Vector data = child.getChildren();
                        if (data != null) {
                            for (int j = 0; j < data.size(); j++) {
                                XmlNode dataNode = (XmlNode) data.elementAt(j);
                                if (dataNode.getTagName().equals("nick")) {
                                    blog.nick = dataNode.getText();
                                } else if (dataNode.getTagName().equals("vip")) {
                                    vipFlag = dataNode.getText().equals("1");
                                } else if (dataNode.getTagName().equals("vipsubtype")) {
                                    try {
                                        // Unparseable subtype text is ignored and leaves the flag
                                        // false.
                                        verifiedFlag = Integer.parseInt(dataNode.getText()) > 0;
                                    } catch (RuntimeException ex) {
                                    }
                                } else if (dataNode.getTagName().equals("level")) {
                                    level7Flag = dataNode.getText().equals("7");
                                } else if (dataNode.getTagName().equals("uid")) {
                                    blog.uid = dataNode.getText();
                                } else if (dataNode.getTagName().equals("mblogid")) {
                                    blog.mblogId = dataNode.getText();
                                } else if (dataNode.getTagName().equals("favid")) {
                                    blog.favId = dataNode.getText();
                                } else if (dataNode.getTagName().equals("content")) {
                                    // Turns literal backslash-n sequences in the text into real
                                    // line breaks.
                                    blog.content = ScreenPainter.replaceAllOf(dataNode.getText(), "\\n", "\n");
                                } else if (dataNode.getTagName().equals("rtnum")) {
                                    try {
                                        blog.repostCount = Integer.parseInt(dataNode.getText());
                                    } catch (RuntimeException ex) {
                                        ex.printStackTrace();
                                    }
                                } else if (dataNode.getTagName().equals("commentnum")) {
                                    try {
                                        blog.commentCount = Integer.parseInt(dataNode.getText());
                                    } catch (RuntimeException ex) {
                                        ex.printStackTrace();
                                    }
                                } else if (dataNode.getTagName().equals("portrait")) {
                                    // The rewritten URL is what loadNextImage requests and what
                                    // onData compares against the request's original URL, so the
                                    // two must stay identical for avatars to be matched.
                                    blog.portraitUrl = ScreenPainter.rewriteAvatarSize(30, dataNode.getText());
                                } else if (dataNode.getTagName().equals("rtrootnick")) {
                                    blog.rtRootNick = dataNode.getText();
                                } else if (dataNode.getTagName().equals("rtreason")) {
                                    blog.rtReason = dataNode.getText();
                                } else if (dataNode.getTagName().equals("time")) {
                                    try {
                                        blog.time = Long.parseLong(dataNode.getText());
                                        blog.timeText = ScreenPainter.formatTime(blog.time);
                                    } catch (RuntimeException ex) {
                                    }
                                } else if (dataNode.getTagName().equals("pic")) {
                                    blog.picUrl = dataNode.getText();
                                } else if (dataNode.getTagName().equals("source")) {
                                    blog.source = dataNode.getText();
                                } else if (dataNode.getTagName().equals("remark")) {
                                    blog.remark = dataNode.getText();
                                }
                                dataNode.reset();
                            }
                        }

                        // The vip flag takes precedence over level: vip 1 with vipsubtype 3 gives
                        // vipType 2, vip 1 with vipsubtype 0 gives 1, and vip 0 with level 7 gives
                        // 3. Otherwise vip stays unset.
                        if (vipFlag) {
                            blog.vip = true;
                            if (verifiedFlag) {
                                blog.vipType = 2;
                            } else {
                                blog.vipType = 1;
                            }
                        } else if (level7Flag) {
                            blog.vip = true;
                            blog.vipType = 3;
                        }

                        blog.prepare();
                        this.blogs.addElement(blog);
                    } else if (child.getTagName().equals("count")) {
                        // Not guarded: non-numeric count text throws to the outer catch, which
                        // clears connecting and returns false.
                        total = Integer.parseInt(child.getText());
                    } else if (child.getTagName().equals("sid")) {
                        this.host.currentUser.sid = child.getText();
                    } else if (child.getTagName().equals("errno")) {
                        has_error = true;
                        errno = child.getText();
                    } else if (child.getTagName().equals("errmsg")) {
                        errmsg = child.getText();
                    }
                }
            }

            node.reset();

            if (has_error) {
                if (errmsg != null && !"".equals(errmsg)) {
                    // An errno of -100 asks for the password again instead of just showing the
                    // message.
                    if ("-100".equals(errno)) {
                        this.host.showPasswordDialog(errmsg);
                    } else {
                        this.host.showMessage(errmsg);
                    }
                }
                this.host.setConnecting(false);
                return false;
            }

            // Re-arms avatar loading from the first blog of the new list.
            this.hasMore = true;
            index = 0;
            this.host.resetScreen(1, 0);
            this.host.clearUnread(3);
            this.host.setConnecting(false);
            // total is 0 only when the server sent count 0, since loadPage preset it to the page
            // size.
            if (total == 0) {
                this.host.showMessage("没有人@你！");
            }
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
            this.host.setConnecting(false);
            return false;
        }

        return true;
    }

    @Override
    public final void onError(NetRequest request, String error) {
        if (request.getType() != 2) {
            this.host.setConnecting(false);
            this.host.showMessage(error);
        } else {
            advanceIndex();
        }
    }

    public final boolean onData(NetRequest request, byte[] data) {
        // Stored before the cancel check so that handleResponse can test the same request during
        // parsing.
        callback = request;
        if (request.isCancelled()) {
            return true;
        }
        mode = request.getType();
        try {
            if (mode == 2) {
                // An image arriving after hasMore dropped, for example after a new loadPage, is
                // discarded and only releases the loading flag.
                if (!hasMore) {
                    loading = false;
                } else {
                    Image image;
                    try {
                        image = Image.createImage(data, 0, data.length);
                    } catch (IllegalArgumentException e) {
                        System.out.println("Failed to decode image data from url " + request.getOriginalUrl());
                        // An undecodable image is skipped like a network error, so one bad avatar
                        // does not stall the rest.
                        advanceIndex();
                        return true;
                    }

                    // Every blog still without an avatar whose URL matches gets the same image, so
                    // several entries from one author need a single download.
                    for (int i = 0; i < this.blogs.size(); i++) {
                        Mblog blog = (Mblog) this.blogs.elementAt(i);
                        if (blog.avatar == null && blog.portraitUrl.equals(request.getOriginalUrl())) {
                            blog.avatar = image;
                        }
                    }

                    this.host.resetScreen(1, 1);
                    advanceIndex();
                }
            } else {
                return this.host.responseParser.parse(data, this);
            }
            return true;
        } catch (IOException ex) {
            // Read failures report false without touching the connecting state.
            return false;
        }

    }

    /**
     * Requires blogs to be non-empty and index in range, since elementAt throws otherwise. A blog
     * that already has an avatar is skipped synchronously without a request.
     */
    public final void loadNextImage() {
        loading = true;
        Mblog blog = (Mblog) this.blogs.elementAt(index);

        if (blog.avatar == null) {
            this.host.networkLoader.submitRequest(2, 0, blog.portraitUrl, null, this,
                    NetworkQueue.DEFAULT_FLAGS);
        } else {
            advanceIndex();
        }
    }

    /**
     * Wraps to 0 and ends the pass at the end of the list: with 3 blogs and index 2, index becomes
     * 3, which is not below 3, so hasMore turns false and index resets to 0.
     */
    private void advanceIndex() {
        index++;
        if (index >= this.blogs.size()) {
            hasMore = false;
            index = 0;
        }

        loading = false;
    }

}
