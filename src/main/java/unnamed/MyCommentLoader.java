package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.sina.weibo.MainCanvas;

/**
 * <pre>
 * 评论我的列表界面
 * </pre>
 */
public final class MyCommentLoader extends MblogListModel implements Loadable {

    /**
     * Type of the last request passed to onData; handleResponse dispatches on it.
     */
    private int requestType;
    // indicate avatars are still to be loaded for the list
    public boolean hasMore = true;
    // indicate avatars are being fetched from server
    public boolean busy;
    private String showMoreValue;
    // current loading index of avatar
    private int currentIndex;
    public int pageNumber = 1;
    public int pageSize = AppConfig.getPageSize();
    /**
     * Stands in as the count until a response's count element replaces it.
     */
    public int commentCount = AppConfig.getPageSize();

    public MyCommentLoader(MainCanvas mc) {
        super(mc);
        // A comment gets showMoreMblog only when showmoremblog reads exactly "1" after trimming.
        showMoreValue = "1";
    }

    /**
     * <pre>
     * 刷新页面
     * </pre>.
     */
    public void requestComments(int page) {
        StringBuffer reqBody = new StringBuffer();
        reqBody.append("type=1");
        reqBody.append("&sid=");
        reqBody.append(super.host.currentUser.sid);
        reqBody.append("&gsid=");
        reqBody.append(super.host.currentUser.gsid);
        reqBody.append("&page=");
        reqBody.append(page);
        reqBody.append("&pagesize=");
        // The page size is re-read on every request, so the next-page test in MyCommentScreen uses
        // the current setting.
        pageSize = AppConfig.getPageSize();
        commentCount = pageSize;
        reqBody.append(pageSize);
        // begin transfer
        super.host.setConnecting(true);
        String url = new StringBuffer().append(
                AppConfig.apiUrl).append("getmycomment.php?").
                append(reqBody.toString()).toString();
        super.host.networkLoader.submitRequest(
                1, 0, url, null,
                this, NetworkQueue.DEFAULT_FLAGS);
        // stop avatar loading until the list arrives
        hasMore = false;
        currentIndex = 0;
    }

