/*
 * Loads a group's member list one page at a time, fetches each member's avatar in turn, and
 * removes, messages or unfollows the selected member. Requests go through app.networkLoader with
 * this object as the callback. onData stores the request, decodes avatar images itself (type 2)
 * and hands every other reply to app.responseParser. handleResponse routes parsed replies by
 * request type and reads the request that onData stored, so it depends on onData having run first
 * for the same request. Page and remove requests switch the host into its connecting state, and
 * the result parsers and onError switch it back.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.sina.weibo.MainCanvas;

public final class GroupMemberList implements DataCallback, Loadable {
    private int totalCount;

    private NetRequest request;

    private MainCanvas app;

    private int pageId;

    /**
     * Members of the currently loaded page only; it is cleared before each page reply is parsed.
     */
    public Vector members = new Vector();

    /**
     * Position of the next member whose avatar loadAvatar will fetch; it wraps to 0 after the last
     * member.
     */
    private int avatarIndex;

    /**
     * True while an avatar request is in flight; advanceAvatar and a freshly parsed page clear it.
     */
    public boolean loading;

    public UserEntry currentMember = new UserEntry();

    /**
     * Index in members of the entry acted on by the unfollow and remove results; it must be a
     * valid index when those replies arrive, because -1 would make removeElementAt throw.
     */
    public int selectedIndex = -1;

    private MessageSender responseHandler = new MessageSender(this);

    /**
     * For avatars this means entries remain to fetch: advanceAvatar clears it after the last
     * member, and a newly parsed page sets it again.
     */
    public boolean hasMore = true;

    public int pageOffset = -1;

    public int pageCount = -1;

    private int pageSize = 20;

    /**
     * Set by the caller to -1 or 1 to move pageOffset back or forward; the change is applied, and
     * this field reset to 0, only when the next member list is parsed.
     */
    public int direction = 0;

    public String groupName;

    public GroupMemberList(MainCanvas app, int pageId, GroupInfo groupInfo) {
        this.app = app;
        this.pageId = pageId;
        this.groupName = groupInfo.gid;
        pageOffset = 1;
        // members is always empty at this point, so constructing the list always requests page 1
        // of the group.
        if (members.size() == 0) {
            loadPage(groupInfo.gid, pageOffset);
        }
    }

    public final void loadPage(String groupName, int page) {
        StringBuffer params = new StringBuffer();
        StringBuffer content = new StringBuffer();
        params.append("&gsid=");
        params.append(app.currentUser.gsid);
        params.append("&act=");
        params.append("user");
        params.append("&gid=");
        params.append(groupName);
        params.append("&page=");
        params.append(page);
        params.append("&pagesize=");
        params.append(pageSize);
        // The connecting state turned on here is turned off by parseMemberList or onError.
        app.setConnecting(true);
        // Type 1 tells handleResponse to parse the reply as a member list; the URL is baseUrl plus
        // attgroup.php and the query built above, and the body is empty.
        app.networkLoader.submitRequest(1, 0, new StringBuffer().append(AppConfig.baseUrl).append(new StringBuffer().append("attgroup.php?").append(params.toString()).toString()).toString(), content.toString(), this, NetworkQueue.DEFAULT_FLAGS);
    }

    public final void loadAvatar() {
        loading = true;
        // Requires a non-empty list and avatarIndex in range; entries that already have an image
        // are skipped without a request.
        UserEntry entry = (UserEntry) members.elementAt(avatarIndex);
        if (entry.avatar == null) {
            // The entry travels as the request tag so onData can attach the decoded image to it.
            app.networkLoader.submitRequestWithTag(2, 0, entry.url, null, this, NetworkQueue.DEFAULT_FLAGS, entry);
        } else {
            advanceAvatar();
        }
    }

    public final void sendMessage(String text) {
        responseHandler.sendMessage(text, currentMember.uid);
    }

    public final void toggleRelation() {
        responseHandler.sendAttention(currentMember.uid, currentMember.relation);
    }

    public final void removeMember() {
        StringBuffer params = new StringBuffer();
        params.append("&gsid=");
        params.append(app.currentUser.gsid);
        params.append("&act=");
        params.append("del");
        params.append("&uid=");
        params.append(currentMember.uid);
        params.append("&gid=");
        params.append(groupName);
        app.setConnecting(true);
        // Type 6 routes the reply to parseRemoveResult, which removes members[selectedIndex] on
        // success.
        app.networkLoader.submitRequest(6, 0, new StringBuffer().append(AppConfig.baseUrl).append(new StringBuffer().append("attgroup.php?").append(params.toString()).toString()).toString(), null, this, NetworkQueue.DEFAULT_FLAGS);
    }

    public final void reload() {
        loadPage(groupName, pageOffset);
    }

    private void advanceAvatar() {
        avatarIndex = avatarIndex + 1;
        if (avatarIndex >= members.size()) {
            hasMore = false;
            avatarIndex = 0;
        }
        loading = false;
    }

    public final boolean handleResponse(XmlNode root) {
        boolean handled = false;
        // request is the one stored by onData before the parser was invoked.
        if (request.isCancelled()) {
            return false;
        }
        // Unknown request types leave handled false.
        switch (request.getType()) {
            case 6:
                handled = parseRemoveResult(root);
                break;
            case 100:
                handled = responseHandler.parseSendResult(root, request);
                break;
            case 101:
                handled = parseUnfollowResult(root);
                break;
            case 1:
                handled = parseMemberList(root);
                break;
        }
        return handled;
    }

    private boolean parseMemberList(XmlNode root) {
        try {
            members.removeAllElements();
            // The page move asked for through direction is applied here, after the reply has
            // arrived.
            switch (direction) {
                case -1:
                    pageOffset = pageOffset - 1;
                    break;
                case 1:
                    pageOffset = pageOffset + 1;
                    break;
            }
            direction = 0;
            Vector children = root.getChildren();
            String errorMessage = null;
            boolean hasError = false;
            if (children != null) {
                for (int i = 0; i < children.size(); ++i) {
                    XmlNode entry = (XmlNode) children.elementAt(i);
                    if (entry.getTagName().equals("info")) {
                        UserEntry member = new UserEntry();
                        Vector fields = entry.getChildren();
                        if (fields != null) {
                            for (int j = 0; j < fields.size(); ++j) {
                                XmlNode field = (XmlNode) fields.elementAt(j);
                                if (field.getTagName().equals("uid")) {
                                    member.uid = field.getText();
                                } else if (field.getTagName().equals("nick")) {
                                    member.text = field.getText();
                                } else if (field.getTagName().equals("portrait")) {
                                    // Portrait URLs are rewritten through rewriteAvatarSize with
                                    // 30 before being stored for later avatar loading.
                                    member.url = ScreenPainter.rewriteAvatarSize(30, field.getText());
                                } else if (field.getTagName().equals("remark")) {
                                    field.getText();
                                } else if (field.getTagName().equals("privacy_message")) {
                                    field.getText();
                                } else if (field.getTagName().equals("relation") && field.getText() != null && !field.getText().equals("")) {
                                    try {
                                        member.relation = Integer.parseInt(field.getText());
                                    } catch (RuntimeException e) {
                                        e.printStackTrace();
                                    }
                                }
                                field.reset();
                            }
                        }
                        members.addElement(member);
                    } else if (entry.getTagName().equals("count")) {
                        totalCount = Integer.parseInt(entry.getText());
                        // Page count is the total divided by pageSize, rounded up: 45 members give
                        // 45 / 20 = 2, plus 1 for the remainder of 5, so 3 pages.
                        pageCount = totalCount / pageSize;
                        if (totalCount % pageSize > 0) {
                            pageCount = pageCount + 1;
                        }
                    } else if (entry.getTagName().equals("sid")) {
                        app.currentUser.sid = entry.getText();
                    } else if (entry.getTagName().equals("errno")) {
                        hasError = true;
                    } else if (entry.getTagName().equals("errmsg")) {
                        errorMessage = entry.getText();
                    }
                }
            }
            root.reset();
            hasMore = true;
            loading = false;
            // A new page restarts avatar loading from its first member.
            avatarIndex = 0;
            // An errno entry makes the whole reply a failure even if members were read; errmsg is
            // shown only when non-empty.
            if (hasError) {
                if (errorMessage != null && !"".equals(errorMessage)) {
                    app.showMessage(errorMessage);
                }
                app.setConnecting(false);
                return false;
            } else {
                if (members.size() == 0) {
                    totalCount = 0;
                    app.showMessage("还没有分组成员，快去个人资料页设置分组成员吧！");
                }
                // resetScreen is called for pageId on success, including when the list came back
                // empty.
                app.resetScreen(pageId, 0);
                app.setConnecting(false);
                System.gc();
                return true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    private boolean parseUnfollowResult(XmlNode root) {
        boolean success = false;
        try {
            int resultCode = responseHandler.parseSendResultCode(root, request);
            // Only result code 1 counts as success; then the member leaves the list and the local
            // relation is cleared.
            if (resultCode == 1) {
                currentMember.relation = 0;
                members.removeElementAt(selectedIndex);
                app.resetScreen(106, 0);
                app.showAlert("操作成功！", new RetryListener(this));
                success = true;
            }
            app.setConnecting(false);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return success;
    }

    private boolean parseRemoveResult(XmlNode root) {
        boolean success = false;
        try {
            // A reply whose root is not rss is treated as a failure without being read.
            if (root.getTagName().equals("rss")) {
                Vector children = root.getChildren();
                boolean hasError = false;
                String errorMessage = null;
                if (children != null) {
                    for (int i = 0; i < children.size(); ++i) {
                        XmlNode entry = (XmlNode) children.elementAt(i);
                        if (entry.getTagName().equals("sid")) {
                            app.currentUser.sid = entry.getText();
                        } else if (entry.getTagName().equals("result")) {
                            // A result of "0" or any errno entry marks the removal as failed.
                            if ("0".equals(entry.getText())) {
                                hasError = true;
                            }
                        } else if (entry.getTagName().equals("errno")) {
                            hasError = true;
                        } else if (entry.getTagName().equals("errmsg")) {
                            errorMessage = entry.getText();
                        }
                        entry.reset();
                    }
                }
                root.reset();
                if (!hasError) {
                    success = true;
                    members.removeElementAt(selectedIndex);
                    app.resetScreen(106, 0);
                    app.showAlert("操作成功！", new ConfirmListener(this));
                } else {
                    success = false;
                    if (errorMessage != null && !"".equals(errorMessage)) {
                        app.showMessage(errorMessage);
                    }
                }
                app.setConnecting(false);
            } else {
                app.showMessage("操作失败！");
                app.setConnecting(false);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return success;
    }

    public final void onError(NetRequest request, String error) {
        app.setConnecting(false);
        app.showMessage(error);
    }

    public final boolean onData(NetRequest request, byte[] data) {
        this.request = request;
        // Cancelled requests are reported as consumed without parsing.
        if (request.isCancelled()) {
            return true;
        } else {
            boolean success = false;
            try {
                switch (request.getType()) {
                    case 2:
                        // Once every avatar has been visited, late image replies are dropped.
                        if (!hasMore) {
                            loading = false;
                            return true;
                        }
                        Image avatar = null;
                        try {
                            avatar = Image.createImage(data, 0, data.length);
                        } catch (IllegalArgumentException e) {
                            System.out.println(new StringBuffer().append("Failed to decode image data from url ").append(request.getOriginalUrl()).toString());
                            advanceAvatar();
                            return true;
                        }
                        if (request.getTag() instanceof UserEntry) {
                            UserEntry entry = (UserEntry) request.getTag();
                            entry.avatar = avatar;
                            if (entry.avatarView != null) {
                                entry.avatarView.onImageLoaded(avatar);
                            }
                        }
                        // After an image is attached the screen is refreshed and the next member
                        // becomes current; advanceAvatar also clears loading.
                        app.resetScreen(106, 1);
                        advanceAvatar();
                        success = true;
                        break;
                    default:
                        // All other types are passed to responseParser and its result is returned;
                        // an IOException from it returns false.
                        success = app.responseParser.parse(data, this);
                }
            } catch (IOException e) {
                return false;
            }
            return success;
        }
    }
}
