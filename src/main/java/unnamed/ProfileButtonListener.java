package unnamed;

/**
 * 用户资料页上按钮（关注/编辑资料、备注的设置）的监听器接口
 */
public interface ProfileButtonListener {

    /**
     * 处理结果通知
     *
     * @param button 按钮：0 关注/编辑资料按钮，1 备注的“设置”按钮
     * @param text   按钮上的文字（0）或备注内容（1）
     */
    void onResult(int button, String text);
}
