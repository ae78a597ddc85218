package unnamed;

/** 请求的第二监听者 (JSON 结果的接收方), NetRequest 随请求携带 */
public interface RequestListener {
}
