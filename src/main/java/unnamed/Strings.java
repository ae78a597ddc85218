package unnamed;

// Tab bars of the profile page: another user's (follow offered) and one's own.
public final class Strings {
    public static final String[] followMenu = ProfileTabLabels.otherUserTabs;

    public static final String[] sendMenu = ProfileTabLabels.ownTabs;
}
