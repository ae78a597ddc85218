/*
 * Fetches pages of user accounts from several server endpoints, parses the XML replies into
 * Account objects in items, and then downloads avatars one at a time. requestList picks an
 * endpoint and a request type (1 to 4) from the category, and passes a paging tag along. onData
 * records the request and hands list replies to the host's responseParser with this object as
 * callback; handleResponse then updates currentPage and picks a parser by requestType. Avatar
 * downloads use type 0: loadCurrentItem asks for the avatar at currentIndex, onData decodes and
 * stores it, and advance moves the cursor. loaded, isLoading and currentIndex gate that loop.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import com.sina.weibo.MainCanvas;
import javax.microedition.lcdui.Image;

public final class UserFeed implements DataCallback, Loadable {
    /**
     * Account objects of the current page; each list parser clears it before filling it.
     */
    public Vector items;
    public String category;
    /**
     * Changed only in handleResponse when a reply arrives, so a failed request leaves the page
     * number as it was.
     */
    public int currentPage = 1;
    /**
     * True while an avatar request for currentIndex is pending; it stops the screen's tick from
     * starting another one.
     */
    public boolean isLoading;
    private int currentIndex;
    /**
     * Set by the list parsers. Cleared when a new list is requested, so late avatar replies are
     * dropped in onData. Also cleared by advance after the last item, which ends the avatar loop.
     */
    public boolean loaded;
    public int pageSize;
    /**
     * Taken from the count element; the screen compares it with pageSize * currentPage to decide
     * whether to offer a next page.
     */
    public int totalCount;
    /**
     * Recorded in onData from the request just received, so handleResponse can choose the parser.
     */
    private int requestType;
    /**
     * The last request seen by onData; handleResponse reads its cancel flag and tag, so it relies
     * on onData having run first.
     */
    private NetRequest request = null;
    /**
     * Sent as the range parameter of the nearby-users query.
     */
    private int range = 1000;
    private MainCanvas host;
    public UserFeed(final MainCanvas host, final String category) {
        this.items = new Vector();
        this.pageSize = AppConfig.getPageSize();
        this.host = host;
        this.category = category;
    }

    /**
     * Sends one request with a type of 1 to 4, chosen by category; the tag goes along unchanged
     * and handleResponse later parses it as an integer. A category that matches none of the four
     * sends nothing.
     */
    public final void requestList(final String type, final int page, final Object tag) {
        if (type.equals("周边的人")) {
            final GeoLocation location = LocationHelper.getLocation();
            final StringBuffer sb = new StringBuffer();
            // The URL is null when no location is available. The inline assignment sets both
            // pageSize and totalCount to the configured page size before the request; totalCount
            // is overwritten later if the reply has a count element.
            final String url = (location == null) ? null : sb.append(AppConfig.baseUrl).append("lbsnearbyuser.php?").append("lat=").append(location.latitude).append("&long=").append(location.longitude).append("&page=").append(page).append("&pagesize=").append(this.totalCount = this.pageSize = AppConfig.getPageSize()).append("&range=").append(this.range).append("&gsid=").append(this.host.currentUser.gsid).append("&sid=").append(this.host.currentUser.sid).toString();
            if (url != null) {
                this.host.setConnecting(true);
                this.host.networkLoader.submitRequestWithTag(1, 0, url.toString(), null, this, NetworkQueue.DEFAULT_FLAGS, tag);
                // Stops the avatar loop and rewinds its cursor until the new list is parsed.
                this.loaded = false;
                this.currentIndex = 0;
                return;
            }
            // When there is no location, no request goes out and the feed state is left untouched.
            this.host.showMessage("定位失败！");
        } else {
            if (type.equals("猜你喜欢")) {
                final StringBuffer sb = new StringBuffer();
                final String url = sb.append(AppConfig.baseUrl).append("guess.php?").append("gsid=").append(this.host.currentUser.gsid).append("&uid=").append(this.host.currentUser.uid).append("&sid=").append(this.host.currentUser.sid).toString();
                this.host.setConnecting(true);
                this.host.networkLoader.submitRequestWithTag(2, 0, url, null, this, NetworkQueue.DEFAULT_FLAGS, tag);
                this.loaded = false;
                this.currentIndex = 0;
                return;
            }
            if (type.equals("名人堂") || type.equals("人气草根")) {
                int cat = -1;
                if (type.equals("名人堂")) {
                    cat = 1;
                } else if (type.equals("人气草根")) {
                    cat = 2;
                }
                this.loaded = false;
                final StringBuffer sb = new StringBuffer();
                final String url = sb.append(AppConfig.baseUrl).append("getuserrank.php?").append("page=").append(page).append("&pagesize=").append(this.pageSize).append("&cat=").append(cat).append("&gsid=").append(this.host.currentUser.gsid).toString();
                this.host.setConnecting(true);
                this.host.networkLoader.submitRequestWithTag(3, 0, url.toString(), null, this, NetworkQueue.DEFAULT_FLAGS, tag);
                this.loaded = false;
                this.currentIndex = 0;
                return;
            }
            if (type.equals("推荐用户")) {
                final StringBuffer sb = new StringBuffer();
                // This URL carries only a page size and no page number, so the paging tag changes
                // only the local currentPage for this category.
                final String url = sb.append(AppConfig.baseUrl).append("gettopuser.php?").append("wm=").append(AppConfig.wmParam).append("&pagesize=").append(this.pageSize).toString();
                this.host.setConnecting(true);
                this.host.networkLoader.submitRequestWithTag(4, 0, url, null, this, NetworkQueue.DEFAULT_FLAGS, tag);
                this.loaded = false;
                this.currentIndex = 0;
            }
        }
    }

    /**
     * Assumes items is not empty and currentIndex is in range; the screen checks the size before
     * calling. isLoading stays true until onData or onError calls advance. An account that already
     * has an avatar is skipped at once.
     */
    public final void loadCurrentItem() {
        this.isLoading = true;
        final Account item = (Account) this.items.elementAt(this.currentIndex);
        if (item.avatar == null) {
            this.host.networkLoader.submitRequest(0, 0, ((Account) this.items.elementAt(this.currentIndex)).avatarUrl, null, this, NetworkQueue.DEFAULT_FLAGS);
            return;
        }
        this.advance();
    }

    /**
     * Parser for request type 1, whose info elements sit inside a userlist element. An errno
     * element flags an error whatever its value. After reading, the paging cursors are reset, any
     * error or empty result is shown, and resetScreen(104, 0) rebuilds the list. It returns true
     * whenever it completes.
     */
    private boolean parseUserList(final XmlNode root) {
        this.items.removeAllElements();
        final Vector children = root.getChildren();
        String errorMessage = null;
        boolean hasError = false;
        String errorUrl = null;
        if (children != null) {
            for (int i = 0; i < children.size(); ++i) {
                final XmlNode child = (XmlNode) children.elementAt(i);
                if (child.getTagName().equals("userlist")) {
                    final Vector children2 = child.getChildren();
                    for (int j = 0; j < children2.size(); ++j) {
                        final XmlNode entry = (XmlNode) children2.elementAt(j);
                        if (entry.getTagName().equals("info")) {
                            this.parseUserInfo(entry.getChildren());
                        }
                    }
                } else if (child.getTagName().equals("count")) {
                    // parseInt can throw on a bad count; handleResponse catches it and returns
                    // false, leaving items partly filled and loaded unchanged.
                    this.totalCount = Integer.parseInt(child.getText());
                } else if (child.getTagName().equals("sid")) {
                    this.host.currentUser.sid = child.getText();
                } else if (child.getTagName().equals("errno")) {
                    hasError = true;
                } else if (child.getTagName().equals("errmsg")) {
                    errorMessage = child.getText();
                } else if (child.getTagName().equals("errurl")) {
                    errorUrl = child.getText();
                }
            }
        }
        root.reset();
        this.isLoading = false;
        this.loaded = true;
        this.currentIndex = 0;
        // A non-empty errurl asks the user to confirm that link; otherwise a non-empty errmsg is
        // shown as a message.
        if (hasError) {
            if (errorUrl != null && !"".equals(errorUrl)) {
                this.host.showConfirmAction(errorMessage, errorUrl);
            } else if (errorMessage != null && !"".equals(errorMessage)) {
                this.host.showMessage(errorMessage);
            }
        } else if (this.totalCount == 0) {
            this.host.showMessage("暂时没有相关推荐");
        }
        this.host.resetScreen(104, 0);
        this.host.setConnecting(false);
        System.gc();
        return true;
    }

    /**
     * Same steps as parseUserList, except that info elements are direct children of the root.
     */
    private boolean parseGuessList(final XmlNode root) {
        this.items.removeAllElements();
        final Vector children = root.getChildren();
        String errorMessage = null;
        boolean hasError = false;
        String errorUrl = null;
        if (children != null) {
            for (int i = 0; i < children.size(); ++i) {
                final XmlNode child = (XmlNode) children.elementAt(i);
                if (child.getTagName().equals("info")) {
                    this.parseUserInfo(child.getChildren());
                } else if (child.getTagName().equals("count")) {
                    this.totalCount = Integer.parseInt(child.getText());
                } else if (child.getTagName().equals("sid")) {
                    this.host.currentUser.sid = child.getText();
                } else if (child.getTagName().equals("errno")) {
                    hasError = true;
                } else if (child.getTagName().equals("errmsg")) {
                    errorMessage = child.getText();
                } else if (child.getTagName().equals("errurl")) {
                    errorUrl = child.getText();
                }
            }
        }
        root.reset();
        this.isLoading = false;
        this.loaded = true;
        this.currentIndex = 0;
        if (hasError) {
            if (errorUrl != null && !"".equals(errorUrl)) {
                this.host.showConfirmAction(errorMessage, errorUrl);
            } else if (errorMessage != null && !"".equals(errorMessage)) {
                this.host.showMessage(errorMessage);
            }
        } else if (this.totalCount == 0) {
            this.host.showMessage("暂时没有相关推荐");
        }
        this.host.resetScreen(104, 0);
        this.host.setConnecting(false);
        System.gc();
        return true;
    }

    /**
     * Handles types 3 and 4. It differs from the other parsers in two ways: it skips the sid
     * update when there is no current user, and on error without errurl it shows errmsg even when
     * that is null or empty.
     */
    private boolean parseTopList(final XmlNode root) {
        this.items.removeAllElements();
        final Vector children = root.getChildren();
        String errorMessage = null;
        boolean hasError = false;
        String errorUrl = null;
        if (children != null) {
            for (int i = 0; i < children.size(); ++i) {
                final XmlNode child = (XmlNode) children.elementAt(i);
                if (child.getTagName().equals("info")) {
                    this.parseUserInfo(child.getChildren());
                } else if (child.getTagName().equals("count")) {
                    this.totalCount = Integer.parseInt(child.getText());
                } else if (child.getTagName().equals("sid")) {
                    if (null != this.host.currentUser) {
                        this.host.currentUser.sid = child.getText();
                    }
                } else if (child.getTagName().equals("errno")) {
                    hasError = true;
                } else if (child.getTagName().equals("errmsg")) {
                    errorMessage = child.getText();
                } else if (child.getTagName().equals("errurl")) {
                    errorUrl = child.getText();
                }
            }
        }
        root.reset();
        this.isLoading = false;
        this.loaded = true;
        this.currentIndex = 0;
        if (hasError) {
            if (errorUrl != null && !"".equals(errorUrl)) {
                this.host.showConfirmAction(errorMessage, errorUrl);
            } else {
                this.host.showMessage(errorMessage);
            }
        } else if (this.totalCount == 0) {
            this.host.showMessage("暂无推荐");
        }
        this.host.resetScreen(104, 0);
        this.host.setConnecting(false);
        System.gc();
        return true;
    }

    /**
     * Returns false for a root other than rss, and true without changing anything for a cancelled
     * request. A tag that is not numeric makes parseInt throw, which is caught, so the method
     * returns false.
     */
    public final boolean handleResponse(XmlNode xmlNode) {
        try {
            if (!xmlNode.getTagName().equals("rss")) {
                return false;
            }
            if (this.request.isCancelled()) {
                return true;
            }
            // the request tag holds the paging direction: 1 next, 0 previous, otherwise first page
            final int direction = Integer.parseInt((String) this.request.getTag());
            // Example: on page 2, tag "1" gives page 3, tag "0" gives page 1, and "2" or "-1"
            // resets to page 1.
            if (direction == 1) {
                this.currentPage++;
            } else if (direction == 0) {
                --this.currentPage;
            } else {
                this.currentPage = 1;
            }
            boolean result = false;
            // Type 0 and any other type leave result false.
            switch (this.requestType) {
                case 1: {
                    result = this.parseUserList(xmlNode);
                    break;
                }
                case 2: {
                    result = this.parseGuessList(xmlNode);
                    break;
                }
                case 3: {
                    result = this.parseTopList(xmlNode);
                    break;
                }
                case 4: {
                    result = this.parseTopList(xmlNode);
                    break;
                }
            }
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * A failed list request clears the connecting state and shows the message. A failed avatar
     * download (type 0) just moves to the next account, so the loop goes on.
     */
    public final void onError(final NetRequest request, final String message) {
        final int type = request.getType();
        if (type != 0) {
            this.host.setConnecting(false);
            this.host.showMessage(message);
            return;
        }
        this.advance();
    }

    /**
     * Example with 3 items: index 2 becomes 3, which is >= 3, so loaded turns false and the index
     * goes back to 0; no more avatars load until a new list is parsed. isLoading is cleared in
     * every case.
     */
    private void advance() {
        if (++this.currentIndex >= this.items.size()) {
            this.loaded = false;
            this.currentIndex = 0;
        }
        this.isLoading = false;
    }

    /**
     * Builds one Account from the child nodes and appends it to items, even when vector is null.
     * num and attmenum both write fansCount, so the later element wins. The VIP flags are combined
     * after the loop: vip with a subtype above 0 gives 2, vip alone gives 1, a non-VIP at level 7
     * gives 3, and anything else leaves the default.
     */
    private void parseUserInfo(final Vector vector) {
        final Account account = new Account();
        boolean isVip = false;
        boolean isSubVip = false;
        boolean isTopLevel = false;
        if (vector != null) {
            for (int i = 0; i < vector.size(); ++i) {
                final XmlNode node = (XmlNode) vector.elementAt(i);
                if (node.getTagName().equals("nick")) {
                    account.nickname = node.getText();
                } else if (node.getTagName().equals("uid")) {
                    account.uid = node.getText();
                } else if (node.getTagName().equals("num")) {
                    account.fansCount = node.getText();
                } else if (node.getTagName().equals("vip")) {
                    isVip = node.getText().equals("1");
                } else if (node.getTagName().equals("vipsubtype")) {
                    try {
                        // A subtype that is not numeric is ignored, so isSubVip stays false.
                        isSubVip = Integer.parseInt(node.getText()) > 0;
                    } catch (RuntimeException ex) {
                    }
                } else if (node.getTagName().equals("level")) {
                    isTopLevel = node.getText().equals("7");
                } else if (node.getTagName().equals("province")) {
                    account.province = node.getText();
                } else if (node.getTagName().equals("attmenum")) {
                    account.fansCount = node.getText();
                } else if (node.getTagName().equals("mblognum")) {
                    account.weiboCount = node.getText();
                } else if (node.getTagName().equals("meattnum")) {
                    account.followingCount = node.getText();
                } else if (node.getTagName().equals("portrait")) {
                    final String text = node.getText();
                    // onData later matches downloaded images against this rewritten URL, not the
                    // raw portrait text.
                    account.avatarUrl = ScreenPainter.rewriteAvatarSize(30, text);
                } else if (node.getTagName().equals("gender")) {
                    // Only "0" maps to the first string; any other value gives the second.
                    account.gender = "0".equals(node.getText()) ? "男" : "女";
                } else if (node.getTagName().equals("relation")) {
                    if (node.getText() != null && !node.getText().equals("")) {
                        try {
                            account.relation = Integer.parseInt(node.getText());
                        } catch (RuntimeException ex) {
                            ex.printStackTrace();
                        }
                    }
                } else if (node.getTagName().equals("remark")) {
                    account.remark = node.getText();
                } else if (node.getTagName().equals("distance")) {
                    account.distance = node.getText();
                } else if (node.getTagName().equals("last_at")) {
                    // parseLong is not guarded here; a bad value throws up to handleResponse,
                    // which returns false.
                    account.rightLabel = ScreenPainter.formatTime(Long.parseLong(node.getText()));
                } else if (node.getTagName().equals("reasonnum")) {
                    account.followPrefix = node.getText();
                } else if (node.getTagName().equals("type")) {
                    final String type = node.getText();
                    // A reason is set only for the guess category; elsewhere the type element is
                    // ignored.
                    if ("猜你喜欢".equals(this.category)) {
                        String reason = null;
                        if (type != null && !"".equals(type)) {
                            if (type.equals("h")) {
                                reason = "我关注的人也关注了他";
                            } else if (type.equals("f")) {
                                reason = "个间接关注人";
                            } else if (type.equals("c")) {
                                reason = "可能是的同事";
                            }
                        }
                        account.reason = reason;
                    }
                }
                node.reset();
            }
        }
        if (isVip) {
            if (isSubVip) {
                account.vipLevel = 2;
            } else {
                account.vipLevel = 1;
            }
        } else if (isTopLevel) {
            account.vipLevel = 3;
        }
        this.items.addElement(account);
    }

    /**
     * Stores the request first, because handleResponse reads it during parsing. Nonzero types are
     * list replies and go to the host's parser; type 0 is avatar image bytes.
     */
    public final boolean onData(NetRequest request, final byte[] array) {
        this.request = request;
        if (request.isCancelled()) {
            return true;
        }
        this.requestType = request.getType();
        try {
            if (request.getType() != 0) {
                return this.host.responseParser.parse(array, this);
            }
            // A new list was requested since this avatar was asked for, so the bytes are dropped
            // and the cursor is not moved.
            if (!this.loaded) {
                this.isLoading = false;
                return true;
            }
            Image decode = null;
            try {
                decode = Image.createImage(array, 0, array.length);
            } catch (IllegalArgumentException ex) {
                System.out.println("Failed to decode image data from url " + request.getOriginalUrl());
                this.advance();
                return true;
            }
            // Every account without an avatar whose URL matches gets the image, so repeated URLs
            // share one download.
            for (int i = 0; i < this.items.size(); ++i) {
                final Account account = (Account) this.items.elementAt(i);
                if (account.avatar == null && account.avatarUrl.equals(request.getOriginalUrl())) {
                    account.avatar = decode;
                }
            }
            // Mode 1 here, against 0 after a list parse; UserListScreen.onLayout treats 1 as
            // updating avatars in place.
            this.host.resetScreen(104, 1);
            this.advance();
            return true;
        } catch (IOException ex2) {
            return false;
        }
    }
}
