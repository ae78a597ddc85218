package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 图像按钮组件
 * <p>
 * 继承自Widget基类，支持两种状态图像的按钮实现。
 * 两个状态标志同时成立时显示正常图像，否则显示另一张图像。
 * </p>
 */
public final class ImageButton extends Widget {

    private Image normalImage;
    private Image pressedImage;

    private int index;
    private IntSelectListener callback;

    /**
     * 构造图像按钮
     *
     * @param normalImage  按钮处于正常状态时的图像
     * @param pressedImage 按钮处于其他状态时的图像
     * @param listener    按钮选择事件的监听器
     * @param actionId    传递给回调的标识符
     */
    public ImageButton(Image normalImage, Image pressedImage, IntSelectListener listener,
            int actionId) {
        this.normalImage = normalImage;
        this.pressedImage = pressedImage;
        // Size comes from normalImage only; pressedImage is drawn at the same top-left without
        // scaling.
        width = normalImage.getWidth();
        height = normalImage.getHeight();
        callback = listener;
        index = actionId;
    }

    /**
     * 触发按钮选择操作
     */
    public final void onFire() {
        // Reports the actionId given at construction; the listener must be non-null.
        callback.onSelect(index);
    }

    /**
     * 绘制图像按钮
     * <p>根据状态显示适当图像：</p>
     * <ul>
     *   <li>可见且激活：显示正常图像</li>
     *   <li>其他情况：显示另一张图像</li>
     * </ul>
     *
     * @param g      目标Graphics对象
     * @param viewX  未使用
     * @param viewY  未使用
     */
    public final void paint(Graphics g, int viewX, int viewY) {
        drawButton(g, viewX, viewY);
    }

    /**
     * viewX and viewY are ignored; the button draws at its own x and y.
     */
    public final void drawButton(Graphics g, int viewX, int viewY) {
        int x = this.x;
        int y = this.y;
        // Both flags must be set for normalImage; any other combination shows pressedImage.
        if (visible && active) {
            g.drawImage(normalImage, x, y, Graphics.LEFT | Graphics.TOP);
            return;
        }

        g.drawImage(pressedImage, x, y, Graphics.LEFT | Graphics.TOP);
    }
}
