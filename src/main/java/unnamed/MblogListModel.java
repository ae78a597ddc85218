package unnamed;

import java.util.Vector;

import com.sina.weibo.MainCanvas;

// Base of the weibo lists: comment, repost, delete, favourite and report the weibo at an index, and their replies.
public abstract class MblogListModel implements DataCallback {
    public Vector items = new Vector();
    /**
     * mblogs and blogs name the same Vector as items.
     */
    public Vector mblogs = items;
    public Vector blogs = items;
    public MainCanvas host;
    public NetRequest callback;
    public NetRequest request;
    public String screenName;

    public MblogListModel(MainCanvas host) {
        this.host = host;
        this.screenName = host.currentUser != null && host.currentUser.nickname != null ? host.currentUser.nickname : "";
    }

    private String session() {
        return "sid=" + host.currentUser.sid + "&gsid=" + host.currentUser.gsid;
    }

    /**
     * The tag is the Mblog acted on, so handleResult can update it; null content sends no body.
     */
    private void post(int type, String url, String content, Object tag) {
        host.setConnecting(true);
        String body = content == null ? null : "&content=" + UrlEncoder.encode(content, "UTF-8");
        host.networkLoader.submitRequestWithTag(type, 0, url, body, this, NetworkQueue.DEFAULT_FLAGS, tag);
    }

    /**
     * Request types used here: 4 comment, 5 repost, 9 delete, 7 favourite, 10 unfavourite, 20
     * report. forward adds rt=1 to the comment.
     */
    public final void replyAt(int index, String content, boolean forward) {
        Mblog m = (Mblog) items.elementAt(index);
        post(4, AppConfig.baseUrl + "dealcomment.php?act=add&" + session() + "&srcuid=" + m.uid + "&srcid=" + m.mblogId
                + (forward ? "&rt=1" : ""), content, m);
    }

    public final void repostAt(int index, String content, int commentMode) {
        Mblog m = (Mblog) items.elementAt(index);
        post(5, AppConfig.apiUrl + "dealmblog.php?act=forward&" + session() + "&uid=" + m.uid + "&mblogid=" + m.mblogId
                + "&iscomment=" + commentMode, content, m);
    }

    public final void removeAt(int index) {
        Mblog m = (Mblog) items.elementAt(index);
        post(9, AppConfig.apiUrl + "dealmblog.php?act=del&" + session() + "&mblogid=" + m.mblogId, null, m);
    }

    public final void favoriteAt(int index) {
        Mblog m = (Mblog) items.elementAt(index);
        post(7, AppConfig.apiUrl + "dealfav.php?act=add&" + session() + "&mblogid=" + m.mblogId, null, m);
    }

    public final void unfavoriteAt(int index) {
        Mblog m = (Mblog) items.elementAt(index);
        // The favId kept from the favourite reply or from the list names the entry to drop.
        post(10, AppConfig.apiUrl + "dealfav.php?act=del&" + session() + "&mblogid=" + m.mblogId + "&favid=" + m.favId, null, m);
    }

    public final void reportAt(Mblog m, String reason) {
        post(20, AppConfig.apiUrl + "dealreport.php?act=add&" + session() + "&uid=" + m.uid + "&mblogid=" + m.mblogId, reason, m);
    }

    // Reads a <result>/<errno> reply of the request just answered and applies it to the weibo it was about.
    private void handleResult(XmlNode root) {
        // callback, when set, is the request whose reply is being read; otherwise request is used.
        NetRequest req = callback != null ? callback : request;
        int type = req.getType();
        // A non-rss root, a result of 0 or any errno marks failure.
        boolean error = !"rss".equals(root.getTagName());
        String errmsg = null;
        String errurl = "";
        // Used when a favourite reply carries no favid.
        String favid = "1";
        Vector children = root.getChildren();
        for (int i = 0; children != null && i < children.size(); i++) {
            XmlNode node = (XmlNode) children.elementAt(i);
            String tag = node.getTagName();
            if (tag.equals("sid")) {
                host.currentUser.sid = node.getText();
            } else if (tag.equals("result")) {
                error |= "0".equals(node.getText());
            } else if (tag.equals("errno")) {
                error = true;
            } else if (tag.equals("errmsg")) {
                errmsg = node.getText();
            } else if (tag.equals("errurl")) {
                errurl = node.getText();
            } else if (tag.equals("favid")) {
                favid = node.getText();
            } else if (tag.equals("annotations")) {
                // errmsg is passed on only if it came before annotations; when the captcha loader
                // takes over, this method returns without clearing the connecting state.
                if (host.getDataManager().getCaptchaLoader().parseCaptchaParams(errmsg, node.getChildren(), req)) {
                    return;
                }
            }
            node.reset();
        }
        root.reset();
        host.setConnecting(false);
        if (error) {
            // With an errurl, a confirm action holding it is shown; without an errmsg, the generic
            // failure text is shown.
            if (errurl != null && errurl.length() > 0) {
                host.showConfirmAction(errmsg, errurl);
            } else {
                host.showMessage(errmsg != null && errmsg.length() > 0 ? errmsg : "操作失败！");
            }
            return;
        }
        Mblog m = req.getTag() instanceof Mblog ? (Mblog) req.getTag() : null;
        if (type == 4) {
            host.showMessage("评论成功！");
            host.restoreScreen(false);
        } else if (type == 5) {
            host.showMessage("转发成功！");
            host.restoreScreen(false);
        } else if (type == 7) {
            if (m != null) {
                m.favId = favid;
            }
            host.showMessage("收藏成功！");
        } else if (type == 20) {
            host.showMessage("举报成功！");
            host.restoreScreen(false);
        } else if (type == 9 || type == 10) {
            if (m != null) {
                m.favId = "";
            }
            // A delete always removes the Mblog; an unfavourite removes it only from the
            // favourites list. On the detail page, the page drops its current entry and the
            // previous screen returns.
            if (type == 9 || this instanceof FavoritesLoader) {
                if (host.currentPage instanceof MblogDetailPage) {
                    ((MblogDetailPage) host.currentPage).removeCurrent();
                    host.restoreScreen(true);
                } else if (m != null) {
                    items.removeElement(m);
                }
            }
            host.showMessage(type == 9 ? "删除成功！" : "取消收藏成功！");
        } else {
            host.showMessage("发送成功！");
        }
    }

    protected final void handleReplyResponse(XmlNode root) {
        handleResult(root);
    }

    protected final void handleRepostResponse(XmlNode root) {
        handleResult(root);
    }

    protected final void handleDeleteResponse(XmlNode root) {
        handleResult(root);
    }

    protected final void handleFavoriteResponse(XmlNode root) {
        handleResult(root);
    }

    protected final void handleUnfavoriteResponse(XmlNode root) {
        handleResult(root);
    }

    protected final void handleReportResponse(XmlNode root) {
        handleResult(root);
    }

    protected final void handleSubmitResponse(XmlNode root) {
        handleResult(root);
    }
}
