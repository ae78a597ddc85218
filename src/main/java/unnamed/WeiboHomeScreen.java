/*
 * Shows one MblogTimeline as a scrolling list of UserListItem rows under a title item, with a
 * trailing 更多 button when more posts can be loaded. The constructor builds the title and list
 * through buildLayout, filling rows at once when the model already holds posts. onLayout turns
 * model changes into rows: state 0 rebuilds everything, state 1 only refreshes VIP marks, and a
 * state equal to maxCount inserts newer posts at the top or appends older ones according to
 * dataModel.direction, which it then resets to -1. Keys, the soft menu, a selector callback and a
 * phone-number prompt route to the same refresh, compose and navigation helpers.
 */
package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

public final class WeiboHomeScreen extends BasePage implements ValueListener, ItemSelectionListener, TextCallback
{
    /**
     * Labels are indexed by the option number onMenuItemChosen switches on: open, refresh, post,
     * switch user, recommend friends, check for updates.
     */
    private String[] menuLabels = {"打开", "刷新", "发表微博", "切换用户", "推荐好友", "检查更新"};

    private MblogTimeline dataModel;

    private TimelineTitleBar feedLoader;

    private LabelItem groupTitle;

    private TextButtonItem moreItem;

    /**
     * Negative id for the more button so onItemSelected can tell it from post rows, whose ids are
     * list indices from 0.
     */
    private int moreIndex = -3;

    /**
     * Height of the title item; the list starts at this y and hints are shown at this offset.
     */
    private int listOffset = 0;

    /**
     * When 87, key 6 in handleKey restores the previous screen instead of opening the 首页 tab.
     */
    public int entryType = -1;

    public WeiboHomeScreen(MainCanvas app, MblogTimeline model, int type)
    {
        super(app);
        flags = 0;
        dataModel = model;
        entryType = type;

        buildLayout();
    }

    public final void handleKey(int keyCode)
    {
        // Codes come from ScreenPainter.mapKeyCode; only 6, 8, 9 and 13 are handled here, the rest
        // go to BasePage.
        byte key = ScreenPainter.mapKeyCode(keyCode);
        switch (key)
        {
            case 6:
                if (entryType == 87)
                {
                    host.restoreScreen(false);
                }
                else
                {
                    host.openPage(MainMenuScreen.indexOfTab("首页"));
                }
                break;

            case 8:
                host.navigateTo(new ItemData(flags, 51));
                break;

            case 9:
                host.showSearchOverlay();
                break;

            case 13:
                refresh();
                break;
            default:
                super.handleKey(keyCode);
        }

        // Any key except 1 and 2 also closes an open hint bar.
        if (!(key == 2))
        {
            if (!(key == 1))
            {
                if (host.hintBar != null)
                {
                    host.dismissHintBar();
                }
            }
        }
    }

    public final void onMenuItemChosen(int option)
    {
        dismissMenu();
        switch (option)
        {
            case 0:
                // Option 0 fires the list itself; showOptionsMenu offers it only when there are
                // posts.
                super.overlay.onFire();
                break;

            case 1:
                refresh();
                break;

            case 2:
                openCompose();
                break;

            case 3:
                host.navigateTo(new ItemData(flags, 71));
                break;

            case 4:
                // The prompt reports back through onInputDone, with this screen as callback.
                new TextInputScreen("手机号:", "", 17, 3, this, 1);
                break;

            case 5:
                // 检查更新
                host.checkUpdate();
                break;
        }

        // Clearing the menu after a refresh makes showOptionsMenu rebuild it, so the open entry
        // follows the new post count.
        if (option == 1)
        {
            softMenu.items.removeAllElements();
        }
    }

