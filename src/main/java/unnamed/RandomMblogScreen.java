/*
 * Shows a paged list of posts held by a HotMblogListLoader under a fixed header, with an options
 * menu, paging links and an SMS invite. onLayout rebuilds the list from the loader's mblogs at
 * level 0, or only refreshes item timestamps at level 1. When nothing is loaded it shows a refresh
 * prompt and, for a logged-out user, asks the loader for a page. Paging and refresh go through
 * requestPage and the loader's startPage field, which this screen both reads and changes. onTick
 * pulls images one at a time, and onInputDone sends the invite once a phone number from a
 * TextInputScreen passes validation.
 */
package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

public final class RandomMblogScreen extends BasePage implements ItemSelectionListener, TextCallback {
    /**
     * The array index doubles as the action code for onMenuItemChosen: 0 open, 1 refresh, 2 post,
     * 3 switch user, 4 invite.
     */
    private String[] menuItems; // menu choices
    private HotMblogListLoader timeline; // main timeline

    public RandomMblogScreen(MainCanvas host, HotMblogListLoader timeline) {
        super(host);
        this.menuItems = new String[] { "打开", "刷新",
                "发表微博", "切换用户", "推荐好友" };
        this.timeline = timeline;
        this.flags = 99;

        // Top label
        LabelItem header = new LabelItem("随便看看");
        header.setY(0);
        this.container.addItem(header);

        // Main list view
        this.overlay = new ItemListView(AppConfig.screenWidth,
                AppConfig.screenHeight - AppConfig.softKeyBarHeight - header.getHeight());
        this.overlay.setY(header.getHeight());
        this.container.addItem(this.overlay);

        this.softMenu.setRightLabel("返回");
        this.onLayout(0);
    }

    public final void onLayout(int level) {
        // A null loader, a null list and an empty list all land in this branch. The prompt carries
        // action -99, which onItemSelected turns into a reload.
        if (this.timeline == null || this.timeline.mblogs == null || this.timeline.mblogs.size() <= 0) {
            this.overlay.clear();
            TextButtonItem hint = new TextButtonItem("请刷新数据", -99,
                    this, this.overlay, (byte) 1);
            this.overlay.addItem(hint);

            // Auto-load when not logged in and nothing is loaded
            if (!this.host.isLoggedIn() && this.timeline != null) {
                // Resets to page 1 before requesting; requestPage(0) is the same call the refresh
                // action uses.
                this.timeline.startPage = 1;
                this.timeline.requestPage(0);
            }
        } else {
            // Level 1 assumes the list still holds the items built at level 0. When startPage is
            // above 1, slot 0 holds the previous-page link, so post i sits at slot i+1. Any level
            // other than 0 or 1 leaves the list untouched and only rescrolls and repaints.
            if (level == 1) {
                // Update timestamps only
                for (int i = 0; i < this.timeline.mblogs.size(); i++) {
                    UserListItem li;
                    if (this.timeline.startPage > 1) {
                        li = (UserListItem) this.overlay.getItem((i + 1));
                    } else {
                        li = (UserListItem) this.overlay.getItem(i);
                    }
                    Mblog blog = (Mblog) this.timeline.mblogs.elementAt(i);
                    li.setTimestamp(blog.time);
                }
                AppState.repaintRequested = true;
                return;
            } else if (level == 0) {
                this.overlay.clear();

                if (this.timeline.startPage > 1) {
                    TextButtonItem prevLink = new TextButtonItem(
                            "上一页", -1, this,
                            this.overlay, (byte) 1);
                    this.overlay.addItem(prevLink);
                }

                for (int i = 0; i < this.timeline.mblogs.size(); i++) {
                    Mblog blog = (Mblog) this.timeline.mblogs.elementAt(i);
                    // Each post's display image is rescaled from its raw image on every full
                    // rebuild.
                    blog.image = ScreenPainter.scaleImageTo128(blog.rawImage);

                    // The item carries the post's index i, which comes back through onItemSelected
                    // as a non-negative action to open that post.
                    UserListItem item = new UserListItem(blog, i, this,
                            this.overlay);
                    item.setTimestamp(blog.time);
                    if (blog.picUrl != null && !"".equals(blog.picUrl)) {
                        item.setShowBadge(true);
                    }
                    this.overlay.addItem(item);
                }

                // The next-page link appears only while posts remain beyond the pages seen so far.
                // For example, with count 45 and pageSize 20, page 2 covers 40 and 45 > 40 shows
                // the link; page 3 covers 60, so it is hidden.
                if (this.timeline.count > this.timeline.pageSize
                        * this.timeline.startPage) {
                    TextButtonItem nextLink = new TextButtonItem(
                            "下一页", -2, this,
                            this.overlay, (byte) 1);
                    this.overlay.addItem(nextLink);
                }
            }
        }
        this.overlay.scrollToEdge((byte) 1);
        AppState.repaintRequested = true;
    }

