package unnamed;

/**
 * 数据转换接口
 */
public interface Transformer {
	/**
	 * 转换数据
	 * 
	 * @return 转换后的数据
	 * @throws TransformException
	 *             转换失败时抛出
	 */
	byte[] transform(byte[] data, int from, int to)
			throws TransformException;

	/**
	 * 结果回调
	 */
	void onResult(boolean newly, SearchBarListener listener);
	
	/**
	 * @return 总数
	 */
	int getCount();
	
	/**
	 * @return 开头下标
	 */
	int getOffset();
}
