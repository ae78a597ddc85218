/*
 * Callback pair a file chooser uses to hand its outcome back to the caller.
 */
package unnamed;

/**
 * 选择文件（ImageFileBrowserScreen）的监听器：onResult 得到选中文件的路径，onDone 在按返回时调用。
 */
public interface FilePickListener {
	void onResult(String path);

	void onDone();
}
