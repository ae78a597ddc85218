package com.sina.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Jobs 29-35: a profile, follow and unfollow, a remark, @ a user, a user's weibos, following and fans lists, editing one's profile.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PeopleTest {
    private static Phone phone;
    private static String me, myGsid, bob, bobGsid;

    /**
     * Returns the text between the first <t> and the next </t>, or null when <t> is absent. The
     * start skips "<", the name and ">". Example: tag("<a><uid>7</uid></a>", "uid") finds "<uid>"
     * at 3 and starts at 3 + 3 + 2 = 8, giving "7". A missing closing tag makes substring throw.
     */
    private static String tag(String xml, String t) {
        int i = xml.indexOf("<" + t + ">");
        return i < 0 ? null : xml.substring(i + t.length() + 2, xml.indexOf("</" + t + ">", i));
    }

    // signs in once; another user 人物乙 has three weibos and follows us; the emulator's file system root c/ gets two jpg files
    private static Phone phone() throws Exception {
        if (phone == null) {
            File home = java.nio.file.Files.createTempDirectory("people").toFile();
            // Done before Phone.start so the emulator's c/ root, under this home, already holds
            // both files when the program starts.
            System.setProperty("user.home", home.getPath());
            File root = new File(home, ".microemulator/filesystem/c");
            root.mkdirs();
            // 60000 zero bytes named big.jpg. Job 35 expects "图片太大无法上传" when it is picked.
            java.nio.file.Files.write(new File(root, "big.jpg").toPath(), new byte[60000]);
            BufferedImage face = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = face.getGraphics();
            g.setColor(java.awt.Color.RED);
            g.fillRect(0, 0, 40, 40);
            // A solid red face. Job 35 checks that the uploaded portrait is red at (25, 25).
            ImageIO.write(face, "jpg", new File(root, "face.jpg"));
            phone = Phone.start();
            phone.login("renwu1", "pw");
            phone.key(Phone.RIGHT_SOFT);
            Object user = Phone.get(phone.canvas(), "currentUser");
            me = (String) Phone.get(user, "uid");
            myGsid = (String) Phone.get(user, "gsid");
            // Registers 人物乙 on the server directly. The nick is UTF-8 URL-encoded, and the reply's
            // uid and gsid are read with tag.
            String b = Phone.server("reg.php?u=renwu2&nick=" + java.net.URLEncoder.encode("人物乙", "UTF-8"));
            bob = tag(b, "uid");
            bobGsid = tag(b, "gsid");
            // Three weibos, bob1 to bob3. Job 29 expects weiboCount 3, and job 33 expects bob3
            // listed first.
            for (int i = 1; i <= 3; i++) {
                Phone.server("dealmblog.php?act=add&gsid=" + bobGsid + "&content=bob" + i);
            }
            // 人物乙 follows us, which gives our fansCount "1" and puts 人物乙 at the head of our fans
            // list for bobProfile.
            Phone.server("dealatt.php?act=1&gsid=" + bobGsid + "&uid=" + me);
        }
        return phone;
    }

    // back to the main menu with the right soft key
    private static void home() throws Exception {
        // At most 10 rounds. An open dialog or overlay costs an extra RIGHT_SOFT to close it
        // first. If the main menu still has not shown, waitFor fails the test.
        for (int i = 0; i < 10 && !"MainMenuScreen".equals(phone.pageName()); i++) {
            if (phone.dialog() != null || Phone.get(phone.canvas(), "overlayPage") != null) {
                phone.key(Phone.RIGHT_SOFT);
            }
            phone.key(Phone.RIGHT_SOFT);
        }
        phone.waitFor("MainMenuScreen", 3000);
    }

    // 资料 in the main menu
    private static void myProfile() throws Exception {
        home();
        int at = ((Integer) Phone.get(phone.page(), "selectedIndex")).intValue();
        // Steps RIGHT from the selected entry to entry 5 of six, assuming RIGHT wraps after six.
        // Example: at 2 gives (5 - 2 + 6) % 6 = 3 presses; at 5 gives 0.
        phone.keys(Phone.RIGHT, (5 - at + 6) % 6);
        phone.key(Phone.FIRE);
        phone.waitFor("UserProfileScreen", 5000);
    }

    private static Object shown() throws Exception {
        return Phone.get(Phone.get(phone.page(), "controller"), "userInfo");
    }

    // 人物乙's profile, opened from our fans list
    private static void bobProfile() throws Exception {
        myProfile();
        phone.keys(Phone.RIGHT, 3);
        phone.key('1');
        // Lets the fans list load before FIRE opens its first entry.
        phone.idle(5000);
        phone.key(Phone.FIRE);
        phone.waitFor("UserProfileScreen", 5000);
        assertEquals("人物乙", Phone.get(shown(), "nickname"));
    }

    private static String textBox() throws Exception {
        Object box = phone.displayed();
        // Called by reflection, since the TextBox class comes from the emulator's class loader.
        return (String) box.getClass().getMethod("getString").invoke(box);
    }

    @Test
    public void job29ViewProfile() throws Exception {
        phone();
        myProfile();
        Object info = shown();
        assertEquals("renwu1", Phone.get(info, "nickname"));
        // The one fan is the follow made in phone().
        assertEquals("1", Phone.get(info, "fansCount"));
        bobProfile();
        info = shown();
        assertEquals(bob, Phone.get(info, "uid"));
        assertEquals("3", Phone.get(info, "weiboCount"));
        assertEquals("1", Phone.get(info, "followingCount"));
        assertEquals(2, Phone.get(info, "relation"));
        // a name no one has (as an @name link opens it)
        Object canvas = phone.canvas();
        // openUser takes a nickname, not a uid.
        canvas.getClass().getMethod("openUser", new Class[] { String.class }).invoke(canvas, new Object[] { "没有这个人" });
        phone.idle(5000);
        assertEquals("该用户不存在！", phone.dialog());
    }

    // job 30: a profile of a user not followed, opened after the phone paused the program, asks "是否关注"; 关注 there follows
    // and opens 设置分组 (91) free of the prompt. 关注博主 and 取消关注 in the menu ('3') follow and unfollow.
    @Test
    public void job30FollowAndUnfollow() throws Exception {
        phone();
        home();
        Phone.server("reg.php?u=renwu3&nick=" + java.net.URLEncoder.encode("人物丙", "UTF-8"));
        Object midlet = Phone.get(phone.canvas(), "midlet");
        // pauseApp is protected, so it is looked up on WeiboMIDlet itself and made accessible.
        java.lang.reflect.Method pause = midlet.getClass().getDeclaredMethod("pauseApp");
        pause.setAccessible(true);
        pause.invoke(midlet);   // as the host pauses it, for a call
        Object canvas = phone.canvas();
        canvas.getClass().getMethod("openUser", new Class[] { String.class }).invoke(canvas, new Object[] { "人物丙" });
        phone.idle(5000);
        assertTrue(phone.dialog(), phone.dialog().endsWith("是否关注【人物丙】？"));
        phone.key(Phone.LEFT_SOFT);   // 关注
        phone.waitFor("GroupSettingPage", 5000);
        assertNull(phone.dialog());
        // The server is asked by nick here and by uid further down.
        assertEquals("1", tag(Phone.server("getuserinfo.php?gsid=" + myGsid + "&nick=" + java.net.URLEncoder.encode("人物丙", "UTF-8")), "relation"));
        phone.key(Phone.RIGHT_SOFT);
        phone.waitFor("UserProfileScreen", 3000);
        myProfile();
        phone.key('3');
        assertNull(Phone.get(phone.canvas(), "overlayPage"));   // no follow menu on one's own profile
        bobProfile();
        phone.key('3');
        phone.key(Phone.FIRE);   // 关注博主
        phone.waitFor("GroupSettingPage", 5000);
        assertEquals("3", tag(Phone.server("getuserinfo.php?gsid=" + myGsid + "&uid=" + bob), "relation"));
        phone.key(Phone.RIGHT_SOFT);
        phone.waitFor("UserProfileScreen", 3000);
        phone.key('3');
        phone.key(Phone.FIRE);   // 取消关注
        phone.idle(5000);
        assertEquals("操作成功！", phone.dialog());
        // The page keeps relation as an Integer, while the server replies with text.
        assertEquals(0, Phone.get(shown(), "relation"));
        assertEquals("2", tag(Phone.server("getuserinfo.php?gsid=" + myGsid + "&uid=" + bob), "relation"));
    }

    @Test
    public void job31Remark() throws Exception {
        phone();
        bobProfile();
        // Follows only when not already followed, so the test passes whether or not job 30's final
        // unfollow ran before it.
        if (((Integer) Phone.get(shown(), "relation")).intValue() != 3) {
            phone.key('3');
            phone.key(Phone.FIRE);   // 关注博主: the remark field shows for followed users only
            phone.waitFor("GroupSettingPage", 5000);
            phone.key(Phone.RIGHT_SOFT);
            phone.waitFor("UserProfileScreen", 3000);
        }
        phone.keys(Phone.DOWN, 1);
        phone.key(Phone.FIRE);
        // Nine Chinese characters, one over the limit.
        phone.type("一二三四五六七八九");
        assertEquals("备注不能超过8个汉字", phone.dialog());
        // The first FIRE closes the dialog, and the second reopens the remark field.
        phone.key(Phone.FIRE);
        phone.key(Phone.FIRE);
        phone.type("laotongxue");   // ten letters count as five characters, on the phone and on the server
        phone.idle(5000);
        assertEquals("修改备注成功", phone.dialog());
        assertEquals("laotongxue", Phone.get(shown(), "remark"));
        assertEquals("laotongxue", tag(Phone.server("getuserinfo.php?gsid=" + myGsid + "&uid=" + bob), "remark"));
    }

    @Test
    public void job32AtUser() throws Exception {
        phone();
        bobProfile();
        phone.key('3');
        phone.key(Phone.RIGHT);
        phone.key(Phone.FIRE);   // @博主
        // The TextBox comes prefilled. setString replaces the text, so the later type repeats the
        // prefix.
        assertEquals("对 @人物乙 说: ", textBox());
        // Whitespace only counts as empty.
        phone.type("  ");
        assertEquals("内容不能为空", phone.dialog());
        phone.key(Phone.FIRE);
        phone.key('3');
        phone.key(Phone.RIGHT);
        phone.key(Phone.FIRE);
        phone.type("对 @人物乙 说: 周末见");
        phone.idle(5000);
        assertTrue(Phone.server("getusermbloglist.php?uid=" + me).contains("<content>对 @人物乙 说: 周末见</content>"));
    }

    @Test
    public void job33UserWeibos() throws Exception {
        phone();
        bobProfile();
        phone.key(Phone.RIGHT);
        phone.waitFor("BlogListPage", 3000);
        phone.key(Phone.FIRE);   // 请刷新数据
        phone.idle(5000);
        Vector blogs = (Vector) Phone.get(Phone.get(phone.page(), "blogList"), "mblogs");
        // The three weibos from phone(), newest first.
        assertEquals(3, blogs.size());
        assertEquals("bob3", Phone.get(blogs.elementAt(0), "content"));
    }

    @Test
    public void job34FollowingAndFans() throws Exception {
        phone();
        myProfile();
        phone.keys(Phone.RIGHT, 2);
        phone.waitFor("FollowListPage", 3000);
        phone.key('1');
        phone.idle(5000);
        Vector users = (Vector) Phone.get(Phone.get(phone.page(), "loader"), "users");
        assertEquals(2, users.size());   // 关注: 人物丙 and 人物乙, followed in job 30/31
        // RIGHT switches to the fans tab, where 人物乙 is the only fan.
        phone.key(Phone.RIGHT);
        phone.key('1');
        phone.idle(5000);
        users = (Vector) Phone.get(Phone.get(phone.page(), "loader"), "users");
        assertEquals("人物乙", Phone.get(users.elementAt(0), "nickname"));
        phone.key(Phone.LEFT_SOFT);
        phone.keys(Phone.DOWN, 2);
        phone.key(Phone.FIRE);   // 发私信
        phone.type("");
        assertEquals("内容不能为空", phone.dialog());
        phone.key(Phone.FIRE);
        phone.key(Phone.LEFT_SOFT);
        phone.keys(Phone.DOWN, 2);
        phone.key(Phone.FIRE);
        phone.type("你好");
        phone.idle(5000);
        // Reads, as 人物乙, the messages from us.
        assertTrue(Phone.server("msg.php?act=1&gsid=" + bobGsid + "&uid=" + me).contains("<content>你好</content>"));
    }

    @Test
    public void job35EditProfile() throws Exception {
        phone();
        myProfile();
        phone.key(Phone.LEFT_SOFT);
        phone.keys(Phone.DOWN, 2);
        phone.key(Phone.FIRE);   // 编辑资料
        phone.waitFor("EditProfilePage", 3000);
        phone.key(Phone.FIRE);   // 上传头像
        phone.key(Phone.FIRE);   // 本地照片
        phone.waitFor("ImageFileBrowserScreen", 3000);
        phone.key(Phone.FIRE);   // c/
        phone.key(Phone.DOWN);   // past ..
        phone.key(Phone.FIRE);   // big.jpg
        assertEquals("图片太大无法上传", phone.dialog());
        // Closes the dialog. The next DOWN moves from big.jpg to face.jpg, the file listed after
        // it.
        phone.key(Phone.FIRE);
        phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);   // face.jpg
        phone.waitFor("EditProfilePage", 3000);
        phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);
        phone.type("人物甲");
        Object gender = Phone.get(phone.page(), "genderChoice");
        // Painting lays out genderChoice, so its position is valid for the tap.
        phone.paint();
        // Aims at the middle of the second row: top + title + 1.5 rows. Example: titleHeight 20
        // and rowHeight 24 give y + 20 + 36.
        phone.tap(Phone.number(gender, "getX") + Phone.number(gender, "getWidth") / 2, Phone.number(gender, "getY") + ((Integer) Phone.get(gender, "titleHeight")).intValue()
                + ((Integer) Phone.get(gender, "rowHeight")).intValue() * 3 / 2);   // 女, while the keys' focus is on 昵称
        Object overlay = Phone.get(phone.page(), "overlay");
        // The tap leaves the key focus on 昵称, so the keys still have to walk down to index 3.
        while (((Integer) Phone.get(overlay, "selectedIndex")).intValue() < 3) {
            phone.key(Phone.DOWN);   // past 性别 to 一句话介绍
        }
        phone.key(Phone.FIRE);
        phone.type("");
        phone.key(Phone.LEFT_SOFT);
        assertEquals("内容不能为空", phone.dialog());
        phone.key(Phone.FIRE);
        phone.key(Phone.FIRE);
        phone.type("喜欢爬山");
        phone.key(Phone.LEFT_SOFT);
        phone.idle(5000);
        assertEquals("修改资料成功！", phone.dialog());
        phone.waitFor("UserProfileScreen", 3000);
        assertEquals("人物甲", Phone.get(shown(), "nickname"));
        String info = Phone.server("getuserinfo.php?uid=" + me);
        assertEquals("喜欢爬山", tag(info, "intro"));
        assertEquals("1", tag(info, "gender"));
        int rgb = ImageIO.read(new java.net.URL(tag(info, "portrait"))).getRGB(25, 25);
        // Loose bounds, because JPEG encoding shifts the red slightly.
        assertTrue((rgb >> 16 & 0xff) > 200 && (rgb >> 8 & 0xff) < 60);   // the red photo is the new portrait
    }
}
