/*
 * Mutable data holder: six public string fields and one long, without methods or validation.
 */
package unnamed;

public final class PhotoItem {
    public String itemId;
    public String thumbUrl;
    public String url;
    public String path;
    public String title;
    public String description;
    public long timestamp;
}
