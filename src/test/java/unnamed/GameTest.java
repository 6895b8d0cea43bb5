/*
 * Five ordered tests share one canvas through the static field: t1 starts the program and leaves
 * the check screen timing test1.mid, and t4 waits for that timing to finish. Between them, t2
 * times logo.mid with MidiTrackTimer, and t3 runs GameScreen loops on background threads. t3
 * drives them to results by editing private fields through reflection, then checks ranks, the
 * unlock and the RMS records. t5 quits from a results menu. Each game leaves through a FIRE on the
 * results menu, which ends its loop thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * One run of the program from the title menu (8 items: no game won yet): the first item opens the
 * check screen, which times test1.mid and then opens the game. While it times, the test plays
 * games of its own on the same canvas.
 */
@RunWith(MidletRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
	/**
	 * These negative codes are what this test sends for arrows and fire; StartFlowTest sends the
	 * keypad digits 50 to 56 instead.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
	/**
	 * Set only by t1; the later tests rely on the name order fixed above, so running one of them
	 * alone finds it null.
	 */
	static MainCanvas canvas;

	@Test
	public void t1MenuOfEightItemsOpensCheckScreen() throws Exception {
		// Set before start, so the run begins at the title menu that StartFlowTest reaches only
		// after its earlier screens.
		GameLoop.stage = 3;
		canvas = Phone.start();
		Thread.sleep(20000); // the title animation, then the menu
		Phone.press(canvas, RIGHT, 1);
		assertEquals("row 0 is not the volume row", 100, MainCanvas.getVolume());
		// Row 7, then five more ups reach row 2, where LEFT takes the volume from 100 to 80. Two
		// more ups return to row 0 for FIRE.
		Phone.press(canvas, UP, 1); // wraps to row 7
		Phone.press(canvas, UP, 5);
		Phone.press(canvas, LEFT, 1);
		assertEquals("row 2 is the volume row", 80, MainCanvas.getVolume());
		Phone.press(canvas, UP, 2);
		Phone.press(canvas, FIRE, 1);
		Phone.await("the check screen", 5000, new Phone.Check() {
			public boolean ok() {
				return CheckScreen.canvas == canvas;
			}
		});
	}

	@Test
	public void t2TrackTimerStoresPlayingTimeOnce() throws Exception {
		// Expects MidiTrackTimer to store the measured length in trackTimeB once the track ends;
		// awaitFinished gives it 5 s.
		final MidiTrackTimer first = new MidiTrackTimer("logo.mid", 1, canvas);
		awaitFinished(first);
		int measured = canvas.trackTimeB;
		assertTrue("logo.mid plays 2 s, measured " + measured, measured >= 1900 && measured < 4000);
		// A second timing of the same track must leave the first value, so trackTimeB is stored
		// only while unset.
		awaitFinished(new MidiTrackTimer("logo.mid", 1, canvas));
		assertEquals(measured, canvas.trackTimeB);
	}

	@Test
	public void t3HitsMissesRanksAndRecords() throws Exception {
		canvas.thresholdA = -600; // no time measured yet: the offset is (0 + 600) / 284
		final GameScreen game = new GameScreen(canvas, canvas.graphics, 0);
		// Restored right after construction to 138000, the length t4 expects test1.mid to measure.
		canvas.thresholdA = 138000;
		assertEquals(2, game.offset);
		Thread loop = run(game);
		// A note counts as on the beat while its progress is 6 to 14; see noteOnBeat.
		Phone.await("a note on the beat", 10000, new Phone.Check() {
			public boolean ok() {
				return noteOnBeat(game);
			}
		});
		canvas.keyPressed(FIRE);
		Phone.await("a hit", 1000, new Phone.Check() {
			public boolean ok() {
				return game.hitPending;
			}
		});
		assertEquals((short) 1, Phone.get(game, "combo"));
		// The hand must be back at rest and no note on the beat, so the next FIRE counts as a
		// miss: missCount 1 and combo reset to 0.
		Phone.await("the hand to rest", 1000, new Phone.Check() {
			public boolean ok() {
				return !game.hitPending;
			}
		});
		assertFalse(noteOnBeat(game));
		canvas.keyPressed(FIRE);
		Phone.await("a miss", 1000, new Phone.Check() {
			public boolean ok() throws Exception {
				return ((Short) Phone.get(game, "missCount")).shortValue() == 1;
			}
		});
		assertEquals((short) 0, Phone.get(game, "combo"));

		// A best combo of 174 ranks 4 and leaves variant at 0, while 175 below ranks 5, so the top
		// rank starts at 175.
		toResults(game, 174);
		assertEquals((short) 4, Phone.get(game, "rank"));
		assertEquals(0, canvas.variant);
		backToMenu(game, loop);

		GameScreen won = new GameScreen(canvas, canvas.graphics, 0);
		loop = run(won);
		toResults(won, 175);
		assertEquals((short) 5, Phone.get(won, "rank"));
		assertEquals("rank 5 in mode 0 opens the second song", 1, canvas.variant);
		// The game writes RMS on its own thread, so record 4 is polled before records 1 to 3 are
		// read. Record 3 must hold the logo.mid time from t2.
		Phone.awaitRecord("RMS", 4, "1");
		assertEquals("1", Phone.record("RMS", 1));
		assertEquals("0", Phone.record("RMS", 2));
		assertEquals(Integer.toString(canvas.trackTimeB), Phone.record("RMS", 3));
		backToMenu(won, loop);

		// Reset so the mode-1 game below can show that it does not set the variant.
		canvas.variant = 0;
		GameScreen master = new GameScreen(canvas, canvas.graphics, 1);
		loop = run(master);
		toResults(master, 175);
		assertEquals((short) 5, Phone.get(master, "rank"));
		assertEquals("only mode 0 records the win", 0, canvas.variant);
		backToMenu(master, loop);
	}

	@Test
	public void t4CheckScreenStoresTimeAndOpensGame() throws Exception {
		// The check screen opened in t1 has been timing test1.mid all through t2 and t3, hence the
		// 150 s limit. Record 2 must then hold the same value.
		Phone.await("test1.mid to end", 150000, new Phone.Check() {
			public boolean ok() {
				return canvas.trackTimeA != 0;
			}
		});
		assertTrue("test1.mid plays 138 s", Math.abs(canvas.trackTimeA - 138000) < 3000);
		Phone.awaitRecord("RMS", 2, Integer.toString(canvas.trackTimeA));
	}

	@Test
	public void t5ResultsMenuQuits() throws Exception {
		final GameScreen game = new GameScreen(canvas, canvas.graphics, 0);
		run(game);
		toResults(game, 0);
		// The game that the check screen opened reads keys too, so each key is pressed until it
		// takes.
		while (game.menuSelection != 1) {
			Phone.press(canvas, DOWN, 1);
		}
		// FIRE is resent every 200 ms inside the check, because the other game may take a press.
		// The test succeeds once MicroEmulator reports a current MIDlet other than the started
		// one.
		Phone.await("the quit", 20000, new Phone.Check() {
			public boolean ok() throws Exception {
				canvas.keyPressed(FIRE);
				Thread.sleep(200);
				return MIDletBridge.getCurrentMIDlet() != Phone.midlet;
			}
		});
		assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
	}

	/**
	 * True if any active note's progress lies in 6..14, both ends included.
	 */
	static boolean noteOnBeat(GameScreen game) {
		for (int i = 0; i < game.noteActive.length; i++) {
			if (game.noteActive[i] && game.noteProgress[i] >= 6 && game.noteProgress[i] <= 14) {
				return true;
			}
		}
		return false;
	}

	/**
	 * runLoop blocks until the game ends, so it runs on its own thread, which backToMenu watches
	 * for the end.
	 */
	static Thread run(final GameScreen game) {
		Thread loop = new Thread() {
			public void run() {
				game.runLoop();
			}
		};
		loop.start();
		return loop;
	}

	/** Sets the best combo, then moves the song past its last note, so the curtain closes. */
	static void toResults(final GameScreen game, int maxCombo) throws Exception {
		// State 1 must be reached first, or the shifted start time could be overwritten as the
		// song starts. Moving startTime back 140000 ms puts the song past its 138000 ms length,
		// and the screen then passes to state 2.
		awaitState(game, 1);
		Phone.set(game, "maxCombo", new Short((short) maxCombo));
		game.startTime -= 140000;
		awaitState(game, 2);
	}

	static void awaitState(final GameScreen game, final int state) throws Exception {
		Phone.await("screen state " + state, 5000, new Phone.Check() {
			public boolean ok() throws Exception {
				return ((Short) Phone.get(game, "screenState")).shortValue() == state;
			}
		});
	}

	static void backToMenu(GameScreen game, Thread loop) throws Exception {
		// FIRE is pressed until the loop thread ends or 20 s pass, whichever comes first.
		for (long end = System.currentTimeMillis() + 20000; loop.isAlive() && System.currentTimeMillis() < end;) {
			Phone.press(canvas, FIRE, 1);
		}
		assertTrue("the results menu's first item ends the game", !loop.isAlive());
	}

	static void awaitFinished(final MidiTrackTimer timer) throws Exception {
		Phone.await("the track to end", 5000, new Phone.Check() {
			public boolean ok() {
				return timer.finished;
			}
		});
	}
}
