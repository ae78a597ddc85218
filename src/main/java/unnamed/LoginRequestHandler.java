/*
 * Logs the current user in over HTTP and writes the server's XML answer into the shared
 * current-user Account. doLogin either navigates away (inactive account, or a session id already
 * present) or submits a type 0 login request, plus a type 1 request sent only while HotWordList
 * has no concern flag. Replies arrive through onData, which records the request in currentRequest
 * and hands the bytes to responseParser. The parser calls back handleResponse, which parses only
 * type 0 replies. parseLoginResponse updates gsid, sid, status and nickname, then shows the error
 * text, asks for confirmation with the error URL, or navigates on success.
 */
package unnamed;

import com.sina.weibo.MainCanvas;
import java.io.IOException;
import java.util.Vector;

public final class LoginRequestHandler implements DataCallback, Loadable {
    private MainCanvas app;
    public Account account;
    /**
     * Set by onData before parsing, and read by handleResponse and parseLoginResponse for the
     * request's type, cancel state and captcha handling.
     */
    private NetRequest currentRequest = null;

    public LoginRequestHandler(MainCanvas m) {
        this.app = m;
        this.account = m.currentUser;
    }

    public final void doLogin() {
        // An inactive account is sent to navigation type 70, and no request is made.
        if (!this.app.currentUser.active) {
            this.app.navigateTo(new ItemData(((BasePage) this.app.currentPage).flags, 70, this.app.currentUser));
            return;
        }
        Account user = this.app.currentUser;
        // A login request is sent only when no session id is stored; with one, doLogin navigates
        // straight to type 36.
        if (user.sid == null || "".equals(user.sid)) {
            StringBuffer sb = new StringBuffer();
            sb.append("gsid=");
            sb.append(user.gsid);
            sb.append("&c=");
            sb.append(AppConfig.clientCode);
            sb.append("&s=");
            sb.append(user.signature);
            // The connecting state and status text stay set until parseLoginResponse finishes or
            // onError reports a failure of the login request.
            this.app.setConnecting(true);
            this.app.networkLoader.submitRequest(0, 0, AppConfig.baseUrl + "login.php?" + sb.toString(), null, this, NetworkQueue.DEFAULT_FLAGS);
            this.app.statusText = "正在登录";
            this.app.cancelOnLeft = false;
            // sent once; the flag is stored afterwards
            if (!HotWordList.hasConcernFlag()) {
                StringBuffer followQuery = new StringBuffer();
                followQuery.append("&gsid=");
                followQuery.append(user.gsid);
                followQuery.append("&uid=");
                followQuery.append("1000000000");
                followQuery.append("&act=");
                followQuery.append(1);
                this.app.networkLoader.submitRequest(1, 0, AppConfig.baseUrl + "dealatt.php?" + followQuery.toString(), null, this, NetworkQueue.DEFAULT_FLAGS);
                // The flag is saved as soon as the request is queued, before any reply arrives.
                HotWordList.saveConcernFlag();
                return;
            }
            return;
        }
        this.app.navigateTo(new ItemData(((BasePage) this.app.currentPage).flags, 36));
    }

    public final void onError(NetRequest request, String error) {
        // Failures of the type 1 request are ignored, so they neither clear the connecting state
        // of the login nor show a message.
        if (request.getType() != 1) {
            this.app.setConnecting(false);
            this.app.showMessage(error);
        }
    }

    public final boolean onData(NetRequest request, byte[] data) {
        this.currentRequest = request;
        // A cancelled request is reported as handled, and its data is not parsed.
        if (this.currentRequest.isCancelled()) {
            return true;
        }
        try {
            return this.app.responseParser.parse(data, this);
        } catch (IOException e) {
            return false;
        }
    }

    public final boolean handleResponse(XmlNode rootNode) {
        if (this.currentRequest.isCancelled()) {
            return true;
        }
        switch (this.currentRequest.getType()) {
            case 0:
                return parseLoginResponse(rootNode);
            default:
                // Replies of other types, such as the type 1 request, are accepted without
                // parsing.
                return true;
        }
    }

    private boolean parseLoginResponse(XmlNode node) {
        // Holds the errmsg text. The captcha loader receives whatever value it has when
        // annotations is reached, so an errmsg element that comes later is not passed to it.
        String annotation = null;
        try {
            if (!node.getTagName().equals("rss")) {
                return false;
            }
            String sid = null;
            // Becomes false as soon as any errno element appears, whatever its text.
            boolean valid = true;
            Vector children = node.getChildren();
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    XmlNode child = (XmlNode) children.elementAt(i);
                    if (child.getTagName().equals("gsid")) {
                        this.app.currentUser.gsid = child.getText();
                    } else if (child.getTagName().equals("errno")) {
                        valid = false;
                    } else if (child.getTagName().equals("errmsg")) {
                        annotation = child.getText();
                    } else if (child.getTagName().equals("errurl")) {
                        // Despite its name, this local holds the errurl text, not a session id.
                        sid = child.getText();
                    } else if (child.getTagName().equals("sid")) {
                        this.app.currentUser.sid = child.getText();
                    } else if (child.getTagName().equals("status")) {
                        if ("1".equals(child.getText())) {
                            this.app.currentUser.active = true;
                        } else {
                            this.app.currentUser.active = false;
                        }
                    } else if (child.getTagName().equals("nick")) {
                        this.app.currentUser.nickname = child.getText();
                    } else if (child.getTagName().equals("annotations") && this.app.getDataManager().getCaptchaLoader().parseCaptchaParams(annotation, child.getChildren(), this.currentRequest)) {
                        return true;
                    }
                    child.reset();
                }
            }
            node.reset();
            this.app.setConnecting(false);
            this.app.cancelOnLeft = true;
            this.app.statusText = null;
            // With no errno the login succeeds and navigates to type 36. With errno and an errurl,
            // a confirmation shows the message and the URL. With errno alone, errmsg is shown only
            // if it is non-empty.
            if (!valid) {
                if (sid == null || "".equals(sid)) {
                    if (annotation != null && !"".equals(annotation)) {
                        this.app.showMessage(annotation);
                    }
                } else {
                    this.app.showConfirmAction(annotation, sid);
                }
            } else {
                this.app.navigateTo(new ItemData(((BasePage) this.app.currentPage).flags, 36));
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
