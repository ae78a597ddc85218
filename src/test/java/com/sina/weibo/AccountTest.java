package com.sina.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Jobs 1-6 from the account page (71), in order on one phone: register by phone, activate, sign in with the saved
// account after the account store is read again from RMS, add an account by password, delete it, add it again (captcha).
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountTest {
    /**
     * Shared between tests and relies on the name order: a sets phoneUid, d sets liGsid.
     */
    static String phoneUid, liGsid;

    // moves the focus of the page's list to the item with this label
    static void focus(Phone phone, String label) throws Exception {
        Object list = Phone.get(phone.page(), "listView");
        // Steps down up to 15 times, then up, so a label either above or below the start is
        // reached; gives up after 30 steps.
        for (int i = 0; i < 30; i++) {
            Object item = list.getClass().getMethod("getCurrentItem").invoke(list);
            if (item != null && item.getClass().getSimpleName().equals("TextButtonItem") && label.equals(Phone.get(item, "label"))) {
                return;
            }
            phone.key(i < 15 ? Phone.DOWN : Phone.UP);
        }
        throw new AssertionError("no item " + label);
    }

    // moves the focus of the page's fields to the first of this kind (TextEditor, TextButtonItem) and presses FIRE
    static void press(Phone phone, String kind) throws Exception {
        Object list = Phone.get(phone.page(), "overlay");
        // Takes at most five steps down; FIRE is pressed even if that kind never got the focus.
        for (int i = 0; i < 5 && !list.getClass().getMethod("getCurrentItem").invoke(list).getClass().getSimpleName().equals(kind); i++) {
            phone.key(Phone.DOWN);
        }
        phone.key(Phone.FIRE);
    }

    static void pick(Phone phone, String label) throws Exception {
        focus(phone, label);
        phone.key(Phone.FIRE);
    }

    // the replacement server's state, read as its own fields
    static Object server(String field) throws Exception {
        // Reads the server's static running instance by reflection, so its fields can be checked
        // directly.
        Field running = Class.forName("weiboserver.WeiboServer").getDeclaredField("running");
        running.setAccessible(true);
        return Phone.get(running.get(null), field);
    }

    static Object serverUser(String uid) throws Exception {
        // The server keys users by Long, so the uid string is converted.
        return ((java.util.Map) server("users")).get(Long.valueOf(uid));
    }

    static Object user(Phone phone) throws Exception {
        return Phone.get(phone.canvas(), "currentUser");
    }

    // 选项 -> 切换用户 on the main menu
    static void switchUser(Phone phone) throws Exception {
        phone.key(Phone.LEFT_SOFT);
        phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);
        // Waits up to 3 s for the account list.
        phone.waitFor("AccountListScreen", 3000);
    }

    static String[] stores(Phone phone) throws Exception {
        // RecordStore is taken through midletClass, so the list is the store set the running app
        // sees.
        return (String[]) ((Class) phone.midletClass("javax.microedition.rms.RecordStore")).getMethod("listRecordStores").invoke(null);
    }

    static Vector savedNames(Phone phone) throws Exception {
        Object store = Phone.get(phone.page(), "accountStore");
        Vector accounts = (Vector) Phone.get(store, "accounts"), names = new Vector();
        for (int i = 0; i < accounts.size(); i++) {
            names.addElement(Phone.get(accounts.elementAt(i), "username"));
        }
        return names;
    }

    @Test
    public void a_job3RegisterByPhone() throws Exception {
        Phone phone = Phone.start();
        phone.waitFor("AccountListScreen", 10000);
        pick(phone, "注册新用户");
        phone.idle(5000);
        assertEquals("手机号注册成功,密码为手机号后6位!", phone.dialog());
        phone.key(Phone.FIRE);
        assertEquals("ActivateAccountPage", phone.pageName());
        phoneUid = (String) Phone.get(user(phone), "uid");
        Object u = serverUser(phoneUid);
        assertEquals(Phone.get(u, "gsid"), Phone.get(user(phone), "gsid"));
        // The account is registered but stays inactive until a nickname is set in test b.
        assertEquals(Boolean.FALSE, Phone.get(u, "active"));
    }

    @Test
    public void b_job4ActivateWithNickname() throws Exception {
        Phone phone = Phone.start();
        assertEquals("ActivateAccountPage", phone.pageName());
        phone.key(Phone.RIGHT_SOFT);   // left without a nickname: the saved account asks for it again when chosen
        assertEquals("AccountListScreen", phone.pageName());
        pick(phone, phoneUid);
        assertEquals("ActivateAccountPage", phone.pageName());
        phone.key(Phone.LEFT_SOFT);   // no nickname yet
        assertEquals("昵称长度为4-30个字符,不能为纯数字，请重新输入！", phone.dialog());
        phone.key(Phone.FIRE);
        phone.key(Phone.FIRE);
        phone.type("手机用户甲");
        phone.key(Phone.LEFT_SOFT);
        phone.idle(5000);
        assertEquals("MainMenuScreen", phone.pageName());
        phone.key(Phone.RIGHT_SOFT);   // the share prompt of a first start
        Object u = serverUser(phoneUid);
        assertEquals("手机用户甲", Phone.get(u, "nick"));
        assertEquals(Boolean.TRUE, Phone.get(u, "active"));
    }

    // the account store is read again from RMS (as at a new start); the saved account has a gsid and no sid yet
    @Test
    public void c_job1SignInWithSavedAccount() throws Exception {
        Phone phone = Phone.start();
        Object models = phone.canvas().getClass().getMethod("getDataManager").invoke(phone.canvas());
        Field store = models.getClass().getDeclaredField("accountManager");
        store.setAccessible(true);
        // Clearing accountManager makes the data manager rebuild the account list from RMS.
        store.set(models, null);
        Field signature = ((Class) phone.midletClass("com.sina.weibo.MainCanvas")).getField("signature");
        Object signed = signature.get(null);   // as the sign-in of this user by the activation left it
        // Cleared so that the check below shows sign-in sets it again.
        signature.set(null, "");
        Object before = user(phone);
        switchUser(phone);
        assertEquals("[" + phoneUid + "]", savedNames(phone).toString());
        pick(phone, phoneUid);
        phone.idle(5000);
        assertEquals("MainMenuScreen", phone.pageName());
        Object after = user(phone);
        // A new user object shows the saved account was signed in afresh rather than reused.
        assertTrue(after != before);
        assertEquals("手机用户甲", Phone.get(after, "nickname"));
        assertEquals(signed, signature.get(null));   // later requests carry the user's s
        Object u = serverUser(phoneUid);
        // The sid received at sign-in must be a live server session for this user.
        assertEquals(u, ((java.util.Map) server("sessions")).get(Phone.get(after, "sid")));
        assertTrue(((java.util.Map) Phone.get(u, "follows")).containsKey(Long.valueOf(1000000000L)));   // the first sign-in follows the client's account
    }

    @Test
    public void d_job2AddAccountByPassword() throws Exception {
        Phone phone = Phone.start();
        switchUser(phone);
        pick(phone, "添加已有帐号");
        phone.waitFor("AddAccountForm", 3000);
        phone.key(Phone.LEFT_SOFT);   // empty name and password
        assertEquals("用户名和密码不能为空！", phone.dialog());
        phone.key(Phone.FIRE);
        phone.signIn("acct_li", "pw1234");
        assertEquals("MainMenuScreen", phone.pageName());
        liGsid = (String) Phone.get(user(phone), "gsid");
        Class rms = (Class) phone.midletClass("javax.microedition.rms.RecordStore");
        for (String name : new String[] { "acct_li", "HEADacct_li" }) {   // as the home timeline keeps its weibos and avatars
            // These stores are created empty only so test e can check that deleting the account
            // removes them.
            Object rs = rms.getMethod("openRecordStore", String.class, boolean.class).invoke(null, name, Boolean.TRUE);
            rms.getMethod("closeRecordStore").invoke(rs);
        }
        assertEquals(Phone.get(serverUser((String) Phone.get(user(phone), "uid")), "gsid"), liGsid);
    }

    // 删除 is offered on an account only; it drops the account's record and its RMS stores
    @Test
    public void e_job5DeleteAccount() throws Exception {
        Phone phone = Phone.start();
        switchUser(phone);
        // acct_li, added later, is listed ahead of the phone account.
        assertEquals("[acct_li, " + phoneUid + "]", savedNames(phone).toString());
        focus(phone, "添加已有帐号");
        phone.key(Phone.LEFT_SOFT);
        // On 添加已有帐号 the menu has only two entries and no 删除.
        assertEquals(2, ((Vector) Phone.get(Phone.get(phone.page(), "softMenu"), "items")).size());
        phone.key(Phone.RIGHT_SOFT);
        focus(phone, "acct_li");
        phone.key(Phone.LEFT_SOFT);
        phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);
        assertEquals("是否删除此帐号?", phone.dialog());
        // LEFT_SOFT confirms the delete prompt.
        phone.key(Phone.LEFT_SOFT);
        assertEquals("[" + phoneUid + "]", savedNames(phone).toString());
        String stores = java.util.Arrays.asList(stores(phone)).toString();
        // No store name may still contain acct_li, which covers both stores made in test d.
        assertFalse(stores, stores.contains("acct_li"));
    }

    // the same name signed in again within two minutes: the server asks for a captcha (page 101)
    @Test
    public void f_job6CaptchaOnRepeatedSignIn() throws Exception {
        Phone phone = Phone.start();
        pick(phone, "添加已有帐号");
        phone.signIn("acct_li", "pw1234");
        assertEquals("CaptchaScreen", phone.pageName());
        Object loader = Phone.get(phone.page(), "loader");
        Object captcha = Phone.get(loader, "captchaData");
        assertNotNull(Phone.get(captcha, "image"));
        phone.key(Phone.LEFT_SOFT);   // no code
        assertEquals("请输入验证码！", phone.dialog());
        phone.key(Phone.FIRE);
        press(phone, "TextEditor");
        phone.type("0000");   // never drawn: the code has no 0
        phone.key(Phone.LEFT_SOFT);
        phone.idle(5000);
        assertEquals("验证码错误，请重新输入", phone.dialog());
        phone.key(Phone.FIRE);
        assertEquals("CaptchaScreen", phone.pageName());
        // The old cpt is kept to check that 换一张 brings a new id along with a new image.
        Object cpt = Phone.get(Phone.get(loader, "captchaData"), "cpt");
        press(phone, "TextButtonItem");   // 看不清，换一张
        phone.idle(5000);
        captcha = Phone.get(loader, "captchaData");
        assertTrue(!cpt.equals(Phone.get(captcha, "cpt")) && Phone.get(captcha, "image") != null);
        // The expected code is the first entry of the server's captcha record for this cpt.
        String code = ((String[]) ((java.util.Map) server("captchas")).get(Phone.get(captcha, "cpt")))[0];
        press(phone, "TextEditor");
        phone.type(code);
        phone.key(Phone.LEFT_SOFT);
        phone.idle(5000);
        assertEquals("MainMenuScreen", phone.pageName());
        // The captcha sign-in reaches the same account and gsid as in test d.
        assertEquals(liGsid, Phone.get(user(phone), "gsid"));
    }

    // the phone account, saved under its uid, signed in by name and password: its saved record takes the name
    @Test
    public void g_job2PasswordSignInToSavedAccount() throws Exception {
        Phone phone = Phone.start();
        String name = (String) Phone.get(serverUser(phoneUid), "name");
        switchUser(phone);
        pick(phone, "添加已有帐号");
        phone.signIn(name, "pw1234");
        assertEquals("MainMenuScreen", phone.pageName());
        Object models = phone.canvas().getClass().getMethod("getDataManager").invoke(phone.canvas());
        Field store = models.getClass().getDeclaredField("accountManager");
        store.setAccessible(true);
        store.set(models, null);   // read the account store again from RMS
        switchUser(phone);
        // The record now carries the name instead of the uid, and there are still two records, so
        // sign-in updated it rather than adding one.
        assertEquals("[acct_li, " + name + "]", savedNames(phone).toString());
    }
}
