/*
 * Shows an info image with two option sprites on black and polls input every 100 ms. The
 * constructor positions everything once, and run alternates render and handleInput. Confirming
 * writes canvas.soundOn and GameLoop.stage, and then the loop exits.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * This is the yes/no choice screen. Left picks the second option, right picks the first, and
 * select stores the choice in canvas.soundOn and moves GameLoop.stage to 3.
 */
public final class TitleScreen {
	public MainCanvas canvas;
	public Graphics graphics;
	private long delay;
	private Image titleImage;

	private boolean stopped = false;
	private Sprite[] sprites = new Sprite[2];

	private short centerX, centerY;
	private boolean selectedFirst = false;

	public TitleScreen(MainCanvas canvas, Graphics graphics) {
		this.canvas = canvas;
		this.graphics = graphics;
		canvas.setFullScreenMode(true);
		centerX = (short) (canvas.getWidth() / 2);
		centerY = (short) (canvas.getHeight() / 2);
		graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
		delay = 100;
		loadResources();
	}

	private void loadResources() {
		try {
			titleImage = Image.createImage("/title/wav_info.png");
			sprites[0] = new Sprite(Image.createImage("/title/yesno_1.png"), 20, 10);
			sprites[1] = new Sprite(Image.createImage("/title/yesno_1.png"), 20, 10);
		} catch (Exception e) {
			System.out.println(e);
		}
		// Both sprites share one strip of 20 by 10 frames. The sequences map sprite 0 to raw
		// frames 0 and 1, and sprite 1 to raw frames 2 and 3.
		sprites[0].setFrameSequence(new int[] { 0, 1 });
		sprites[1].setFrameSequence(new int[] { 2, 3 });
		sprites[0].setPosition(centerX + sprites[0].getWidth(), centerY - titleImage.getHeight() / 4);
		sprites[1].setPosition(centerX + sprites[0].getWidth() * 2, centerY - titleImage.getHeight() / 4);
		// The sprites are placed before the center shifts to the image's top-left. For example, a
		// 240 by 320 canvas with a 200 by 100 image puts the sprites at 140,135 and 160,135 and
		// the image at 20,110.
		centerX -= titleImage.getWidth() / 2;
		centerY -= titleImage.getHeight() / 2;
	}

	public final void run() {
		while (!stopped) {
			render();
			handleInput();
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
			}
		}
	}

	private void render() {
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		graphics.drawImage(titleImage, centerX, centerY, Graphics.TOP | Graphics.LEFT);
		// setFrame indexes into the sequence, so choosing the first option shows raw frames 1 and
		// 2; otherwise it shows raw frames 0 and 3.
		if (selectedFirst) {
			sprites[0].setFrame(1);
			sprites[1].setFrame(0);
		} else {
			sprites[0].setFrame(0);
			sprites[1].setFrame(1);
		}
		sprites[0].paint(graphics);
		sprites[1].paint(graphics);
		if (canvas.message != null) {
			// Anchor 20 is TOP | LEFT.
			graphics.drawString(canvas.message, 0, 0, 20);
		}
		canvas.flushGraphics();
	}

	private void stop() {
		stopped = true;
		titleImage = null;
		sprites = null;
		System.gc();
	}

	private void handleInput() {
		// Only the exact values -5, -4 and -3 act. Any other value, including combined states, is
		// ignored and the current choice stays.
		switch (canvas.getKeyStates()) {
		case -5:
			// run checks stopped before it calls render again, so the nulled sprites are not
			// touched after this.
			stop();
			GameLoop.stage = 3;
			if (selectedFirst) {
				canvas.soundOn = true;
			} else {
				canvas.soundOn = false;
			}
			break;
		case -4:
			selectedFirst = false;
			break;
		case -3:
			selectedFirst = true;
			break;
		}
	}

}