    public final void onMenuItemChosen(int action) {
        switch (action) {
            case 0: // Open selected item
                // Opening delegates to the list, which fires its focused item.
                this.overlay.onFire();
                break;

            case 1: // Refresh
                // Refresh requests from the start and puts startPage back to 1 so the paging links
                // restart from the first page.
                this.timeline.requestPage(0);
                this.timeline.startPage = 1;
                break;

            case 2: // Post a tweet
                // Posting, switching user and inviting all need a login. When ensureLogin returns
                // false the method returns before the menu is dismissed.
                if (!this.host.ensureLogin())
                    return;
                this.host.navigateTo(new ItemData(this.flags, 51));
                break;

            case 3: // Switch account
                if (!this.host.ensureLogin())
                    return;

                this.host.navigateTo(new ItemData(this.flags, 71));
                break;

            case 4: // Invite friends
                if (!this.host.ensureLogin())
                    return;

                // Passes request code 1; the input screen reports the entered number back through
                // onInputDone.
                new TextInputScreen("手机号:", "", 17, 3, this, 1);
                break;
        }
        this.dismissMenu();
        // After a refresh the menu entries are discarded so showOptionsMenu rebuilds them against
        // the new list, adding or dropping the Open entry.
        if (action == 1) {
            this.softMenu.items.removeAllElements();
        }
    }

    protected final void showOptionsMenu() {
        // Entries are built lazily, only when the menu is empty. Entry 0 (Open) is left out while
        // no posts are loaded, and each entry keeps its array index as its action code.
        if (this.softMenu.isEmpty()) {

            for (int i = 0; i < this.menuItems.length; i++) {

                if (this.timeline.mblogs.size() > 0 || i != 0) {
                    OptionMenuItem menuEntry = new OptionMenuItem(
                            this.menuItems[i], i, this, this.softMenu);
                    this.softMenu.addItem(menuEntry);
                }
            }
        }
        this.softMenu.openMenu();
    }

    public final void onTick(long elapsed) {
        // Starts at most one image load per tick. It does so only when auto-load is on, the loader
        // is ready, no image is already loading, and there are posts.
        if (AppConfig.autoLoad
                && this.timeline.ready
                && !this.timeline.loadingImage
                && this.timeline.mblogs.size() > 0) {
            this.timeline.loadNextImage();
        }
    }

    public final void handleKey(int keyCode) {
        switch (ScreenPainter.mapKeyCode(keyCode)) {
            case 6:
                this.host.restoreScreen(false);
                break;
            // Mapped code 13 is a refresh shortcut with the same page reset as menu item 1, but it
            // leaves the menu entries alone.
            case 13:
                this.timeline.requestPage(0);
                this.timeline.startPage = 1;
                break;
            default:
                super.handleKey(keyCode);
                break;
        }
    }

    public final void onItemSelected(int action) {
        // Non-negative actions are post indexes and open the detail screen for that post in this
        // loader. The values -1, -2 and -99 are the previous, next and refresh links built by
        // onLayout.
        if (action >= 0) {
            this.host.navigateTo(new ItemData(this.flags, 41, this.timeline, action));
        } else if (action == -1) // previous page
        {
            if (this.timeline.startPage > 1) {
                // startPage is decremented before the call, so the new, lower page is requested;
                // page 1 is the floor.
                this.timeline.requestPage(--this.timeline.startPage);
            }
        } else if (action == -2) // next page
        {
            // Incremented first, so the following page is requested; onLayout only offers this
            // link when more posts exist.
            this.timeline.requestPage(++this.timeline.startPage);
        } else if (action == -99) {
            this.timeline.requestPage(0);
            this.softMenu.items.removeAllElements();
        }
    }

    public final void onInputDone(String phoneNumber, int requestCode) {
        // Null, empty and badly formed numbers all show an error message and send nothing.
        if (phoneNumber == null || "".equals(phoneNumber)
                || !ScreenPainter.isPhoneNumber(phoneNumber)) {
            this.host.showMessage("你所输入的电话号码有误！");
        } else {
            // With a logged-in user the invite link ends in that user's uid; otherwise a generic
            // invite is sent.
            if (this.host.currentUser != null) {
                SmsSender.sendSms(
                        "Hi，我开通了微博，你可以通过“关注我”了解我的近况，随时与我保持联系。\n"
                                + "http://m.microblog.example/" + this.host.currentUser.uid,
                        phoneNumber);
            } else {
                SmsSender.sendSms(
                        "Hi，看看大家都在聊什么？加入掌上微博,随时随地分享新鲜事儿！\n"
                                + "http://m.microblog.example/",
                        phoneNumber);
            }
        }
    }
}
