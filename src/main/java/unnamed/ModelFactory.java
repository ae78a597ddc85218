/*
 * Lazily builds and caches one loader or model per kind for the screens, all sharing the
 * MainCanvas given at construction. Each cached getter returns its stored instance until a key no
 * longer matches: the current user's nickname, a passed account's uid, a tag or a group id. On a
 * mismatch it builds a replacement. A few getters keep the same instance for its whole life and
 * only overwrite its request id, while the new* methods build a fresh object on every call. Cached
 * objects are never dropped when the user changes; each is replaced lazily on its next get.
 */
package unnamed;

import com.sina.weibo.MainCanvas;

public final class ModelFactory {
	
	private MblogTimeline timeline;
	private FollowListLoader followListLoader;
	private MainCanvas context;

	private NotificationLoader notificationList;
	private MyCommentLoader myCommentList;
	private FavoritesLoader favoritesLoader;
	private MblogListLoader accountPageLoader;
	private MentionFeed feedScreen;
	private AccountManager accountManager;

	public ModelFactory(MainCanvas mainCanvas) {
		context = mainCanvas;
	}

	/**
	 * Rebuilt when nothing is cached or when the cached screenName no longer equals the current
	 * user's nickname. For example, if the nickname changes from "a" to "b", the next call builds
	 * a new loader for "b"; the other nickname-keyed getters below follow the same rule.
	 */
	public final InboxLoader getInbox() {
		if (inbox == null
				|| !inbox.screenName.equals(context.currentUser.nickname))
			inbox = new InboxLoader(context);
		return inbox;
	}

	public final AccountManager getAccountManager() {
		if (accountManager == null)
			accountManager = new AccountManager(context);
		return accountManager;
	}

	public final MentionFeed getFeedScreen() {
		if (feedScreen == null
				|| !feedScreen.screenName.equals(context.currentUser.nickname))
			feedScreen = new MentionFeed(context);
		return feedScreen;
	}

	/**
	 * Keyed by the uid of the passed account rather than the current user. Asking for account uid
	 * 7 after uid 5 therefore discards the uid 5 loader.
	 */
	public final FavoritesLoader getFavoritesLoader(Account user) {
		if (favoritesLoader == null || !favoritesLoader.user.uid.equals(user.uid))
			favoritesLoader = new FavoritesLoader(context, user);
		return favoritesLoader;
	}

	public final MblogListLoader getAccountPageLoader(Account user) {
		if (accountPageLoader == null || !accountPageLoader.user.uid.equals(user.uid))
			accountPageLoader = new MblogListLoader(context, user);
		return accountPageLoader;
	}

	public final MyCommentLoader getMyCommentList() {
		if (myCommentList == null
				|| !myCommentList.screenName.equals(context.currentUser.nickname))
			myCommentList = new MyCommentLoader(context);
		return myCommentList;
	}

	public final NotificationLoader getNotificationList() {
		if (notificationList == null
				|| !notificationList.screenName.equals(context.currentUser.nickname))
			notificationList = new NotificationLoader(context);
		return notificationList;
	}

	public final MessageListModel newMessageListModel(FileUtil util) {
		return new MessageListModel(context, util);
	}

	public final UserSearchTask newUserSearchTask(String s) {
		return new UserSearchTask(context, s);
	}

	public final MblogSearchLoader newSearchPage(String s) {
		return new MblogSearchLoader(context, s);
	}

	public final CommentListLoader newCommentListLoader(Mblog pi) {
		return new CommentListLoader(context, pi);
	}

	/**
	 * Goes through getTimeline, so a timeline for the current user is created first if the cached
	 * one is missing or belongs to another nickname.
	 */
	public final void sendMblog(String name, byte[] abyte0) {
		getTimeline().sendMblog(name, abyte0);
	}

	public final MblogTimeline getTimeline() {
		if (timeline == null
				|| !timeline.screenName.equals(context.currentUser.nickname))
			timeline = new MblogTimeline(context);
		return timeline;
	}
	
	private PagedMblogLoader mblogListPage;
	
	/**
	 * Compares against data.getData() cast to String, so data holding anything other than a String
	 * throws ClassCastException here.
	 */
	public final PagedMblogLoader getMblogListPage(ItemData data) {
		if (mblogListPage == null
				|| !mblogListPage.tag.equals((String) data.getData()))
			mblogListPage = new PagedMblogLoader(context, data);
		return mblogListPage;
	}

	private UserInfoRequest userInfoRequest;

	/**
	 * Sameness is decided by isSameUser on the cached request's userInfo, not by comparing uids
	 * directly.
	 */
	public final UserInfoRequest getUserInfoRequest(Account user) {
		if (userInfoRequest == null || !userInfoRequest.userInfo.isSameUser(user))
			userInfoRequest = new UserInfoRequest(context, user);
		return userInfoRequest;
	}

	private HotMblogListLoader hotMblogLoader;

