package unnamed;

import com.sina.weibo.MainCanvas;

// The weibo lists of page 105 by title: 热门微博, 随便看看, 热门评论 (getnewslist.php cat 1/0/2), 周边的微博 (lbsnearbymblog.php).
public final class PublicMblogListLoader extends PagedMblogLoader {
    private String title;

    public PublicMblogListLoader(String title) {
        super(MainCanvas.instance, null);
        this.title = title;
        this.tag = title;
        this.pageId = 105;
    }

    // true on the first page (no 上一页 entry)
    public final boolean hasItems() {
        return pageNo <= 1;
    }

    public final void loadPortrait() {
        loadNextAvatar();
    }

    public final void reload() {
        load(1);
    }

    public final void loadPrevious() {
        if (pageNo > 1) {
            load(pageNo - 1);
        }
    }

    public final void loadNext() {
        load(pageNo + 1);
    }

    private void load(int page) {
        // The nearby list needs a location fix. Without one, nothing is requested and pageNo stays
        // unchanged.
        if ("周边的微博".equals(title)) {
            GeoLocation fix = LocationHelper.getLocation();
            if (fix == null) {
                host.showMessage("定位失败！");
                return;
            }
            requestList(AppConfig.baseUrl + "lbsnearbymblog.php?picsize=176&lat=" + fix.latitude + "&long=" + fix.longitude
                    + "&range=1000", page);
        } else {
            // Any other title, such as 随便看看, uses cat 0.
            String cat = "热门微博".equals(title) ? "1" : "热门评论".equals(title) ? "2" : "0";
            requestList(AppConfig.baseUrl + "getnewslist.php?picsize=176&cat=" + cat, page);
        }
    }
}
