package unnamed;

/**
 * 结果监听器接口
 */
public interface ProfileButtonListener {

    /**
     * 处理结果通知
     *
     * @param resultCode 结果代码
     * @param i         参数值，具体含义取决于实现
     */
    void onResult(int resultCode, String i);
}
