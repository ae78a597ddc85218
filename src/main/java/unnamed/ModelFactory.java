package unnamed;

import com.sina.weibo.MainCanvas;

public final class ModelFactory {
	
	private MblogTimeline cacheStore;
	private FollowListLoader groupCache;
	private MainCanvas context;

	private NotificationLoader userCache;
	private MyCommentLoader fileCache;
	private FavoritesLoader statusCache;
	private MblogListLoader accountPageLoader;
	private MentionFeed netCache;
	private AccountManager2 imageCache;

	public ModelFactory(MainCanvas mainCanvas) {
		context = mainCanvas;
	}

	public final ImageMessageFetcher getAccountInfo() {
		if (accountInfo == null
				|| !accountInfo.screenName.equals(context.currentUser.nickname))
			accountInfo = new ImageMessageFetcher(context);
		return accountInfo;
	}

	public final AccountManager2 getImageCache() {
		if (imageCache == null)
			imageCache = new AccountManager2(context);
		return imageCache;
	}

	public final MentionFeed getNetCache() {
		if (netCache == null
				|| !netCache.screenName.equals(context.currentUser.nickname))
			netCache = new MentionFeed(context);
		return netCache;
	}

	public final FavoritesLoader getJsonParser(Account user) {
		if (statusCache == null || !statusCache.user.uid.equals(user.uid))
			statusCache = new FavoritesLoader(context, user);
		return statusCache;
	}

	public final MblogListLoader getAccountPageLoader(Account user) {
		if (accountPageLoader == null || !accountPageLoader.user.uid.equals(user.uid))
			accountPageLoader = new MblogListLoader(context, user);
		return accountPageLoader;
	}

	public final MyCommentLoader getStatusCache() {
		if (fileCache == null
				|| !fileCache.screenName.equals(context.currentUser.nickname))
			fileCache = new MyCommentLoader(context);
		return fileCache;
	}

	public final NotificationLoader getUserCache() {
		if (userCache == null
				|| !userCache.screenName.equals(context.currentUser.nickname))
			userCache = new NotificationLoader(context);
		return userCache;
	}

	public final MessageListModel newStreamTask(FileUtil util) {
		return new MessageListModel(context, util);
	}

	public final UserSearchTask newTextTask(String s) {
		return new UserSearchTask(context, s);
	}

	public final MblogSearchLoader newFileRequest(String s) {
		return new MblogSearchLoader(context, s);
	}

	public final CommentListLoader newCursor(Mblog pi) {
		return new CommentListLoader(context, pi);
	}

	public final void saveBytes(String name, byte[] abyte0) {
		getCacheStore().sendMblog(name, abyte0);
	}

	public final MblogTimeline getCacheStore() {
		if (cacheStore == null
				|| !cacheStore.screenName.equals(context.currentUser.nickname))
			cacheStore = new MblogTimeline(context);
		return cacheStore;
	}
	
	private PagedMblogLoader sessionTask;
	
	public final PagedMblogLoader getSessionTask(ItemData data) {
		if (sessionTask == null
				|| !sessionTask.tag.equals((String) data.getData()))
			sessionTask = new PagedMblogLoader(context, data);
		return sessionTask;
	}

	private UserInfoRequest timelineLoader;

	public final UserInfoRequest getTimelineLoader(Account user) {
		if (timelineLoader == null || !timelineLoader.userInfo.isSameUser(user))
			timelineLoader = new UserInfoRequest(context, user);
		return timelineLoader;
	}

	private MblogListLoader3 jsonParser;

	public final MblogListLoader3 getListLoader(int requestId) {
		if (jsonParser == null) {
			jsonParser = new MblogListLoader3(context, 1, requestId);
		} else if (jsonParser.listPosition != requestId) {
			jsonParser.listPosition = requestId;
		}
		return jsonParser;
	}

	private HotWordList listLoader;

	public final HotWordList getListCursor(int requestId) {
		if (listLoader == null) {
			listLoader = new HotWordList(context, requestId);
		} else if (listLoader.categoryId != requestId) {
			listLoader.categoryId = requestId;
		}
		return listLoader;
	}

	private TopUserLoader listCursor;

	public final TopUserLoader getJsonParser(int requestId) {
		if (listCursor == null) {
			listCursor = new TopUserLoader(context, requestId);
		} else if (listCursor.requestId != requestId) {
			listCursor.requestId = requestId;
		}
		return listCursor;
	}

	private ImageMessageFetcher accountInfo;
	private GroupTask uploadTask;

	public final GroupTask getNetTask(Account account, int requestId, boolean flag) {
		if (uploadTask == null || !uploadTask.uid.equals(account.uid)) {
			uploadTask = new GroupTask(context,
					account.uid, requestId, flag);
		}
		return uploadTask;
	}

	private CaptchaLoader drafts;

	public final CaptchaLoader getDraftStore() {
		if (drafts == null) {
			drafts = new CaptchaLoader(context);
		}
		return drafts;
	}

	private DraftStore uploader;

	public final DraftStore getUploader(Account account) {
		if (uploader == null || !uploader.account.isSameUser(account)) {
			uploader = new DraftStore(context, account);
			DraftStore.setEnabled(true);
		}
		return uploader;
	}
	
	public final CaptchaLoader getTips() {
		return getDraftStore();
	}

	public final CaptchaLoader getRssParser() {
		return getDraftStore();
	}

	public final CaptchaLoader getAnnotationParser() {
		return getDraftStore();
	}

	public final UserInfoRequest getSession() {
		return timelineLoader;
	}

	public final FollowPageLoader store(int requestId, Account user) {
		return getRequestHelper(requestId, user);
	}

	public final DraftStore getDraftStore(Account account) {
		return getUploader(account);
	}

	public final void clearUploader() {
		uploader.setContent(null);
		uploader.setTimestamp(0L);
		uploader = null;
	}
	
	public final void clearCacheStore() {
		cacheStore = null;
	}

	public final FollowListLoader getTimelineCache(Account account) {
		if (groupCache == null || groupCache.nicks.size() == 0
				|| groupCache != null
				&& !groupCache.owner.equals(account))
			groupCache = new FollowListLoader(context, account);
		return groupCache;
	}

	private FollowPageLoader requestHelperGet;

	private LoginRequestHandler uploadQueue;

	public final LoginRequestHandler getQueue() {
		if (uploadQueue == null || !uploadQueue.account.isSameUser(context.currentUser))
			uploadQueue = new LoginRequestHandler(context);
		return uploadQueue;
	}
	private FollowPageLoader requestHelper;
	private FollowPageLoader requestHelperPost;

	public final FollowPageLoader getRequestHelper(int requestId, Account user) {
		if (requestId == 55) {
			if (requestHelperGet == null
					|| !requestHelperGet.uid.equals(user.uid))
				requestHelperGet = new FollowPageLoader(context, 0,
						user);
			return requestHelperGet;
		}
		if (requestId == 66) {
			if (requestHelper == null
					|| !requestHelper.uid.equals(user.uid))
				requestHelper = new FollowPageLoader(context, 1,
						user);
			return requestHelper;
		}
		if (requestId == 88) {
			if (requestHelperPost == null
					|| !requestHelperPost.uid.equals(user.uid))
				requestHelperPost = new FollowPageLoader(context, 2,
						user);
			return requestHelperPost;
		} else {
			return null;
		}
	}
	
	private GroupMemberList messageSender;

	public final GroupMemberList getMessageSender(UserInfo user, int requestId) {
		if (messageSender == null
				|| !messageSender.groupName.equals(user.name)) {
			messageSender = new GroupMemberList(context, 106, user);
		}

		return messageSender;
	}
}
