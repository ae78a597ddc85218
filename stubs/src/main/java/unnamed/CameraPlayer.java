// Stand-in for the phone camera (JSR-135 "capture://image", "capture://video"); not a real camera.
// MicroEmulator's Manager.createPlayer(String) returns null and it has no VideoControl, so where it gives no player
// this one stands in: a player that is its own VideoControl, whose snapshot is a JPEG of 176x144 drawn here.
package unnamed;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

public final class CameraPlayer implements Player, VideoControl {
    private final String locator;
    private int state = UNREALIZED;

    private CameraPlayer(String locator) {
        this.locator = locator;
    }

    // the host's player for the locator, or for a capture:// locator the host cannot play, this stand-in
    public static Player createPlayer(String locator) throws IOException, MediaException {
        Player player = Manager.createPlayer(locator);
        if (player == null && locator.startsWith("capture://")) {
            player = new CameraPlayer(locator);
        }
        return player;
    }

    /**
     * imageType is ignored: the result is always this 176x144 JPEG, whereas under JSR-135 the
     * requested encoding is honoured or a MediaException is thrown.
     */
    public byte[] getSnapshot(String imageType) throws MediaException {
        if (state != STARTED) {
            throw new IllegalStateException("camera not started");
        }
        try {
            BufferedImage image = new BufferedImage(176, 144, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setPaint(new GradientPaint(0, 0, new Color(0x87ceeb), 0, 144, new Color(0x2e8b57)));
            g.fillRect(0, 0, 176, 144);
            g.setColor(Color.YELLOW);
            g.fillOval(120, 16, 32, 32);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new MediaException(e.getMessage());
        }
    }

    /**
     * Always returns null, even for USE_GUI_PRIMITIVE, where a JSR-135 VideoControl returns a
     * displayable object such as an LCDUI Item.
     */
    public Object initDisplayMode(int mode, Object arg) {
        return null;
    }

    public void setDisplayLocation(int x, int y) {
    }

    public void setDisplaySize(int width, int height) {
    }

    public void setVisible(boolean visible) {
    }

    public Control getControl(String type) {
        return "VideoControl".equals(type) || "javax.microedition.media.control.VideoControl".equals(type) ? this : null;
    }

    public Control[] getControls() {
        return new Control[] { this };
    }

    public void realize() {
        if (state == CLOSED) {
            throw new IllegalStateException("closed");
        }
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public void prefetch() {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public void start() {
        prefetch();
        state = STARTED;
    }

    public void stop() {
        if (state == STARTED) {
            state = PREFETCHED;
        }
    }

    public void deallocate() {
        stop();
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public void close() {
        state = CLOSED;
    }

    public long setMediaTime(long now) {
        return 0;
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return locator.startsWith("capture://video") ? "video/raw" : "image/raw";
    }

    public void setLoopCount(int count) {
    }

    /**
     * Listeners are dropped, so no player events ever reach them, unlike a JSR-135 player, which
     * reports state changes.
     */
    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }
}
