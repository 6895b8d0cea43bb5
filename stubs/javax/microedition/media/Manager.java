/*
 * STAND-IN for the phone's media player (not part of the game, not in the MIDlet jar). The phone's
 * audio is a device: this plays no sound. It works out each track's length from its data and runs
 * the MIDP Player states and events over that time, so that the game's music, effects, check
 * screen and song timing run. It goes ahead of MicroEmulator's jar on the class path; Player,
 * PlayerListener, Control, VolumeControl and MediaException stay MicroEmulator's.
 */
package javax.microedition.media;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.MidiSystem;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public final class Manager {

	/**
	 * Reads the whole track to find its length: audio/midi and audio/x-wav (in any case).
	 */
	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (stream == null) {
			throw new IllegalArgumentException("no stream");
		}
		long micros;
		try {
			if ("audio/midi".equalsIgnoreCase(type)) {
				micros = MidiSystem.getSequence(stream).getMicrosecondLength();
			} else if ("audio/x-wav".equalsIgnoreCase(type)) {
				AudioInputStream in = AudioSystem.getAudioInputStream(new BufferedInputStream(stream));
				AudioFormat format = in.getFormat();
				micros = (long) (in.getFrameLength() * 1000000L / format.getFrameRate());
			} else {
				throw new MediaException("unsupported type " + type);
			}
		} catch (MediaException e) {
			throw e;
		} catch (Exception e) {
			throw new MediaException(e.toString());
		}
		return new SilentPlayer(type, micros);
	}

	private static final class SilentPlayer implements Player, VolumeControl {
		private final String type;
		private final long duration;
		private final Vector listeners = new Vector();
		private int state = UNREALIZED;
		private int loopCount = 1;
		private int level = 100;
		private boolean muted;
		private long startedAt;
		private int run;

		SilentPlayer(String type, long duration) {
			this.type = type;
			this.duration = duration;
		}

		public synchronized void realize() {
			checkOpen();
			if (state == UNREALIZED) {
				state = REALIZED;
			}
		}

		public synchronized void prefetch() {
			realize();
			if (state == REALIZED) {
				state = PREFETCHED;
			}
		}

		public void start() {
			final int thisRun;
			synchronized (this) {
				prefetch();
				if (state == STARTED) {
					return;
				}
				state = STARTED;
				startedAt = System.currentTimeMillis();
				thisRun = ++run;
			}
			notifyListeners(PlayerListener.STARTED, new Long(0));
			if (loopCount == -1) {
				return;
			}
			final long millis = duration / 1000 * loopCount;
			Thread end = new Thread() {
				public void run() {
					try {
						Thread.sleep(millis);
					} catch (InterruptedException e) {
					}
					synchronized (SilentPlayer.this) {
						if (state != STARTED || run != thisRun) {
							return;
						}
						state = PREFETCHED;
					}
					notifyListeners(PlayerListener.END_OF_MEDIA, new Long(duration));
				}
			};
			end.setDaemon(true);
			end.start();
		}

		public void stop() {
			synchronized (this) {
				checkOpen();
				if (state != STARTED) {
					return;
				}
				state = PREFETCHED;
			}
			// The state is already PREFETCHED here, so this stub always reports a media time of 0
			// on STOPPED, where MIDP reports the position reached.
			notifyListeners(PlayerListener.STOPPED, new Long(getMediaTime()));
		}

		public synchronized void deallocate() {
			checkOpen();
			if (state == PREFETCHED) {
				state = REALIZED;
			}
		}

		public void close() {
			synchronized (this) {
				if (state == CLOSED) {
					return;
				}
				state = CLOSED;
			}
			notifyListeners(PlayerListener.CLOSED, null);
		}

		/**
		 * The argument is ignored and the current time returned; a MIDP Player moves playback to
		 * the given time.
		 */
		public long setMediaTime(long now) {
			return getMediaTime();
		}

		public synchronized long getMediaTime() {
			return state == STARTED ? (System.currentTimeMillis() - startedAt) * 1000 : 0;
		}

		public synchronized int getState() {
			return state;
		}

		public long getDuration() {
			return duration;
		}

		public String getContentType() {
			return type;
		}

		/**
		 * No check of state here. A MIDP Player throws IllegalStateException when setLoopCount is
		 * called while STARTED.
		 */
		public synchronized void setLoopCount(int count) {
			checkOpen();
			if (count == 0 || count < -1) {
				throw new IllegalArgumentException("loop count " + count);
			}
			loopCount = count;
		}

		public void addPlayerListener(PlayerListener listener) {
			if (listener != null) {
				listeners.addElement(listener);
			}
		}

		public void removePlayerListener(PlayerListener listener) {
			listeners.removeElement(listener);
		}

		public Control[] getControls() {
			return new Control[] { this };
		}

		public Control getControl(String controlType) {
			return "VolumeControl".equals(controlType) || VolumeControl.class.getName().equals(controlType) ? this : null;
		}

		public synchronized void setMute(boolean mute) {
			muted = mute;
		}

		public synchronized boolean isMuted() {
			return muted;
		}

		public synchronized int setLevel(int newLevel) {
			level = Math.max(0, Math.min(100, newLevel));
			return level;
		}

		public synchronized int getLevel() {
			return level;
		}

		private void checkOpen() {
			if (state == CLOSED) {
				throw new IllegalStateException("closed");
			}
		}

		private void notifyListeners(String event, Object data) {
			Object[] all = new Object[listeners.size()];
			listeners.copyInto(all);
			for (int i = 0; i < all.length; i++) {
				((PlayerListener) all[i]).playerUpdate(this, event, data);
			}
		}
	}
}