	/**
	 * Once created, this loader is never replaced. A different requestId only overwrites screenId
	 * on the same instance, and the 1 passed at construction is never changed here.
	 */
	public final HotMblogListLoader getHotMblogLoader(int requestId) {
		if (hotMblogLoader == null) {
			hotMblogLoader = new HotMblogListLoader(context, 1, requestId);
		} else if (hotMblogLoader.screenId != requestId) {
			hotMblogLoader.screenId = requestId;
		}
		return hotMblogLoader;
	}

	private HotWordList hotWordList;

	public final HotWordList getHotWordList(int requestId) {
		if (hotWordList == null) {
			hotWordList = new HotWordList(context, requestId);
		} else if (hotWordList.pageId != requestId) {
			hotWordList.pageId = requestId;
		}
		return hotWordList;
	}

	private TopUserLoader topUserLoader;

	public final TopUserLoader getTopUserLoader(int requestId) {
		if (topUserLoader == null) {
			topUserLoader = new TopUserLoader(context, requestId);
		} else if (topUserLoader.requestId != requestId) {
			topUserLoader.requestId = requestId;
		}
		return topUserLoader;
	}

	private InboxLoader inbox;
	private GroupTask groupTask;

	/**
	 * requestId and flag are used only when a new task is built. A later call with the same uid
	 * but different values returns the existing task unchanged.
	 */
	public final GroupTask getGroupTask(Account account, int requestId, boolean flag) {
		if (groupTask == null || !groupTask.uid.equals(account.uid)) {
			groupTask = new GroupTask(context,
					account.uid, requestId, flag);
		}
		return groupTask;
	}

	private CaptchaLoader captchaLoader;

	public final CaptchaLoader getCaptchaLoader() {
		if (captchaLoader == null) {
			captchaLoader = new CaptchaLoader(context);
		}
		return captchaLoader;
	}

	private DraftStore draftStore;

	/**
	 * The static DraftStore.setEnabled(true) runs only when a new store is built, not on a cache
	 * hit.
	 */
	public final DraftStore getDraftStore(Account account) {
		if (draftStore == null || !draftStore.account.isSameUser(account)) {
			draftStore = new DraftStore(context, account);
			DraftStore.setEnabled(true);
		}
		return draftStore;
	}
	
	/**
	 * Returns whatever getUserInfoRequest last cached without creating one, so it is null if that
	 * getter has never been called.
	 */
	public final UserInfoRequest getLastUserInfoRequest() {
		return userInfoRequest;
	}

	/**
	 * Resets the store's content and timestamp before dropping the reference. With no cached store
	 * this throws NullPointerException, so getDraftStore must have run first.
	 */
	public final void clearDraftStore() {
		draftStore.setContent(null);
		draftStore.setTimestamp(0L);
		draftStore = null;
	}
	
	/**
	 * The next getTimeline call then builds a fresh timeline, even for the same nickname.
	 */
	public final void clearTimeline() {
		timeline = null;
	}

	/**
	 * Also rebuilds whenever the cached nicks list is empty, so an empty result is refetched on
	 * every call. The owner is compared to the account with Account.equals.
	 */
	public final FollowListLoader getFollowListLoader(Account account) {
		if (followListLoader == null || followListLoader.nicks.size() == 0
				|| followListLoader != null
				&& !followListLoader.owner.equals(account))
			followListLoader = new FollowListLoader(context, account);
		return followListLoader;
	}

	private FollowPageLoader followingLoader;

	private LoginRequestHandler loginHandler;

	public final LoginRequestHandler getLoginHandler() {
		if (loginHandler == null || !loginHandler.account.isSameUser(context.currentUser))
			loginHandler = new LoginRequestHandler(context);
		return loginHandler;
	}
	private FollowPageLoader fansLoader;
	private FollowPageLoader category2Loader;

	/**
	 * Ids 55, 66 and 88 select loaders of type 0, 1 and 2, each cached in its own field and keyed
	 * by the user's uid. Any other id returns null, so callers must handle that case.
	 */
	public final FollowPageLoader getFollowPageLoader(int requestId, Account user) {
		if (requestId == 55) {
			if (followingLoader == null
					|| !followingLoader.uid.equals(user.uid))
				followingLoader = new FollowPageLoader(context, 0,
						user);
			return followingLoader;
		}
		if (requestId == 66) {
			if (fansLoader == null
					|| !fansLoader.uid.equals(user.uid))
				fansLoader = new FollowPageLoader(context, 1,
						user);
			return fansLoader;
		}
		if (requestId == 88) {
			if (category2Loader == null
					|| !category2Loader.uid.equals(user.uid))
				category2Loader = new FollowPageLoader(context, 2,
						user);
			return category2Loader;
		} else {
			return null;
		}
	}
	
	private GroupMemberList groupMemberList;

	/**
	 * The cache is kept while groupName equals the group's gid. A new list is always built with
	 * 106, whatever requestId is passed.
	 */
	public final GroupMemberList getGroupMemberList(GroupInfo user, int requestId) {
		if (groupMemberList == null
				|| !groupMemberList.groupName.equals(user.gid)) {
			groupMemberList = new GroupMemberList(context, 106, user);
		}

		return groupMemberList;
	}
}
