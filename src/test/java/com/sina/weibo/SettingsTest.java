package com.sina.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Jobs 49 and 50: the main menu's 选项 -> 设置 / 帮助 / 检查更新 / 退出. Exit ends the MIDlet, so it runs last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {
    /**
     * Shared by both tests. signedIn starts and logs in only once, so b_ runs on the state a_
     * left, and the exit in b_ must come last.
     */
    private static Phone phone;

    private static Phone signedIn() throws Exception {
        if (phone == null) {
            phone = Phone.start();
            phone.login("settings12", "pw12");
            phone.waitFor("MainMenuScreen", 10000);
            if (phone.dialog() != null) {
                phone.key(Phone.RIGHT_SOFT);
            }
        }
        return phone;
    }

    // 选项 menu: entry (0 打开 .. 6 退出), then, when sub >= 0, an entry of its sub menu
    private static void menu(int entry, int sub) throws Exception {
        // The left soft key opens 选项. entry and sub count steps down from the first entry.
        phone.key(Phone.LEFT_SOFT);
        phone.keys(Phone.DOWN, entry);
        phone.key(Phone.FIRE);
        if (sub >= 0) {
            phone.keys(Phone.DOWN, sub);
            phone.key(Phone.FIRE);
        }
    }

    private static Object config(String field) throws Exception {
        // Reads a public static field of that MIDlet class by reflection.
        return ((Class) phone.midletClass("unnamed.AppConfig")).getField(field).get(null);
    }

    private static void setConfig(String field, Object value) throws Exception {
        ((Class) phone.midletClass("unnamed.AppConfig")).getField(field).set(null, value);
    }

    private static String currentItem() throws Exception {
        Object list = Phone.get(phone.page(), "overlay");
        return list.getClass().getMethod("getCurrentItem").invoke(list).getClass().getSimpleName();
    }

    private static Object staticCall(String cls, String method) throws Exception {
        return ((Class) phone.midletClass(cls)).getMethod(method).invoke(null);
    }

    // 设置 -> 系统设置 (page 44): untick 自动加载头像, pick the third skin, 保存: the program follows at once and
    // the record in weibosetting brings the same back at the next start; 返回 without saving changes nothing
    @Test
    public void a_systemSettings() throws Exception {
        signedIn();
        menu(4, 1);
        phone.waitFor("SystemSettingPage", 3000);
        // FIRE unticks 自动加载头像, the first item. Six steps down then reach the skin choice.
        phone.key(Phone.FIRE);
        phone.keys(Phone.DOWN, 6);
        assertEquals("ChoiceItem", currentItem());
        phone.key(Phone.FIRE);
        assertEquals("ChoiceDialog", Phone.get(phone.canvas(), "overlayPage").getClass().getSimpleName());
        // Third skin, index 2, so themeType must become 2.
        phone.keys(Phone.DOWN, 2);
        phone.key(Phone.FIRE);
        assertNull(Phone.get(phone.canvas(), "overlayPage"));
        phone.key(Phone.LEFT_SOFT);
        assertEquals("设置已保存", phone.dialog());
        phone.key(Phone.FIRE);
        assertEquals("MainMenuScreen", phone.pageName());
        assertEquals(Boolean.FALSE, config("autoLoad"));
        assertEquals(Integer.valueOf(2), config("themeType"));
        assertEquals("RedTheme", staticCall("unnamed.ThemeColors", "getInstance").getClass().getSimpleName());

        // as at a restart: the values come back from RMS
        setConfig("autoLoad", Boolean.TRUE);
        setConfig("themeType", Integer.valueOf(0));
        // loadSettings must read the saved record back and overwrite both fields reset above.
        staticCall("unnamed.HotWordList", "loadSettings");
        assertEquals(Boolean.FALSE, config("autoLoad"));
        assertEquals(Integer.valueOf(2), config("themeType"));

        // a change left with 返回 is not taken
        menu(4, 1);
        phone.waitFor("SystemSettingPage", 3000);
        // FIRE ticks the box again, but the right soft key leaves without saving, so autoLoad
        // stays false.
        phone.key(Phone.FIRE);
        phone.key(Phone.RIGHT_SOFT);
        assertEquals("MainMenuScreen", phone.pageName());
        assertEquals(Boolean.FALSE, config("autoLoad"));
    }

    // 帮助 -> 帮助说明 / 关于 show a title and a text (page 93); 官方微博 lists that account's weibos, 返回 leads back;
    // 检查更新 says what the server answered;
    // 退出 asks first: 取消 stays, 确定 ends the MIDlet
    @Test
    public void b_helpAboutUpdateExit() throws Exception {
        signedIn();
        menu(5, 2);
        phone.waitFor("TextViewScreen", 3000);
        java.util.Vector parts = (java.util.Vector) Phone.get(phone.page(), "components");
        assertEquals("帮助说明", Phone.get(parts.elementAt(0), "title"));
        phone.key(Phone.RIGHT_SOFT);
        String official = Phone.server("login.php?u=weibo&p=x");   // the account 官方微博 names, on another phone
        // The gsid is cut out between its tags. 6 is the length of "<gsid>".
        Phone.server("dealmblog.php?act=add&content=hello&gsid=" + official.substring(official.indexOf("<gsid>") + 6, official.indexOf("</gsid>")));
        menu(5, 1);
        phone.waitFor("BlogListPage", 3000);
        phone.key(Phone.FIRE);   // 请刷新数据
        phone.idle(5000);
        java.util.Vector blogs = (java.util.Vector) Phone.get(Phone.get(phone.page(), "blogList"), "mblogs");
        assertEquals("新浪微博:hello", Phone.get(blogs.elementAt(0), "nick") + ":" + Phone.get(blogs.elementAt(0), "content"));
        phone.key(Phone.RIGHT_SOFT);
        phone.waitFor("MainMenuScreen", 3000);
        menu(5, 3);
        phone.waitFor("TextViewScreen", 3000);
        parts = (java.util.Vector) Phone.get(phone.page(), "components");
        assertEquals("关于", Phone.get(parts.elementAt(0), "title"));
        phone.key(Phone.RIGHT_SOFT);
        phone.waitFor("MainMenuScreen", 3000);

        // Entry 3 is 检查更新, which has no sub menu.
        menu(3, -1);
        phone.idle(10000);
        assertEquals("当前已是最新版本 1.0.0", phone.dialog());
        phone.key(Phone.FIRE);
        // From here on, the server reports version 1.2.0.
        Phone.server("checkupdate.php?ver=1.2.0");
        menu(3, -1);
        phone.idle(10000);
        assertEquals("发现新版本 1.2.0\n请到官方网站下载", phone.dialog());
        phone.key(Phone.RIGHT_SOFT);

        menu(6, -1);
        assertEquals("是否退出微博？", phone.dialog());
        phone.key(Phone.RIGHT_SOFT);
        assertNull(phone.dialog());
        assertEquals("MainMenuScreen", phone.pageName());
        // Kept before exiting, so its running flag can still be read once the MIDlet is gone.
        Object canvas = phone.canvas();
        menu(6, -1);
        phone.key(Phone.LEFT_SOFT);
        Thread.sleep(500);
        assertFalse(((Boolean) Phone.get(canvas, "running")).booleanValue());
        assertFalse(org.microemu.MIDletBridge.getCurrentMIDlet().getClass().getName().equals("com.sina.weibo.WeiboMIDlet"));
    }
}
