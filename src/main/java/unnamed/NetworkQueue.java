/*
 * Runs one low-priority background thread that takes HTTP requests from a shared queue and
 * executes them one at a time over HttpConnection, handing response bytes or error text to each
 * request's DataCallback. Callers go through submitRequest, submitRequestWithTag or postData,
 * which normalise the URL, append client query parameters, encode the body and enqueue. Before the
 * first request, and again after a connection failure resets the flags, execute starts a
 * ConnectionProbe and waits up to 20 seconds; if probing is still set by then, later requests go
 * through a gateway host with the real host in X-Online-Host. A Timer-driven TimeoutTask calls
 * onTimeout, which races execute for the awaitingResponse flag under lock. Redirect responses are
 * resubmitted as new queued requests.
 */
package unnamed;

import com.sina.weibo.MainCanvas;
import com.sina.weibo.WeiboMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public final class NetworkQueue extends  Thread {
    /**
     * Connection opened by execute; onTimeout closes it from the timer thread so a blocked read or
     * write fails.
     */
    private HttpConnection con = null;
    /**
     * Last stage pushed to the page by changeState: 1 opening, 2 connecting, 3 sending, 4
     * downloading, 5 parsing; set back to 0 after a successful callback.
     */
    private byte state = 0;
    private static NetworkQueue inst = null;
    private NetRequest curRequest = null;
    /**
     * Flags given to postData requests; enqueue places requests with higher flags nearer the head.
     */
    public static byte DEFAULT_FLAGS = 2;
    /**
     * Static and true until a probe finishes; resetParam sets it again after a connection failure.
     */
    private static boolean needsProbe = true;
    public static boolean useGateway = false;
    private Vector queue;
    private boolean run = true;
    /**
     * Set while execute handles a request; cleared on every exit path by execute's finally block.
     */
    private boolean busy;
    /**
     * Cleared either through setProbing or by execute once 20 seconds pass.
     */
    private boolean probing = true;
    private int lastRc = -9999;
    /**
     * Zero-length array used only as the monitor guarding awaitingResponse.
     */
    private int[] lock = new int[0];
    /**
     * True from scheduling the timeout until a 200 or redirect code arrives; onTimeout acts only
     * while it is still true.
     */
    private boolean awaitingResponse = false;
    /**
     * Timeout per request in milliseconds (30 000).
     */
    private long timeout = 1000 * 30;
    private Timer timer;
    private TimeoutTask timeoutTask;

    private NetworkQueue() {
        queue = new Vector();
        this.setPriority(Thread.MIN_PRIORITY);
    }

    /**
     * Creates and starts the worker thread on the first call; later calls return that same
     * instance.
     */
    public static NetworkQueue getInstance() {
        if (inst == null) {
            inst = new NetworkQueue();
            inst.start();
        }
        return inst;
    }

    /**
     * Clears the connecting indicator and busy, then shows a network-failure message.
     */
    private void showConnectError() {
        WeiboMIDlet.instance.canvas.setConnecting(false);
        busy = false;
        WeiboMIDlet.instance.canvas.showMessage("不能连接网络，请"
                + "\n检查网络设置或重试");
    }

    /**
     * Keeps at most one queued request per type, the newest, and orders by flags, highest first,
     * with equal flags in arrival order. Example: queued flags [3,2,2,1] and a new request with
     * flags 2 is inserted at index 3, ahead of the 1.
     */
    public final void enqueue(NetRequest r) {
        synchronized (queue) {
            //去掉前面的相同的请求
            for (int i = 0; i < queue.size(); i++) {
                NetRequest tmp = (NetRequest) queue.elementAt(i);
                if (tmp.getType() == r.getType()) {
                    queue.removeElementAt(i);
                    // Step back so the element that shifted into slot i is not skipped.
                    i--;
                }
            }
            //把新的请求加到后面相同级别的前面
            for (int i = 0; i < queue.size(); i++) {
                NetRequest tmp = (NetRequest) queue.elementAt(i);
                if (r.getFlags() > tmp.getFlags()) {
                    queue.insertElementAt(r, i);
                    return;
                }
            }
            queue.addElement(r);
        }
    }

    public final boolean submitRequest(int requestType, int priority, String url, String postStr, DataCallback callback, byte flags) {
        return submit(requestType, priority, url, postStr, callback, null, flags, true, null);
    }

    public final boolean submitRequestWithTag(int requestType, int priority, String url, String postStr, DataCallback callback, byte flags, Object tag) {
        return submit(requestType, priority, url, postStr, callback, null, flags, true, tag);
    }

    /**
     * Returns false when body encoding or enqueue throws; a URL shorter than 6 characters throws
     * IllegalArgumentException instead.
     */
    private boolean submit(int type, int priority, String url, String postStr, DataCallback callback, RequestListener listener, byte flags, boolean billing, Object tag) {
        String originalUrl = url;
        if (url.length() < 6) {
            throw new IllegalArgumentException("url=" + url);
        }
        if (url.startsWith("http://") == true) {
            // collapse any repeated "http://" inside the url
            String rest = url.substring("http://".length());
            while (rest.indexOf("http://") >= 0) {
                rest = rest.substring(0, rest.indexOf("http://"))
                        + rest.substring(rest.indexOf("http://") + 7);
            }
            url = "http://" + rest;
        }
        if (url.indexOf("?") < 0) {
            url += "?";
        }
        url += "&from=" + Config.fromId + "&wm=" + Config.wmCode + "&oldwm=" + Config.oldWmCode;
        // The c and s parameters are left off URLs containing any of these page names.
        if (url.indexOf("login.php") < 0 && (url.indexOf("reg.php") == -1) && url.indexOf("edituserinfo.php") < 0 && url.indexOf("show.php") < 0
                && url.indexOf("deallog.php?act=install") < 0) {
            url += "&c=" + Config.clientId + "&s=" + MainCanvas.signature;
        }
        try {
            byte[] data = null;
            // With a body, ua goes into the body; without one it goes into the URL.
            if (postStr != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                postStr += "&ua=" + Config.ua;
                dos.writeUTF(postStr.toString());
                dos.close();
                baos.close();

                // drop the two-byte length prefix written by writeUTF
                byte[] tempData = baos.toByteArray();
                // writeUTF prefixes a two-byte length, removed here; a string whose encoding
                // exceeds 65535 bytes makes writeUTF throw and submit return false.
                data = new byte[tempData.length - 2];
                System.arraycopy(tempData, 2, data, 0, data.length);
            } else {
                url += "&ua=" + Config.ua;
            }
            System.out.println("utf:" + postStr);
            NetRequest request = new NetRequest(type, priority, url, data, callback, listener, flags, tag);
            // One attempt, so run calls execute once unless it reports success earlier.
            request.attempts = 1;
            request.setOriginalUrl(originalUrl);
            enqueue(request);
        } catch (Exception e) {
            return false;
        }
        synchronized (this) {
            this.notify();
        }
        return true;
    }

    /**
     * Queues a multipart upload with the body used exactly as given; the c and s parameters are
     * always added, and any exception during construction or enqueue is swallowed. No notify is
     * issued, so run takes it on its next 300 ms poll.
     */
    public final void postData(int requestType, String url, byte[] data, DataCallback callback, Object tag) {
        String originalUrl = url;
        if (url.indexOf("?") < 0) {
            url += "?";
        }
        url += "&c=" + Config.clientId + "&s=" + MainCanvas.signature + "&from=" + Config.fromId + "&wm=" + Config.wmCode + "&oldwm=" + Config.oldWmCode;
        try {
            NetRequest request = new NetRequest(requestType, 0, url, data, callback, null, DEFAULT_FLAGS, tag);
            request.attempts = 1;
            request.markMultipart();
            request.setOriginalUrl(originalUrl);
            enqueue(request);
        } catch (Exception e) {
        }
    }

    /**
     * Polls every 300 ms and drains the queue head first, removing each request before executing
     * it. A request is tried up to attempts times with 100 ms between tries that return false. A
     * SecurityException stops the thread for good; any other Throwable is swallowed and polling
     * continues.
     */
    public final void run() {
        while (run) {
            try {
                synchronized (this) {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException ex) {
                    }
                }
                while (queue.size() > 0) {
                    // While busy is set, the loop re-checks without taking a request.
                    if (busy) {
                        continue;
                    }
                    synchronized (queue) {
                        curRequest = (NetRequest) queue.elementAt(0);
                        queue.removeElementAt(0);
                    }
                    for (int i = 0; i < curRequest.attempts; i++) {
                        if (busy == false && execute(curRequest)) {
                            break;
                        } else {
                            Thread.sleep(100);
                        }
                    }
                }
            } catch (Throwable t) {
                String err = t.getClass().getName();
                if (err.equals("java.lang.SecurityException")) {
                    run = false;
                    return;
                }

            }
        }
    }

    /**
     * Only marks the current request cancelled; execute checks isCancelled at several points and
     * exits quietly.
     */
    public final boolean cancelCurrent() {
        curRequest.cancel(true);
        return true;
    }

    /**
     * Static accessors let other classes in the package read and clear the probing flag of a given
     * queue.
     */
    static boolean isProbing(NetworkQueue q) {
        return q.probing;
    }

    static void setProbing(NetworkQueue q, boolean value) {
        q.probing = value;
    }

    /**
     * Runs on the timer thread. If execute already received a 200 or redirect code it has cleared
     * awaitingResponse and this returns. Otherwise the request is cancelled, the listener gets a
     * timeout message, and the connection is closed so execute's blocked I/O throws; because the
     * request is now cancelled, execute's catch blocks skip a second error report.
     */
    final void onTimeout(NetRequest req) {
        synchronized (lock) {
            if (!awaitingResponse || req.isCancelled()) {
                return;
            }
            awaitingResponse = false;
        }
        req.cancel(true);
        if (req.getListener() != null) {
            req.getListener().onError(req, "网络连接超时，请检查网络或稍后再试");
        }
        try {
            if (con != null) {
                con.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Forces a fresh probe and a direct connection on the next request.
     */
    private void resetParam() {
        needsProbe = true;
        useGateway = false;
        probing = true;
    }

    private void changeState(byte state) {
        this.state = state;
        MainCanvas.instance.currentPage.setStatus(this.state);
    }

    /**
     * Returns true when the request is finished: delivered, cancelled, redirected or reported as
     * failed. It returns false for a non-redirect HTTP status and whenever the callback's onData
     * returns false, which lets run retry if attempts allow.
     */
    private boolean execute(NetRequest req) {
        if (req.isCancelled()) {
            return true;
        }
        if (needsProbe) {
            try {
                MainCanvas.statusMsg = "打开网络端口";
                changeState((byte) 1);
                Thread probe = new ConnectionProbe(NetworkQueue.this);
                probe.start();
                long probeStart = System.currentTimeMillis();
                // give up on the direct connection after 20 seconds and use the gateway
                while (probing) {
                    long now = System.currentTimeMillis();
                    if ((now - probeStart) > 20 * 1000L) {
                        probing = false;
                        useGateway = true;
                        Thread.yield();
                        probe.interrupt();
                    }
                    Thread.sleep(1000);
                }
                MainCanvas.statusMsg = "获取连接";
                changeState((byte) 2);
                // One request to the gateway login page, with the response read to the end and
                // discarded; any failure resets probing, shows the error and drops the request by
                // returning true.
                if (useGateway) {
                    try {
                        con = (HttpConnection) Connector.open("http://" + AppConfig.gatewayHost + "/interface/f/rest/v2/login.php", Connector.READ_WRITE, true);
                        con.setRequestProperty("X-Online-Host", Config.onlineHost);
                        con.getResponseCode();
                        InputStream is = ((InputConnection) con).openInputStream();
                        byte[] buffer = new byte[128];
                        int len;
                        while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                        }
                        try {
                            if (is != null) {
                                is.close();
                            }
                        } catch (Exception e) {
                        }
                    } catch (Exception e) {
                        resetParam();
                        showConnectError();
                        return true;
                    } finally {
                        try {
                            if (con != null) {
                                con.close();
                            }
                        } catch (IOException e) {
                        }
                    }

                }
                // Later requests skip probing until resetParam runs.
                needsProbe = false;
                Thread.sleep(1000);
            } catch (Exception ex) {
                resetParam();
                showConnectError();
                return true;
            }
        }
        busy = true;
        String url = req.getUrl();
        byte[] postData = req.getBody();
        DataCallback cb = req.getListener();
        try {
            if (req.isCancelled()) {
                return true;
            }
            awaitingResponse = true;
            timer = new Timer();
            timeoutTask = new TimeoutTask(NetworkQueue.this, req);
            // Schedules the TimeoutTask once; the finally block cancels the timer on every exit
            // path.
            timer.schedule(timeoutTask, timeout);
            if (useGateway) {
                // go through the gateway, passing the real host in X-Online-Host
                String host = "";
                String post = "";
                int index = url.indexOf('/', 7);
                if (index >= 0) {
                    host = url.substring(7, index);
                    post = url.substring(index);
                } else {
                    host = url;
                }
                con = (HttpConnection) Connector.open("http://" + AppConfig.gatewayHost + post, Connector.READ_WRITE, true);
                con.setRequestProperty("X-Online-Host", host);
            } else {
                con = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
            }
            System.out.println(url);
            // Sends the body as a POST with its byte length as Content-Length; multipart requests
            // use a fixed boundary, so bodies passed to postData must use that same boundary.
            if (postData != null) {
                changeState((byte) 3);
                OutputStream os = null;
                try {
                    con.setRequestMethod(HttpConnection.POST);
                    if (req.isMultipart()) {
                        con.setRequestProperty("Content-Type", "multipart/form-data; boundary=---------------------------7d33a816d302b6");
                        MainCanvas.statusMsg = "上传图片";
                    } else {
                        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    }
                    con.setRequestProperty("Content-Length", String.valueOf(postData.length));
                    os = ((OutputConnection) con).openOutputStream();
                    os.write(postData);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any write failure becomes an IOException so the outer handler reports it
                    // through the callback.
                    throw new IOException(e.toString());
                } finally {
                    if (os != null) {
                        os.close();
                    }
                }
            }
            // Checked again before blocking on the response code, as cancellation may have
            // happened while sending.
            if (req.isCancelled()) {
                if (timer != null) {
                    try {
                        timer.cancel();
                        timer = null;
                    } catch (Exception e) {
                    }
                }
                return true;
            }
            int rc = con.getResponseCode();
            synchronized (lock) {
                // Only these codes clear awaitingResponse; on any other code the timeout can still
                // fire until the finally block cancels the timer.
                if (rc == 200 || rc == 307 || rc == 302 || rc == 301) {
                    awaitingResponse = false;
                    lock.notifyAll();
                }
            }
            MainCanvas.statusMsg = "下载数据";
            changeState((byte) 4);
            if (rc != HttpConnection.HTTP_OK) {
                System.out.println("recode = " + rc);
                if (rc == HttpConnection.HTTP_TEMP_REDIRECT
                        || rc == HttpConnection.HTTP_MOVED_PERM
                        || rc == HttpConnection.HTTP_MOVED_TEMP) {
                    String location = con.getHeaderField("location");
                    if (location != null && location.length() > 0) {
                        if (location.startsWith("htt") == true) {
                            url = location;
                        } else if (location.startsWith("/") == true) {
                            String temp = location;
                            int index = url.indexOf('/', 7);
                            if (index >= 0) {
                                url = url.substring(0, index);
                            }
                            url += temp;
                        } else {
                            String base = url.indexOf('?') >= 0 ? url.substring(0, url.indexOf('?')) : url;
                            url = base.substring(0, base.lastIndexOf('/') + 1) + location;
                        }
                        // The redirect is resubmitted with an empty body string, so it is sent as
                        // a POST whose body holds only the ua parameter, and the client parameters
                        // are appended again.
                        submitRequest(req.getType(), req.getPriority(), url, "", req.getListener(), (byte) req.getFlags());
                        busy = false;
                        return true;
                    }
                }
                if (cb != null) {
                    cb.onError(req, "网络链接错误，请检查网络或稍后再试");
                }
                busy = false;
                return false;
            }
            if (cb != null) {
                // Buffers the whole response in memory, reading 128 bytes at a time with a 10 ms
                // pause before each read.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                InputStream is = ((InputConnection) con).openInputStream();
                byte[] buffer = new byte[128];
                int bytesRead;
                while (true) {
                    Thread.sleep(10);
                    bytesRead = is.read(buffer, 0, buffer.length);
                    if (bytesRead == -1) {
                        break;
                    }
                    baos.write(buffer, 0, bytesRead);
                }
                byte[] data = baos.toByteArray();
                try {
                    baos.close();
                } catch (Exception e) {
                }
                try {
                    is.close();
                } catch (Exception e) {
                }
                // A request cancelled during download has its data discarded without calling the
                // callback.
                if (req.isCancelled()) {
                    if (timer != null) {
                        try {
                            timer.cancel();
                            timer = null;
                        } catch (Exception e) {
                        }
                    }
                    return true;
                }
                MainCanvas.statusMsg = "解析数据";
                changeState((byte) 5);
                try {
                    // Decoding is only for the log; a failure there is ignored.
                    String msg = new String(data, "UTF-8");
                    ScreenPainter.logMessage("message: "+msg);
                } catch (Exception e) {
                }
                // The callback's result becomes execute's result, so false allows a retry.
                boolean ok = cb.onData(req, data);
                state = 0;
                busy = false;
                return ok;
            } else {
                busy = false;
            }
        } catch (InterruptedIOException e) {
            e.printStackTrace();
            if (cb != null && !req.isCancelled()) {
                cb.onError(req, "网络链接错误，请检查网络或稍后再试");
            }
            busy = false;
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            if (cb != null && !req.isCancelled()) {
                cb.onError(req, "网络链接错误，请检查网络或稍后再试");
            }
            busy = false;
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            if (cb != null && !req.isCancelled()) {
                cb.onError(req, "网络链接错误，请检查网络或稍后再试");
            }
            busy = false;
            return true;
        } finally {
            // Runs on every path, including early returns, so the connection is closed and busy
            // cleared before run takes the next request.
            if (con != null) {
                try {
                    con.close();
                } catch (java.io.IOException e) {
                }
            }
            if (timer != null) {
                timer.cancel();
            }
            busy = false;
        }

        return true;
    }
}
