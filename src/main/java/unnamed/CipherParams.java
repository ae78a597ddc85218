package unnamed;

/** 密码参数标记接口 */
public interface CipherParams {
}
