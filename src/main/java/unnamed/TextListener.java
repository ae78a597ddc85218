package unnamed;

public interface TextListener {
	/**
	 * 内容提交。
	 * @param content 提交的内容。
	 */
	public void onTextSubmitted(String content);

}
