package unnamed;

/**
 * 监听器接口。
 */
public interface FilePickListener {
	void onResult(String result);

	void onDone();
}
