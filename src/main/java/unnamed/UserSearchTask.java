/*
 * Runs a user search on the server, then fetches each result's avatar one request at a time.
 * Construction immediately sends page 0 with this object as callback; replies arrive in onData,
 * which hands search bodies (type 0) to the response parser, and handleResponse turns the XML into
 * Account objects in users and resets the screen. After that, loaded is true and each
 * loadNextAvatar call requests the avatar at index, with every completion or failure going through
 * advance until index wraps past the last user. busy marks an avatar request in flight.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.sina.weibo.MainCanvas;

public final class UserSearchTask implements DataCallback, Loadable
{
    /**
     * Accounts of the current page only; handleResponse clears it before parsing, so each page
     * replaces the previous one.
     */
    public Vector users = new Vector();

    private int index; // 当前加载头像的用户索引

    /**
     * Set true once a page is parsed, set false by requestPage and by advance after the last user;
     * onData discards avatar bytes while it is false.
     */
    public boolean loaded; // 已读标志

    private MainCanvas app;

    /**
     * Set by onData to the request being answered; handleResponse reads it to check cancellation,
     * so it is null until the first onData call.
     */
    private NetRequest request = null;

    public String keyword;

    public int page = 1;

    public int pageSize = AppConfig.getPageSize();

    /**
     * Holds pageSize from requestPage until a count element in the reply replaces it; becomes 0 if
     * that count is not a number.
     */
    public int total;

    /**
     * True from loadNextAvatar until advance runs or onData discards a late avatar.
     */
    public boolean busy;

    public UserSearchTask(MainCanvas app, String keyword)
    {
        this.app = app;
        this.keyword = keyword;

        requestPage(0);
    }

    public final void requestPage(int pageIndex)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(unnamed.AppConfig.baseUrl);
        sb.append("searchuser.php?");
        sb.append("sid=");
        sb.append(app.currentUser.sid);
        sb.append("&gsid=");
        sb.append(app.currentUser.gsid);
        sb.append("&page=");
        sb.append(pageIndex);
        sb.append("&pagesize=");

        // pageSize is reread on every request and also stored in total, e.g. a page size of 10
        // appends pagesize=10 and leaves total at 10 until the reply's count arrives.
        pageSize = AppConfig.getPageSize();
        sb.append(total = pageSize);

        sb.append("&keyword=");
        // URL-encoding as UTF-8 lets non-ASCII keywords pass in the query string.
        sb.append(UrlEncoder.encode(keyword, "UTF-8"));

        String url = sb.toString();

        app.setConnecting(true);
        // Type 0 marks the search request; onData and onError tell it apart from avatar requests,
        // which use type 2.
        app.networkLoader.submitRequest(0, 0, url, null, this,
                unnamed.NetworkQueue.DEFAULT_FLAGS);
        // Clearing loaded here makes onData discard avatars still arriving for the previous page.
        loaded = false;
    }

    public final boolean handleResponse(XmlNode rootNode)
    {
        try
        {
            if (!rootNode.getTagName().equals("rss"))
            {
                return false;
            }

            // A cancelled request leaves users and the screen untouched but still reports success.
            if (request.isCancelled())
            {
                return true;
            }

            users.removeAllElements();

            Vector statusNodes = rootNode.getChildren();

            boolean errNo = false;
            String errMsg = null;

            if (statusNodes != null)
            {
                XmlNode node = null;
                for (int i = 0; i < statusNodes.size(); i++)
                {
                    node = (XmlNode) statusNodes.elementAt(i);

                    if (node.getTagName().equals("info"))
                    {
                        Account account = new Account();

                        boolean vip = false;
                        boolean vipsubtype = false;

                        boolean vege = false;

                        Vector items = node.getChildren();
                        if (items != null)
                        {
                            for (int j = 0; j < items.size(); j++)
                            {
                                XmlNode item = (XmlNode) items.elementAt(j);
                                if (item.getTagName().equals("nick"))
                                {
                                    account.nickname = item.getText();
                                }
                                else if (item.getTagName().equals("uid"))
                                {
                                    account.uid = item.getText();
                                }
                                else if (item.getTagName().equals("num"))
                                {
                                    // Both num and attmenum write fansCount, so whichever comes
                                    // later in the element wins.
                                    account.fansCount = item.getText();
                                }
                                else if (item.getTagName().equals("vip"))
                                {
                                    vip = item.getText().equals("1");
                                }
                                else if (item.getTagName().equals("vipsubtype"))
                                {
                                    // A non-numeric vipsubtype or relation throws to the outer
                                    // catch, which returns false with users holding only the
                                    // accounts finished so far.
                                    int type = Integer.parseInt(item.getText());
                                    vipsubtype = type > 0;
                                }
                                else if (item.getTagName().equals("level"))
                                {
                                    vege = item.getText().equals("7"); 
                                }
                                else if (item.getTagName().equals("province"))
                                {
                                    account.province = item.getText();
                                }
                                else if (item.getTagName().equals("attmenum"))
                                {
                                    account.fansCount = item.getText();
                                }
                                else if (item.getTagName().equals("mblognum"))
                                {
                                    account.weiboCount = item.getText();
                                }
                                else if (item.getTagName().equals("meattnum"))
                                {
                                    account.followingCount = item.getText();
                                }
                                else if (item.getTagName().equals("portrait"))
                                {
                                    account.avatarUrl = ScreenPainter.rewriteAvatarSize(30, item.getText());
                                }
                                else if (item.getTagName().equals("gender"))
                                {
                                    // Any text other than "0", including empty text, gives the
                                    // female label; without a gender element the field keeps what
                                    // Account set.
                                    account.gender = ("0".equals(item.getText()) ? "男" : "女");
                                }
                                else if (item.getTagName().equals("relation"))
                                {
                                    account.relation = Integer.parseInt(item.getText());
                                }

                                item.reset();
                            }
                        }
                        
                        // Priority: vip with a positive vipsubtype gives 2, vip alone 1, level 7
                        // without vip 3; otherwise vipLevel is left as Account set it. Example:
                        // vip 1, vipsubtype 0, level 7 gives 1.
                        if(vip)
                        {
                            if(vipsubtype)
                            {
                                account.vipLevel = 2;
                            }
                            else
                            {
                                account.vipLevel = 1;
                            }
                        }
                        else if(vege)
                        {
                            account.vipLevel = 3;
                        }

                        users.addElement(account);
                    }
                    else if (node.getTagName().equals("count"))
                    {
                        try
                        {
                            total = Integer.parseInt(node.getText());
                        }
                        catch (RuntimeException e)
                        {
                            total = 0;
                        }
                    }
                    else if (node.getTagName().equals("sid"))
                    {
                        app.currentUser.sid = node.getText(); // 更新SID
                    }
                    else if (node.getTagName().equals("errno"))
                    {
                        // Only the presence of errno counts; its text is not read.
                        errNo = true;
                    }
                    else if (node.getTagName().equals("errmsg"))
                    {
                        errMsg = node.getText();
                    }
                }
            }

            rootNode.reset();

            loaded = true;
            // Avatar loading restarts from the first user of the fresh page.
            index = 0;

            // On a server error the screen is not reset and false is returned, even though users
            // may already hold parsed accounts.
            if (errNo)
            {
                if (errMsg != null && !"".equals(errMsg))
                {
                    app.showMessage(errMsg);
                }
                app.setConnecting(false);
                return false;
            }

            app.resetScreen(20, 0);

            if (users.size() == 0)
            {
                app.showMessage("没有搜索到相关用户！");
            }

            app.setConnecting(false);

            System.gc();
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    public final void onError(NetRequest req, String msg)
    {
        // Type 2 is an avatar request: a failed avatar is passed over by advance so loading moves
        // on; any other failure clears the connecting state and shows msg.
        if (req.getType() != 2)
        {
            app.setConnecting(false);
            app.showMessage(msg);
        }
        else
        {
            advance();
        }
    }

    public final boolean onData(NetRequest req, byte[] result)
    {
        try
        {
            // Stored before anything else so handleResponse can check this request for
            // cancellation.
            this.request = req;
            if (req.isCancelled())
                return true;

            if (req.getType() == 0)
            {
                return app.responseParser.parse(result, this);
            }

            // Avatar bytes arriving after loaded was cleared belong to a finished or replaced page
            // and are discarded.
            if (!loaded)
            {
                busy = false;
                return true;
            }

            Image image = null;
            try
            {
                // A decoding failure leaves image null, so matching accounts get a null avatar and
                // stay eligible for a later request.
                image = Image.createImage(result, 0, result.length);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Every account still without an avatar whose URL equals the request's original URL
            // gets the same Image, so a repeated URL is not fetched again.
            for (int i = 0; i < users.size(); i++)
            {
                Account account = (Account) users.elementAt(i);
                if (account.avatar == null && account.avatarUrl.equals(req.getOriginalUrl()))
                {
                    account.avatar = image;
                }
            }

            app.resetScreen(20, 1);

            advance();
            return true;
        }
        catch (IOException e)
        {
            // Only IOException becomes false here; image decoding errors are already caught above.
            return false;
        }
    }

    /**
     * Example: with 3 users, the third call moves index to 3, which equals the size, so loaded
     * drops to false and index returns to 0, ending avatar loading for this page.
     */
    private void advance()
    {
        index++;
        if (index == users.size())
        {
            loaded = false; // 只有在这一页的数据全部被加载后，loaded才会为false
            index = 0;
        }

        busy = false;
    }

    /**
     * Requires index to point into users; on an empty list elementAt throws. An account that
     * already has an avatar is passed over without a network request.
     */
    public final void loadNextAvatar()
    {
        busy = true;

        Account account = null;
        account = (Account) users.elementAt(index);
        if (account.avatar == null)
        {
            app.networkLoader.submitRequest(2, 0,
                    account.avatarUrl, null, this, unnamed.NetworkQueue.DEFAULT_FLAGS);
        }
        else
        {
            advance();
        }
    }
}
