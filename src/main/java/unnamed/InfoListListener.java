package unnamed;

/**
 * Implemented by whatever must react to a row picked in an info list.
 */
public interface InfoListListener {

	/**
	 * 列表项选择时回调。
	 * 
	 * @param index
	 *            被选中项的索引。
	 */
	public void onItemSelected(int index);

}
