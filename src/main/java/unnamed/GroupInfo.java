package unnamed;

public final class GroupInfo {
    public String gid;
    public String title;
    public String uid;
    public String typeId;
    /**
     * GroupSettingPage shows this as the tick and writes it back on save.
     */
    public boolean inGroup;
}
