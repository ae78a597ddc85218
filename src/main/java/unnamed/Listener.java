package unnamed;

/**
 * UI组件的事件监听器接口。
 */
public interface Listener
{
	/** 处理界面上发生的特定事件 */
	public void handleEvent(ChoiceItem event);

	/** 隐藏时的回调函数 */
	public void onHide();

	/** 显示时的回调函数 */
	public void onShow();
}
