package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Background music through MMAPI: one MIDI player at a time, looping /bin/music<index>.mid. Both
 * calls do nothing harmful without a sound device or the resource; every failure is ignored.
 */
public class SoundPlayer {
    public static boolean enabled = false;

    private static Player player;

    public static void play(int index) {
        // Stopping first keeps one player at a time, and a missing file leaves silence rather than
        // the previous track.
        stop();
        try {
            InputStream stream = SoundPlayer.class.getResourceAsStream("/bin/music" + index + ".mid");
            if (stream == null) {
                return;
            }
            player = Manager.createPlayer(stream, "audio/midi");
            player.realize();
            player.prefetch();
            // -1 loops until stop().
            player.setLoopCount(-1);
            player.start();
        } catch (Throwable t) {
            // Closes a half-built player, so a failed start leaves none behind.
            stop();
        }
    }

    public static void stop() {
        Player current = player;
        // Cleared before stop and close, so a player that throws is still dropped.
        player = null;
        if (current == null) {
            return;
        }
        try {
            current.stop();
        } catch (Throwable t) {
        }
        try {
            current.close();
        } catch (Throwable t) {
        }
    }
}
