package unnamed;

// Options of the comment being composed: also repost it ("同时转发").
public final class PostOptions {
    /**
     * Static, so one setting holds for the whole program. It reads false until set.
     */
    public static boolean alsoRepost;
}
