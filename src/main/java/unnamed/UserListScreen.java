/*
 * Shows one UserFeed page: a title label above a scrolling list with one FeedItem per account,
 * plus previous and next buttons, or a refresh prompt when there is nothing to show. onLayout(0)
 * rebuilds the list, and onLayout(1) only puts new avatars into the existing items. Selection
 * callbacks with negative indices ask the feed for another page, while non-negative ones open that
 * user. onTick drives the feed's one-at-a-time avatar loading while autoLoad is on.
 */
package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

public final class UserListScreen                extends BasePage                        implements ItemSelectionListener
{

    /**
     * Button ids are negative, so they never clash with account indices, which start at 0.
     */
    private static final int REQUEST_PREV = -1;

    private static final int REQUEST_NEXT = -2;

    private static final int REQUEST_REFRESH = -99;

    private UserFeed model;
    
    private String menuLabels[] = {
        "打开", "刷新"
    };

    
    public UserListScreen(MainCanvas activity, int id, UserFeed model)
    {
        super(activity);
        this.flags = 104;
        this.model = model;
        LabelItem label = new LabelItem(this.model.category);
        // The list fills the screen below the label and above the soft key bar.
        this.overlay = new ItemListView(AppConfig.screenWidth, (AppConfig.screenHeight - AppConfig.softKeyBarHeight) - label.getHeight());
        this.overlay.setY(label.getHeight());
		this.container.addItem(label);
	    this.container.addItem(this.overlay);
        onLayout(0);
    }
    
    public final void onLayout(int mode)
    {
        if(this.model.items.size() > 0)
        {
            // Assumes mode 0 already built the list for these same items. When a previous-page
            // button heads the list, each account sits one position lower; for example, on page 2
            // account 0 is at list position 1.
            if(mode == 1)
            {
                // only the avatars changed; the list itself stays as it is
                int size = this.model.items.size();
                for(int i = 0; i < size; i++)
                {
                    FeedItem item;
                    if (this.model.currentPage > 1)
                    {
                        item = (FeedItem)this.overlay.getItem(i + 1);
                    } else
                    {
                        item = (FeedItem)this.overlay.getItem(i);
                    }
                    item.setAvatar(((Account)this.model.items.elementAt(i)).avatar);
                }

                AppState.repaintRequested = true;
                return;
            }
            else if(mode == 0)
            {
                this.overlay.clear();
                if(this.model != null && this.model.items != null && this.model.items.size() > 0)
                {
                	if(this.model.currentPage > 1)
                    {
                                TextButtonItem item = new TextButtonItem("上一页", REQUEST_PREV, this, this.overlay, (byte)1);
                                this.overlay.addItem(item);
                     }
                    
                	int size = this.model.items.size();
                    for(int i = 0; i < size; i++)
                    {
                        Account user = (Account)this.model.items.elementAt(i);
                        FeedItem item = new FeedItem(user, i, this, this.overlay, this.model.category);
                        item.setAvatar(user.avatar);
                        this.overlay.addItem(item);
                    }
                    
                    // Example: with totalCount 45 and pageSize 20, page 2 shows the button (45 >
                    // 40) and page 3 does not (45 > 60 is false).
                    if(this.model.totalCount > this.model.pageSize * this.model.currentPage)
                    {
                                TextButtonItem item = new TextButtonItem("下一页", REQUEST_NEXT, this, this.overlay, (byte)1);
                                this.overlay.addItem(item);
                     }
                } 
                else
                {
                	this.overlay.clear();
                    TextButtonItem item = new TextButtonItem("请刷新数据", REQUEST_REFRESH, this, this.overlay, (byte)1);
                    this.overlay.addItem(item);
                }
            }
        }
        else
        {
        	this.overlay.clear();
            TextButtonItem item = new TextButtonItem("请刷新数据", REQUEST_REFRESH, this, overlay, (byte)1);
            this.overlay.addItem(item);
        }
        // Reached only after a rebuild or the refresh prompt; mode 1 returns early and keeps the
        // scroll position.
        overlay.scrollToEdge((byte)1);
        AppState.repaintRequested = true;
    }
    
	public final void onItemSelected(final int index) {
	    // A non-negative index is the account's position in items, since FeedItem is created with
	    // i.
	    if (index >= 0) {
	        final Account user = (Account)this.model.items.elementAt(index);
	        this.host.openUser(user.nickname, user.uid);
	        return;
	    }
	    // The defaults cover the previous button on page 1 and any other negative id: page 1 with
	    // tag "-1", which handleResponse treats as going back to page 1.
	    int page = 1;
	    int direction = -1;
	    switch (index) {
	        case REQUEST_PREV: {
	            if (this.model.currentPage > 1) {
	                page = this.model.currentPage - 1;
	                direction = 0;
	                break;
	            }
	            break;
	        }
	        case REQUEST_NEXT: {
	            page = this.model.currentPage + 1;
	            direction = 1;
	            break;
	        }
	        case REQUEST_REFRESH: {
	            page = 1;
	            // Tag 2 makes handleResponse reset currentPage to 1.
	            direction = 2;
	            break;
	        }
	    }
	    this.model.requestList(this.model.category, page, String.valueOf(direction));
	}

    
    public final void onTick(long time)
    {
        if (AppConfig.autoLoad)
        {
            // Starts an avatar fetch only when a list is parsed and none is pending; the feed
            // clears loaded after the last account, which ends the loop.
            if (model.loaded && !model.isLoading && model.items.size() > 0)
            {
                this.model.loadCurrentItem();
            }
        }
    }
    
    public final void handleKey(int key)
    {
    
        // Mapped key 13 reloads the first page, 6 deactivates the host, and other keys go to the
        // base page.
        switch(ScreenPainter.mapKeyCode(key))
        {
        case 13: 
            this.model.requestList(this.model.category, 1, String.valueOf(2));
            break;
        
        case 6: 
        	this.host.setActive(false);
            break;
        
        default:
            super.handleKey(key);
            break;
        }
    }

    
    protected final void showOptionsMenu()
    {
    	this.softMenu.items.removeAllElements();
        for(int i = 0; i < menuLabels.length; i++)
        {
            OptionMenuItem item = new OptionMenuItem(menuLabels[i], i, this, this.softMenu);
            this.softMenu.addItem(item);
        }

        this.softMenu.openMenu();
    }
    
    /**
     * Action numbers follow menuLabels: 0 fires the focused list item, 1 reloads the first page.
     */
    public final void onMenuItemChosen(int action)
    {
        switch(action)
        {
        case 0: 
            overlay.onFire();
            break;
        
        case 1:
            this.model.requestList(this.model.category, 1, String.valueOf(2));
            break;
        }
        dismissMenu();
    }
}
