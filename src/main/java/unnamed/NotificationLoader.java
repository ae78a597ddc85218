/*
 * Loads a page of notifications as JSON, then fetches the senders' avatars one at a time. loadPage
 * queues the list request (type 1) and stops any avatar pass. onData routes type-2 replies to
 * avatar decoding and everything else to ResponseParser, with this loader as its JSON handler. On
 * a successful type-1 reply, handleJson replaces items with new Mblog entries and arms the avatar
 * pass. Each call to loadNextImage then requests the avatar at currentIndex or skips it, and
 * advanceIndex moves the cursor after every success, decode failure or network error until the end
 * of items.
 */
package unnamed;

import com.sina.weibo.MainCanvas;
import javax.microedition.lcdui.Image;

public final class NotificationLoader extends MblogListModel implements RequestListener, JsonResponseHandler {
    /**
     * True while an avatar pass is pending. It is cleared when loadPage starts a new list or the
     * cursor runs past the last item, and set again once a list arrives.
     */
    public boolean hasMore = true;
    public int currentPage = 1;
    private int responseType;
    /**
     * Set while an avatar request is outstanding; advanceIndex clears it, and so does a stale
     * avatar reply.
     */
    public boolean loading;
    /**
     * Index in items of the entry whose avatar is handled next.
     */
    private int currentIndex;
    public int pageSize = AppConfig.getPageSize();
    public int totalCount = AppConfig.getPageSize();

    public NotificationLoader(MainCanvas host) {
        super(host);
    }

    public final void loadPage(int page) {
        StringBuffer query;
        (query = new StringBuffer()).append("?sid=");
        query.append(super.host.currentUser.sid);
        query.append("&gsid=");
        query.append(super.host.currentUser.gsid);
        query.append("&page=");
        query.append(page);
        query.append("&count=");
        // totalCount falls back to the page size until the response supplies total_number.
        this.totalCount = this.pageSize = AppConfig.getPageSize();
        query.append(this.pageSize);
        super.host.setConnecting(true);
        super.host.networkLoader.submitRequest(1, 0, (new StringBuffer()).append(AppConfig.baseUrl).append("notification/receive_list").append(query.toString()).toString(), null, this, NetworkQueue.DEFAULT_FLAGS);
        // Clearing hasMore makes onData drop any avatar reply still in flight for the previous
        // list.
        this.hasMore = false;
        this.currentIndex = 0;
    }

    public final void onError(NetRequest request, String message) {
        // A failed avatar download only skips to the next entry, so one bad URL does not stall the
        // pass; other failures are shown to the user.
        if(request.getType() != 2) {
            super.host.setConnecting(false);
            super.host.showMessage(message);
        } else {
            this.advanceIndex();
        }

    }

    public final boolean onData(NetRequest request, byte[] data) {
        // Stored for handleJson, which checks it for cancellation.
        this.callback = request;
        // A cancelled request is acknowledged as handled without touching any state.
        if(request.isCancelled()) {
            return true;
        }
        this.responseType = request.getType();

        try {
            // type 2 is an avatar download, anything else is the notification list
            if(this.responseType == 2) {
                // An avatar that arrives after loadPage has reset the pass is dropped.
                if(!this.hasMore) {
                    this.loading = false;
                    return true;
                }

                Image avatar;
                try {
                    avatar = Image.createImage(data, 0, data.length);
                } catch (IllegalArgumentException e) {
                    System.out.println((new StringBuffer()).append("Failed to decode image data from url ").append(request.getOriginalUrl()).toString());
                    this.advanceIndex();
                    return true;
                }

                // Every entry still lacking an avatar whose portrait URL matches gets the same
                // image, so several notifications from one sender need a single download.
                for(int index = 0; index < super.items.size(); ++index) {
                    Mblog blog;
                    if((blog = (Mblog)super.items.elementAt(index)).avatar == null && blog.portraitUrl.equals(request.getOriginalUrl())) {
                        blog.avatar = avatar;
                    }
                }

                super.host.resetScreen(107, 1);
                this.advanceIndex();
                return true;
            }

            return ResponseParser.parseResponse(data, this);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Expects items to hold an entry at currentIndex; an entry that already has an avatar is
     * skipped without a request.
     */
    public final void loadNextImage() {
        this.loading = true;
        Mblog blog;
        if((blog = (Mblog)super.items.elementAt(this.currentIndex)).avatar == null) {
            super.host.networkLoader.submitRequest(2, 0, blog.portraitUrl, null, this, NetworkQueue.DEFAULT_FLAGS);
        } else {
            this.advanceIndex();
        }

    }

    /**
     * With 3 items and currentIndex 2, the cursor becomes 3, so hasMore is cleared and the cursor
     * wraps to 0. loading is cleared in every case.
     */
    private void advanceIndex() {
        ++this.currentIndex;
        if(this.currentIndex >= super.items.size()) {
            this.hasMore = false;
            this.currentIndex = 0;
        }

        this.loading = false;
    }

    public final boolean handleJson(JsonResponse result) {
        if(callback.isCancelled()) {
            return true;
        } else {
            if(responseType == 1) {
                JsonResponse json = result;
                // Success means both errmsg and errno are absent.
                if(json.isNull("errmsg") && json.isNull("errno")) {
                    this.items.removeAllElements();
                    if(!json.isNull("total_number")) {
                        this.totalCount = json.getInt("total_number");
                    }

                    if(!json.isNull("notification")) {
                        JsonResponse notifications = json.getList("notification");

                        for(int index = 0; index < notifications.size(); ++index) {
                            // json is re-pointed at each notification, so narrowing it to the user
                            // object below lasts only for that entry.
                            json = notifications.get(index);
                            Mblog blog = new Mblog(this.host);
                            if(!json.isNull("content")) {
                                blog.content = json.getString("content");
                            }

                            if(!json.isNull("created_at")) {
                                // created_at arrives as a number in string form; it is kept both
                                // as a long and as formatted text.
                                blog.time = Long.parseLong(json.getString("created_at"));
                                blog.timeText = ScreenPainter.formatTime(blog.time);
                            }

                            if(!json.isNull("user")) {
                                json = json.getEntry("user");
                                if(!json.isNull("id")) {
                                    blog.uid = json.getString("id");
                                }

                                if(!json.isNull("screen_name")) {
                                    blog.nick = json.getString("screen_name");
                                }

                                if(!json.isNull("profile_image_url")) {
                                    blog.portraitUrl = json.getString("profile_image_url");
                                    blog.portraitUrl = ScreenPainter.rewriteAvatarSize(30, blog.portraitUrl);
                                }
                            }

                            blog.prepare();
                            this.items.addElement(blog);
                        }
                    }

                    // Arming the pass at index 0 makes the next loadNextImage start with the first
                    // entry.
                    this.hasMore = true;
                    this.currentIndex = 0;
                    this.host.resetScreen(107, 0);
                    this.host.setConnecting(false);
                    // A zero total_number shows a no-notifications notice.
                    if(this.totalCount == 0) {
                        this.host.showMessage("没有通知");
                    }

                    System.gc();
                } else {
                    String errorMessage = json.getString("errmsg");
                    json.getString("errno");
                    this.host.setConnecting(false);
                    if(errorMessage != null) {
                        this.host.showMessage(errorMessage);
                    }
                }
            }

            // Replies of other types are acknowledged without changes.
            return true;
        }
    }

    /**
     * XML replies are never handled by this loader.
     */
    public final boolean onXmlResult(XmlNode node) {
        return false;
    }

}
