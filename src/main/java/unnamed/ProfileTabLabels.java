package unnamed;

// Tab labels of a user's pages: 资料 12, 微博 13, 关注 55, 粉丝 66, 收藏 15, for one's own pages and for another user's.
public final class ProfileTabLabels {
    /**
     * Both arrays hold the same labels. Their order is the page order listed above.
     */
    public static final String[] ownTabs = {"资料", "微博", "关注", "粉丝", "收藏"};

    public static final String[] otherUserTabs = {"资料", "微博", "关注", "粉丝", "收藏"};
}
