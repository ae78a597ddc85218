/*
 * Two fixed lists of hint strings, one of keypad shortcuts and one of touch-screen gestures.
 */
package unnamed;

// 等待时轮流显示的快捷键与操作提示
public final class Tips {
    public static final String[] keyTips = {
        "按#键可以随时发表微博",
        "按1键刷新当前列表",
        "按3键打开微博的操作菜单",
        "按7键回到列表顶部，按9键到列表底部",
        "按0键打开快捷键说明" };

    public static final String[] pointerTips = {
        "点击右下角的“微博”可以随时发表微博",
        "点击微博可以查看详情和操作菜单",
        "在列表上拖动可以翻页" };
}
