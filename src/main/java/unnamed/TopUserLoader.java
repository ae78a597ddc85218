package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.sina.weibo.MainCanvas;

// Recommended famous users (gettopuser.php) for the onboarding page; requestId is the page refreshed on arrival.
public final class TopUserLoader implements DataCallback, Loadable {
    private MainCanvas host;
    public int requestId;
    public Vector users = new Vector();
    public boolean loading;
    public boolean fetchingAvatar;
    public int totalCount;
    private int avatarIndex;
    private NetRequest request;

    public TopUserLoader(MainCanvas host, int requestId) {
        this.host = host;
        this.requestId = requestId;
    }

    /**
     * Request type 1 fetches the list and type 2 fetches one avatar; onData tells them apart. sid
     * and gsid are sent only when a user is signed in.
     */
    public final void load() {
        StringBuffer url = new StringBuffer();
        url.append(AppConfig.baseUrl).append("gettopuser.php?wm=").append(AppConfig.wmParam);
        url.append("&pagesize=").append(AppConfig.getPageSize());
        if (host.currentUser != null) {
            url.append("&sid=").append(host.currentUser.sid).append("&gsid=").append(host.currentUser.gsid);
        }
        host.setConnecting(true);
        host.networkLoader.submitRequest(1, 0, url.toString(), null, this, NetworkQueue.DEFAULT_FLAGS);
        // loading stays false until a parsed list arrives; handleResponse then sets it true so
        // avatars start loading.
        loading = false;
        avatarIndex = 0;
    }

    /**
     * Expects a non-empty list and avatarIndex in range. It fetches only when the user has no
     * avatar yet and a non-empty URL, otherwise it moves straight on. fetchingAvatar stays true
     * until advance runs.
     */
    public final void loadNextAvatar() {
        fetchingAvatar = true;
        Account user = (Account) users.elementAt(avatarIndex);
        if (user.avatar == null && user.avatarUrl != null && user.avatarUrl.length() > 0) {
            host.networkLoader.submitRequestWithTag(2, 0, user.avatarUrl, null, this, NetworkQueue.DEFAULT_FLAGS, user);
        } else {
            advance();
        }
    }

    /**
     * After the last user the pass ends: loading goes false and the index wraps to 0. With 3
     * users, indexes 0, 1 and 2 are visited, then it stops.
     */
    private void advance() {
        if (++avatarIndex >= users.size()) {
            loading = false;
            avatarIndex = 0;
        }
        fetchingAvatar = false;
    }

    public final boolean handleResponse(XmlNode root) {
        // request is the one onData stored just before parsing began.
        if (request.isCancelled() || !"rss".equals(root.getTagName())) {
            host.setConnecting(false);
            return false;
        }
        // Each response replaces the list rather than adding to it.
        users.removeAllElements();
        String errmsg = null;
        boolean error = false;
        Vector children = root.getChildren();
        for (int i = 0; children != null && i < children.size(); i++) {
            XmlNode child = (XmlNode) children.elementAt(i);
            String tag = child.getTagName();
            if (tag.equals("info")) {
                users.addElement(parseUser(child.getChildren()));
            } else if (tag.equals("count")) {
                totalCount = Integer.parseInt(child.getText());
            } else if (tag.equals("sid") && host.currentUser != null) {
                host.currentUser.sid = child.getText();
            } else if (tag.equals("errno")) {
                error = true;
            } else if (tag.equals("errmsg")) {
                errmsg = child.getText();
            }
            child.reset();
        }
        root.reset();
        host.setConnecting(false);
        // Any errno tag marks a failure whatever its value; an empty or missing errmsg falls back
        // to a fixed text.
        if (error) {
            host.showMessage(errmsg != null && errmsg.length() > 0 ? errmsg : "获取失败！");
            return false;
        }
        loading = true;
        avatarIndex = 0;
        // The page is reset with 0 after the list and with 1 after each avatar arrives.
        host.resetScreen(requestId, 0);
        if (users.size() == 0) {
            host.showMessage("暂无推荐");
        }
        return true;
    }

    private Account parseUser(Vector fields) {
        Account user = new Account();
        user.description = "";
        boolean vip = false;
        boolean subVip = false;
        boolean top = false;
        for (int i = 0; fields != null && i < fields.size(); i++) {
            XmlNode node = (XmlNode) fields.elementAt(i);
            String tag = node.getTagName();
            String text = node.getText();
            if (tag.equals("uid")) {
                user.uid = text;
            } else if (tag.equals("nick")) {
                user.nickname = text;
            } else if (tag.equals("portrait")) {
                // The portrait URL is rewritten to size 30 before it is stored.
                user.avatarUrl = ScreenPainter.rewriteAvatarSize(30, text);
            } else if (tag.equals("province")) {
                user.province = text;
            } else if (tag.equals("gender")) {
                // Any value other than "0", empty included, reads as 女.
                user.gender = "0".equals(text) ? "男" : "女";
            } else if (tag.equals("num") || tag.equals("attmenum")) {
                user.fansCount = text;
            } else if (tag.equals("mblognum")) {
                user.weiboCount = text;
            } else if (tag.equals("remark")) {
                user.remark = text;
            } else if (tag.equals("intro")) {
                user.description = text;
            } else if (tag.equals("relation") && text.length() > 0) {
                user.relation = Integer.parseInt(text);
            } else if (tag.equals("vip")) {
                vip = "1".equals(text);
            } else if (tag.equals("vipsubtype") && text.length() > 0) {
                subVip = Integer.parseInt(text) > 0;
            } else if (tag.equals("level")) {
                top = "7".equals(text);
            }
            node.reset();
        }
        // vip with a subtype above 0 gives 2, plain vip gives 1, non-vip at level 7 gives 3,
        // anything else 0.
        user.vipLevel = vip ? (subVip ? 2 : 1) : (top ? 3 : 0);
        return user;
    }

    public final boolean onData(NetRequest request, byte[] data) {
        this.request = request;
        if (request.isCancelled()) {
            return true;
        }
        // Anything that is not an avatar (type 2) is parsed as the XML list.
        if (request.getType() != 2) {
            try {
                return host.responseParser.parse(data, this);
            } catch (IOException e) {
                return false;
            }
        }
        // Data that will not decode leaves the avatar null, and the pass still moves on to the
        // next user.
        try {
            ((Account) request.getTag()).avatar = Image.createImage(data, 0, data.length);
            host.resetScreen(requestId, 1);
        } catch (IllegalArgumentException e) {
        }
        advance();
        return true;
    }

    public final void onError(NetRequest request, String message) {
        // A failed avatar skips to the next user; a failed list clears the connecting state and
        // shows the message.
        if (request.getType() == 2) {
            advance();
        } else {
            host.setConnecting(false);
            host.showMessage(message);
        }
    }
}
