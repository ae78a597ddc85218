/*
 * Shows a full-screen background with a centered logo. After enough accumulated tick time it asks
 * the host to navigate on and releases both images. The background is resampled to the screen size
 * once in the constructor. On the first paint, and only when the screen is narrower than 240
 * pixels, the logo is shrunk once to 80%.
 */
package unnamed;

import java.io.IOException;

import com.sina.weibo.MainCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 启动画面 在应用程序启动时显示的画面
 * <p>
 * 功能特点：
 * <ul>
 * <li>显示LOGO和背景图片</li>
 * <li>自适应不同屏幕尺寸</li>
 * <li>支持自动过渡到下一个页面</li>
 * </ul>
 * </p>
 */
public final class SplashPage extends BasePage {

    private Image background = null;

    private Image logo = null;

    private double logoScale = 0.8;

    private boolean logoScaled = false;

    private long elapsedMs = 0;

    private int scaleThresholdWidth = 240;

    private int splashDurationMs = 3500;

    public SplashPage(MainCanvas mainCanvas) {
        super(mainCanvas);
        // If an image fails to load, the exception is only logged and that image stays null; paint
        // skips a null logo.
        try {
            background = Image.createImage("/flash_bg.png");
            logo = Image.createImage("/flash_logo.png");

            if (background != null) {
                int bgWidth = background.getWidth();
                int bgHeight = background.getHeight();
                int screenHeight = AppConfig.screenHeight;
                int screenWidth = AppConfig.screenWidth;

                // Resampling happens only when either dimension differs from the screen's.
                if (bgHeight != screenHeight
                        || bgWidth != screenWidth) {
                    background = ScreenPainter.resampleImage(background,
                            screenWidth, screenHeight);
                }
            }
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
    }

    public final void paint(Graphics g) {
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

        if (logo != null) {
            if (AppConfig.screenWidth < scaleThresholdWidth
                    && !logoScaled) {
                logo = ScreenPainter.resampleImage(logo,
                        (int) (logo.getWidth() * logoScale),
                        (int) (logo.getHeight() * logoScale));
                logoScaled = true;
            }

            int centerX = (AppConfig.screenWidth - logo.getWidth()) / 2;
            // The logo top sits at 0.21875 of the screen height, e.g. 70 pixels on a 320-pixel
            // screen.
            int logoY = (int) (AppConfig.screenHeight * 0.21875);
            g.drawImage(logo, centerX, logoY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Key presses do nothing here; only elapsed time ends the splash.
     */
    public final void handleKey(int keyCode) {
    }

    public final void onTick(long elapsed) {
        // Tick lengths are summed, so the page moves on once more than 3500 ms have passed in
        // total, whatever the tick size.
        elapsedMs += elapsed;
        if (elapsedMs > splashDurationMs) {
            ItemData uidata = new ItemData(0, 71);
            host.navigateTo(uidata);
            if (background != null) {
                background = null;
            }
            if (logo != null) {
                logo = null;
            }
        }
    }
}
