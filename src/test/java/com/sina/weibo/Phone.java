package com.sina.weibo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Test helper: starts the replacement server and WeiboMIDlet in headless MicroEmulator, and drives MainCanvas.
// MicroEmulator loads the MIDlet through its own class loader, so the program's objects are reached by reflection.
public final class Phone {
    /**
     * Passed straight to MainCanvas.keyPressed, so they must match the codes it handles.
     */
    public static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    private static Phone phone;

    // one program a JVM: later calls return the phone already started
    public static synchronized Phone start() throws Exception {
        if (phone != null) {
            return phone;
        }
        int port;
        // Binding port 0 gets a free port from the system. It is closed so the server can bind it.
        ServerSocket socket = new ServerSocket(0);
        port = socket.getLocalPort();
        socket.close();
        weiboserver.WeiboServer.main(new String[] { String.valueOf(port) });
        // Set before the MIDlet starts. server() builds its URLs from it too.
        System.setProperty("weibo.host", "127.0.0.1:" + port);
        // The file system implementation provides the c/ root. 240x320 matches the image that
        // paint() draws into.
        Headless.main(new String[] { "--impl", "org.microemu.cldc.file.FileSystem", "--resizableDevice", "240", "320", "com.sina.weibo.WeiboMIDlet" });
        phone = new Phone();
        return phone;
    }

    public Object canvas() throws Exception {
        // Loaded through the MIDlet's class loader. The test's own loader would give a different
        // class with its own, unset instance field.
        Class c = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("com.sina.weibo.MainCanvas");
        return c.getField("instance").get(null);
    }

    public static Object get(Object target, String name) throws Exception {
        // getDeclaredField sees one class only, so superclasses are searched too. The exception is
        // thrown only after Object.
        for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    public Object page() throws Exception {
        return get(canvas(), "currentPage");
    }

    public String pageName() throws Exception {
        Object page = page();
        return page == null ? null : page.getClass().getSimpleName();
    }

    // waits until the named page shows, the splash included
    public void waitFor(String pageName, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // Also waits out a request in progress, so a page reached mid-request does not count.
        while (!pageName.equals(pageName()) || get(canvas(), "connecting").equals(Boolean.TRUE)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("page " + pageName + " did not show; showing " + pageName());
            }
            Thread.sleep(100);
        }
    }

    public void key(int keyCode) throws Exception {
        Object canvas = canvas();
        // keyPressed runs on the test thread. The sleep gives the program time to react.
        Method m = canvas.getClass().getDeclaredMethod("keyPressed", new Class[] { int.class });
        m.setAccessible(true);
        m.invoke(canvas, new Object[] { Integer.valueOf(keyCode) });
        Thread.sleep(150);
    }

    public Object midletClass(String name) throws Exception {
        return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(name);
    }

    // what the phone shows now: the canvas, or a TextBox opened by a text field
    public Object displayed() throws Exception {
        Object display = ((Class) midletClass("com.sina.weibo.WeiboMIDlet")).getField("display").get(null);
        return display.getClass().getMethod("getCurrent").invoke(display);
    }

    // types into the open TextBox and presses its command with the given label (确定 when null)
    public void type(String text, String command) throws Exception {
        Object box = displayed();
        Class displayable = (Class) midletClass("javax.microedition.lcdui.Displayable");
        if (!((Class) midletClass("javax.microedition.lcdui.TextBox")).isInstance(box)) {
            throw new AssertionError("no text box open, showing " + box);
        }
        box.getClass().getMethod("setString", new Class[] { String.class }).invoke(box, new Object[] { text });
        // These methods are looked up on Displayable with setAccessible, since getMethod finds
        // public methods only.
        Method commands = displayable.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Method listener = displayable.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        java.util.Vector all = (java.util.Vector) commands.invoke(box);
        for (int i = 0; i < all.size(); i++) {
            Object c = all.elementAt(i);
            String label = (String) c.getClass().getMethod("getLabel").invoke(c);
            // The first command whose label matches is triggered.
            if (label.equals(command == null ? "确定" : command)) {
                Object l = listener.invoke(box);
                Method action = l.getClass().getMethod("commandAction", new Class[] { (Class) midletClass("javax.microedition.lcdui.Command"), displayable });
                action.setAccessible(true);
                action.invoke(l, new Object[] { c, box });
                Thread.sleep(150);
                return;
            }
        }
        // With the default label, the message reads "no command null".
        throw new AssertionError("no command " + command);
    }

