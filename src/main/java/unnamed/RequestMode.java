package unnamed;

/** 请求的重试次数标志 */
public final class RequestMode {
    public static final byte DEFAULT = NetworkQueue.DEFAULT_RETRY_TIMES;
}
