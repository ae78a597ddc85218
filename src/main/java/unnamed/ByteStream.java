package unnamed;

/**
 * 数据流接口
 * <p>
 * 用于数据读写的接口定义。
 * </p>
 */
public interface ByteStream {

    /**
     * 读取一个字节
     *
     * @return 读取的字节值
     */
    int readByte();

    /**
     * 写入一个字节
     *
     * @param data 要写入的字节
     */
    void writeByte(byte data);

    /**
     * 写入字节数组
     *
     * @param data   源字节数组
     * @param offset 起始偏移量
     * @param length 要写入的字节数
     */
    void writeBytes(byte[] data, int offset, int length);

    /**
     * 读取字节数组
     *
     * @param buffer      目标缓冲区
     * @param expectedLen 期望读取的字节数
     * @return 实际读取的字节数
     */
    int readBytes(byte[] buffer, int expectedLen);
}