    public void type(String text) throws Exception {
        type(text, null);
    }

    public void keys(int keyCode, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            key(keyCode);
        }
    }

    // the text of the dialog shown by MainCanvas, or null
    public String dialog() throws Exception {
        return (String) get(canvas(), "dialogText");
    }

    // waits for the network to settle
    public void idle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The first sleep gives a request just triggered time to set connecting. After millis it
        // returns quietly even if still connecting.
        Thread.sleep(200);
        while (get(canvas(), "connecting").equals(Boolean.TRUE) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
    }

    // 添加已有帐号 on the account page: name and password, then 保存; ends on the main menu (page 36)
    public void login(String name, String password) throws Exception {
        waitFor("AccountListScreen", 10000);
        keys(DOWN, 3);
        key(FIRE);
        waitFor("AddAccountForm", 3000);
        signIn(name, password);
    }

    // on the 添加已有帐号 form: name and password, then 保存
    public void signIn(String name, String password) throws Exception {
        key(FIRE);
        type(name);
        key(DOWN);
        key(FIRE);
        type(password);
        key(LEFT_SOFT);
        idle(10000);
    }

    // a pointer tap on the canvas at (x, y)
    public void tap(int x, int y) throws Exception {
        Object canvas = canvas();
        Method m = canvas.getClass().getDeclaredMethod("pointerPressed", new Class[] { int.class, int.class });
        m.setAccessible(true);
        m.invoke(canvas, new Object[] { Integer.valueOf(x), Integer.valueOf(y) });
        Thread.sleep(150);
    }

    // paints the canvas once into an off-screen image, as the phone's display does; lists lay out their items when painted
    public void paint() throws Exception {
        Class image = (Class) midletClass("javax.microedition.lcdui.Image");
        // The image size matches the 240x320 device.
        Object g = image.getMethod("getGraphics").invoke(image.getMethod("createImage", int.class, int.class).invoke(null, 240, 320));
        Object canvas = canvas();
        Method m = canvas.getClass().getDeclaredMethod("paint", (Class) midletClass("javax.microedition.lcdui.Graphics"));
        m.setAccessible(true);
        m.invoke(canvas, g);
    }

    static int number(Object widget, String method) throws Exception {
        Method m = widget.getClass().getMethod(method);
        m.setAccessible(true);
        return ((Integer) m.invoke(widget)).intValue();
    }

    // the items of the page's list, painted, lie one under the other from the list's top; returns how many there are
    public int assertStacked() throws Exception {
        paint();
        Object list = get(page(), "overlay");
        java.util.Vector items = (java.util.Vector) get(list, "items");
        int top = number(list, "getY");
        // Each item must start at or below the bottom of the one before it, and the first at or
        // below the list's top.
        for (int i = 0; i < items.size(); i++) {
            int y = number(items.elementAt(i), "getY");
            if (y < top) {
                throw new AssertionError("item " + i + " of " + items.size() + " drawn at y=" + y + ", over what lies above it (y<" + top + ")");
            }
            top = y + number(items.elementAt(i), "getHeight");
        }
        return items.size();
    }

    // a tap in the middle of a widget as it was painted
    public void tap(Object widget) throws Exception {
        paint();
        tap(number(widget, "getX") + number(widget, "getWidth") / 2, number(widget, "getY") + number(widget, "getHeight") / 2);
    }

    // asks the replacement server directly (as another phone would), e.g. "login.php?u=bob&p=x"; returns the reply
    public static String server(String pathAndQuery) throws Exception {
        // All interface calls share this path prefix.
        java.net.URL url = new java.net.URL("http://" + System.getProperty("weibo.host") + "/interface/f/ttt/v2/" + pathAndQuery);
        java.io.InputStream in = url.openStream();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Bytes are collected and decoded together, so UTF-8 characters are never split.
        for (int b = in.read(); b >= 0; b = in.read()) {
            out.write(b);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
