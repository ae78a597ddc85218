package unnamed;

// After a member was unfollowed from the group list: once the alert is closed, the member page is fetched again.
public final class RetryListener implements ReplyListener {
    private GroupMemberList list;

    public RetryListener(GroupMemberList list) {
        this.list = list;
    }

    public final void onReply(int keyCode, String tag) {
        list.reload();
    }
}
