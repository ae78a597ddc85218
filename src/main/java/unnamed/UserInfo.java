package unnamed;

public final class UserInfo {
    public String name;
    public String nickname;
    public String signature;
    public String avatarUrl;
    public boolean followed;
}
