package com.sina.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Jobs 22-28: posting a weibo, with a photo, a local image, emoji and @ names; drafts; feedback.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PostingTest {
    private static Phone phone;
    private static String uid, gsid;

    // signs in once; the emulator's file system (its root c/) gets a small photo and one over 500 KB first
    private static Phone phone() throws Exception {
        if (phone == null) {
            File home = java.nio.file.Files.createTempDirectory("posting").toFile();
            System.setProperty("user.home", home.getPath());
            File root = new File(home, ".microemulator/filesystem/c");
            root.mkdirs();
            // A 64x48 black JPEG.
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(root, "photo.jpg"));
            // 600 * 1024 = 614400 bytes, over the 500K the page allows.
            java.nio.file.Files.write(new File(root, "big.jpg").toPath(), new byte[600 * 1024]);
            phone = Phone.start();
            phone.login("poster7", "pw");
            phone.key(Phone.RIGHT_SOFT);
            phone.waitFor("MainMenuScreen", 5000);
            Object user = Phone.get(phone.canvas(), "currentUser");
            uid = (String) Phone.get(user, "uid");
            gsid = (String) Phone.get(user, "gsid");
        }
        return phone;
    }

    private static void compose() throws Exception {
        phone.waitFor("MainMenuScreen", 5000);
        phone.key(Phone.RIGHT_SOFT);
        phone.waitFor("PostWeiboScreen", 3000);
    }

    private static String field() throws Exception {
        return (String) Phone.get(Phone.get(phone.page(), "composeField"), "content");
    }

    // option menu entry n of the page (0 is the first shown)
    private static void option(int n) throws Exception {
        // Entry n counts from the first entry shown when the menu opens.
        phone.key(Phone.LEFT_SOFT);
        phone.keys(Phone.DOWN, n);
        phone.key(Phone.FIRE);
    }

    /**
     * n copies of a wide character.
     */
    private static String wide(int n) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < n; i++) {
            text.append('满');
        }
        return text.toString();
    }

    // the own weibo with this text on the server, as its <mblog> element ("" when none comes within 5 s;
    // a multipart post shows no wait box)
    private static String weibo(String content) throws Exception {
        // Polls every 100 ms and sees only the first 20 weibos. The result runs from the <mblog>
        // before the match up to, but not including, </mblog>.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            String list = Phone.server("getusermbloglist.php?uid=" + uid + "&page=1&pagesize=20");
            int at = list.indexOf("<content>" + content + "</content>");
            if (at >= 0) {
                return list.substring(list.lastIndexOf("<mblog>", at), list.indexOf("</mblog>", at));
            }
        }
        return "";
    }

    @Test
    public void job22PostText() throws Exception {
        phone();
        compose();
        option(0);
        assertEquals("不能发送空消息!", phone.dialog());
        phone.key(Phone.FIRE);
        phone.key(Phone.FIRE);
        phone.type("今天天气不错");
        option(0);
        phone.idle(5000);
        assertEquals("发送成功！", Phone.get(phone.canvas(), "hintBar"));
        assertTrue(weibo("今天天气不错").length() > 0);
    }

    // 140 as the client counts it: over it the page refuses; two narrow characters count as one
    @Test
    public void job22Limit140() throws Exception {
        phone();
        compose();
        phone.key(Phone.FIRE);
        // 141 wide characters are one over 140.
        phone.type(wide(141));
        option(0);
        assertEquals("输入字数超出限制", phone.dialog());
        phone.key(Phone.FIRE);
        phone.key(Phone.FIRE);
        // 200 narrow characters count as 100, so this post is accepted.
        String narrow = wide(200).replace('满', 'a');
        phone.type(narrow);
        option(0);
        phone.idle(5000);
        assertTrue(weibo(narrow).length() > 0);
    }

    @Test
    public void job23TakePhoto() throws Exception {
        phone();
        compose();
        option(2);
        long end = System.currentTimeMillis() + 5000;
        // The capture is taken with FIRE only once the tip shows.
        while (!"请稍候".equals(Phone.get(phone.canvas(), "tipText")) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        phone.key(Phone.FIRE);
        assertNotNull(Phone.get(phone.page(), "imageData"));
        phone.key(Phone.DOWN);
        phone.key(Phone.RIGHT);
        phone.key(Phone.FIRE);
        assertEquals("只能添加一张图片！", phone.dialog());
        phone.key(Phone.FIRE);
        phone.key(Phone.UP);
        phone.key(Phone.FIRE);
        phone.type("拍了一张");
        option(0);
        phone.idle(5000);
        assertTrue(weibo("拍了一张").matches(".*<pic>http://[^<]+</pic>.*"));
    }

    // the items of the current page's list, as text
    private static String labels(Object list) throws Exception {
        Vector items = (Vector) Phone.get(list, "items");
        StringBuffer shown = new StringBuffer();
        for (int i = 0; i < items.size(); i++) {
            shown.append(Phone.get(items.elementAt(i), "label")).append(' ');
        }
        return shown.toString();
    }

    @Test
    public void job24LocalImage() throws Exception {
        phone();
        compose();
        option(3);
        assertEquals("ImageFileBrowserScreen", phone.pageName());
        // Before c/ is opened, only the root is listed.
        assertEquals("c/ ", labels(Phone.get(phone.page(), "overlay")));
        phone.key(Phone.FIRE);
        String files = labels(Phone.get(phone.page(), "overlay"));
        // split drops the trailing empty entry. Each name's index is its count of DOWN presses
        // from the first row. A name not found gives -1, which makes no presses.
        java.util.List names = java.util.Arrays.asList(files.split(" "));
        phone.keys(Phone.DOWN, names.indexOf("big.jpg"));
        phone.key(Phone.FIRE);
        assertEquals("图片大小不能超过500K", phone.dialog());
        phone.key(Phone.FIRE);
        // Returns to the first row before moving to photo.jpg.
        phone.keys(Phone.UP, names.indexOf("big.jpg"));
        phone.keys(Phone.DOWN, names.indexOf("photo.jpg"));
        phone.key(Phone.FIRE);
        assertEquals("PostWeiboScreen", phone.pageName());
        assertNotNull(Phone.get(phone.page(), "imageData"));
        option(0);
        phone.idle(5000);
        // With no text typed, the post goes out as "分享图片".
        assertTrue(weibo("分享图片").matches(".*<pic>http://[^<]+</pic>.*"));
    }

    @Test
    public void job25Emoji() throws Exception {
        phone();
        compose();
        phone.key(Phone.FIRE);
        phone.type("好开心");
        option(1);
        assertEquals("EmojiGridPage", Phone.get(phone.canvas(), "overlayPage").getClass().getSimpleName());
        phone.keys(Phone.RIGHT, 2);
        phone.key(Phone.FIRE);
        // The emoji is added after a space.
        assertEquals("好开心 [哈哈]", field());
        phone.key(Phone.FIRE);
        // 138 wide characters leave too little room for an emoji.
        phone.type(wide(138));
        option(1);
        phone.key(Phone.FIRE);
        assertEquals("字数已经超过最大限制数!", phone.dialog());
        phone.key(Phone.FIRE);
        phone.key(Phone.RIGHT_SOFT);
        phone.key(Phone.RIGHT_SOFT);
        phone.key(Phone.FIRE);
    }

    @Test
    public void job26Mention() throws Exception {
        phone();
        for (String name : new String[] { "alice7", "bob7" }) {
            String reply = Phone.server("login.php?u=" + name + "&p=x");
            String id = reply.substring(reply.indexOf("<uid>") + 5, reply.indexOf("</uid>"));
            // Each user is followed with our own gsid.
            Phone.server("dealatt.php?act=1&gsid=" + gsid + "&uid=" + id);
        }
        compose();
        option(4);
        phone.idle(5000);
        Object picker = Phone.get(phone.canvas(), "overlayPage");
        // The most recently followed user is listed first.
        assertEquals("@bob7 @alice7 ", labels(Phone.get(picker, "overlay")));
        phone.key(Phone.FIRE);
        option(4);
        phone.idle(5000);
        phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);
        assertEquals("@bob7 @alice7 ", field());
        phone.key(Phone.FIRE);
        phone.type(wide(138));
        option(4);
        phone.idle(5000);
        phone.key(Phone.FIRE);
        assertEquals("字数已经超过最大限制数!", phone.dialog());
        phone.key(Phone.FIRE);
        phone.key(Phone.RIGHT_SOFT);
        phone.key(Phone.FIRE);
        phone.type("@bob7 @alice7 ");
        option(4);
        phone.idle(5000);
        picker = Phone.get(phone.canvas(), "overlayPage");
        assertEquals("@alice7 @bob7 ", labels(Phone.get(picker, "overlay")));
        phone.key(Phone.RIGHT_SOFT);
        option(0);
        phone.idle(5000);
        assertTrue(weibo("@bob7 @alice7").length() > 0);
    }

    @Test
    public void job27Drafts() throws Exception {
        phone();
        Class config = (Class) phone.midletClass("unnamed.AppConfig");
        String apiUrl = (String) config.getField("apiUrl").get(null);
        // Port 1 on loopback refuses connections, so the send fails and the weibo goes to the
        // draft box.
        config.getField("apiUrl").set(null, "http://127.0.0.1:1/");   // the network is down
        compose();
        phone.key(Phone.FIRE);
        phone.type("草稿一条");
        option(0);
        // A long wait covers the failing connection attempts.
        phone.idle(40000);
        // Restored before any assertion, so the later tests still reach the server.
        config.getField("apiUrl").set(null, apiUrl);
        assertTrue(phone.dialog().endsWith("已存至草稿箱！"));
        phone.key(Phone.FIRE);
        // own profile: 草稿箱 -> page 103
        phone.keys(Phone.LEFT, ((Integer) Phone.get(phone.page(), "selectedIndex")).intValue() + 1);
        phone.key(Phone.FIRE);
        phone.waitFor("UserProfileScreen", 5000);
        phone.idle(5000);
        while (!draftRowSelected()) {
            phone.key(Phone.DOWN);
        }
        phone.key(Phone.FIRE);
        phone.waitFor("DraftBoxPage", 3000);
        assertEquals("草稿一条 ", labels(Phone.get(phone.page(), "overlay")));
        phone.key(Phone.RIGHT_SOFT);
        phone.key(Phone.RIGHT_SOFT);
        // the next compose offers it
        compose();
        assertEquals("你的草稿箱内有一条未发送成功的微博，是否加载继续发送？", phone.dialog());
        phone.key(Phone.FIRE);
        assertEquals("草稿一条", field());
        option(0);
        phone.idle(5000);
        assertTrue(weibo("草稿一条").length() > 0);
        // A successful send of the draft clears the stored draft.
        assertNull(Phone.get(Phone.get(Phone.get(phone.canvas(), "dataManager"), "draftStore"), "content"));
    }

    // the 草稿箱 row of the own profile is selected
    private static boolean draftRowSelected() throws Exception {
        Object overlay = Phone.get(phone.page(), "overlay");
        Object item = ((Vector) Phone.get(overlay, "items")).elementAt(((Integer) Phone.get(overlay, "selectedIndex")).intValue());
        // The draft row is the PopupInfoList whose items mention 草稿箱.
        return item.getClass().getSimpleName().equals("PopupInfoList") && Phone.get(item, "items").toString().contains("草稿箱");
    }

    @Test
    public void job28Feedback() throws Exception {
        phone();
        phone.waitFor("MainMenuScreen", 5000);
        phone.key(Phone.LEFT_SOFT);
        phone.keys(Phone.DOWN, 5);
        phone.key(Phone.FIRE);
        phone.key(Phone.FIRE);
        Object box = phone.displayed();
        String header = (String) box.getClass().getMethod("getString").invoke(box);
        assertTrue(header.startsWith("@微博Java客户端 #Java客户端意见反馈#版本"));
        // The prefilled header alone counts as no feedback.
        phone.type(header);
        assertEquals("未输入意见反馈！", phone.dialog());
        phone.key(Phone.FIRE);
        phone.key(Phone.LEFT_SOFT);
        phone.keys(Phone.DOWN, 5);
        phone.key(Phone.FIRE);
        phone.key(Phone.FIRE);
        phone.type(header + "很好用");
        phone.idle(5000);
        assertTrue(weibo(header + "很好用").length() > 0);
    }
}
