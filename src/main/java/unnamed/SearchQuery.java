/*
 * Mutable holder of a keyword and integer search fields, with no behavior.
 */
package unnamed;

public final class SearchQuery
{
    public String keyword;

    /**
     * Starts at -1, while the other ints start at zero.
     */
    public int selectedIndex = -1;

    public int count;

    public int loaded;

    public int total;

    public int limit;

    public int start;

    public int state;
}
