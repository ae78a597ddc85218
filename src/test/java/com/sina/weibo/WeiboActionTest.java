package com.sina.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

// Jobs 15-20: acting on a weibo from its detail page (key 3 opens the action menu): comment, repost, its comments and
// a reply, favourite and the favourites list, delete, report.
public class WeiboActionTest {
    /**
     * No method order is fixed here, so each test posts its own weibo, and open() starts over from
     * the main menu.
     */
    static Phone phone;
    static String official, me;

    static String tag(String xml, String t) {
        int i = xml.indexOf("<" + t + ">");
        // First occurrence only. The 2 skips "<" and ">". Null when the opening tag is absent.
        return i < 0 ? null : xml.substring(i + t.length() + 2, xml.indexOf("</" + t + ">", i));
    }

    static String post(String gsid, String text) throws Exception {
        return tag(Phone.server("dealmblog.php?act=add&gsid=" + gsid + "&content=" + URLEncoder.encode(text, "UTF-8")), "mblogid");
    }

    @BeforeClass
    public static void setUp() throws Exception {
        phone = Phone.start();
        official = tag(Phone.server("login.php?u=weibojava&p=x"), "gsid");
        me = tag(Phone.server("reg.php?u=w6ann&p=x"), "gsid");
        // The new account follows uid 1000000000, so official weibos reach its home list. The
        // tests read this account's own weibos under uid 1000000001.
        Phone.server("dealatt.php?act=1&uid=1000000000&gsid=" + me);
        post(official, "官方第一条");
        phone.login("w6ann", "pw");
        phone.key(Phone.RIGHT_SOFT);
    }

    // from any page back to the home list, refreshed; then opens the weibo with this text
    static Object open(String text) throws Exception {
        for (int i = 0; i < 5 && !"MainMenuScreen".equals(phone.pageName()); i++) {
            phone.key(Phone.RIGHT_SOFT);
            phone.idle(3000);
        }
        tab(0);
        phone.waitFor("WeiboHomeScreen", 5000);
        Vector mblogs = (Vector) Phone.get(Phone.get(phone.page(), "dataModel"), "mblogs");
        for (int i = 0; i < mblogs.size(); i++) {
            if (text.equals(Phone.get(mblogs.elementAt(i), "content"))) {
                // Relies on the focus starting at the first entry, so i steps down reach entry i.
                phone.keys(Phone.DOWN, i);
                phone.key(Phone.FIRE);
                phone.waitFor("MblogDetailPage", 5000);
                return mblogs.elementAt(i);
            }
        }
        throw new AssertionError("no weibo " + text);
    }

    // on the main menu: moves to a tab (0 首页 .. 5 资料) and opens it
    static void tab(int index) throws Exception {
        int at = ((Integer) Phone.get(phone.page(), "selectedIndex")).intValue();
        // Right steps with wrap-around over six tabs. From 4 to index 0 that is (0 - 4 + 6) % 6 =
        // 2.
        phone.keys(Phone.RIGHT, (index - at + 6) % 6);
        phone.key(Phone.FIRE);
    }

    // chooses a label of the weibo action menu (key 3 on the detail page)
    static void menu(String label) throws Exception {
        phone.key('3');
        Vector items = (Vector) Phone.get(Phone.get(phone.canvas(), "overlayPage"), "items");
        for (int i = 0; i < items.size(); i++) {
            if (label.equals(Phone.get(items.elementAt(i), "label"))) {
                phone.keys(Phone.DOWN, i);
                phone.key(Phone.FIRE);
                phone.idle(5000);
                return;
            }
        }
        throw new AssertionError("no " + label + " in the action menu");
    }

    static String input(String field) throws Exception {
        return (String) Phone.get(Phone.get(phone.page(), field), "content");
    }

    /**
     * Returns the dialog text, null if none is shown, and closes it with FIRE.
     */
    static String ok() throws Exception {
        String d = phone.dialog();
        phone.key(Phone.FIRE);
        return d;
    }

