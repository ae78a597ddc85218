package unnamed;

/** 网络请求的默认标志 */
public final class NetConfig {
    public static byte defaultMode = NetworkQueue.DEFAULT_RETRY_TIMES;
    public static byte maxRetries = NetworkQueue.DEFAULT_RETRY_TIMES;
}
