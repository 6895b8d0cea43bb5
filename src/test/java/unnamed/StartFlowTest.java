/*
 * Seeds the settings and progress record stores before the first start. The tests then check what
 * start reads and that a second startApp keeps the canvas. They press keypad codes through each
 * screen in name order, following the stages in GameLoop.stage from 0 to 3. Each test goes on from
 * the screen and volume the one before left, so none runs alone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/**
 * One run of the program from its start through the intro, music on/off, logo and sound yes/no
 * screens to the title menu, with keys from the keypad (2, 4, 5, 6, 8).
 */
@RunWith(MidletRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartFlowTest {
	/**
	 * Codes 50 to 56 are the ASCII digits '2', '4', '5', '6' and '8'.
	 */
	static final int UP = 50, LEFT = 52, FIRE = 53, RIGHT = 54, DOWN = 56;
	static MainCanvas canvas;

	@Test
	public void t1StartReadsSettingsStoredVolumeAndProgress() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The stored volume of 150 is beyond 100, so start falls back to 100.
		out.writeInt(150);
		out.writeBoolean(true);
		Phone.addRecord("sh_RMS", bytes.toByteArray());
		// Records 1 to 4 of RMS, read at start into variant, trackTimeA and trackTimeB: 138000 and
		// 0 come back from records 2 and 3.
		String[] progress = { "1", "138000", "0", "1" };
		for (int i = 0; i < progress.length; i++) {
			Phone.addRecord("RMS", progress[i].getBytes());
		}
		// Set before start to show that start overwrites it from the settings store.
		MainCanvas.volume = 30;

		canvas = Phone.start();

		assertEquals(3, canvas.names.length);
		assertEquals("Placeholder credit two", canvas.names[1]);
		assertEquals(1, canvas.labels.length);
		assertEquals(1, canvas.descriptions.length);
		assertEquals(128, canvas.bgRed);
		assertFalse(canvas.soundEnabled);
		assertEquals("a stored volume out of range falls back to 100", 100, MainCanvas.getVolume());
		assertEquals(138000, canvas.trackTimeA);
		assertEquals(0, canvas.trackTimeB);
		assertEquals(1, canvas.variant);
		assertEquals(0, GameLoop.stage);
		Phone.access.startApp();
		assertSame("a second startApp keeps the canvas", canvas, Phone.canvas());
	}

	@Test
	public void t2IntroPlaysToFrame16() throws Exception {
		Phone.awaitStage(1);
	}

	@Test
	public void t3MusicToggleWrapsAndSelectSetsVolume() throws Exception {
		Thread.sleep(500); // the very first key read comes back unmapped
		// Up, down and up leave the toggle on off, so FIRE sets the volume to 0 and moves to stage
		// 2.
		Phone.press(canvas, UP, 1);
		Phone.press(canvas, DOWN, 1);
		Phone.press(canvas, UP, 1);
		Phone.press(canvas, FIRE, 1);
		assertEquals("off gives volume 0", 0, MainCanvas.getVolume());
		assertEquals(2, GameLoop.stage);
	}

	@Test
	public void t4LogoRunsThrough() throws Exception {
		Phone.awaitStage(4);
	}

	@Test
	public void t5SoundChoiceSetsReady() throws Exception {
		// Right then left returns to the first choice, and FIRE sets soundOn and moves to the
		// title menu, stage 3.
		Phone.press(canvas, RIGHT, 1);
		Phone.press(canvas, LEFT, 1);
		Phone.press(canvas, FIRE, 1);
		assertTrue(canvas.soundOn);
		assertEquals(3, GameLoop.stage);
	}

	@Test
	public void t6TitleMenuOfNineItemsWithVolumeHelpAndCredits() throws Exception {
		Thread.sleep(20000); // the title animation, then the menu
		Phone.press(canvas, RIGHT, 1);
		assertEquals("row 0 is not the volume row", 0, MainCanvas.getVolume());
		Phone.press(canvas, UP, 1); // wraps to row 8
		// Row 8, then five ups reach row 3, the volume row in this nine-item menu. RIGHT takes
		// t3's volume of 0 to 20 in steps of 20; five more would give 120, held at 100.
		Phone.press(canvas, UP, 5);
		Phone.press(canvas, RIGHT, 1);
		assertEquals("row 3 is the volume row", 20, MainCanvas.getVolume());
		Phone.press(canvas, RIGHT, 5);
		assertEquals(100, MainCanvas.getVolume());
		Phone.press(canvas, LEFT, 1);
		assertEquals(80, MainCanvas.getVolume());

		// Row 2 opens help, and a key closes it without moving the cursor. One down then returns
		// to row 3, where LEFT gives 60.
		Phone.press(canvas, UP, 1);
		Phone.press(canvas, FIRE, 1); // help
		Phone.press(canvas, DOWN, 1); // closes help, the cursor stays on row 2
		Phone.press(canvas, DOWN, 1);
		Phone.press(canvas, LEFT, 1);
		assertEquals(60, MainCanvas.getVolume());

		// Row 3 plus three downs is row 6, the credits. After they close, three ups return to row
		// 3 for LEFT, 60 to 40.
		Phone.press(canvas, DOWN, 3);
		Phone.press(canvas, FIRE, 1); // credits on row 6
		Phone.press(canvas, UP, 1); // closes the credits, the cursor stays on row 6
		Phone.press(canvas, UP, 3);
		Phone.press(canvas, LEFT, 1);
		assertEquals(40, MainCanvas.getVolume());
	}
}