    private void buildLayout()
    {
        int h = 0;
        if (MainCanvas.supportsPointerEvents())
        {
            feedLoader = new TimelineTitleBar(this, dataModel.currentKey.title);
            super.container.addItem(feedLoader);
            h = feedLoader.measureHeight();
        }
        else
        {
            groupTitle = new LabelItem(dataModel.currentKey.title);
            super.container.addItem(groupTitle);
            h = groupTitle.getHeight();
        }

        // The list fills the space below the title down to the soft key bar, e.g. screen 320, soft
        // bar 30 and title 24 give a height of 266 at y 24.
        super.overlay = new ItemListView(unnamed.AppConfig.contentX, unnamed.AppConfig.screenHeight
                - unnamed.AppConfig.softKeyBarHeight - h);

        super.overlay.setY(h);
        listOffset = h;
        
        super.container.addItem(super.overlay);
        softMenu.setRightLabel("返回");

        // Cached posts are shown immediately; otherwise rows appear when onLayout is called later.
        if (dataModel.mblogs.size() > 0)
        {
            onLayout(0);
        }
    }

    public final void onLayout(int state)
    {
        // An empty timeline with no group id pauses the canvas and navigates away, but the method
        // still carries on with the requested state.
        if (dataModel != null && dataModel.mblogs != null && dataModel.mblogs.size() == 0
                && dataModel.currentKey.gid == null)
        {
            com.sina.weibo.MainCanvas.paused = true;
            
            host.navigateTo(new ItemData(flags, 8));
        }

        if (state == 1)
        {
            // Assumes the first mblogs.size() list items are UserListItems in model order; only
            // their VIP marks change and no rows are rebuilt.
            UserListItem uli;
            for (int i = 0; i < dataModel.mblogs.size(); i++)
            {
                uli = null;
                try
                {
                    uli = (UserListItem) super.overlay.getItem(i);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                uli.setType(((Mblog) dataModel.mblogs.elementAt(i)).vipType);
            }

            com.sina.weibo.AppState.repaintRequested = true;
            return;
        }

        if (state == 0)
        {
            super.overlay.clear();

            if (MainCanvas.supportsPointerEvents())
            {
                if (feedLoader != null)
                {
                    feedLoader.setTitle(dataModel.currentKey.title);
                }
            }
            else if (groupTitle != null)
            {
                groupTitle.setTitle(dataModel.currentKey.title);
            }

            if (dataModel != null && dataModel.mblogs != null)
            {
                // Posts deleted elsewhere are dropped from the model before rows are built; each
                // id removes only its first match, and the cache is saved so the removal persists.
                if (host.deletedMblogIds.size() != 0)
                {
                    String itemid = null;
                    for (int j = 0; j < host.deletedMblogIds.size(); j++)
                    {
                        itemid = host.deletedMblogIds.elementAt(j).toString();
                        for (int i = 0; i < dataModel.mblogs.size(); i++)
                        {
                            Mblog mblog = (Mblog) dataModel.mblogs.elementAt(i);
                            if (mblog.mblogId.equals(itemid))
                            {
                                dataModel.mblogs.removeElementAt(i);
                                break;
                            }
                        }
                    }

                    host.deletedMblogIds.removeAllElements();
                    dataModel.saveCache();
                }

                Mblog mblog = null;
                UserListItem uli;
                for (int i = 0; i < dataModel.mblogs.size(); i++)
                {
                    mblog = (Mblog) dataModel.mblogs.elementAt(i);
                    mblog.timeText = ScreenPainter.formatTime(mblog.time);
                    uli = new UserListItem(mblog, i, this, super.overlay);
                    uli.setType(mblog.vipType);
                    if (mblog.picUrl != null && !"".equals(mblog.picUrl))
                    {
                        uli.setShowBadge(true);
                    }

                    super.overlay.addItem(uli);
                }

                // && binds tighter than ||: without hasGroup the more button appears whenever
                // there are posts; with it, only while previousCount exceeds the pages loaded,
                // e.g. 45 > 2 * 20 shows it, while on page 3 45 > 60 fails.
                if (!dataModel.hasGroup && dataModel.mblogs.size() > 0 || dataModel.hasGroup
                        && dataModel.previousCount > dataModel.page * dataModel.pageSize)
                {
                    moreItem = new TextButtonItem("更多", moreIndex, this, super.overlay,
                            (byte) 1);
                    super.overlay.addItem(moreItem);
                }

                super.overlay.scrollToEdge((byte) 1);
            }

            if (unnamed.AppConfig.groupingMode > 0)
            {
                ListHelper.prepare();
            }

            AppState.repaintRequested = true;
        }
        else if (state == dataModel.maxCount)
        {
            UserListItem uli;
            if (dataModel.direction == 0)
            {
                // 准备插入数据
                super.overlay.beginAppend();

                // 新获取的微博数
                int count = dataModel.mblogs.size() - dataModel.loadedCount;

                // 更新列表
                if (unnamed.AppConfig.groupingMode > 0)
                {
                    ListHelper.attach(dataModel.mblogs, (ItemListView) super.overlay, count, this);
                }

                // New posts sit at the front of mblogs: with loadedCount 25 and 30 posts, count is
                // 5 and rows 0 to 4 are inserted above the existing ones.
                if (count != 0)
                {
                    Mblog mblog = null;
                    for (int i = 0; i < count; i++)
                    {
                        mblog = (Mblog) dataModel.mblogs.elementAt(i);
                        mblog.timeText = ScreenPainter.formatTime(mblog.time);
                        uli = new UserListItem(mblog, i, this, super.overlay);
                        uli.setType(mblog.vipType);
                        if (mblog.picUrl != null && !"".equals(mblog.picUrl))
                        {
                            uli.setShowBadge(true);
                        }
                        super.overlay.insertItem(uli, i);
                    }
                }

                super.overlay.scrollToTop();
                super.overlay.scrollToEdge((byte) 1);

                if (unnamed.AppConfig.groupingMode > 0)
                {
                    ListHelper.attach(dataModel.mblogs, (ItemListView) super.overlay, 1);
                }
            }

            // Older posts are appended: the previous more button sits right after the earlier rows
            // at index loadedCount, so it is removed before posts from loadedCount onward are
            // added and a fresh button goes last.
            if (dataModel.direction == 1)
            {
                super.overlay.scrollUp();

                // 先把前一次的【更多】移除
                super.overlay.removeItemAt(dataModel.loadedCount);

                Mblog mblog = null;
                for (int i = dataModel.loadedCount; i < dataModel.mblogs.size(); i++)
                {
                    mblog = (Mblog) dataModel.mblogs.elementAt(i);
                    mblog.timeText = ScreenPainter.formatTime(mblog.time);
                    uli = new UserListItem(mblog, i, this, super.overlay);
                    uli.setType(mblog.vipType);
                    if (mblog.picUrl != null && !"".equals(mblog.picUrl))
                    {
                        uli.setShowBadge(true);
                    }

                    super.overlay.addItem(uli);
                }

                if (!dataModel.hasGroup && dataModel.mblogs.size() > 0 || dataModel.hasGroup
                        && dataModel.previousCount > dataModel.page * dataModel.pageSize)
                {
                    moreItem = new TextButtonItem("更多", moreIndex, this, super.overlay,
                            (byte) 1);

                    super.overlay.addItem(moreItem);
                }

                super.overlay.startFocus();

                if (unnamed.AppConfig.groupingMode > 0)
                {
                    ListHelper.attach(dataModel.mblogs, (ItemListView) super.overlay, 0);
                }
            }

            AppState.repaintRequested = true;
        }

        // refresh sets emptyGroupNotified, so only the first top load after it shows a count hint,
        // e.g. totalCount 4 gives 获取到4条新微博 and plays track 1; the flag is then cleared.
        if (dataModel.direction == 0 && dataModel.emptyGroupNotified)
        {
            String hint = "";
            if (dataModel.totalCount == 0)
            {
                hint = "没有新的微博";
            }
            else
            {
                hint = ScreenPainter.replaceAllOf("获取到XX条新微博", "XX", "" + dataModel.totalCount);
                MidiPlayer.playTrack(1);
            }
            host.showHint(hint, listOffset);
            dataModel.emptyGroupNotified = false;
        }

        // Resetting direction keeps a later onLayout call from repeating the insert, append or
        // hint steps.
        dataModel.direction = -1;
        
        System.out.println("list = " + super.overlay.size());
        System.out.println("bowenvc = " + dataModel.mblogs.size());
    }

    /**
     * Post rows carry non-negative indices and open the detail view for the list's selected row;
     * the more button's negative id loads the next page.
     */
    public final void onItemSelected(int index)
    {
        if (index >= 0)
        {
            try
            {
                host.navigateTo(new ItemData(flags, 41, dataModel,
                        super.overlay.getSelectedIndex()));
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
            }
        }
        else if (index == moreIndex)
        {
            dataModel.loadMore();
        }
    }

    protected final void showOptionsMenu()
    {
        // The menu is built once and reused until onMenuItemChosen clears it; the open entry (i =
        // 0) is left out when the timeline is empty.
        if (softMenu.isEmpty())
        {
            OptionMenuItem mi = null;
            for (int i = 0; i < menuLabels.length; i++)
            {
            	if(dataModel.mblogs.size() > 0 || i != 0)
            	{
            		mi = new OptionMenuItem(menuLabels[i], i, this, softMenu);
            		softMenu.addItem(mi);
            	}
            }
        }

        this.softMenu.openMenu();
    }

    public final void onTick(long step)
    {
        // Images are fetched on a tick only with auto-load on, group mode active, posts present
        // and no image load already running.
        if (AppConfig.autoLoad && dataModel.inGroupMode && !dataModel.imageLoading)
        {
            if (dataModel.mblogs.size() > 0)
            {
                dataModel.loadNextImage();
            }
        }
    }

    public final void onInputDone(String input, int type)
    {
        // Only nonempty input that ScreenPainter accepts as a phone number gets the invitation
        // SMS, which ends with the current user's uid; anything else, including null input, shows
        // an error.
        if (input != null && !"".equals(input) && ScreenPainter.isPhoneNumber(input))
        {
            StringBuffer sb = new StringBuffer();
            sb.append("Hi，我开通了微博，你可以通过“关注我”了解我的近况，随时与我保持联系。\nhttp://t.sina.cn/");
            sb.append(host.currentUser.uid);

            SmsSender.sendSms(sb.toString(), input);
        }
        else
        {
            host.showMessage("你所输入的电话号码有误！");
        }
    }

    /**
     * Selector indices 1 and 3 compose and refresh; the hint bar is closed after any selection.
     */
    public final void onSelected(int index)
    {
        switch (index)
        {
            case 1:
                openCompose();
                break;
            case 3:
                refresh();
                break;
        }

        if (host.hintBar != null)
        {
            host.dismissHintBar();
        }
    }

    private void openCompose()
    {
        host.navigateTo(new ItemData(flags, 51));
    }

    /**
     * Restarting from page 1 with emptyGroupNotified set makes the next top load report how many
     * new posts arrived.
     */
    private void refresh()
    {
        dataModel.page = 1;
        dataModel.emptyGroupNotified = true;
        dataModel.refreshTop();
    }

    /**
     * Switching groups restarts at page 1; hasGroup is set only for the 我的微博 group, which enables
     * the previousCount test for the more button. A null group reloads the cached timeline instead
     * of fetching.
     */
    public final void onDataChanged(GroupInfo group)
    {
        this.dataModel.page = 1;
        this.dataModel.hasGroup = false;

        if (group != null)
        {
            if ("我的微博".equals(group.gid))
            {
                this.dataModel.hasGroup = true;
            }
            this.dataModel.currentGroup = group;
            this.dataModel.refreshTop();
        }
        else
        {
            this.dataModel.loadCache();
        }
    }
}
