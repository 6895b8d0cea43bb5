/*
 * Times how long a MIDI resource takes to reach the prefetched state. The constructor records the
 * start time and registers this object as the listener, and playerUpdate stores the elapsed
 * milliseconds in the canvas field for its slot, then closes the player. run is empty.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MidiTrackTimer extends TimerTask implements PlayerListener {
    public MidiPlayer player;
    public long startTime;
    public boolean finished;
    /**
     * Static: each constructor call overwrites it for all instances.
     */
    public static MainCanvas canvas;
    public int slot;

    public MidiTrackTimer(String filename, int slot, MainCanvas canvas) {
        MidiTrackTimer.canvas = canvas;
        this.slot = slot;
        this.player = new MidiPlayer("/sounds/" + filename, "audio/midi");
        this.player.setVolume(MainCanvas.getVolume());
        this.player.setLoopCount(1);
        this.startTime = System.currentTimeMillis();
        this.player.mediaPlayer.addPlayerListener(this);
    }

    // Intentionally left empty
    public final void run() {
    }

    public final void playerUpdate(Player mp, String event, Object data) {
        if (mp.getState() == Player.PREFETCHED) {
            if (slot == 0) {
                // Keeps only the first time; zero means not yet measured.
                if (canvas.trackTimeA == 0) {
                    canvas.trackTimeA = (int)(System.currentTimeMillis() - startTime);
                }
            } else if (slot == 1) {
                if (canvas.trackTimeB == 0) {
                    canvas.trackTimeB = (int)(System.currentTimeMillis() - startTime);
                }
            }

            // Guards against closing twice when later events arrive.
            if (player != null) {
                player.close();
                player = null;
                System.gc();
                finished = true;
            }
        }
    }
}
