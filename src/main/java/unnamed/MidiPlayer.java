/*
 * Plays short bundled MIDI tracks through the Mobile Media API using one static Player shared by
 * all callers. The constructor preloads the first track; playTrack replaces the current player
 * with a new one for the requested track and starts it, ignoring requests within 1.5 seconds of
 * the last start. stopIfIdle closes the player once no play request has come for 1.5 seconds.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MidiPlayer {

    private static final String[] TRACKS = {"/news.mid", "/weibo.mid"};
    /**
     * Time of the latest playTrack call while sound is enabled, including calls ignored by the
     * throttle; stopIfIdle measures idleness from it.
     */
    private static long lastPlayTime;
    private static Player player;
    /**
     * Time of the latest call that actually replaced the player.
     */
    private static long lastStartTime;

    public MidiPlayer() {
        InputStream in = null;
        try {
            in = getClass().getResourceAsStream(TRACKS[0]);
            player = Manager.createPlayer(in, "audio/midi");
            if (player != null) {
                player.setLoopCount(1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void closePlayer() {
        if (player != null) {
            try {
                player.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                player = null;
            }
        }
    }

    public static void playTrack(int trackIndex) {
        if (!AppConfig.soundEnabled) {
            return;
        }
        long time = System.currentTimeMillis();
        lastPlayTime = time;
        // ignore requests that come too soon after the last start
        if (time - lastStartTime < 1500) {
            return;
        }
        lastStartTime = time;
        if (player != null) {
            try {
                player.stop();
                closePlayer();
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
        // trackIndex must be 0 or 1, or the array access throws before any new player is created.
        String path = TRACKS[trackIndex];
        InputStream stream = null;

        try {
            stream = path.getClass().getResourceAsStream(path);
            player = Manager.createPlayer(stream, "audio/midi");
            if (player != null) {
                player.start();
            }
        } catch (Exception e) {
            player = null;
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void stopIfIdle() {
        long time = System.currentTimeMillis();
        if (player == null) {
            return;
        }
        if (time - lastPlayTime > 1500) {
            closePlayer();
        }
    }

}
