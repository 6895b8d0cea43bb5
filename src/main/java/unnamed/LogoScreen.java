/*
 * Plays the startup logo sequence as a phase machine advanced one frame per runLoop pass. Phase 0
 * fades the three logo parts in by stacking fewer copies of an overlay image each step, phase 1
 * holds them, and phase 2 stacks more copies to fade out, then starts the logo MIDI. Phase 3
 * slides six letters up from the bottom edge one after another, each snapping to the vertical
 * center, and shows a seventh image under them. finish ends the loop, sets GameLoop.stage to 4 and
 * releases the sprites and player.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class LogoScreen {
	private long frameDelay;

	private boolean finished;

	public MainCanvas canvas;

	public Graphics graphics;

	/**
	 * Width used to center the three-part logo horizontally; parts 1 and 2 sit 44 px right of the
	 * first part's left edge.
	 */
	private short logoWidth = 111;
	
	private Sprite[] logoSprites;
	private Sprite[] sprites;
	
	private Image alphaImage;
	
	private short fadeStep = 0;

	public MidiPlayer midiPlayer;

	/**
	 * Width of the six-letter row, used to center it; each letter's x is this centered left edge
	 * plus a fixed offset.
	 */
	private short spriteSpan = 90;
	
	/**
	 * Set to canvas height minus 30; a letter starts rising only once the previous letter is above
	 * this line.
	 */
	private short bottomLimit;
	
	/**
	 * Pixels each rising letter moves up per frame; the settle checks also use it as the margin
	 * above the final row.
	 */
	private short stepSize = 10;
	
	/**
	 * Set when a letter snaps to its final row; from then on its settle call pins it there every
	 * frame.
	 */
	private boolean landedFirst = false;
	private boolean landedSecond = false;
	private boolean landedThird = false;
	private boolean landedFourth = false;
	private boolean landedFifth = false;
	private boolean landedSixth = false;
	
	private short frameCount;
	
	/**
	 * 0 fade in, 1 hold, 2 fade out, 3 letters; nextPhase is where phase 2 goes once its fade
	 * ends.
	 */
	private short phase = 0;
	private short nextPhase = 0;

	public LogoScreen(MainCanvas canvas, Graphics graphics) {
		this.canvas = canvas;
		this.graphics = graphics;
		canvas.setFullScreenMode(true);
		frameDelay = 33;
		loadSprites();
		layoutSprites();
	}

	private void loadSprites() {
		sprites = new Sprite[7];
		logoSprites = new Sprite[3];
		try {
			logoSprites[0] = new Sprite(
					Image.createImage("/module/auerlogo_1.png"));
			logoSprites[1] = new Sprite(
					Image.createImage("/module/auerlogo_2.png"));
			logoSprites[2] = new Sprite(
					Image.createImage("/module/auerlogo_3.png"));
			// six-frame strip, one sprite per letter
			Image stripImage = Image.createImage("/module/e7playlogo_1.png");
			// Frames are a sixth of the strip's width; layoutSprites selects frame i for sprite i.
			for (int i = 0; i < 6; i++) {
				sprites[i] = new Sprite(stripImage,
						stripImage.getWidth() / 6, stripImage.getHeight());
			}
			sprites[6] = new Sprite(
					Image.createImage("/module/e7playlogo_2.png"));
			midiPlayer = new MidiPlayer("/sounds/logo.mid", "audio/midi");
			alphaImage = Image.createImage("/module/alpha_w.png");

			System.gc();
		} catch (IOException e) {
			System.err.println("Failed loading images!");
		}
	}

	private void layoutSprites() {
		short counter = 0;
		while (counter < 6) {
			sprites[counter].setFrame(counter);
			counter++;
		}
		logoSprites[0].setPosition((canvas.getWidth() - logoWidth) / 2,
				((canvas.getHeight() - logoSprites[0].getHeight()) / 2));
		logoSprites[1].setPosition(logoSprites[0].getX() + 44, logoSprites[0].getY() + 3);
		logoSprites[2].setPosition(logoSprites[0].getX() + 44, logoSprites[0].getY() + 15);
		// Letters start with their top at the canvas height, just below the visible area.
		sprites[0].setPosition((canvas.getWidth() - spriteSpan) / 2, canvas
				.getHeight());
		sprites[1].setPosition((canvas.getWidth() - spriteSpan) / 2 + 15,
				canvas.getHeight());
		sprites[2].setPosition((canvas.getWidth() - spriteSpan) / 2 + 28,
				canvas.getHeight());
		sprites[3].setPosition((canvas.getWidth() - spriteSpan) / 2 + 47,
				canvas.getHeight());
		sprites[4].setPosition((canvas.getWidth() - spriteSpan) / 2 + 58,
				canvas.getHeight());
		sprites[5].setPosition((canvas.getWidth() - spriteSpan) / 2 + 73,
				canvas.getHeight());
		phase = 0;
		midiPlayer.setVolume(MainCanvas.getVolume());
		bottomLimit = (short) (canvas.getHeight() - 30);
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
		if (phase == 0) {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
			logoSprites[0].paint(g);
			// fadeStep runs 0 to 7 here, so the second part appears from step 6 and the third at
			// step 7.
			if (fadeStep > 5) logoSprites[1].paint(g);
			if (fadeStep > 6) logoSprites[2].paint(g);
			// Draws 8 overlay copies at step 0, down to 1 copy at step 7.
			for (int i = 8 - fadeStep; i > 0; i--) {
				g.drawImage(alphaImage, logoSprites[0].getX(), logoSprites[0].getY(), Graphics.TOP | Graphics.LEFT);
			}
			fadeStep = advanceIndex(fadeStep, 8);
			try {
				// Extra 100 ms on top of runLoop's delay slows the fade-in.
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			// advanceIndex wraps 7 to 0, so this fires after the eighth frame and leaves fadeStep
			// at 0 for phase 2.
			if (fadeStep == 0) {
				phase = 1;
			}
		} else if (phase == 1) {
			// No clear here, so the parts are painted over the last fade-in frame.
			logoSprites[0].paint(g);
			logoSprites[1].paint(g);
			logoSprites[2].paint(g);
			// Checked before the increment, so the hold lasts 22 frames (counts 0 through 21).
			if (frameCount > 20) {
				phase = 2;
				nextPhase = 3;
			}
			frameCount++;
		} else if (phase == 2) {
			// Nothing clears the buffer in this phase, so 0, 1, ... 9 copies pile onto the
			// previous frame across 10 frames.
			for (int i = 0; i < fadeStep; i++) {
				g.drawImage(alphaImage, logoSprites[0].getX(), logoSprites[0].getY(), Graphics.TOP | Graphics.LEFT);
			}
			fadeStep = advanceIndex(fadeStep, 10);
			if (fadeStep == 0) {
				phase = nextPhase;
				midiPlayer.play(1);
				// Reset for phase 3, where it counts frames after the last letter lands.
				frameCount = 0;
			}
		} else if (phase == 3) {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
			sprites[0].move(0, -stepSize);
			settleSprite0(sprites[0], true);
			sprites[0].paint(g);

			// Each letter waits for the one before it: starting at height H, a letter reaches H-40
			// on its fourth move, above bottomLimit H-30, so the next letter starts rising on that
			// frame.
			if (sprites[0].getY() < bottomLimit) {
				sprites[1].move(0, -stepSize);
				settleSprite1(sprites[1], true);
				sprites[1].paint(g);
			}
			if (sprites[1].getY() < bottomLimit) {
				sprites[2].move(0, -stepSize);
				settleSprite2(sprites[2], true);
				sprites[2].paint(g);
			}
			if (sprites[2].getY() < bottomLimit) {
				sprites[3].move(0, -stepSize);
				settleSprite3(sprites[3], true);
				sprites[3].paint(g);
			}
			if (sprites[3].getY() < bottomLimit) {
				sprites[4].move(0, -stepSize);
				settleSprite4(sprites[4], true);
				sprites[4].paint(g);
			}
			if (sprites[4].getY() < bottomLimit) {
				sprites[5].move(0, -stepSize);
				settleSprite5(sprites[5], true);
				sprites[5].paint(g);
			}

			if (landedSixth) {
				sprites[6].setPosition(sprites[0].getX(), sprites[0].getY() + sprites[0].getHeight() + 2);
				sprites[6].paint(g);
				// finish runs on the 22nd frame after the sixth letter lands; this frame is still
				// flushed afterwards.
				if (frameCount > 20) {
					finish();
				}
				frameCount++;
			}
		}
		canvas.flushGraphics();
	}

	/**
	 * The final y is the vertical center (H - h) / 2, and baseY lies 10 px above it. For H = 208
	 * and h = 20, baseY is 84: rising 208, 198, ..., 88, 78, the letter passes 84 at 78 and snaps
	 * to 94. The landed flag then re-pins it each frame, undoing render's move. With justCheck
	 * false nothing happens.
	 */
	private void settleSprite0(Sprite sprite, boolean justCheck) {
		int baseY = ((canvas.getHeight() - sprite.getHeight()) / 2 - stepSize);
		if (justCheck) {
			if (sprite.getY() < baseY) {
				sprite.setPosition((canvas.getWidth() - spriteSpan) / 2, baseY
						+ stepSize);
				landedFirst = true;
			}
			if (landedFirst) {
				sprite.setPosition((canvas.getWidth() - spriteSpan) / 2, baseY
						+ stepSize);
			}
		}
	}

	private void settleSprite1(Sprite sprite, boolean justCheck) {
		int baseY = ((canvas.getHeight() - sprite.getHeight()) / 2 - stepSize);
		if (justCheck) {
			if (sprite.getY() < baseY) {
				sprite.setPosition((canvas.getWidth() - spriteSpan) / 2 + 15,
						baseY + stepSize);
				landedSecond = true;
			}
			if (landedSecond) {
				sprite.setPosition((canvas.getWidth() - spriteSpan) / 2 + 15,
						baseY + stepSize);
			}
		}
	}

	private void settleSprite2(Sprite sprite, boolean justCheck) {
		int baseY = ((canvas.getHeight() - sprite.getHeight()) / 2 - stepSize);
		if (justCheck) {
			if (sprite.getY() < baseY) {
				sprite.setPosition((canvas.getWidth() - spriteSpan) / 2 + 28,
						baseY + stepSize);
				landedThird = true;
			}
			if (landedThird) {
				sprite.setPosition((canvas.getWidth() - spriteSpan) / 2 + 28,
						baseY + stepSize);
			}
		}
	}

	private void settleSprite3(Sprite sprite, boolean justCheck) {
		int baseY = ((canvas.getHeight() - sprite.getHeight()) / 2 - stepSize);
		if (justCheck) {
			if (sprite.getY() < baseY) {
				sprite.setPosition((canvas.getWidth() - spriteSpan) / 2 + 47,
						baseY + stepSize);
				landedFourth = true;
			}
			if (landedFourth) {
				sprite.setPosition((canvas.getWidth() - spriteSpan) / 2 + 47,
						baseY + stepSize);
			}
		}
	}

	private void settleSprite4(Sprite sprite, boolean justCheck) {
		int baseY = ((canvas.getHeight() - sprite.getHeight()) / 2 - stepSize);
		if (justCheck) {
			if (sprite.getY() < baseY) {
				sprite.setPosition((canvas.getWidth() - spriteSpan) / 2 + 58,
						baseY + stepSize);
				landedFifth = true;
			}
			if (landedFifth) {
				sprite.setPosition((canvas.getWidth() - spriteSpan) / 2 + 58,
						baseY + stepSize);
			}
		}
	}

	/**
	 * Landing this last letter sets landedSixth, which makes render show the seventh image and
	 * start the closing frame count.
	 */
	private void settleSprite5(Sprite sprite, boolean justCheck) {
		int baseY = ((canvas.getHeight() - sprite.getHeight()) / 2 - stepSize);
		if (justCheck) {
			if (sprite.getY() < baseY) {
				sprite.setPosition((canvas.getWidth() - spriteSpan) / 2 + 73,
						baseY + stepSize);
				landedSixth = true;
			}
			if (landedSixth) {
				sprite.setPosition((canvas.getWidth() - spriteSpan) / 2 + 73,
						baseY + stepSize);
			}
		}
	}

	/**
	 * Pre-increments and wraps at totalFrames: (3, 8) gives 4, (7, 8) gives 0.
	 */
	private static short advanceIndex(int index, int totalFrames) {
		return (short) ((++index >= totalFrames) ? 0 : index);
	}

	/**
	 * Stage 4 makes GameLoop's next pass build the title screen; render still flushes the current
	 * frame after this returns, and sprites[6] stays referenced.
	 */
	private void finish() {
		finished = true;
		GameLoop.stage = 4;
		logoSprites = null;
		if (midiPlayer != null) {
			midiPlayer.close();
			midiPlayer = null;
		}
		for (int i = 0; i < 6; i++) {
			sprites[i] = null;
		}
		System.gc();
	}
}
