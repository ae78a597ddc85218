/*
 * Prefetches timeline posts into a bounded queue so that a later request for the same position and
 * group can be answered without waiting. load asks for up to capacity posts after a max id, or
 * tops the queue up when the query matches the cached one. Replies arrive through onData, which
 * parses them into Mblog items. loadFor answers at once from a matching queue; otherwise it starts
 * a load and a TimelineCacheWaiter holding the consumer and count. deliver hands out posts from
 * the front, moves lastMaxId to the last one given, and calls load again to refill. The static
 * accessors expose the private flags and deliver to other classes in the package.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import com.sina.weibo.MainCanvas;

public final class TimelineCache implements DataCallback, Loadable {

    /**
     * Parsed posts in reply order. deliver takes from index 0, and insertToHead adds there.
     */
    private Vector items = new Vector();
    /**
     * Set from requestTimeline until onData or onError runs. load does nothing while it is set.
     */
    private boolean fetching = false;
    /**
     * Cleared on every request and set only through markDone or setDone.
     */
    private boolean done = false;
    /**
     * Set when a request errors or its reply cannot be read. lastError then holds the text to
     * show.
     */
    private boolean failed = false;
    private int capacity;
    private MainCanvas canvas;
    /**
     * Max id the cached posts follow. After deliver it is the id of the last post handed out, so a
     * matching query continues from there.
     */
    private String lastMaxId = null;
    private String lastError = "";
    private GroupInfo lastQuery = null;

    public TimelineCache(int size, MainCanvas parent) {
        capacity = size;
        canvas = parent;
    }

    public final void load(String maxItemId, GroupInfo query) {
        if (fetching) {
            return;
        }
        // For a matching query only the shortfall is requested, after the last cached post. For
        // example, capacity 20 with 15 cached asks for 5 more, and a full queue sends nothing.
        if (isSameQuery(maxItemId, query)) {
            if (items.size() < capacity) {
                requestTimeline(capacity - items.size(), query,
                        ((Mblog) items.elementAt(items.size() - 1)).mblogId);
            }
        } else {
            // A new query drops the queue, remembers the new max id and group, and asks for a full
            // capacity.
            lastMaxId = null;
            lastQuery = null;
            items.removeAllElements();
            lastMaxId = maxItemId;
            lastQuery = query;
            requestTimeline(capacity, query, maxItemId);
        }
    }

    public final void loadFor(int count, String maxItemId, GroupInfo query, ResponseHandler consumer) {
        // A matching query is served straight from the queue, even if it holds fewer than count
        // posts.
        if (isSameQuery(maxItemId, query)) {
            deliver(consumer, count);
            return;
        }
        load(maxItemId, query);
        new TimelineCacheWaiter(this, consumer, count).start();
    }

    private void deliver(ResponseHandler consumer, int count) {
        Vector batch = new Vector();
        // Takes up to count posts from the front, so count 10 with 4 cached hands out 4. An empty
        // queue leaves lastMaxId unchanged.
        while (batch.size() < count && items.size() > 0) {
            Mblog item = (Mblog) items.elementAt(0);
            batch.addElement(item);
            items.removeElementAt(0);
            lastMaxId = item.mblogId;
        }
        // The consumer gets the batch with null as the second argument. The refill that follows
        // reaches the new-query branch of load if the queue is now empty, and then asks for a full
        // capacity from lastMaxId.
        consumer.onCacheLoaded(batch, null);
        load(lastMaxId, lastQuery);
    }

    public final void markDone() {
        done = true;
    }

    private boolean isSameQuery(String maxItemId, GroupInfo query) {
        // A match needs cached posts and a non-null maxItemId equal to lastMaxId.
        if (items.size() <= 0 || maxItemId == null) {
            return false;
        }
        if (!maxItemId.equals(lastMaxId)) {
            return false;
        }
        // Group ids match when both are null or both are equal. query and lastQuery must be
        // non-null here.
        if (query.gid == null && lastQuery.gid == null
                || query.gid != null && query.gid.equals(lastQuery.gid)) {
            return true;
        } else {
            return false;
        }
    }

    private void requestTimeline(int pageSize, GroupInfo query, String maxId) {
        // Flags are reset before the URL is built, so waiters see a fresh fetch.
        fetching = true;
        failed = false;
        done = false;

        StringBuffer params = new StringBuffer();
        params.append("picsize=176");
        params.append("&sid=");
        params.append(canvas.currentUser.sid);
        params.append("&gsid=");
        params.append(canvas.currentUser.gsid);
        params.append("&pagesize=");
        params.append(pageSize);
        // maxid, gid and uid are added only when present. For example, pageSize 5, maxId 99 and a
        // gid of 3 with no uid add &pagesize=5&maxid=99&gid=3.
        if (maxId != null) {
            params.append("&maxid=");
            params.append(maxId);
        }
        if (query != null) {
            if (query.gid != null) {
                params.append("&gid=");
                params.append(query.gid);
            }
            if (query.uid != null) {
                params.append("&uid=");
                params.append(query.uid);
            }
        }
        String url = AppConfig.baseUrl
                + "gettimeline.php?" + params.toString();

        // Request type 0, answered through onData or onError below.
        canvas.networkLoader.submitRequest(0, 0, url, null, this, NetworkQueue.DEFAULT_FLAGS);
    }

    public final boolean onData(NetRequest req, byte[] data) {
        if (data != null) {
            try {
                // fetching is cleared only after parsing, so load cannot start another request
                // while posts are being added.
                boolean parsed = canvas.responseParser.parse(data, this);
                fetching = false;
                return parsed;
            } catch (IOException ex) {
                ex.printStackTrace();
                // An unreadable reply records a fixed network message and sets failed, and still
                // returns true.
                lastError = "网络链接错误，请检查网络或稍后再试";
                failed = true;
            }
        }
        fetching = false;
        return true;
    }

    public final void onError(NetRequest req, String error) {
        // An error ends the fetch and keeps the message for whoever checks failed.
        fetching = false;
        lastError = error;
        failed = true;
    }

    public final boolean handleResponse(XmlNode node) {
        return parseTimeline(node);
    }

    private boolean parseTimeline(XmlNode node) {
        try {
            // Only an rss root is accepted; any other root adds nothing and returns false.
            if (!node.getTagName().equals("rss")) {
                return false;
            }
            String errmsg = null;
            String errurl = "";
            boolean errno = false;
            String errcode = null;
            Vector children = node.getChildren();
            if (children != null) {
                for (int i = 0; i < children.size(); ++i) {
                    XmlNode child = (XmlNode) children.elementAt(i);
                    // Each mblog element becomes one Mblog appended to the end of the queue. Posts
                    // parsed before an error element are still kept.
                    if (child.getTagName().equals("mblog")) {
                        Mblog message = new Mblog(canvas);
                        boolean isV = false;
                        boolean isDarenV = false;
                        boolean isDarenV2 = false;
                        Vector grandChildren = child.getChildren();
                        if (grandChildren != null) {
                            for (int grandIdx = 0; grandIdx < grandChildren.size(); ++grandIdx) {
                                XmlNode grandChild = (XmlNode) grandChildren.elementAt(grandIdx);
                                if (grandChild.getTagName().equals("nick")) {
                                    message.nick = grandChild.getText();
                                } else if (grandChild.getTagName().equals("remark")) {
                                    message.remark = grandChild.getText();
                                } else if (grandChild.getTagName().equals("vip")) {
                                    isV = grandChild.getText().equals("1");
                                } else if (grandChild.getTagName().equals("vipsubtype")) {
                                    try {
                                        // A non-numeric vipsubtype is ignored and leaves isDarenV
                                        // false.
                                        isDarenV = Integer.parseInt(grandChild.getText()) > 0;
                                    } catch (RuntimeException ex) {
                                    }
                                } else if (grandChild.getTagName().equals("level")) {
                                    isDarenV2 = grandChild.getText().equals("7");
                                } else if (grandChild.getTagName().equals("uid")) {
                                    message.uid = grandChild.getText();
                                } else if (grandChild.getTagName().equals("mblogid")) {
                                    message.mblogId = grandChild.getText();
                                } else if (grandChild.getTagName().equals("favid")) {
                                    message.favId = grandChild.getText();
                                } else if (grandChild.getTagName().equals("content")) {
                                    String text = grandChild.getText();
                                    message.content = ScreenPainter.unescapeHtml(text);
                                } else if (grandChild.getTagName().equals("rtnum")) {
                                    // A non-numeric repost or comment count keeps the Mblog's
                                    // default.
                                    try {
                                        message.repostCount = Integer.parseInt(grandChild.getText());
                                    } catch (RuntimeException ex) {
                                        ex.printStackTrace();
                                    }
                                } else if (grandChild.getTagName().equals("commentnum")) {
                                    try {
                                        message.commentCount = Integer.parseInt(grandChild.getText());
                                    } catch (RuntimeException ex) {
                                        ex.printStackTrace();
                                    }
                                } else if (grandChild.getTagName().equals("portrait")) {
                                    message.portraitUrl = ScreenPainter.rewriteAvatarSize(30, grandChild.getText());
                                } else if (grandChild.getTagName().equals("rtrootnick")) {
                                    message.rtRootNick = grandChild.getText();
                                } else if (grandChild.getTagName().equals("rtreason")) {
                                    message.rtReason = grandChild.getText();
                                } else if (grandChild.getTagName().equals("time")) {
                                    try {
                                        // A non-numeric time leaves both time and timeText unset.
                                        message.time = Long.parseLong(grandChild.getText());
                                        message.timeText = ScreenPainter.formatTime(message.time);
                                    } catch (RuntimeException ex) {
                                    }
                                } else if (grandChild.getTagName().equals("pic")) {
                                    message.picUrl = grandChild.getText();
                                } else if (grandChild.getTagName().equals("source")) {
                                    message.source = grandChild.getText();
                                }
                                grandChild.reset();
                            }
                        }
                        // A vip post gets vipType 2 with a positive vipsubtype and 1 otherwise. A
                        // non-vip post at level 7 is also marked vip, with vipType 3.
                        if (isV) {
                            message.vip = true;
                            if (isDarenV) {
                                message.vipType = 2;
                            } else {
                                message.vipType = 1;
                            }
                        } else if (isDarenV2) {
                            message.vip = true;
                            message.vipType = 3;
                        }
                        // Each post is prepared before it is queued.
                        message.prepare();
                        items.addElement(message);
                    } else if (child.getTagName().equals("count")) {
                        // count is not used here
                    } else if (child.getTagName().equals("sid")) {
                        // A sid sent by the server replaces the current user's sid for later
                        // requests.
                        canvas.currentUser.sid = child.getText();
                    } else if (child.getTagName().equals("errno")) {
                        errcode = child.getText();
                        errno = true;
                    } else if (child.getTagName().equals("errmsg")) {
                        errmsg = child.getText();
                    } else if (child.getTagName().equals("errurl")) {
                        errurl = child.getText();
                    }
                }
            }
            node.reset();
            if (errno) {
                // An errurl wins and returns false without clearing the connecting indicator.
                if (errurl != null && !errurl.equals("")) {
                    canvas.showConfirmAction(errmsg, errurl);
                    return false;
                }
                if (errmsg != null && !"".equals(errmsg)) {
                    // Error code -100 with a message opens the password dialog; other messages are
                    // shown as text.
                    if ("-100".equals(errcode)) {
                        canvas.showPasswordDialog(errmsg);
                    } else {
                        canvas.showMessage(errmsg);
                    }
                }
                canvas.setConnecting(false);
            } else {
                System.gc();
                return true;
            }
        } catch (Exception ex) {
            // Any exception while parsing ends in a false return.
            ex.printStackTrace();
        }
        return false;
    }

    public final boolean insertToHead(Mblog m, String key) {
        System.out.println("insertToHead()");
        // Succeeds only when isSameQuery accepts m's mblogId as the current max id under the
        // cached group. lastMaxId then becomes key.
        if (isSameQuery(m.mblogId, lastQuery)) {
            items.insertElementAt(m, 0);
            lastMaxId = key;
            // A queue pushed past capacity drops its last post, so capacity 20 with 20 cached
            // stays at 20.
            if (items.size() > capacity) {
                items.removeElementAt(items.size() - 1);
            }
            System.out.println("cache size = " + items.size());
            return true;
        }
        return false;
    }

    /**
     * This static accessor and the ones below let other classes in the package read and set the
     * private flags and call deliver.
     */
    static boolean isDone(TimelineCache cache) {
        return cache.done;
    }

    static boolean isFailed(TimelineCache cache) {
        return cache.failed;
    }

    static void deliverResult(TimelineCache cache, ResponseHandler consumer, int count) {
        cache.deliver(consumer, count);
    }

    static void setDone(TimelineCache cache, boolean value) {
        cache.done = value;
    }

    static void setFailed(TimelineCache cache, boolean value) {
        cache.failed = value;
    }

    static void setFetching(TimelineCache cache, boolean value) {
        cache.fetching = value;
    }

    static String getLastError(TimelineCache cache) {
        return cache.lastError;
    }

    static boolean isFetching(TimelineCache cache) {
        return cache.fetching;
    }
}
