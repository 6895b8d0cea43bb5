package unnamed;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

import com.fenvinix.title.GameMidlet;

/**
 * Starts GameMidlet as MicroEmulator does, presses keys as the device does, and reads what the
 * screens leave behind.
 */
final class Phone {
	static GameMidlet midlet;
	static MIDletAccess access;

	interface Check {
		boolean ok() throws Exception;
	}

	static MainCanvas start() throws Exception {
		MIDletContext context = new MIDletContext();
		// The MIDlet's constructor and startApp find their context through this thread, so the
		// context is set only around them.
		MIDletBridge.setThreadMIDletContext(context);
		// The record store manager needs the emulator before any store opens.
		MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
		try {
			midlet = new GameMidlet();
			access = context.getMIDletAccess();
			access.startApp();
		} finally {
			MIDletBridge.setThreadMIDletContext(null);
		}
		return canvas();
	}

	static MainCanvas canvas() {
		return (MainCanvas) Display.getDisplay(midlet).getCurrent();
	}

	/** Key presses, each given time for the screen's loop to take it. */
	static void press(MainCanvas canvas, int key, int times) throws InterruptedException {
		for (int i = 0; i < times; i++) {
			canvas.keyPressed(key);
			Thread.sleep(400);
		}
	}

	static void await(String what, long millis, Check check) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// The check is polled every 20 ms. fail throws, which ends the wait at the first check
		// past the deadline.
		while (!check.ok()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	static void awaitStage(final int stage) throws Exception {
		await("stage " + stage, 20000, new Check() {
			public boolean ok() {
				return GameLoop.stage == stage;
			}
		});
	}

	static Object get(Object o, String name) throws Exception {
		// getDeclaredField finds only fields declared on the object's own class, not inherited
		// ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	static void addRecord(String store, byte[] data) throws Exception {
		// The store is created if missing. Record ids start at 1 and follow the order of the
		// calls.
		RecordStore rs = RecordStore.openRecordStore(store, true);
		rs.addRecord(data, 0, data.length);
		rs.closeRecordStore();
	}

	/** Left open: the game opens and closes the same store on its own thread. */
	static String record(String store, int id) throws Exception {
		return new String(RecordStore.openRecordStore(store, false).getRecord(id));
	}

	/** The game writes the store anew on its own thread: waits until the record holds the value. */
	static void awaitRecord(final String store, final int id, final String value) throws Exception {
		await("record " + id + " of " + store + " to be " + value, 5000, new Check() {
			public boolean ok() throws Exception {
				try {
					return record(store, id).equals(value);
				} catch (RecordStoreException e) {
					return false; // not written yet, or closed by the game between the open and the read
				}
			}
		});
	}
}
