/*
 * Provides the full-screen drawing surface, key input, volume and saved data that the screens
 * share. The constructor reads the bundled /set resource, makes itself current, takes its
 * Graphics, loads the volume record and the progress records, and only then starts a GameLoop
 * thread, which reads soundEnabled and passes this Graphics to every screen. Key input flows one
 * way: keyPressed stores the latest code, and getKeyStates takes and clears it, translating device
 * codes to -1 through -7 according to keyMode. volume is static so screens can read it without
 * this instance.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public final class MainCanvas extends GameCanvas {
	public static Display display;

	public Graphics graphics;

	private int pendingKey;

	/**
	 * Held in 0-100 when set through setVolume or loadVolume.
	 */
	public static int volume = 100;

	public static String recordStoreName = "sh_RMS";

	public boolean soundEnabled = false;

	/**
	 * Chooses a device key table in getKeyStates; values other than 0-4 get only the number-pad
	 * mapping.
	 */
	private int keyMode = 0;

	/**
	 * Static because loadSettings uses it to size titles and descriptions; 5 remains if /set is
	 * absent.
	 */
	public static int itemCount = 5;
	public String[] names = { "DEFAULT" };
	public String[] labels = { "DEFAULT" };
	public String[] titles;
	public String[] descriptions;

	public int bgRed = 128;
	public int bgGreen = 255;
	public int bgBlue = 255;
	public int fgRed = 255;
	public int fgGreen = 255;
	public int fgBlue = 255;
	public int variant = 0;
	public int trackTimeA;
	public int trackTimeB;
	public int thresholdA;
	public int thresholdB;

	public String message;

	public boolean soundOn = false;

	public MainCanvas(Display display) {
		super(false);
		MainCanvas.display = display;
		// Must run before the GameLoop is built below, because its constructor reads soundEnabled.
		loadSettings();
		MainCanvas.display.setCurrent(this);
		setFullScreenMode(true);
		graphics = getGraphics();
		loadVolume();
		// Fixed values, not loaded from storage.
		thresholdA = 138000;
		thresholdB = 122000;
		// Progress loads before the loop thread starts, so the saved track times and variant are
		// set when the first screen runs.
		loadProgress();
		// Start the main game loop in its own thread
		GameLoop gameLoop = new GameLoop(this, graphics);
		gameLoop.start();
	}
	
	/**
	 * Reads /set in this order: sound flag, key mode, two skipped ints, a counted list of names, a
	 * counted list of labels, itemCount followed by that many titles and as many descriptions, six
	 * colour ints, six skipped ints. A missing resource leaves every default; an IOException
	 * partway through keeps whatever was read before it.
	 */
	private void loadSettings() {
		InputStream is = getClass().getResourceAsStream("/set");
		if (is == null) return;

		DataInputStream dis = new DataInputStream(is);

		try {
			soundEnabled = dis.readBoolean();
			keyMode = dis.readInt();
			// unused values
			dis.readInt();
			dis.readInt();
			// read strings
			int count = dis.readInt();
			names = new String[count];
			for (int i = 0; i < count; i++) {
				names[i] = dis.readUTF();
			}
			int lcount = dis.readInt();
			labels = new String[lcount];
			for (int i = 0; i < lcount; i++) {
				labels[i] = dis.readUTF();
			}
			itemCount = dis.readInt();
			titles = new String[itemCount];
			for (int i = 0; i < titles.length; i++) {
				titles[i] = dis.readUTF();
			}
			descriptions = new String[itemCount];
			for (int i = 0; i < descriptions.length; i++) {
				descriptions[i] = dis.readUTF();
			}
			bgRed = dis.readInt();
			bgGreen = dis.readInt();
			bgBlue = dis.readInt();
			fgRed = dis.readInt();
			fgGreen = dis.readInt();
			fgBlue = dis.readInt();
			dis.readInt();
			dis.readInt();
			dis.readInt();
			dis.readInt();
			dis.readInt();
			dis.readInt();
			is.close(); // close input stream
			dis.close(); // close data input stream

		} catch (IOException e) {
			System.err.println("read screen size error!!");
			e.printStackTrace();
		}
	}

	private int repeatCounter = 0;

	/**
	 * The first call returns false and sets the counter to 1; later calls return true, and the
	 * counter drops back to 0 only when pendingKey is non-zero at that moment.
	 */
	private boolean isKeyReady() {
		if (repeatCounter++ > 0) {
			if (pendingKey != 0) {
				repeatCounter = 0;
			}
			return true;
		}
		return false;
	}

	/**
	 * Overrides GameCanvas's bitmask method to return a single key code, consumed on read so each
	 * press is seen once; 0 means no key. While isKeyReady returns false the raw code passes
	 * through unmapped. Example: in keyMode 1 a device -6 comes back as -2, and in keyMode 3 it
	 * comes back as -7.
	 */
	public final synchronized int getKeyStates() {
		int key = pendingKey;
		pendingKey = 0;
		if (isKeyReady()) {
			if (keyMode == 0) {
				switch (key) {
				case -1: // UP
					return -1;
				case -2: // DOWN
					return -2;
				case -3: // LEFT
					return -3;
				case -4: // RIGHT
					return -4;
				case -5: // FIRE
					return -5;
				case -6:
					return -6;
				case -7:
					return -7;
				}
			} else if (keyMode == 1) {
				switch (key) {
				case -1:
					return -1;
				case -2:
					return -3;
				case -5:
					return -4;
				case -6:
					return -2;
				case -20:
					return -5;
				case -21:
					return -6;
				case -22:
					return -7;
				}
			} else if (keyMode == 2) {
				switch (key) {
				case -1: // UP
					return -1;
				case -2: // DOWN
					return -2;
				case -3: // LEFT
					return -3;
				case -4: // RIGHT
					return -4;
				case -5: // FIRE
					return -5;
				case -21:
					return -6;
				case -22:
					return -7;
				}
			} else if (keyMode == 3) {
				// soft keys swapped
				switch (key) {
				case -1: // UP
					return -1;
				case -2: // DOWN
					return -2;
				case -3: // LEFT
					return -3;
				case -4: // RIGHT
					return -4;
				case -5: // FIRE
					return -5;
				case -6:
					return -7;
				case -7:
					return -6;
				}
			} else if (keyMode == 4) {
				switch (key) {
				case -1: // UP
					return -1;
				case -2: // DOWN
					return -2;
				case -3: // LEFT
					return -3;
				case -4: // RIGHT
					return -4;
				case -5: // FIRE
					return -5;
				case -10:
					return -6;
				case -11:
					return -7;
				}
			}
			// number pad keys
			switch (key) {
			// Reached only when the mode table had no match: the character codes for 2, 8, 4, 6
			// and 5 act as up, down, left, right and fire; any other code is returned unchanged.
			case 50:
				return -1;
			case 56:
				return -2;
			case 52:
				return -3;
			case 54:
				return -4;
			case 53:
				return -5;
			}
		}
		return key;
	}

	/**
	 * Only the latest press is kept; a second press before getKeyStates runs replaces the first.
	 * Both methods synchronize on this canvas.
	 */
	public final synchronized void keyPressed(int keyCode) {
		pendingKey = keyCode;
	}

	/**
	 * Accepts 0 to 100 inclusive; anything else returns false and leaves volume unchanged.
	 */
	public static boolean setVolume(int vol) {
		if (vol > 100 || vol < 0)
			return false;
		volume = vol;
		return true;
	}

	public static int getVolume() {
		return volume;
	}

	/**
	 * Record 1 stores an int volume followed by a boolean. An out-of-range volume falls back to
	 * 100, and any failure keeps the current value. The store is closed either way.
	 */
	private static void loadVolume() {
		// Null when the store can't be opened; the exception that follows is caught below and the
		// volume stays as it was.
		RecordStore rs = openStore(recordStoreName);
		try {
			byte[] buf = rs.getRecord(1);
			ByteArrayInputStream bais = new ByteArrayInputStream(buf);
			DataInputStream dis = new DataInputStream(bais);
			volume = dis.readInt();
			if (volume > 100 || volume < 0)
				volume = 100;
			// The flag after the volume is read and discarded.
			dis.readBoolean();
			dis.close();
			bais.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}

	}

	private static RecordStore openStore(String storeName) {
		// MIDP limits record store names to 32 characters, so longer names return null without an
		// attempt to open.
		if (storeName.length() > 32)
			return null;
		RecordStore store = null;
		try {
			// true creates the store when it does not exist.
			store = RecordStore.openRecordStore(storeName, true);
		} catch (Exception e) {
			System.err.println("Open RMS error !");
		}
		return store;
	}

	public static boolean hasRecordStore() {
		// Null when this suite has no record stores.
		String[] recordStores = RecordStore.listRecordStores();
		if (recordStores == null)
			return false;
		for (int i = 0; i < recordStores.length; ++i) {
			if (recordStores[i].equals(recordStoreName)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Records 1-4 of "RMS" hold decimal strings. Record 1 is parsed only to check it, and records
	 * 2-4 become the two measured track times and the menu variant. If a parse fails, the fields
	 * parsed before it keep their new values.
	 */
	private void loadProgress() {
		RecordStore rs = null;
		try {
			// false means a missing store throws instead of being created, which leaves rs null
			// and takes the zeroing branch.
			rs = RecordStore.openRecordStore("RMS", false);
		} catch (Exception e) {
		}

		if (rs != null) {
			try {
				byte[] data1 = rs.getRecord(1);
				byte[] data2 = rs.getRecord(2);
				byte[] data3 = rs.getRecord(3);
				byte[] data4 = rs.getRecord(4);
				Integer.parseInt(new String(data1));
				trackTimeA = Integer.parseInt(new String(data2));
				trackTimeB = Integer.parseInt(new String(data3));
				variant = Integer.parseInt(new String(data4));
			} catch (Exception e) {
				System.err.println("Failed reading record!");
			}

			try {
				rs.closeRecordStore();
			} catch (Exception e) {
				System.err.println("Failed closing record store!");
			}
		} else {
			trackTimeA = 0;
			trackTimeB = 0;
			variant = 0;	
		}
	}

}
