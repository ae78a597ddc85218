package unnamed;

import java.io.IOException;
import java.util.Vector;

import com.sina.weibo.MainCanvas;

// The comments of one weibo (getcomment.php), page by page, and replies to one of them (dealcomment.php act=addReply).
public final class CommentListLoader implements DataCallback, Loadable {
    private MainCanvas host;
    private Mblog mblog;
    public Vector comments = new Vector();
    public int page = 1;
    public int pageSize = AppConfig.getPageSize();
    public int pageCount = 1;
    public int totalCount;
    private NetRequest request;

    public CommentListLoader(MainCanvas host, Mblog mblog) {
        this.host = host;
        this.mblog = mblog;
        // Construction starts loading page 1 at once.
        loadComments(1);
    }

    private String session() {
        return "sid=" + host.currentUser.sid + "&gsid=" + host.currentUser.gsid;
    }

    public final void loadComments(int page) {
        this.page = page;
        // The page size is re-read for every request.
        pageSize = AppConfig.getPageSize();
        host.setConnecting(true);
        host.networkLoader.submitRequest(1, 0, AppConfig.baseUrl + "getcomment.php?" + session() + "&mblogid=" + mblog.mblogId
                + "&page=" + page + "&pagesize=" + pageSize, null, this, NetworkQueue.DEFAULT_FLAGS);
    }

    public final void postReply(int index, String text) {
        // The index must be valid in comments. parseComment stored the commenter uid in
        // description and the comment id in itemId.
        PhotoItem c = (PhotoItem) comments.elementAt(index);
        host.setConnecting(true);
        host.networkLoader.submitRequest(4, 0, AppConfig.baseUrl + "dealcomment.php?act=addReply&" + session()
                + "&srcuid=" + mblog.uid + "&srcid=" + mblog.mblogId + "&cmtuid=" + c.description + "&cmtid=" + c.itemId,
                "&content=" + UrlEncoder.encode(text, "UTF-8"), this, NetworkQueue.DEFAULT_FLAGS);
    }

    public final boolean handleResponse(XmlNode root) {
        // Type 1 is a list request; any other type is handled as a reply. The request was set in
        // onData before parsing.
        boolean list = request.getType() == 1;
        if (!"rss".equals(root.getTagName())) {
            host.setConnecting(false);
            host.showMessage(list ? "获取评论失败！" : "回复失败！");
            return false;
        }
        // The list is cleared only after the root check passes, so a bad reply keeps the old
        // comments.
        if (list) {
            comments.removeAllElements();
        }
        boolean error = false;
        String errmsg = null;
        Vector children = root.getChildren();
        for (int i = 0; children != null && i < children.size(); i++) {
            XmlNode child = (XmlNode) children.elementAt(i);
            String tag = child.getTagName();
            if (tag.equals("comment")) {
                comments.addElement(parseComment(child.getChildren()));
            } else if (tag.equals("count")) {
                totalCount = Integer.parseInt(child.getText());
            } else if (tag.equals("sid")) {
                host.currentUser.sid = child.getText();
            } else if (tag.equals("result")) {
                // A result of "0" marks failure, and any errno does too. A non-empty errmsg
                // replaces the default failure text.
                error |= "0".equals(child.getText());
            } else if (tag.equals("errno")) {
                error = true;
            } else if (tag.equals("errmsg")) {
                errmsg = child.getText();
            }
            child.reset();
        }
        root.reset();
        host.setConnecting(false);
        if (error) {
            host.showMessage(errmsg != null && errmsg.length() > 0 ? errmsg : (list ? "获取评论失败！" : "回复失败！"));
            return false;
        }
        if (!list) {
            host.showMessage("回复成功！");
            // A successful reply reloads comments from page 1.
            loadComments(1);
            return true;
        }
        // Rounds up: 25 comments at 10 per page give 3 pages, and 0 comments give 0. The guard
        // avoids dividing by zero.
        pageCount = pageSize > 0 ? (totalCount + pageSize - 1) / pageSize : 1;
        host.resetScreen(81, 0);
        if (totalCount == 0) {
            host.showMessage("还没有评论！");
        }
        return true;
    }

    private PhotoItem parseComment(Vector fields) {
        PhotoItem c = new PhotoItem();
        String nick = "";
        String remark = "";
        for (int i = 0; fields != null && i < fields.size(); i++) {
            XmlNode node = (XmlNode) fields.elementAt(i);
            String tag = node.getTagName();
            if (tag.equals("cmtid")) {
                c.itemId = node.getText();
            } else if (tag.equals("uid")) {
                c.description = node.getText();
            } else if (tag.equals("nick")) {
                nick = node.getText();
            } else if (tag.equals("remark")) {
                remark = node.getText();
            } else if (tag.equals("content")) {
                // Literal backslash-n sequences in the content become real newlines.
                c.thumbUrl = ScreenPainter.replaceAllOf(node.getText(), "\\n", "\n");
            } else if (tag.equals("time")) {
                try {
                    c.timestamp = Long.parseLong(node.getText());
                } catch (RuntimeException e) {
                }
            } else if (tag.equals("portrait")) {
                c.url = ScreenPainter.rewriteAvatarSize(30, node.getText());
            }
            node.reset();
        }
        // A non-empty remark is shown in place of the nick.
        c.title = remark.length() > 0 ? remark : nick;
        if (c.thumbUrl == null) {
            c.thumbUrl = "";
        }
        return c;
    }

    public final boolean onData(NetRequest request, byte[] data) {
        this.request = request;
        if (request.isCancelled()) {
            // A cancelled request is dropped without parsing, and the connecting state is left as
            // it is.
            return true;
        }
        try {
            return host.responseParser.parse(data, this);
        } catch (IOException e) {
            // A read failure returns false without showing any message.
            return false;
        }
    }

    public final void onError(NetRequest request, String message) {
        host.setConnecting(false);
        host.showMessage(message);
    }
}
