package unnamed;

/**
 * Icons are identified by their title, so a title change also changes what listeners receive.
 */
public interface MenuIconListener {
	/**
	 * 主菜单的图标（ImageButtonItem）被选中。
	 * @param title 图标的标题。
	 */
	public void onIconChosen(String title);

}
