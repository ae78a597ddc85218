package unnamed;

// After a member was taken out of the group: once the alert is closed, the member page is loaded again.
public final class ConfirmListener implements ReplyListener {
    private GroupMemberList list;

    public ConfirmListener(GroupMemberList list) {
        this.list = list;
    }

    public final void onReply(int keyCode, String tag) {
        if (list.members.size() == 0 && list.pageOffset > 1) {
            list.pageOffset--;
        }
        list.reload();
    }
}
