/*
 * Holds one page of the private messages exchanged with a single user, and drives both their
 * loading and the sending of replies. loadPage builds the msg.php query from the current user's
 * session ids, the partner's id and the page size, then queues it on the app's network loader with
 * this model as callback. onData records the request and its type, then hands the bytes to the
 * app's response parser. handleResponse either passes a type-100 reply to the MessageSender, or
 * rebuilds items from the msg elements, picks up the total count and a refreshed sid, and resets
 * screen 18 on success. The constructor starts the first load at once.
 */
package unnamed;

import com.sina.weibo.MainCanvas;
import java.io.IOException;
import java.util.Vector;

public final class MessageListModel implements DataCallback, Loadable {
    /**
     * PrivateMessageScreen steps page forward and back before it calls loadPage.
     */
    public int page = 1;
    public int pageSize = AppConfig.getPageSize();
    /**
     * Total number of messages reported by the server. It starts at the page size, so the screen's
     * test totalCount > pageSize * page offers no next page until a count arrives.
     */
    public int totalCount;
    private MainCanvas app;
    public Vector items = new Vector();
    /**
     * Type of the request whose response is being parsed. It is set in onData before parsing so
     * handleResponse can tell a send result from a list page.
     */
    private int requestType;
    public FileUtil user;
    private NetRequest request = null;
    /**
     * Built with a reference to this model; handleResponse routes type-100 results back to it.
     */
    private MessageSender messageSender = new MessageSender(this);

    public MessageListModel(MainCanvas app, FileUtil user) {
        this.app = app;
        this.pageSize = AppConfig.getPageSize();
        this.totalCount = this.pageSize;
        this.user = user;
        this.loadPage(0);
    }

    public final void loadPage(int page) {
        StringBuffer query;
        (query = new StringBuffer()).append("act=1&sid=");
        query.append(this.app.currentUser.sid);
        query.append("&gsid=");
        query.append(this.app.currentUser.gsid);
        query.append("&uid=");
        query.append(this.user.id);
        query.append("&page=");
        query.append(page);
        query.append("&pagesize=");
        // The page size is re-read on every load and totalCount is reset to it. A changed setting
        // therefore takes effect on the next page, and the old count is dropped until the response
        // supplies a new one.
        this.pageSize = AppConfig.getPageSize();
        this.totalCount = this.pageSize;
        query.append(this.pageSize);
        // onError and the list-handling branches of handleResponse turn the connecting indicator
        // off again.
        this.app.setConnecting(true);
        this.app.networkLoader.submitRequest(1, 0, (new StringBuffer()).append(AppConfig.baseUrl).append("msg.php?").append(query.toString()).toString(), null, this, NetworkQueue.DEFAULT_FLAGS);
    }

    public final boolean handleResponse(XmlNode node) {
        try {
            // Any root other than rss is treated as failure; only for a send does the user get a
            // notice.
            if (!node.getTagName().equals("rss")) {
                if (this.requestType == 100) {
                    this.app.showMessage("发送失败！");
                }

                return false;
            } else if (this.requestType == 100) {
                // type 100 is the reply to a sent message
                return this.messageSender.parseSendResult(node, this.request);
            } else {
                // The previous page's messages are dropped before parsing, so items holds only the
                // latest page.
                this.items.removeAllElements();
                Vector children = node.getChildren();
                boolean failed = false;
                String errorMessage = null;
                if (children != null) {
                    for (int i = 0; i < children.size(); ++i) {
                        XmlNode child;
                        if ((child = (XmlNode) children.elementAt(i)).getTagName().equals("msg")) {
                            // Each msg element becomes one FileUtil record, filled from the child
                            // tags below; unknown tags are ignored.
                            FileUtil message = new FileUtil();
                            Vector fields;
                            if ((fields = child.getChildren()) != null) {
                                for (int j = 0; j < fields.size(); ++j) {
                                    XmlNode field;
                                    if ((field = (XmlNode) fields.elementAt(j)).getTagName().equals("num")) {
                                        Integer.parseInt(field.getText());
                                    } else if (field.getTagName().equals("time")) {
                                        try {
                                            // The raw time goes into size and its formatted text
                                            // into name. A malformed time is ignored and leaves
                                            // both unset.
                                            message.size = Long.parseLong(field.getText());
                                            message.name = ScreenPainter.formatTime(message.size);
                                        } catch (RuntimeException e) {
                                        }
                                    } else if (field.getTagName().equals("type")) {
                                        message.userType = Integer.parseInt(field.getText());
                                    } else if (field.getTagName().equals("uid")) {
                                        message.id = field.getText();
                                    } else if (field.getTagName().equals("nick")) {
                                        message.rawNick = field.getText();
                                    } else if (field.getTagName().equals("content")) {
                                        // The content arrives with literal backslash-n sequences,
                                        // which are turned into real line breaks.
                                        message.location = ScreenPainter.replaceAllOf(field.getText(), "\\n", "\n");
                                    } else if (field.getTagName().equals("portrait")) {
                                        // The portrait URL is rewritten to the 30-pixel avatar
                                        // size.
                                        message.extra = ScreenPainter.rewriteAvatarSize(30, field.getText());
                                    } else if (field.getTagName().equals("remark")) {
                                        message.rawTitle = field.getText();
                                    }

                                    field.reset();
                                }
                            }

                            message.updateDisplayNames();
                            this.items.addElement(message);
                        } else if (child.getTagName().equals("count")) {
                            this.totalCount = Integer.parseInt(child.getText());
                        } else if (child.getTagName().equals("sid")) {
                            // The server may hand back a new sid, which replaces the one used for
                            // later requests.
                            this.app.currentUser.sid = child.getText();
                        } else if (child.getTagName().equals("errno")) {
                            // The mere presence of errno marks failure, whatever its value; errmsg
                            // is shown only if non-empty.
                            failed = true;
                        } else if (child.getTagName().equals("errmsg")) {
                            errorMessage = child.getText();
                        }
                    }
                }

                node.reset();
                if (failed) {
                    if (errorMessage != null && !"".equals(errorMessage)) {
                        this.app.showMessage(errorMessage);
                    }

                    this.app.setConnecting(false);
                    return false;
                } else {
                    // 18 is the same value PrivateMessageScreen sets as its flags.
                    this.app.resetScreen(18, 0);
                    this.app.setConnecting(false);
                    // A count of zero shows a no-messages notice, but the response still counts as
                    // handled.
                    if (this.totalCount == 0) {
                        this.app.showMessage("您没有私信！");
                    }

                    System.gc();
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public final void onError(NetRequest request, String message) {
        this.app.setConnecting(false);
        this.app.showMessage(message);
    }

    /**
     * Type and request are stored first so that handleResponse, when it runs for these bytes, sees
     * this request.
     */
    public final boolean onData(NetRequest request, byte[] data) {
        this.requestType = request.getType();
        this.request = request;

        try {
            return this.app.responseParser.parse(data, this);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public final void sendMessage(String text) {
        // Replies always go to the user whose conversation this model holds.
        this.messageSender.sendMessage(text, this.user.id);
    }

}
