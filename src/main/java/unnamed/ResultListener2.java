package unnamed;

/**
 * 监听器接口。
 */
public interface ResultListener2 {
	void onResult(String result);

	void onDone();
}
