package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.sina.weibo.MainCanvas;

// A paged list of weibos of one featured category (getnewslist.php?digest=<CategoryPage.categoryIds>), with their avatars;
// tag is the category index.
public class PagedMblogLoader extends MblogListModel implements Loadable {
    public String tag = "";
    public int pageNo = 1;
    public int pageSize = AppConfig.getPageSize();
    public int totalCount;
    public boolean hasMore;
    public boolean loading;
    public int prevDirection = -1;
    public int nextDirection = 1;
    /**
     * Screen that resetScreen redraws after a load. Subclasses change it; PublicMblogListLoader
     * uses 105.
     */
    protected int pageId = 98;
    /**
     * pageNo takes this value only when a list response succeeds, so a failed request keeps the
     * old page number.
     */
    private int requestedPage = 1;
    private int avatarIndex;

    public PagedMblogLoader(MainCanvas host, ItemData data) {
        super(host);
        if (data != null && data.getData() instanceof String) {
            tag = (String) data.getData();
        }
    }

    public final void loadDigestPage(String category, int page, int direction) {
        requestList(AppConfig.baseUrl + "getnewslist.php?picsize=176&digest=" + category, page);
    }

    protected final void requestList(String url, int page) {
        // Pages below 1 are clamped. For example, requestList(url, 0) asks for page 1.
        requestedPage = page < 1 ? 1 : page;
        pageSize = AppConfig.getPageSize();
        StringBuffer sb = new StringBuffer(url);
        sb.append("&page=").append(requestedPage).append("&pagesize=").append(pageSize);
        // Session ids are appended only when a user is present.
        if (host.currentUser != null) {
            sb.append("&sid=").append(host.currentUser.sid).append("&gsid=").append(host.currentUser.gsid);
        }
        host.setConnecting(true);
        host.networkLoader.submitRequest(1, 0, sb.toString(), null, this, NetworkQueue.DEFAULT_FLAGS);
        // Stops avatar fetching until the new list arrives. handleResponse sets hasMore again.
        hasMore = false;
        avatarIndex = 0;
    }

    public final void loadNextAvatar() {
        loading = true;
        // Requires avatarIndex < items.size(). Records without a portrait URL are skipped.
        Mblog m = (Mblog) items.elementAt(avatarIndex);
        if (m.avatar == null && m.portraitUrl != null && m.portraitUrl.length() > 0) {
            // The tag carries the record itself, so onData sets the avatar on it directly.
            host.networkLoader.submitRequestWithTag(2, 0, m.portraitUrl, null, this, NetworkQueue.DEFAULT_FLAGS, m);
        } else {
            advance();
        }
    }

    private void advance() {
        // After the last record the index wraps to 0 and fetching stops.
        if (++avatarIndex >= items.size()) {
            hasMore = false;
            avatarIndex = 0;
        }
        loading = false;
    }

