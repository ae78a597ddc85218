package unnamed;

/** 接收 ResponseParser 解析出的 JSON 对象 */
public interface JsonResponseHandler {
    /**
     * JSON counterpart of Loadable, for replies that ResponseParser reads as JSON.
     */
    boolean handleJson(JsonResponse json);
}
