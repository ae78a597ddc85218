package unnamed;

// Tab bars of the profile page: another user's (follow offered) and one's own.
public final class Strings {
    public static final String[] followMenu = Labels2.otherUserTabs;

    public static final String[] sendMenu = Labels2.ownTabs;
}