    // one <mblog> record
    public static Mblog parseMblog(MainCanvas host, XmlNode e) {
        Mblog m = new Mblog(host);
        boolean vip = false;
        boolean subVip = false;
        boolean top = false;
        Vector fields = e.getChildren();
        for (int j = 0; fields != null && j < fields.size(); j++) {
            XmlNode f = (XmlNode) fields.elementAt(j);
            String t = f.getTagName();
            String v = f.getText();
            if (t.equals("nick")) {
                m.nick = v;
            } else if (t.equals("uid")) {
                m.uid = v;
            } else if (t.equals("mblogid")) {
                m.mblogId = v;
            } else if (t.equals("content")) {
                // Literal backslash-n sequences in the text become real line breaks.
                m.content = ScreenPainter.replaceAllOf(v, "\\n", "\n");
            } else if (t.equals("time") && v.length() > 0) {
                // Empty numeric fields are skipped. Non-numeric text makes parseLong or parseInt
                // throw.
                m.time = Long.parseLong(v);
            } else if (t.equals("rtnum") && v.length() > 0) {
                m.repostCount = Integer.parseInt(v);
            } else if (t.equals("commentnum") && v.length() > 0) {
                m.commentCount = Integer.parseInt(v);
            } else if (t.equals("portrait")) {
                m.portraitUrl = ScreenPainter.rewriteAvatarSize(30, v);
            } else if (t.equals("pic")) {
                m.picUrl = v;
            } else if (t.equals("source")) {
                m.source = v;
            } else if (t.equals("remark")) {
                m.remark = v;
            } else if (t.equals("favid")) {
                m.favId = v;
            } else if (t.equals("rtrootnick")) {
                m.rtRootNick = v;
            } else if (t.equals("rtreason")) {
                m.rtReason = v;
            } else if (t.equals("vip")) {
                vip = "1".equals(v);
            } else if (t.equals("vipsubtype") && v.length() > 0) {
                subVip = Integer.parseInt(v) > 0;
            } else if (t.equals("level")) {
                top = "7".equals(v);
            }
            f.reset();
        }
        // level "7" also counts as vip. vipType is 1 for vip, 2 for vip with subtype > 0, 3 for
        // level 7 without vip, and 0 otherwise.
        m.vip = vip || top;
        m.vipType = vip ? (subVip ? 2 : 1) : (top ? 3 : 0);
        m.prepare();
        return m;
    }

    public final boolean handleResponse(XmlNode root) {
        // Responses that are not list fetches (type 1) go to handleSubmitResponse.
        if (request.getType() != 1) {
            handleSubmitResponse(root);
            return true;
        }
        if (!"rss".equals(root.getTagName())) {
            host.setConnecting(false);
            return false;
        }
        // Records are collected apart from items, so an errno reply leaves the current page
        // untouched.
        Vector list = new Vector();
        boolean error = false;
        String errmsg = null;
        int count = 0;
        Vector children = root.getChildren();
        for (int i = 0; children != null && i < children.size(); i++) {
            XmlNode e = (XmlNode) children.elementAt(i);
            String t = e.getTagName();
            if (t.equals("mblog")) {
                list.addElement(parseMblog(host, e));
            } else if (t.equals("count")) {
                count = Integer.parseInt(e.getText());
            } else if (t.equals("sid") && host.currentUser != null) {
                // A sid in the reply replaces the stored session sid.
                host.currentUser.sid = e.getText();
            } else if (t.equals("errno")) {
                error = true;
            } else if (t.equals("errmsg")) {
                errmsg = e.getText();
            }
            e.reset();
        }
        root.reset();
        host.setConnecting(false);
        if (error) {
            host.showMessage(errmsg != null && errmsg.length() > 0 ? errmsg : "获取微博失败！");
            return false;
        }
        items.removeAllElements();
        for (int i = 0; i < list.size(); i++) {
            items.addElement(list.elementAt(i));
        }
        totalCount = count;
        pageNo = requestedPage;
        hasMore = true;
        avatarIndex = 0;
        host.resetScreen(pageId, 0);
        if (items.size() == 0) {
            host.showMessage("暂时没有微博！");
        }
        return true;
    }

    public final boolean onData(NetRequest request, byte[] data) {
        // Stored for handleResponse, which routes on the request type.
        this.request = request;
        this.callback = request;
        if (request.isCancelled()) {
            return true;
        }
        // An undecodable avatar is ignored. advance runs either way, so fetching never stalls.
        if (request.getType() == 2) {
            try {
                ((Mblog) request.getTag()).avatar = Image.createImage(data, 0, data.length);
                host.resetScreen(pageId, 1);
            } catch (IllegalArgumentException e) {
            }
            advance();
            return true;
        }
        try {
            return host.responseParser.parse(data, this);
        } catch (IOException e) {
            return false;
        }
    }

    public final void onError(NetRequest request, String message) {
        if (request.getType() == 2) {
            advance();
        } else {
            host.setConnecting(false);
            host.showMessage(message);
        }
    }
}
