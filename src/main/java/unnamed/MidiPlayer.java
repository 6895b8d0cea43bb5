package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * One sound resource, realized and prefetched when it is created. play() loops it for ever while
 * looped is set.
 */
public final class MidiPlayer {
	public Player mediaPlayer;
	public boolean looped;

	public MidiPlayer(String resource, String contentType) {
		try {
			InputStream is = getClass().getResourceAsStream(resource);
			mediaPlayer = Manager.createPlayer(is, contentType);
			mediaPlayer.realize();
			mediaPlayer.prefetch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void play(int count) {
		// looped wins over count: -1 asks the player to repeat until stopped.
		setLoopCount(looped ? -1 : count);
	}

	/**
	 * Sets how many times the track plays, -1 for ever, and starts it.
	 */
	public final void setLoopCount(int count) {
		try {
			// MMAPI rejects setLoopCount on a started player, so it comes before start. A failure
			// is only printed.
			mediaPlayer.setLoopCount(count);
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Level 0..100, through the player's VolumeControl.
	 */
	public final void setVolume(int level) {
		VolumeControl vc = (VolumeControl) mediaPlayer.getControl("VolumeControl");
		if (vc != null) {
			// If the player offers no VolumeControl, the level is left as it is.
			vc.setLevel(level);
		}
	}

	public final void close() {
		mediaPlayer.close();
	}
}
