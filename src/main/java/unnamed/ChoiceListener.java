package unnamed;

/**
 * 下拉框（ChoiceItem）的监听器接口。
 */
public interface ChoiceListener
{
	/** 下拉框被选中：打开选项 */
	public void openChoices(ChoiceItem item);

	/** 选项对话框被取消 */
	public void onChoiceCancelled();

	/** 选项对话框中选定了一项 */
	public void onChoiceMade();
}
