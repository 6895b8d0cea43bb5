/*
 * Shows a centered check image with a progress bar that grows one pixel column at a time while a
 * MIDI track plays on a Timer thread, then hands over to a GameScreen. The constructor loads the
 * images and, for mode 0 or 1, schedules a MidiTrackTimer every 33 ms. runLoop redraws until that
 * task reports finished; render then cancels the timer and runs the next screen's loop in place.
 */
package unnamed;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class CheckScreen {
	private long frameDelay;

	private boolean finished;

	public static MainCanvas canvas;

	public Graphics graphics;

	private int mode;

	private Sprite checkSprite;
	private Sprite barSprite;

	public Image barImage;

	private int barCount;

	private short tick;

	public MidiTrackTimer midiTask;

	public Timer timer;

	public CheckScreen(MainCanvas canvas, Graphics graphics, int mode) {
		CheckScreen.canvas = canvas;
		this.graphics = graphics;
		this.mode = mode;
		canvas.setFullScreenMode(true);
		frameDelay = 33;
		loadImages();
		if (mode == 0) {
			this.midiTask = new MidiTrackTimer("test1.mid", 0, canvas);
			this.timer = new Timer();
			timer.scheduleAtFixedRate(midiTask, 0, 33);
		} else if (mode == 1) {
			this.midiTask = new MidiTrackTimer("test2.mid", 1, canvas);
			this.timer = new Timer();
			timer.scheduleAtFixedRate(midiTask, 0, 33);
		}
	}

	private void loadImages() {
		try {
			checkSprite = new Sprite(Image.createImage("/title/check.png"));
			barImage = Image.createImage("/title/checkbar.png");
			// Frames are one pixel wide and full height; render paints this sprite once per filled
			// column.
			barSprite = new Sprite(barImage, 1, barImage.getHeight());
			System.gc();
		} catch (IOException e) {
			System.err.println("Failed loading images!");
		}
		checkSprite.setPosition((canvas.getWidth() - checkSprite.getWidth()) / 2,
				(canvas.getHeight() - checkSprite.getHeight()) / 2);
	}

	public final void runLoop() {
		while (!finished) {
			render(graphics);
			try {
				Thread.sleep(frameDelay);
			} catch (InterruptedException e) {
			}
		}
	}

	private void render(Graphics g) {
		g.setColor(56, 255, 228);
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		checkSprite.paint(g);
		for (int i = 0; i < barCount; i++) {
			barSprite.setPosition(checkSprite.getX() + 1 + i, checkSprite.getY() + 14);
			barSprite.paint(g);
		}
		// A column is added on every 22nd tick, starting at tick 0, until the count reaches the
		// bar image's width, so the bar gains roughly one column per 22 frames.
		if (tick % 22 == 0 && barCount < barImage.getWidth()) {
			barCount++;
		}
		tick++;
		if (midiTask.finished) {
			finished = true;
			timer.cancel();
			// GameScreen's loop runs inside this call, so flushGraphics below and the return to
			// runLoop happen only after that loop ends.
			GameScreen gameScreen = new GameScreen(canvas, g, mode);
			gameScreen.runLoop();
		}
		canvas.flushGraphics();
	}

}
