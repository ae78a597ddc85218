/*
 * Loads pages of a user's follow list, parses each XML reply into Account entries, and then
 * fetches avatar images one user at a time. The three page calls build the same query URL and
 * submit it with this object as callback, and the request type tells handleResponse whether to
 * step page up, step it down or reset it to 1. onData sends non-image replies to the canvas parser
 * with this loader, and decodes type-2 replies as avatar images. The loading, busy and index
 * fields tie these paths together: a parsed page sets loading, requestAvatar sets busy, and
 * advanceIndex moves index on and clears loading once every user has been visited. Type-100
 * replies go to the MessageSender instead.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.sina.weibo.MainCanvas;

public class FollowPageLoader implements DataCallback, Loadable {

    /**
     * Accounts from the most recent parsed page. The list is cleared each time a page reply is
     * parsed, and avatar replies are matched against it by URL.
     */
    public Vector users;
    /**
     * Set once a page has been parsed and while avatars remain to fetch. advanceIndex clears it
     * after the last user, and onData drops image replies while it is false.
     */
    public boolean loading;
    /**
     * Set while an avatar request is outstanding. A decoded or failed reply, a skipped user or a
     * dropped late image clears it.
     */
    public boolean busy;
    /**
     * Starts at 1 and changes only in handleResponse, after a page reply arrives. It is restored
     * if parsing throws.
     */
    public int page;
    /**
     * Sent as the cat parameter. It also picks the empty-list wording (0 or 1), the resetScreen
     * argument (0, 1 or 2), and whether clearUnread is called (1).
     */
    public int category;
    /**
     * Copied from the account passed to the constructor.
     */
    public String uid;
    /**
     * Re-read from AppConfig each time a URL is built.
     */
    public int pageSize;
    /**
     * Reset to pageSize before every request and replaced by the reply's count element. It is only
     * 0 when the server sends a count of 0.
     */
    public int total;
    /**
     * Position in users of the next avatar to fetch. It restarts at 0 on each new page request and
     * when advanceIndex passes the end.
     */
    private int index;
    private MainCanvas canvas;
    private MessageSender messageSender;
    /**
     * Owner of the list being shown. It is compared with the current user to choose the pronoun in
     * the empty-list message.
     */
    private Account account;
    /**
     * Request whose reply is being handled. onData stores it before parsing so handleResponse can
     * read its type and its cancelled flag.
     */
    private NetRequest currentResponse;

    // RSA公钥加密函数//
    /**
     * @param msg 明文
     */
    public static String rsaEncrypt(String msg) {
        System.out.println("RSA-------->getPasswordStringAfterRSA_Base64()");
        RsaKey publicKey = null;
        BigNum modulus = null;
        BigNum exponent = null;

        // Returned unchanged if any step below throws, so a failure gives this initial value
        // instead of an exception.
        String result = "";
        modulus = new BigNum(
                "129854314469879125535134585305286409254433918907883550987115902415012408646670719206703804275736415544270597079265229434126298098931143188402604193214214237993308367298147841511646619655417858024657280561319659053162821771415101400641679546960867707062901392036383551231804371198234046419913961564485031778991"); // 大数n
        exponent = new BigNum("65537"); // 大数e
        publicKey = new RsaKey(false, modulus, exponent); // 获得公钥
        try {
            // getBytes uses the platform default charset, so non-ASCII text encodes according to
            // the device setting.
            byte[] b = msg.getBytes();                                       //将明文转换为byte数组
            RsaEngine rsaEngine = new RsaEngine();                // 创建rsaEngine引擎
            MathUtil blockCipher = new MathUtil(rsaEngine);            //创建填充方式对象

            // 初始化为加密模式
            blockCipher.init(true, publicKey);
            
            int blocksize = blockCipher.getInputBlockSize();    //加密块的大小
            
            // The text is cut into input-sized blocks. For example, a 100-byte block size and 250
            // bytes of text give fullBlocks 2 and remainder 50, so blockNum is 3.
            int fullBlocks = (b.length / blocksize);
            int remainder = b.length % blocksize;
            int blockNum = fullBlocks;
            if (remainder > 0) {
                blockNum = fullBlocks + 1;
            }

            int outputblocksize = blockCipher.getOutputBlockSize();   //输出块的大小

            // The output array starts zero-filled. Each block's result is copied to the start of
            // its own output-block-sized slot.
            byte[] encryptedByteArray = new byte[(blockNum * outputblocksize)];
            
            // 完整的块
            for (int blockIndex = 0; blockIndex < fullBlocks; blockIndex++) {
                byte[] tempByteArray = blockCipher.processBlock(b,
                        blockIndex * blocksize, blocksize);

                System.arraycopy(tempByteArray, 0, encryptedByteArray,
                        blockIndex * outputblocksize, tempByteArray.length);
            }

            // 剩余不足一块的部分
            if (blockNum - fullBlocks == 1) {
                byte[] tempByteArray = blockCipher.processBlock(b,
                        fullBlocks * blocksize, remainder);

                System.arraycopy(tempByteArray, 0, encryptedByteArray,
                        fullBlocks * outputblocksize, tempByteArray.length);
            }

            // All ciphertext slots are Base64-encoded together into the returned string.
            result = new String(Base64Util.encode(encryptedByteArray));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }
    // RSA公钥加密函数END//

    public FollowPageLoader() {
    }

    /**
     * account must be non-null because uid is read from it. Paging starts at page 1.
     */
    public FollowPageLoader(MainCanvas mainCanvas, int type, Account account) {
        users = new Vector();
        this.account = null;
        currentResponse = null;
        pageSize = AppConfig.getPageSize();
        page = 1;
        messageSender = new MessageSender(this);
        canvas = mainCanvas;
        category = type;
        this.account = account;
        uid = account.uid;
    }

    public void loadNextPage(int pageNo, String userId) {
        String url = null;
        url = buildUrl(pageNo, userId);

        canvas.setConnecting(true);
        // Type 4 makes handleResponse add one to page when the reply is parsed. page therefore
        // moves only after a successful reply, and pageNo is the page actually requested.
        canvas.networkLoader.submitRequest(4, 0, url.toString(), null, this, NetworkQueue.DEFAULT_FLAGS);
        // Avatar fetching stops until the new page is parsed, and the avatar pass will restart at
        // the first user.
        loading = false;
        index = 0;
    }

    public void loadPrevPage(int pageNo, String userId) {
        String url = null;
        url = buildUrl(pageNo, userId);

        canvas.setConnecting(true);
        // Type 5 makes handleResponse subtract one from page when the reply is parsed.
        canvas.networkLoader.submitRequest(5, 0, url.toString(), null, this, NetworkQueue.DEFAULT_FLAGS);
        loading = false;
        index = 0;
    }

    private String buildUrl(int pageNo, String userId) {
        StringBuffer url = null;
        url = new StringBuffer();
        // The URL carries the current user's sid and gsid, the category, page and page size, with
        // uid only for a non-null userId. For example, cat 1, page 2, pagesize 10 and userId 42
        // end in &cat=1&page=2&pagesize=10&uid=42.
        url.append(AppConfig.baseUrl);
        url.append("attention.php?");
        url.append("sid=");
        url.append((canvas.currentUser).sid);
        url.append("&gsid=");
        url.append((canvas.currentUser).gsid);
        url.append("&cat=");
        url.append(category);
        url.append("&page=");

        url.append(pageNo);
        url.append("&pagesize=");
        pageSize = AppConfig.getPageSize();
        // total starts at pageSize so that a reply without a count element is not treated as an
        // empty list.
        total = pageSize;
        url.append(pageSize);
        if (userId != null) {
            url.append("&uid=");
            url.append(userId);
        }
        return url.toString();
    }

    public void refreshPage(int pageNo, String userId) {
        String url = null;
        url = buildUrl(pageNo, userId);

        canvas.setConnecting(true);
        // Type 0 makes handleResponse set page back to 1.
        canvas.networkLoader.submitRequest(0, 0, url.toString(), null, this, NetworkQueue.DEFAULT_FLAGS);
        loading = false;
        index = 0;
    }

    public boolean handleResponse(XmlNode node) {
        // Kept so the page step can be undone if parsing throws.
        int oldPage = page;
        try {
            // Only an rss root is accepted. Any other root clears the connecting indicator and
            // reports failure.
            if (!node.getTagName().equals("rss")) {
                canvas.setConnecting(false);
                return false;
            }
            // A cancelled request counts as handled and leaves page and users untouched.
            if (currentResponse.isCancelled()) {
                return true;
            }
            // Type-100 replies belong to the message sender and are parsed there, leaving the list
            // as it is.
            if (currentResponse.getType() == 100) {
                return messageSender.parseSendResult(node, currentResponse);
            }
            if (currentResponse.getType() == 4) {
                page++;
            } else if (currentResponse.getType() == 5) {
                page--;
            } else if (currentResponse.getType() == 0) {
                page = 1;
            }
            // The old page's users are dropped only here, once the reply is known to be a page
            // reply.
            users.removeAllElements();
            String errmsg = null;
            boolean errno = false;
            String errurl = null;
            Vector children = node.getChildren();
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    XmlNode child = (XmlNode) children.elementAt(i);
                    // Each info element becomes one Account, and tags not listed below are
                    // ignored.
                    if (child.getTagName().equals("info")) {
                        Account user = new Account();
                        boolean isV = false;
                        boolean isDarenV = false;
                        boolean isDarenV2 = false;
                        Vector grandChildren = child.getChildren();
                        if (grandChildren != null) {
                            for (int j = 0; j < grandChildren.size(); j++) {
                                XmlNode grandChild = (XmlNode) grandChildren.elementAt(j);
                                if (grandChild.getTagName().equals("nick")) {
                                    user.nickname = grandChild.getText();
                                } else if (grandChild.getTagName().equals("uid")) {
                                    user.uid = grandChild.getText();
                                } else if (grandChild.getTagName().equals("num")) {
                                    // Both num and attmenum fill fansCount, so whichever comes
                                    // later in the reply wins.
                                    user.fansCount = grandChild.getText();
                                } else if (grandChild.getTagName().equals("vip")) {
                                    isV = grandChild.getText().equals("1");
                                } else if (grandChild.getTagName().equals("vipsubtype")) {
                                    try {
                                        // A non-numeric vipsubtype is ignored and leaves isDarenV
                                        // false.
                                        isDarenV = Integer.parseInt(grandChild.getText()) > 0;
                                    } catch (RuntimeException e) {
                                    }
                                } else if (grandChild.getTagName().equals("level")) {
                                    isDarenV2 = grandChild.getText().equals("7");
                                } else if (grandChild.getTagName().equals("province")) {
                                    user.province = grandChild.getText();
                                } else if (grandChild.getTagName().equals("attmenum")) {
                                    user.fansCount = grandChild.getText();
                                } else if (grandChild.getTagName().equals("mblognum")) {
                                    user.weiboCount = grandChild.getText();
                                } else if (grandChild.getTagName().equals("meattnum")) {
                                    user.followingCount = grandChild.getText();
                                } else if (grandChild.getTagName().equals("portrait")) {
                                    // The URL is stored in its rewritten form, and onData matches
                                    // downloaded images against exactly this string.
                                    user.avatarUrl = ScreenPainter.rewriteAvatarSize(30, grandChild.getText());
                                } else if (grandChild.getTagName().equals("gender")) {
                                    // Only "0" maps to 男. Any other text, including null, maps to
                                    // 女.
                                    user.gender = "0".equals(grandChild.getText()) ? "男" : "女";
                                } else if (grandChild.getTagName().equals("relation")) {
                                    // An empty or non-numeric relation leaves the Account's
                                    // default relation.
                                    if (grandChild.getText() != null && !grandChild.getText().equals("")) {
                                        try {
                                            user.relation = Integer.parseInt(grandChild.getText());
                                        } catch (RuntimeException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else if (grandChild.getTagName().equals("remark")) {
                                    user.remark = grandChild.getText();
                                }
                                grandChild.reset();
                            }
                        }
                        // A vip user with a positive vipsubtype gets 2, and vip alone gets 1. A
                        // non-vip user at level 7 gets 3; otherwise vipLevel keeps its default.
                        if (isV) {
                            if (isDarenV) {
                                user.vipLevel = 2;
                            } else {
                                user.vipLevel = 1;
                            }
                        } else if (isDarenV2) {
                            user.vipLevel = 3;
                        }
                        users.addElement(user);
                    } else if (child.getTagName().equals("count")) {
                        // A non-numeric count throws into the outer catch, which restores page
                        // after users has already been cleared.
                        total = Integer.parseInt(child.getText());
                    } else if (child.getTagName().equals("sid")) {
                        // A sid sent by the server replaces the current user's sid for later URLs.
                        canvas.currentUser.sid = child.getText();
                    } else if (child.getTagName().equals("errno")) {
                        errno = true;
                    } else if (child.getTagName().equals("errmsg")) {
                        errmsg = child.getText();
                    } else if (child.getTagName().equals("errurl")) {
                        errurl = child.getText();
                    }
                }
            }
            node.reset();
            busy = false;
            // Parsing is finished: busy is released and loading is set so the avatar pass can
            // start from index 0.
            loading = true;
            index = 0;
            // On error an errurl wins and shows a confirm action. Otherwise a non-empty errmsg is
            // shown, and with neither nothing is shown.
            if (errno) {
                if (errurl != null && !"".equals(errurl)) {
                    canvas.showConfirmAction(errmsg, errurl);
                } else if (errmsg != null && !"".equals(errmsg)) {
                    canvas.showMessage(errmsg);
                }
            } else {
                // The pronoun is 您 for the current user, 她 for a female account and otherwise 他.
                // For example, category 1 for another male user shows 他还没有粉丝！, while other
                // categories get only the pronoun.
                if (total == 0) {
                    StringBuffer nullpage = new StringBuffer();
                    if (account.isSameUser(canvas.currentUser)) {
                        nullpage.append("您");
                    } else if (account.gender.equals("女")) {
                        nullpage.append("她");
                    } else {
                        nullpage.append("他");
                    }
                    if (category == 0) {
                        nullpage.append("还没有关注对象！");
                    } else if (category == 1) {
                        nullpage.append("还没有粉丝！");
                    }
                    canvas.showMessage(nullpage.toString());
                } else {
                    // A non-empty list calls resetScreen with 55 for categories 0 and 1 and with
                    // 88 for category 2. Other categories do not redraw.
                    if (category == 0) {
                        canvas.resetScreen(55, 0);
                    } else if (category == 1) {
                        canvas.resetScreen(55, 0);
                    } else if (category == 2) {
                        canvas.resetScreen(88, 0);
                    }
                }
            }
            // Runs even when the reply carried an error.
            if (category == 1) {
                canvas.clearUnread(4);
            }
            canvas.setConnecting(false);
            System.gc();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            page = oldPage;
            canvas.setConnecting(false);
        }
        return false;
    }

    public void onError(NetRequest response, String error) {
        // Page-request errors clear the indicator and show the text. A failed type-2 avatar
        // request just moves on to the next user.
        if (response.getType() != 2) {
            canvas.setConnecting(false);
            canvas.showMessage(error);
        } else {
            advanceIndex();
        }
    }

    public boolean onData(NetRequest response, byte[] data) {
        // Stored first so that handleResponse, reached through the parser, sees this request.
        currentResponse = response;
        if (response.isCancelled()) {
            return true;
        }
        try {
            if (response.getType() != 2) {
                // Non-image replies go to the canvas parser with this loader as its callback. An
                // IOException from it makes onData return false.
                return canvas.responseParser.parse(data, this);
            }
            // An image arriving after loading was cleared, for example after a new page request,
            // is dropped and busy is released.
            if (!loading) {
                busy = false;
                return true;
            }
            Image image = null;
            try {
                // Undecodable image data skips this user instead of failing the request.
                image = Image.createImage(data, 0, data.length);
            } catch (IllegalArgumentException ex) {
                System.out.println("Failed to decode image data from url "
                        + response.getOriginalUrl());
                advanceIndex();
                return true;
            }
            // Every user without an avatar whose stored URL equals the request URL gets the image,
            // so users sharing one portrait URL are filled by a single download.
            for (int i = 0; i < users.size(); i++) {
                Account user = (Account) users.elementAt(i);
                if (user.avatar == null
                        && user.avatarUrl.equals(response.getOriginalUrl())) {
                    user.avatar = image;
                }
            }
            // Redraws with the new avatar, then moves to the next user.
            canvas.resetScreen(55, 1);
            advanceIndex();
        } catch (IOException ex) {
            return false;
        }
        return true;
    }

    public void requestAvatar() {
        // busy stays set until onData, onError or advanceIndex clears it.
        busy = true;
        // users must hold an element at index, so this is only valid after a parsed page with at
        // least one user. A user who already has an avatar is skipped without a request.
        if (((Account) users.elementAt(index)).avatar == null) {
            canvas.networkLoader.submitRequest(2, 0, ((Account) users.elementAt(index)).avatarUrl, null, this, NetworkQueue.DEFAULT_FLAGS);
        } else {
            advanceIndex();
        }
    }

    public void showMessage(String msgId, String text) {
        // Passes msgId and text to the message sender; nothing is displayed here.
        messageSender.sendMessage(msgId, text);
    }

    public void removeUser(Account user) {
        if (users != null) {
            // Compares with isSameUser and removes only the first match. Removing inside the loop
            // is fine only because it breaks at once.
            for (int index = 0; index < users.size(); index++) {
                Account currentUser = (Account) users.elementAt(index);
                if (user.isSameUser(currentUser)) {
                    users.removeElement(currentUser);
                    break;
                }
            }
        }
    }

    private void advanceIndex() {
        // For example, with 5 users index 4 becomes 5, so loading is cleared and index wraps to 0,
        // ending the avatar pass. busy is released in every case.
        index++;
        if (index >= users.size()) {
            loading = false;
            index = 0;
        }
        busy = false;
    }
}