    @Test
    public void commentAlsoReposts() throws Exception {
        String id = post(official, "官方评论用");
        open("官方评论用");
        menu("评论");
        // Sending before typing must be refused.
        phone.key(Phone.LEFT_SOFT);
        assertEquals("不能发送空消息!", ok());
        phone.key(Phone.FIRE);
        phone.type("说得好");
        phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);          // 同时转发到我的微博
        phone.key(Phone.LEFT_SOFT);
        phone.idle(5000);
        assertEquals("评论成功！", ok());
        assertEquals("MblogDetailPage", phone.pageName());
        assertEquals("说得好", tag(Phone.server("getcomment.php?gsid=" + me + "&mblogid=" + id), "content"));
        String mine = Phone.server("getusermbloglist.php?gsid=" + me + "&uid=1000000001");
        // The repost made along with the comment carries the comment as rtreason and the original
        // text as content.
        assertEquals("说得好", tag(mine, "rtreason"));
        assertEquals("官方评论用", tag(mine, "content"));
    }

    @Test
    public void repostPrefilledAndComment() throws Exception {
        String src = post(official, "官方转发用");
        String rt = tag(Phone.server("dealmblog.php?act=forward&gsid=" + official + "&uid=1000000000&mblogid=" + src + "&iscomment=0&content="
                + URLEncoder.encode("自己转", "UTF-8")), "mblogid");
        open("官方转发用");                 // the newest: the official repost of its own weibo
        menu("转发");
        // Prefilled with "//@", the author's nick, a full-width colon and the earlier repost
        // reason.
        assertEquals("//@微博Java客户端：自己转", input("contentField"));
        phone.key(Phone.FIRE);
        StringBuffer tooLong = new StringBuffer();
        // 141 characters must be refused.
        for (int i = 0; i < 141; i++) {
            tooLong.append("长");
        }
        phone.type(tooLong.toString());
        phone.key(Phone.LEFT_SOFT);
        assertEquals("输入字数超出限制", ok());
        phone.key(Phone.FIRE);
        phone.type("好//@微博Java客户端：自己转");
        phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);          // 同时评论给 微博Java客户端
        phone.key(Phone.LEFT_SOFT);
        phone.idle(5000);
        assertEquals("转发成功！", ok());
        String mine = Phone.server("getusermbloglist.php?gsid=" + me + "&uid=1000000001");
        assertEquals("微博Java客户端", tag(mine, "rtrootnick"));
        assertEquals("好//@微博Java客户端：自己转", tag(mine, "rtreason"));
        // The comment lands on the weibo that was opened, the official repost rt, not on src.
        assertEquals("好//@微博Java客户端：自己转", tag(Phone.server("getcomment.php?gsid=" + me + "&mblogid=" + rt), "content"));
        // rtnum 2 counts the official's own repost and the one just made.
        assertEquals("2", tag(Phone.server("gettimeline.php?gsid=" + official + "&uid=1000000000&pagesize=1&maxid=" + (Long.parseLong(src) + 1)), "rtnum"));
    }

    @Test
    public void commentsListAndReply() throws Exception {
        String id = post(official, "官方有评论");
        Phone.server("dealcomment.php?act=add&gsid=" + official + "&srcuid=1000000000&srcid=" + id + "&content=" + URLEncoder.encode("沙发", "UTF-8"));
        open("官方有评论");
        menu("查看评论");
        phone.waitFor("CommentListPage", 5000);
        Object loader = Phone.get(phone.page(), "loader");
        Vector comments = (Vector) Phone.get(loader, "comments");
        assertEquals(1, comments.size());
        // The comment text is held in thumbUrl.
        assertEquals("沙发", Phone.get(comments.elementAt(0), "thumbUrl"));
        phone.key(Phone.LEFT_SOFT);     // 回复
        phone.type("");
        assertEquals("评论内容不能为空！", ok());
        phone.key(Phone.LEFT_SOFT);
        phone.type("同意");
        phone.idle(5000);
        assertEquals("回复成功！", ok());
        phone.idle(5000);
        // Same Vector as above. After the reply it is reloaded in place, newest first.
        assertEquals(2, comments.size());
        assertEquals("回复@微博Java客户端:同意", Phone.get(comments.elementAt(0), "thumbUrl"));
    }

    @Test
    public void favouriteAndFavouritesList() throws Exception {
        post(official, "官方收藏用");
        Object m = open("官方收藏用");
        menu("收藏");
        assertEquals("收藏成功！", ok());
        // 收藏 stores the favourite's id on the same weibo object that open() returned.
        String favid = (String) Phone.get(m, "favId");
        phone.key(Phone.RIGHT_SOFT);
        phone.key(Phone.RIGHT_SOFT);    // the main menu: 资料, then the tabs to 收藏
        tab(5);
        phone.waitFor("UserProfileScreen", 5000);
        // Four steps right across the profile tabs, each after a pause, reach 收藏.
        for (int i = 0; i < 4; i++) {
            phone.idle(3000);
            phone.key(Phone.RIGHT);
        }
        phone.waitFor("FavoritesPage", 5000);
        phone.key(Phone.FIRE);          // 请刷新数据
        phone.idle(5000);
        Vector favs = (Vector) Phone.get(Phone.get(phone.page(), "dataModel"), "items");
        assertEquals(1, favs.size());
        assertEquals("官方收藏用", Phone.get(favs.elementAt(0), "content"));
        assertEquals(favid, Phone.get(favs.elementAt(0), "favId"));
        phone.key(Phone.FIRE);
        phone.waitFor("MblogDetailPage", 5000);
        menu("取消收藏");
        assertEquals("取消收藏成功！", ok());
        assertEquals("FavoritesPage", phone.pageName());
        // Removing the favourite drops it from the list at once, before any refresh.
        assertEquals(0, favs.size());
        phone.key(Phone.FIRE);          // 请刷新数据: the server holds none now
        phone.idle(5000);
        assertEquals("你还没有收藏过微博！", ok());
        String other = tag(Phone.server("reg.php?u=w6fav&p=x"), "gsid"), first = null;
        for (int i = 0; i < 11; i++) {  // two pages of favourites
            String id = post(other, "收藏" + i);
            first = first == null ? id : first;
            Phone.server("dealfav.php?act=add&gsid=" + me + "&mblogid=" + id);
        }
        phone.key(Phone.FIRE);          // 请刷新数据
        phone.idle(5000);
        // Removed on the server after page 1 was loaded, so only ten remain and the second page
        // has none.
        Phone.server("dealfav.php?act=del&gsid=" + me + "&mblogid=" + first);
        // Ten steps down pass the ten entries to reach 下一页.
        phone.keys(Phone.DOWN, 10);
        phone.key(Phone.FIRE);          // 下一页: the second page is empty now, so page 1 stays
        phone.idle(5000);
        assertEquals(10, favs.size());
        assertEquals(1, ((Class) phone.midletClass("unnamed.FavoritesLoader")).getField("currentPage").getInt(null));
    }

    @Test
    public void deleteOwnWeibo() throws Exception {
        String id = post(me, "我要删的");
        open("我要删的");
        menu("删除");
        assertEquals("删除成功！", ok());
        assertEquals("WeiboHomeScreen", phone.pageName());
        Vector mblogs = (Vector) Phone.get(Phone.get(phone.page(), "dataModel"), "mblogs");
        for (int i = 0; i < mblogs.size(); i++) {
            assertTrue(!id.equals(Phone.get(mblogs.elementAt(i), "mblogId")));
        }
        assertEquals(0, ((Vector) Phone.get(phone.canvas(), "deletedMblogIds")).size());
        assertTrue(Phone.server("getusermbloglist.php?gsid=" + me + "&uid=1000000001").indexOf("我要删的") < 0);
        open("官方第一条");             // another's weibo offers no 删除
        phone.key('3');
        assertTrue(Phone.get(Phone.get(phone.canvas(), "overlayPage"), "items").toString().indexOf("删除") < 0);
        phone.key(Phone.RIGHT_SOFT);
    }

    @Test
    public void reportWeibo() throws Exception {
        String id = post(official, "官方举报用");
        open("官方举报用");
        menu("举报该微博");
        phone.waitFor("ReportScreen", 3000);
        phone.key(Phone.LEFT_SOFT);
        assertEquals("不能发送空消息!", ok());
        phone.key(Phone.FIRE);
        phone.type("广告");
        phone.key(Phone.LEFT_SOFT);
        phone.idle(5000);
        assertEquals("举报成功！", ok());
        assertEquals("MblogDetailPage", phone.pageName());
        // The server runs in this JVM. Its static running field holds the instance whose reports
        // are read.
        java.lang.reflect.Field running = Class.forName("weiboserver.WeiboServer").getDeclaredField("running");
        running.setAccessible(true);
        java.util.List reports = (java.util.List) Phone.get(running.get(null), "reports");
        // Each report ends with the reporter's uid, the weibo id and the reason.
        assertTrue(reports.get(reports.size() - 1).toString().endsWith(" 1000000001 " + id + " 广告"));
    }
}
