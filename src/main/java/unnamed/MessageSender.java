/*
 * Sends a direct message or a relation change for the current user and interprets the XML reply.
 * Both send methods build a query from the session sid and gsid plus the target uid, set the
 * connecting state and queue the request with the listener given at construction. The two parse
 * methods walk the children of an rss root: they update the stored sid, collect error text and
 * hand any annotations element to the captcha loader. One reports through messages and a boolean,
 * the other through a numeric code.
 */
package unnamed;

import com.sina.weibo.MainCanvas;
import java.util.Vector;

public final class MessageSender  {
    private MainCanvas app;
    private DataCallback resultListener;

    public MessageSender(DataCallback listener) {
        app = MainCanvas.instance;
        this.resultListener = listener;
    }

    /**
     * Only the message body is URL-encoded as UTF-8 and passed apart from the query string; sid,
     * gsid and uid are appended as they are. The request goes out under id 100, while
     * sendAttention uses 101.
     */
    public final void sendMessage(String content, String uid) {
        // 发送URL
        StringBuffer sUrl = new StringBuffer();
        sUrl.append("act=send&sid=");
        sUrl.append(app.currentUser.sid);
        sUrl.append("&gsid=");
        sUrl.append(app.currentUser.gsid);
        sUrl.append("&uid=");
        sUrl.append(uid);
        app.setConnecting(true);

        // 发送内容
        StringBuffer sc =
           new StringBuffer().append("&content=").append(UrlEncoder.encode(content,
                 "UTF-8"));
        app.networkLoader.submitRequest(100, 0, AppConfig.baseUrl + "dealmsg.php?" + sUrl.toString(), sc.toString(), resultListener, NetworkQueue.DEFAULT_FLAGS);
    }

    public final void sendAttention(String uid, int relation) {
        StringBuffer sUrl = new StringBuffer();
        sUrl.append("sid=");
        sUrl.append(app.currentUser.sid);
        sUrl.append("&gsid=");
        sUrl.append(app.currentUser.gsid);
        sUrl.append("&uid=");
        sUrl.append(uid);
        sUrl.append("&act=");

        // A relation of 0 or 2 sends act=1; any other value sends act=2.
        if (relation == 0 ||
           relation == 2) {
           sUrl.append(1);
        } else {
           sUrl.append(2);
        }
        app.setConnecting(true);

        app.networkLoader.submitRequest(101, 0, AppConfig.baseUrl + "dealatt.php?" + sUrl.toString(), null, resultListener, NetworkQueue.DEFAULT_FLAGS);
    }

    public final boolean parseSendResult(XmlNode rss, NetRequest task) {
        boolean retVal = false;
        try {
           if (!rss.getTagName().equals("rss")) {
              app.showMessage("发送失败！");
              app.setConnecting(false);
              return retVal;
           }
           Vector children;
           children = rss.getChildren();
           boolean failure = false;
           String errCode = null;
           String errMessage = null;

           // Children are read in document order, so the errmsg text reaches the captcha loader
           // only if errmsg comes before annotations.
           if (children != null)
              for (int i = 0; i < children.size(); i++) {
                 XmlNode node = (XmlNode)children.elementAt(i);

                 if (node.getTagName().equals("sid")) {
                    String text = node.getText();
                    app.currentUser.sid = text;
                 } else
                    if (node.getTagName().equals("result")) {
                       // A result of exactly "0" marks failure, and so does any errno element,
                       // whatever its text.
                       if ("0".equals(node.getText()))
                          failure = true;
                    } else if (node.getTagName().equals("errno")) {
                 failure = true;
              } else if (node.getTagName().equals("errmsg")) {
                 errCode = node.getText();
              } else if (node.getTagName().equals("errurl")) {
                 errMessage = node.getText();
              } else {
                 if (node.getTagName().equals("annotations")) {
                    // If the captcha loader accepts the annotations, the method returns true at
                    // once. That skips the remaining children, the result messages and the
                    // clearing of the connecting flag.
                    boolean passed =
                       app.getDataManager().getCaptchaLoader().parseCaptchaParams(errCode,
                          node.getChildren(), task);
                    if (passed) {
                       return true;
                    }
                 }
              }

              node.reset();
              }

           rss.reset();

           if (!failure) {
              retVal = true;
              app.showMessage("发送成功！");
           } else {
              retVal = false;
              // A non-empty errurl text takes priority and is shown as a confirm action together
              // with the errmsg text. Otherwise a non-empty errmsg is shown alone, and with
              // neither, a failure shows nothing.
              if (null != errMessage && !"".equals(errMessage)) {
                 app.showConfirmAction(errCode, errMessage);
              } else if (null != errCode && !"".equals(errCode)) {
                 app.showMessage(errCode);
              }
           }

        app.setConnecting(false);

        } catch (Exception e) {
           e.printStackTrace();
        }

        return retVal;
    }

    /**
     * Same walk as parseSendResult, without errurl and without the success message. Returns 1 on
     * success and 0 on a reported failure. Returns 2 when the root is not rss, when the captcha
     * loader handled the annotations, or when an exception is thrown.
     */
    public final int parseSendResultCode(XmlNode rss, NetRequest task) {
        try {
           if (!rss.getTagName().equals("rss")) {
              app.showMessage("发送失败！");
              app.setConnecting(false);
              return 2;
           }
           Vector children;
           children = rss.getChildren();

           boolean handled = false;
           boolean failure = false;

           String errCode = null;

           if (children != null)
              for (int i = 0; i < children.size(); i++) {
                 XmlNode node = (XmlNode)children.elementAt(i);

                 if (node.getTagName().equals("sid")) {
                    String text = node.getText();
                    app.currentUser.sid = text;
                 } else
                    if (node.getTagName().equals("result")) {
                       if ("0".equals(node.getText()))
                          failure = true;
                    } else if (node.getTagName().equals("errno")) {
                 failure = true;
              } else if (node.getTagName().equals("errmsg")) {
                 errCode = node.getText();
              } else {
                 if (node.getTagName().equals("annotations")) {
                    boolean passed =
                       app.getDataManager().getCaptchaLoader().parseCaptchaParams(
                             errCode, node.getChildren(), task);
                    if (passed) {
                       handled = true;
                       break;
                    }
                 }
              }

              node.reset();
              }

           if (!handled) {
              rss.reset();

              if (!failure) {
                 return 1;
              } else {
                 if (null != errCode && !"".equals(errCode)) {
                    app.showMessage(errCode);
                    // The connecting flag is cleared here only when there is an error message to
                    // show; the success path returns without clearing it.
                    app.setConnecting(false);
                 }
                 return 0;
              }
           }
        } catch (Exception e) {
           e.printStackTrace();
        }

        return 2;
    }
}