    /**
     * <pre>
     * 处理数据
     * </pre>.
     *
     * @param rootElement
     *            xml根节点
     * @return true表示解析成功，false表示解析失败
     */
    public boolean handleResponse(XmlNode rootElement) {// 接收自己评论api处理响应数据
        // check for interruption from user
        if (callback.isCancelled()) {
            // A cancelled request leaves the list and progress state untouched.
            return true;
        }

        // check transaction code to determine parsing action
        if (requestType == 1) {
            // Returns false for a failed parse. All other types always end with true.
            return parseComments(rootElement);
        } else if (requestType == 3) {
            // reply to comment callback
            try {
                // check for root element
                if (!rootElement.getTagName().equals("rss")) {
                    // comment post failed
                    host.showMessage("发送失败！");
                    host.setConnecting(false);
                } else {
                    // comment post succeeded, iterate through
                    // root element to look for new sid and redirect url
                    Vector children = rootElement.getChildren();
                    // Errors are marked by a result of "0" or by any errno element. A message is
                    // shown only if errmsg is non-empty.
                    boolean hasError = false;
                    String token = null;
                    if (children != null) {
                        for (int index = 0; index < children.size(); index++) {
                            // check for element
                            XmlNode child =
                                    (XmlNode) children.elementAt(index);
                            // fetch new sid from server
                            if (child.getTagName().equals("sid")) {
                                // update session id
                                host.currentUser.sid = child.getText();
                            } else if (child.getTagName().equals("result")) {
                                if ("0".equals(child.getText())) {
                                    hasError = true;
                                }
                            } else if (child.getTagName().equals("errno")) {
                                hasError = true;
                            } else if (child.getTagName()
                                    .equals("errmsg")) {
                                token = child.getText();
                            } else {
                                child.getTagName().equals("url");
                            }
                            child.reset();
                        }
                    }
                    rootElement.reset();
                    // comment was succeeded
                    if (!hasError) {
                        // On success the previous screen is restored with reload; an error without
                        // a message only clears progress.
                        host.showMessage("发送成功！");
                        // reload posts
                        host.restoreScreen(true);
                    } else if (token != null && !"".equals(token)) {
                        host.showMessage(token);
                    }
                    // remove progress indicator
                    host.setConnecting(false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (requestType == 4) {
            handleReplyResponse(rootElement);
        } else if (requestType == 5) {
            handleRepostResponse(rootElement);
        } else if (requestType == 9) {
            handleDeleteResponse(rootElement);
        } else if (requestType == 7) {
            handleFavoriteResponse(rootElement);
        } else if (requestType == 10) {
            handleUnfavoriteResponse(rootElement);
        } else if (requestType == 20) {
            handleReportResponse(rootElement);
        }
        return true;
    }

    /**
     * 解析获取的评论列表xml文档.
     *
     * @param rootElement
     *            xml根节点
     * @return true表示解析成功，false表示解析失败
     */
    private boolean parseComments(XmlNode rootElement) {
        try {
            // The root is checked before the old list is cleared, so a non-rss reply keeps the old
            // items.
            if (!rootElement.getTagName().equals("rss")) {
                super.host.setConnecting(false);
                return false;
            }
            // clear old list
            items.removeAllElements();
            XmlNode result;
            // cast child to Vector for easier access
            Vector children = rootElement.getChildren();
            boolean hasError = false;
            // error message
            String value = null;
            String errorCode = null;
            if (children != null) {
                for (int index = 0; index < children.size(); index++) {
                    // check for msg element
                    result = (XmlNode) children.elementAt(index);
                    if (result.getTagName().equals("msg")) {
                        // list item data
                        ReceivedComment comment = new ReceivedComment();
                        // iterate msg for comment data
                        Vector vector = result.getChildren();
                        if (vector != null) {
                            for (int i = 0; i < vector.size(); i++) {
                                // check for subnode
                                XmlNode field = (XmlNode) vector.elementAt(i);
                                if (field.getTagName().equals("mblognick")) {
                                    comment.mblogNick = field.getText();
                                } else if (field.getTagName().equals("mbloguid")) {
                                    // store post user id in comment
                                    // item
                                    comment.mblogUid = field.getText();
                                } else if (field.getTagName().equals("mblogid")) {
                                    comment.mblogId = field.getText();
                                } else if (field.getTagName().equals("mblogcontent")) {
                                    // replace \n with return code
                                    comment.mblogContent = ScreenPainter.replaceAllOf(field.getText(), "\\n", "\n");
                                } else if (field.getTagName().equals("showmoremblog")) {
                                    // trim string
                                    String more = field.getText().trim();
                                    if (more != null && more.equals(showMoreValue)) {
                                        comment.showMoreMblog = true;
                                    }
                                } else if (field.getTagName().equals("srcid")) {
                                    field.getText();
                                } else if (field.getTagName().equals("srcuid")) {
                                    field.getText();
                                } else if (field.getTagName().equals("srcnick")) {
                                    comment.srcNick = field.getText();
                                } else if (field.getTagName().equals("srccontent")) {
                                    // replace \n with return code
                                    comment.srcContent = ScreenPainter.replaceAllOf(field.getText(), "\\n", "\n");
                                } else if (field.getTagName().equals("commentid")) {
                                    comment.commentId = field.getText();
                                } else if (field.getTagName().equals("commentuid")) {
                                    comment.commentUid = field.getText();
                                } else if (field.getTagName().equals("commentnick")) {
                                    comment.commentNick = field.getText();
                                } else if (field.getTagName().equals("remark")) {
                                    comment.remark = field.getText();
                                } else if (field.getTagName().equals("commentcontent")) {
                                    comment.commentContent = ScreenPainter.unescapeHtml(field.getText());
                                } else if (field.getTagName().equals("commentportrait")) {
                                    // set portrait url
                                    comment.commentPortrait = ScreenPainter.rewriteAvatarSize(
                                            30, field.getText());
                                } else if (field.getTagName().equals("commenttime")) {
                                    // get time from the element
                                    try {
                                        // A malformed time is ignored; commentTimeText then stays
                                        // unset for that row.
                                        comment.commentTime = Long.parseLong(field.getText());
                                        comment.commentTimeText = ScreenPainter.formatTime(comment.commentTime);
                                    } catch (RuntimeException be) {
                                    }
                                }
                                field.reset();
                            }
                        }
                        // add to comment list
                        items.addElement(comment);
                    } else if (result.getTagName().equals("count")) {
                        // comment number
                        commentCount = Integer.parseInt(result.getText());
                    } else if (result.getTagName().equals("sid")) {
                        // update session id
                        super.host.currentUser.sid = result.getText();
                    } else if (result.getTagName().equals("errno")) {
                        // set error flag
                        hasError = true;
                        // retrieve the error code
                        errorCode = result.getText();
                    } else if (result.getTagName().equals("errmsg")) {
                        // retrieve the error message
                        value = result.getText();
                    }
                }
            }
            rootElement.reset();
            // Avatar loading restarts from the first item, even on error. onTick still requires a
            // non-empty list.
            hasMore = true;
            currentIndex = 0;
            if (hasError) {
                if (value != null && !"".equals(value)) {
                    // Error code -100 opens the password dialog with the server message instead of
                    // a plain notice.
                    if ("-100".equals(errorCode)) {
                        super.host.showPasswordDialog(value);
                    } else {
                        // display error message
                        super.host.showMessage(value);
                    }
                }
                super.host.setConnecting(false);
                return false;
            }
            // reset screen to show comments
            super.host.resetScreen(2, 0);
            super.host.clearUnread(1);
            super.host.setConnecting(false);
            // Tests the server count, not items.size(). If no count element came, commentCount
            // still equals pageSize.
            if (commentCount == 0) {
                super.host.showMessage("您没有评论！");
            }
            System.gc();
        } catch (Exception isex) {
            // debug print error message
            isex.printStackTrace();
            super.host.setConnecting(false);
            return false;
        }
        return true;
    }

    public void onError(NetRequest request, String reason) {
        // Avatar failures (type 2) advance to the next avatar silently, so one bad portrait does
        // not stall the chain.
        if (request.getType() != 2) {
            super.host.setConnecting(false);
            super.host.showMessage(reason);
        } else {
            // an error occurred while receiving avatar, move on
            moveNext();
        }
    }

    public boolean onData(NetRequest request, byte[] data) {
        // Kept so handleResponse can check the same request for cancellation.
        this.callback = request;
        // return if transaction was cancelled by user
        if (request.isCancelled()) {
            hasMore = false;
            return true;
        }
        // set transaction code for callback
        requestType = request.getType();
        try {
            // check transaction code to determine parsing action
            if (requestType == 2) {
                // While a list request is pending, hasMore is false. Late avatar data is then
                // dropped and busy cleared.
                if (hasMore) {
                    // try to create image from array
                    Image image = null;
                    try {
                        // A failed decode leaves image null, so matching comments keep no avatar,
                        // and the loop still advances.
                        image = Image.createImage(data, 0, data.length);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // iterate through the comments looking
                    // for the url with the recently returned avatar
                    for (int index = 0; index < items.size(); index++) {
                        ReceivedComment comment = (ReceivedComment) items.elementAt(index);
                        // check if avatar is blank and avatar urls match
                        if (comment.avatar == null
                                && comment.commentPortrait.equals(request.getOriginalUrl())) {
                            // update avatar
                            comment.avatar = image;
                        }
                    }
                    // refresh the list
                    super.host.resetScreen(2, 1);
                    // advance to the next avatar
                    moveNext();
                } else {
                    busy = false;
                }
                return true;
            } else {
                // Every non-avatar response goes to the host's XML parser.
                return super.host.responseParser.parse(data, this);
            }
        } catch (IOException ioe) {
        }
        // Reached only when the parser throws IOException.
        return false;
    }

    /**
     * Loads an avatar for the current index.
     */
    public void loadCurrentAvatar() {
        // busy blocks onTick from issuing a second request until moveNext runs. Requires 0 <=
        // currentIndex < items.size().
        busy = true;
        // get current comment from list
        ReceivedComment comment = (ReceivedComment) items.elementAt(currentIndex);
        // check to see if avatar is cached, if not get it via http
        if (comment.avatar == null) {
            // send http request
            super.host.networkLoader.submitRequest(2,
                    0, comment.commentPortrait, null, this,
                    NetworkQueue.DEFAULT_FLAGS);
        } else {
            // avatar was cached, move on to next
            moveNext();
        }
    }

    /**
     * Moves to the next avatar in list.
     */
    private void moveNext() {
        // move to next comment
        currentIndex++;
        // check bounds of list access
        if (currentIndex == items.size()) {
            // clear avatar loading flag
            hasMore = false;
            // reset index
            currentIndex = 0;
        }
        busy = false;
    }

    /**
     * 回复评论.
     */
    public void replyToComment(int position, String content) {
        // build the request parameter string
        StringBuffer construct = new StringBuffer();
        // position must be a valid index into the current items.
        ReceivedComment comment = (ReceivedComment) items.elementAt(position);
        construct.append("act=addReply");
        construct.append("&sid=");
        // append sid
        construct.append(super.host.currentUser.sid);
        construct.append("&gsid=");
        construct.append(super.host.currentUser.gsid);
        construct.append("&srcuid=");
        construct.append(comment.mblogUid);
        construct.append("&srcid=");
        construct.append(comment.mblogId);
        construct.append("&cmtuid=");
        construct.append(comment.commentUid);
        construct.append("&cmtid=");
        construct.append(comment.commentId);
        // set the body text
        String body = "&content=" + UrlEncoder.encode(content, "UTF-8");
        // show progress animation
        super.host.setConnecting(true);
        // send request
        super.host.networkLoader.submitRequest(
                4, 0, new StringBuffer().append(AppConfig.baseUrl)
                .append("dealcomment.php?").append(construct.toString()).toString(), body, this,
                NetworkQueue.DEFAULT_FLAGS);
    }
}
