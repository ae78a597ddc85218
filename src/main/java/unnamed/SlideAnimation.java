package unnamed;

import javax.microedition.lcdui.Graphics;

// Slides the new page in from the right (4) or the left (3) above the soft key bar.
public final class SlideAnimation {
    private int direction;
    private int duration;
    private int barHeight;
    private long start;

    public SlideAnimation(int direction, int duration, int barHeight) {
        this.direction = direction;
        this.duration = duration;
        this.barHeight = barHeight;
        this.start = System.currentTimeMillis();
    }

    public final boolean isFinished() {
        return System.currentTimeMillis() - start >= duration;
    }

    // Paints the page shifted by the part of the slide still to go; false once the slide is over.
    public final boolean paint(Graphics g, BasePage page) {
        long left = duration - (System.currentTimeMillis() - start);
        if (left <= 0L || duration <= 0) {
            page.paint(g);
            return false;
        }
        int dx = (int) (AppConfig.screenWidth * left / duration);
        if (direction == 3) {
            dx = -dx;
        }
        g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight - barHeight);
        g.translate(dx, 0);
        page.paint(g);
        g.translate(-dx, 0);
        g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
        return true;
    }
}
