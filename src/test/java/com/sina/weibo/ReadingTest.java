package com.sina.weibo;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.FixMethodOrder;
import org.junit.runners.MethodSorters;

// Reading: home and group timelines, @me, comments to me, notifications, unread counts, one weibo, images (jobs 8-14, 21)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReadingTest {
    /**
     * Shared by all tests, which run in name order and build on each other: the counts asserted
     * later include the weibos, comments and mentions made by earlier tests.
     */
    static Phone phone;
    static String writerGsid, readerGsid, readerUid, writerUid;

    // a plain HTTP call to the replacement server, as a second phone would make it
    static String http(String file, String query, String body) throws Exception {
        // The query always follows "?", even when it is empty, as for login.php.
        URL url = new URL("http://" + System.getProperty("weibo.host") + "/interface/f/ttt/v2/" + file + "?" + query);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        // A non-null body makes this a form POST. With null, the call is a plain GET.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream o = c.getOutputStream();
            o.write(body.getBytes("UTF-8"));
            o.close();
        }
        InputStream in = c.getInputStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Bytes are collected first and decoded as UTF-8 only at the end, so multi-byte Chinese
        // characters are never split.
        for (int n; (n = in.read()) >= 0;) b.write(n);
        return b.toString("UTF-8");
    }

    static String tag(String xml, String tag) {
        // Only the first match counts, and only element text without '<' matches. Null when the
        // tag is absent. The tag name goes into the pattern unescaped.
        Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    static String post(String gsid, String text) throws Exception {
        return tag(http("dealmblog.php", "act=add&gsid=" + gsid, "content=" + enc(text)), "mblogid");
    }

    @BeforeClass
    public static void setUp() throws Exception {
        phone = Phone.start();
        phone.waitFor("AccountListScreen", 10000);
        phone.login("reader5", "secret");
        // A dialog may follow the login. It is closed with the right soft key so setUp can go on.
        if (phone.dialog() != null) {
            phone.key(Phone.RIGHT_SOFT);
        }
        Object me = Phone.get(phone.canvas(), "currentUser");
        readerGsid = field(me, "gsid");
        readerUid = field(me, "uid");
        String w = http("login.php", "", "u=writer5&p=x");
        writerGsid = tag(w, "gsid");
        writerUid = tag(w, "uid");
        // The reader follows the writer (act=1), so the writer's weibos reach the reader's home
        // timeline.
        http("dealatt.php", "act=1&gsid=" + readerGsid + "&uid=" + writerUid, null);
        for (int i = 1; i <= 3; i++) {
            post(writerGsid, "第" + i + "条 #读书# http://t.cn/x" + i);
        }
        // Posted last, so it is the newest and heads the home list in a08.
        post(readerGsid, "我自己的微博");
        phone.waitFor("MainMenuScreen", 5000);
    }

    static Vector items(Object model) throws Exception {
        return (Vector) Phone.get(model, "items");
    }

    static String field(Object o, String name) throws Exception {
        return String.valueOf(Phone.get(o, name));
    }

    // job 8: 首页 shows the followed and own weibos, newest first; 1 refreshes: nothing new, then the one new weibo
    @Test
    public void a08HomeTimeline() throws Exception {
        phone.key(Phone.FIRE);
        phone.waitFor("WeiboHomeScreen", 10000);
        phone.idle(10000);
        Object model = Phone.get(phone.page(), "dataModel");
        Vector mblogs = items(model);
        // 4 = the writer's three weibos plus the reader's own.
        assertEquals(4, mblogs.size());
        assertEquals("我自己的微博", field(mblogs.elementAt(0), "content"));
        assertEquals("writer5", field(mblogs.elementAt(1), "nick"));
        phone.key('1');
        phone.idle(10000);
        assertEquals("没有新的微博", Phone.get(phone.canvas(), "hintBar"));
        post(writerGsid, "新的一条");
        phone.key('1');
        phone.idle(10000);
        assertEquals("获取到1条新微博", Phone.get(phone.canvas(), "hintBar"));
        Class midi = (Class) phone.midletClass("unnamed.MidiPlayer");
        // playTrack is invoked twice in a row. The player field must still be set afterwards.
        midi.getMethod("playTrack", int.class).invoke(null, 1);
        midi.getMethod("playTrack", int.class).invoke(null, 1);   // a second sound within 1.5 s is ignored: the first plays on
        java.lang.reflect.Field player = midi.getDeclaredField("player");
        player.setAccessible(true);
        assertNotNull(player.get(null));
        // mblogs was fetched before the refreshes. These asserts rely on the refresh filling the
        // same Vector in place.
        assertEquals(5, mblogs.size());
        assertEquals("新的一条", field(mblogs.elementAt(0), "content"));
        phone.key(Phone.RIGHT_SOFT);
        phone.waitFor("MainMenuScreen", 3000);
    }

    // job 9: 分组 lists 我的微博 and the groups; 我的微博 shows only my weibos, a group (tapped) only its members' weibos;
    // an empty group says so
    @Test
    public void a09GroupTimeline() throws Exception {
        // The answer to the group creation carries the new gid, used to put the writer into 朋友. 空组
        // gets no members.
        String groups = http("attgroup.php", "act=groupdeal&gsid=" + readerGsid, "deals=" + enc("[{\"act\":\"add\",\"name\":\"朋友\"}]"));
        http("attgroup.php", "act=save&gsid=" + readerGsid + "&uid=" + writerUid + "&gid=" + tag(groups, "gid"), null);
        http("attgroup.php", "act=groupdeal&gsid=" + readerGsid, "deals=" + enc("[{\"act\":\"add\",\"name\":\"空组\"}]"));
        // Two steps right from where a08 left the main menu selection reach 分组.
        phone.keys(Phone.RIGHT, 2);
        phone.key(Phone.FIRE);
        phone.waitFor("GroupPickerPage", 5000);
        phone.idle(10000);
        phone.key(Phone.FIRE);
        phone.waitFor("WeiboHomeScreen", 5000);
        phone.idle(10000);
        Vector mblogs = items(Phone.get(phone.page(), "dataModel"));
        assertEquals(1, mblogs.size());
        assertEquals("我自己的微博", field(mblogs.elementAt(0), "content"));
        phone.key(Phone.RIGHT_SOFT);
        phone.waitFor("GroupPickerPage", 3000);
        phone.tap(items(Phone.get(phone.page(), "overlay")).elementAt(1));   // 朋友, tapped while the keys' focus is on 我的微博
        phone.waitFor("WeiboHomeScreen", 5000);
        phone.idle(10000);
        // Still the same Vector. 朋友 holds only the writer, so 4 = three earlier weibos plus 新的一条
        // from a08.
        assertEquals(4, mblogs.size());
        assertEquals("新的一条", field(mblogs.elementAt(0), "content"));
        phone.key(Phone.RIGHT_SOFT);
        phone.waitFor("GroupPickerPage", 3000);
        phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);
        phone.idle(10000);
        assertEquals("还没有分组成员，快去个人资料页设置分组成员吧！", phone.dialog());
        phone.key(Phone.FIRE);
        toMenu();
    }

    // job 10: 消息 opens @我的; a refresh with no mention says so, then lists the two mentions; one opens as a weibo
    @Test
    public void a10AtMe() throws Exception {
        phone.key(Phone.RIGHT);
        phone.key(Phone.FIRE);
        phone.waitFor("MentionListPage", 3000);
        // Key 1 refreshes. No mention exists yet, so a dialog shows instead of a list.
        phone.key('1');
        phone.idle(10000);
        assertEquals("没有人@你！", phone.dialog());
        phone.key(Phone.FIRE);
        post(writerGsid, "@reader5 你好");
        post(writerGsid, "@reader5 看这里");
        phone.key('1');
        phone.idle(10000);
        Vector list = items(Phone.get(phone.page(), "list"));
        assertEquals(2, list.size());
        assertEquals("@reader5 看这里", field(list.elementAt(0), "content"));
        phone.key(Phone.FIRE);
        phone.waitFor("MblogDetailPage", 3000);
        assertEquals("0", field(phone.page(), "blogIndex"));
        phone.key(Phone.RIGHT_SOFT);
        phone.waitFor("MentionListPage", 3000);
    }

    // job 11: 评论 lists the comments on my weibos; one opens, 回复评论 with an empty text is refused, a reply reaches the server and returns to the list
    @Test
    public void a11CommentsToMe() throws Exception {
        phone.key(Phone.RIGHT);
        phone.waitFor("MyCommentScreen", 3000);
        phone.key('1');
        phone.idle(10000);
        assertEquals("您没有评论！", phone.dialog());
        phone.key(Phone.FIRE);
        // The reader has one own weibo, so the first mblogid in the answer is 我自己的微博.
        String mine = tag(http("getusermbloglist.php", "gsid=" + readerGsid + "&uid=" + readerUid, null), "mblogid");
        http("dealcomment.php", "act=add&gsid=" + writerGsid + "&srcid=" + mine, "content=" + enc("写得好"));
        http("dealcomment.php", "act=add&gsid=" + writerGsid + "&srcid=" + mine, "content=" + enc("再评一条"));
        phone.key('1');
        phone.idle(10000);
        Vector list = items(Phone.get(phone.page(), "list"));
        assertEquals(2, list.size());
        assertEquals("再评一条", field(list.elementAt(0), "commentContent"));
        phone.key(Phone.FIRE);
        phone.waitFor("CommentDetailPage", 3000);
        phone.key(Phone.RIGHT);
        assertEquals("1", field(phone.page(), "index"));
        phone.key(Phone.LEFT_SOFT);
        phone.key(Phone.FIRE);
        // An empty reply must be refused with a dialog.
        phone.type("");
        assertEquals("评论内容不能为空！", phone.dialog());
        phone.key(Phone.FIRE);
        phone.key(Phone.LEFT_SOFT);
        phone.key(Phone.FIRE);
        phone.type("谢谢");
        phone.idle(10000);
        assertEquals("评论成功！", phone.dialog());
        phone.key(Phone.FIRE);
        String comments = http("getcomment.php", "mblogid=" + mine, null);
        // The reply reaches the server with "回复@writer5:" before the typed text.
        assertTrue(comments, comments.contains("回复@writer5:谢谢"));
        assertEquals("MyCommentScreen", phone.pageName());
    }

    // job 12: 通知 lists what others did to me (JSON); one opens as page 108, left/right move, the sender opens his profile
    @Test
    public void a12Notifications() throws Exception {
        phone.key(Phone.RIGHT);
        phone.waitFor("MessageInboxScreen", 3000);
        phone.key(Phone.RIGHT);
        phone.waitFor("NotificationListScreen", 3000);
        phone.key('1');
        phone.idle(10000);
        Vector list = items(Phone.get(phone.page(), "pageModel"));
        // The entries come from what writer5 did in earlier tests. The newest is one of a11's
        // comments.
        assertEquals(4, list.size());
        assertEquals("writer5", field(list.elementAt(0), "nick"));
        assertTrue(field(list.elementAt(0), "content").startsWith("评论了你的微博"));
        phone.key(Phone.FIRE);
        phone.waitFor("NotificationPage", 3000);
        phone.key(Phone.LEFT);
        assertEquals("0", field(phone.page(), "index"));
        phone.key(Phone.RIGHT);
        assertEquals("1", field(phone.page(), "index"));
        phone.key(Phone.FIRE);
        phone.waitFor("UserProfileScreen", 5000);
        phone.key(Phone.RIGHT_SOFT);
        phone.waitFor("NotificationPage", 3000);
        phone.key(Phone.RIGHT_SOFT);
        phone.waitFor("NotificationListScreen", 3000);
    }

    // job 13: the client asks for unread counts in the background; * opens them (首页/@我的/评论/私信/粉丝), reading @我的 clears its count
    @Test
    public void a13UnreadCounts() throws Exception {
        toMenu();
        post(writerGsid, "@reader5 又一条");
        // The same array is polled, so the client must update it in place. The loop waits up to 45
        // s, in 200 ms steps, for the background request to fill slot 3.
        int[] unread = (int[]) Phone.get(phone.canvas(), "unread");
        for (long end = System.currentTimeMillis() + 45000; unread[3] == 0 && System.currentTimeMillis() < end;) {
            Thread.sleep(200);
        }
        // Slot 3 holds the @我的 count: one mention since the last read. If the wait ran out, this
        // fails with 0.
        assertEquals(1, unread[3]);
        assertEquals(3, unread[5]);
        assertEquals(0, unread[1]);
        assertEquals(Boolean.TRUE, Phone.get(phone.canvas(), "hasUnread"));
        phone.key('*');
        assertEquals("UnreadCountPage", Phone.get(phone.canvas(), "overlayPage").getClass().getSimpleName());
        phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);
        phone.waitFor("MentionListPage", 3000);
        phone.key('1');
        phone.idle(10000);
        // Reading @我的 must reset its slot in the same array to 0.
        assertEquals(0, unread[3]);
        // 3 = the two mentions from a10 plus the one posted in this test.
        assertEquals(3, items(Phone.get(phone.page(), "list")).size());
    }

    /**
     * Backs out up to five times, then moves left until selectedIndex is 5 and one step right.
     * This leaves the selection where FIRE opens 首页 in a14 and a21. The left loop ends only when
     * selectedIndex reads "5".
     */
    static void toMenu() throws Exception {
        for (int i = 0; i < 5 && !"MainMenuScreen".equals(phone.pageName()); i++) {
            phone.key(Phone.RIGHT_SOFT);
        }
        phone.waitFor("MainMenuScreen", 3000);
        while (!"5".equals(field(phone.page(), "selectedIndex"))) {
            phone.key(Phone.LEFT);
        }
        phone.key(Phone.RIGHT);
    }

    // job 14: a weibo of the home list opens with its lines under the author bar; right/left move through the list;
    // @name opens the profile, a link the browser
    @Test
    public void a14ReadOneWeibo() throws Exception {
        toMenu();
        phone.key(Phone.FIRE);
        phone.waitFor("WeiboHomeScreen", 5000);
        phone.key('1');
        phone.idle(10000);
        phone.key(Phone.FIRE);
        phone.waitFor("MblogDetailPage", 3000);
        assertEquals(4, phone.assertStacked());   // text, time and source, counts, spacer: below the author bar, one under the other
        phone.key(Phone.LEFT);
        assertEquals("0", field(phone.page(), "blogIndex"));
        // Index 0 is "@reader5 又一条". The first FIRE selects the @name, and the second opens its
        // profile.
        phone.key(Phone.FIRE);
        phone.key(Phone.FIRE);
        phone.waitFor("UserProfileScreen", 5000);
        phone.key(Phone.RIGHT_SOFT);
        phone.waitFor("MblogDetailPage", 3000);
        phone.keys(Phone.RIGHT, 5);
        assertEquals("5", field(phone.page(), "blogIndex"));
        Object content = ((Vector) Phone.get(Phone.get(phone.page(), "overlay"), "items")).elementAt(0);
        Vector tokens = (Vector) Phone.get(content, "tokens");
        phone.keys(Phone.FIRE, 2);
        assertEquals("http://t.cn/x3", field(tokens.elementAt(Integer.parseInt(field(content, "selected"))), "text"));
        phone.key(Phone.FIRE);
        // A further FIRE opens the link and clears the selection to -1, while the detail page
        // stays.
        assertEquals("-1", field(content, "selected"));
        assertEquals("MblogDetailPage", phone.pageName());
        toMenu();
    }

    // job 21: 图像 on a weibo with a picture opens the viewer, which on a screen 240 wide fetches the picture at that width;
    // 保存 picks a folder and a name and writes the file
    @Test
    public void a21ViewAndSaveImage() throws Exception {
        // A 200×150 JPEG. The saved file is read back at the end and must still be 200 wide.
        java.awt.image.BufferedImage im = new java.awt.image.BufferedImage(200, 150, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(im, "jpg", jpg);
        // Multipart body built by hand. Each part starts with "--" plus the boundary, and the body
        // ends with "--", the boundary and "--", all with CRLF line ends.
        String b = "-----b5";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"content\"\r\n\r\n带图的微博\r\n--" + b
                + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"a.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
        body.write(jpg.toByteArray());
        body.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("weibo.host")
                + "/interface/f/ttt/v2/dealmblog.php?act=add&gsid=" + writerGsid).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        c.getOutputStream().write(body.toByteArray());
        assertTrue(new String(readAll(c.getInputStream()), "UTF-8").contains("<result>1</result>"));
        toMenu();
        phone.key(Phone.FIRE);
        phone.waitFor("WeiboHomeScreen", 5000);
        phone.key('1');
        phone.idle(10000);
        phone.key(Phone.FIRE);
        phone.waitFor("MblogDetailPage", 3000);
        phone.idle(10000);
        assertEquals(5, phone.assertStacked());   // and the 176-wide picture under the text
        // Key 3 opens the action menu, whose first entry here is 图像.
        phone.key('3');
        phone.key(Phone.FIRE);
        phone.waitFor("ImageViewScreen", 3000);
        phone.idle(10000);   // the screen is 240 wide: the viewer fetches the picture at that width, then offers 保存
        phone.key(Phone.LEFT_SOFT);
        phone.waitFor("FileSavePage", 3000);
        phone.key(Phone.LEFT_SOFT);   // at the top, with no "..", 确定 saves into the first root
        phone.type("pic2.png");
        assertEquals("图片保存成功", phone.dialog());
        phone.key(Phone.FIRE);
        phone.key(Phone.LEFT_SOFT);
        phone.waitFor("FileSavePage", 3000);
        // A second save with no new name must ask whether to overwrite. The right soft key
        // declines, and the next save uses pic5.png.
        phone.key(Phone.FIRE);
        phone.key(Phone.LEFT_SOFT);
        phone.type("");
        assertEquals("文件已存在是否覆盖？", phone.dialog());
        phone.key(Phone.RIGHT_SOFT);
        phone.key(Phone.LEFT_SOFT);
        phone.type("pic5.png");
        assertEquals("图片保存成功", phone.dialog());
        phone.key(Phone.FIRE);
        // MicroEmulator's file system lives under the user's home. Each entry of this directory is
        // a root.
        java.io.File root = new java.io.File(System.getProperty("user.home"), ".microemulator/filesystem");
        java.io.File saved = null;
        int first = 0;
        for (String r : root.list()) {
            // pic2.png must be in exactly one root. It is deleted as it is counted, so a rerun
            // starts without it.
            first += new java.io.File(root, r + "/pic2.png").delete() ? 1 : 0;
            if (new java.io.File(root, r + "/pic5.png").exists()) {
                saved = new java.io.File(root, r + "/pic5.png");
            }
        }
        assertNotNull(saved);
        assertEquals(1, first);
        assertEquals(200, javax.imageio.ImageIO.read(saved).getWidth());
        saved.delete();
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int n; (n = in.read()) >= 0;) b.write(n);
        return b.toByteArray();
    }
}
