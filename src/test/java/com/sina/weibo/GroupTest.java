package com.sina.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Jobs 46-48: create, rename and delete a group; put a followed user into a group (and read the group's timeline);
// the members of a group, and taking one out.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GroupTest {
    /**
     * Shared across tests; start() seeds the server only while gsid is still null.
     */
    static String gsid, hankUid;

    static String tag(String xml, String t) {
        int i = xml.indexOf("<" + t + ">");
        // Unlike DiscoverTest.tag, a missing tag gives null instead of a substring of the wrong
        // span.
        return i < 0 ? null : xml.substring(i + t.length() + 2, xml.indexOf("</" + t + ">", i));
    }

    // gina signs in and follows hank and ivy, who have each posted a weibo
    static Phone start() throws Exception {
        Phone p = Phone.start();
        if (gsid == null) {
            p.login("grpgina", "pw");
            // Waits up to 3 s for a prompt after sign-in and dismisses it if one appears.
            for (int i = 0; i < 30 && p.dialog() == null; i++) {
                Thread.sleep(100);
            }
            if (p.dialog() != null) {
                p.key(Phone.RIGHT_SOFT);
            }
            // The session of the phone's own user, so the server calls below act as gina.
            gsid = (String) Phone.get(Phone.get(p.canvas(), "currentUser"), "gsid");
            String hank = Phone.server("login.php?u=grphank&p=x"), ivy = Phone.server("login.php?u=grpivy&p=x");
            hankUid = tag(hank, "uid");
            Phone.server("dealmblog.php?act=add&gsid=" + tag(hank, "gsid") + "&content=hank%20here");
            Phone.server("dealmblog.php?act=add&gsid=" + tag(ivy, "gsid") + "&content=ivy%20here");
            Phone.server("dealatt.php?act=1&gsid=" + gsid + "&uid=" + tag(ivy, "uid"));
            // hank is followed last. b_putUserIntoGroup opens the first followed user and expects
            // grphank.
            Phone.server("dealatt.php?act=1&gsid=" + gsid + "&uid=" + hankUid);
        }
        return p;
    }

    static String groups(Phone p) throws Exception {
        Vector g = (Vector) Phone.get(Phone.get(p.page(), "model"), "groups");
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < g.size(); i++) {
            // "*" marks a group the shown user belongs to. Every title ends with ";".
            b.append(Phone.get(g.elementAt(i), "title")).append(Boolean.TRUE.equals(Phone.get(g.elementAt(i), "inGroup")) ? "*" : "").append(";");
        }
        return b.toString();
    }

    // on page 87, the option menu entry n (with a group selected all six are offered)
    static void option(Phone p, int n) throws Exception {
        p.key(Phone.LEFT_SOFT);
        // Entry n is counted as DOWN presses from the first entry.
        p.keys(Phone.DOWN, n);
        p.key(Phone.FIRE);
        p.idle(5000);
    }

    // job 46: an empty name and one of nine Chinese characters are refused; 新建分组, 编辑分组 and 删除分组 change the list
    @Test
    public void a_createRenameDelete() throws Exception {
        Phone p = start();
        p.keys(Phone.RIGHT, 2);
        p.key(Phone.FIRE);
        p.idle(5000);
        option(p, 2);
        assertEquals("GroupEditScreen", p.pageName());
        p.key(Phone.LEFT_SOFT);
        assertEquals("分组名称不能为空", p.dialog());
        p.key(Phone.FIRE);
        p.key(Phone.FIRE);
        p.type("朋友们");
        p.key(Phone.LEFT_SOFT);
        p.idle(5000);
        option(p, 2);
        p.key(Phone.FIRE);
        p.type("临时");
        p.key(Phone.LEFT_SOFT);
        p.idle(5000);
        assertEquals("朋友们;临时;", groups(p));
        // Selects 临时 so 编辑分组 renames it.
        p.key(Phone.DOWN);
        option(p, 3);
        p.key(Phone.FIRE);
        // Nine characters, one over the eight allowed.
        p.type("一二三四五六七八九");
        p.key(Phone.LEFT_SOFT);
        assertEquals("分组名称不能超过8个汉字", p.dialog());
        p.key(Phone.FIRE);
        p.key(Phone.FIRE);
        p.type("abcdefghijklmnop");   // sixteen letters count as eight characters, on the phone and on the server
        p.key(Phone.LEFT_SOFT);
        p.idle(5000);
        p.keys(Phone.DOWN, 2);
        option(p, 4);
        assertEquals("删除成功！", p.dialog());
        p.key(Phone.FIRE);
        // The deletion removed 朋友们, leaving only the renamed group.
        assertEquals("abcdefghijklmnop;", groups(p));
        assertEquals("abcdefghijklmnop", tag(Phone.server("attgroup.php?act=group&gsid=" + gsid + "&uid=1"), "title"));
        p.key(Phone.RIGHT_SOFT);
    }

    // job 48: hank's profile -> 设置分组 (page 91) -> tick the group -> 保存; the group's timeline then has hank's weibo, not ivy's
    @Test
    public void b_putUserIntoGroup() throws Exception {
        Phone p = start();
        p.waitFor("MainMenuScreen", 3000);
        p.keys(Phone.RIGHT, 3);
        p.key(Phone.FIRE);
        p.idle(5000);
        p.keys(Phone.RIGHT, 2);
        p.key(Phone.FIRE);
        p.idle(5000);
        p.key(Phone.FIRE);
        p.idle(5000);
        assertEquals("grphank", Phone.get(Phone.get(Phone.get(p.page(), "controller"), "userInfo"), "nickname"));
        p.key('3');
        p.keys(Phone.RIGHT, 3);
        p.key(Phone.FIRE);
        p.idle(5000);
        assertEquals("GroupSettingPage", p.pageName());
        assertEquals("abcdefghijklmnop;", groups(p));
        p.key(Phone.FIRE);
        p.key(Phone.LEFT_SOFT);
        p.idle(5000);
        assertEquals("操作成功！", p.dialog());
        // The server now counts hank in the group.
        assertEquals("1", tag(Phone.server("attgroup.php?act=group&gsid=" + gsid + "&uid=" + hankUid), "ingroup"));
        p.key(Phone.FIRE);
        p.keys(Phone.RIGHT_SOFT, 2);
        p.keys(Phone.LEFT, 3);
        p.key(Phone.FIRE);
        p.idle(5000);
        p.key(Phone.DOWN);
        p.key(Phone.FIRE);
        p.idle(5000);
        Vector items = (Vector) Phone.get(Phone.get(p.page(), "dataModel"), "items");
        // Only hank's weibo. ivy is followed but not in the group.
        assertEquals(1, items.size());
        assertEquals("hank here", Phone.get(items.elementAt(0), "content"));
        p.key(Phone.RIGHT_SOFT);
    }

    // job 47: 分组成员 (page 106) lists hank; 移出分组 takes him out, and the reloaded page says the group is empty
    @Test
    public void c_removeMember() throws Exception {
        Phone p = start();
        // Relies on b_putUserIntoGroup leaving the phone on the group picker.
        p.waitFor("GroupPickerPage", 3000);
        option(p, 5);
        assertEquals("GroupMemberPage", p.pageName());
        Vector members = (Vector) Phone.get(Phone.get(p.page(), "list"), "members");
        assertEquals(1, members.size());
        assertEquals("grphank", Phone.get(members.elementAt(0), "text"));
        p.key(Phone.LEFT_SOFT);
        // Four steps down reach 移出分组.
        p.keys(Phone.DOWN, 4);
        p.key(Phone.FIRE);
        p.idle(5000);
        assertEquals("操作成功！", p.dialog());
        p.key(Phone.FIRE);
        p.idle(5000);
        assertEquals("还没有分组成员，快去个人资料页设置分组成员吧！", p.dialog());
        assertEquals("0", tag(Phone.server("attgroup.php?act=group&gsid=" + gsid + "&uid=" + hankUid), "count"));
    }

    // job 46: deleting a group another phone has deleted shows the server's error, not 删除成功！
    @Test
    public void d_deleteFails() throws Exception {
        Phone p = start();
        p.key(Phone.FIRE);
        p.key(Phone.RIGHT_SOFT);
        p.waitFor("GroupPickerPage", 3000);
        // Another client adds 旧组 behind the phone's back. option 1 reloads the list so it shows
        // up.
        Phone.server("attgroup.php?act=groupdeal&gsid=" + gsid + "&deals=" + java.net.URLEncoder.encode("[{\"act\":\"add\",\"name\":\"旧组\"}]", "UTF-8"));
        option(p, 1);
        assertEquals("abcdefghijklmnop;旧组;", groups(p));
        String gid = (String) Phone.get(((Vector) Phone.get(Phone.get(p.page(), "model"), "groups")).elementAt(1), "gid");
        // The group is deleted on the server using the gid the phone holds, so the phone's list is
        // now stale.
        Phone.server("attgroup.php?act=groupdeal&gsid=" + gsid + "&deals=" + java.net.URLEncoder.encode("[{\"act\":\"del\",\"gid\":\"" + gid + "\"}]", "UTF-8"));
        // Selects 旧组, the second group.
        p.keys(Phone.DOWN, 2);
        option(p, 4);
        assertEquals("分组不存在", p.dialog());
    }
}
