/*
 * Plays a splash animation on a white screen about every 33 ms until the sprite reaches frame 16.
 * It then sets GameLoop.stage to 1 and lets run return.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class IntroFade {
	public short frameCounter, idleCounter;
	public AnimatedSprite sprite;
	private long delay;
	private boolean finished;
	
	public MainCanvas canvas;
	public Graphics graphics;
	
	public IntroFade(MainCanvas canvas, Graphics graphics) {
		this.canvas = canvas;
		this.graphics = graphics;
		canvas.setFullScreenMode(true);
		delay = 33;
		loadSprite();
	}

	private void loadSprite() {
		sprite = AnimatedSprite.loadFromResource("1", "/file1/newsprite/");
		// The sprite is centered using the width and height read from its resource.
		sprite.setPosition((canvas.getWidth() - sprite.width) / 2, (canvas.getHeight() - sprite.height) / 2);
	}
	
	public final void run() {
		while (!finished) {
			drawFrame(graphics);
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
			}
		}
	}

	private void drawFrame(Graphics gc) {
		gc.setColor(255, 255, 255);
		gc.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		frameCounter++;
		// frames 4 and 12 are held for about 30 ticks, the others advance every 4 ticks
		if (sprite.frameIndex == 4 || sprite.frameIndex == 12) {
			// The pre-increment ends the hold on the 31st tick spent on the frame. Any other frame
			// resets idleCounter.
			if (++idleCounter > 30) {
				sprite.nextFrame();
			}
		} else {
			idleCounter = 0;
			if (sprite.frameIndex != 4 && sprite.frameIndex != 12 && frameCounter % 4 == 0) {
				sprite.nextFrame();
			}
		}
		sprite.draw(gc);
		if (sprite.frameIndex == 16) {
			finished = true;
			GameLoop.stage = 1;
			// Dropping the sprite lets System.gc reclaim it. finished ends the loop once this
			// frame is flushed.
			sprite = null;
			System.gc();
		}
		canvas.flushGraphics();
	}

}
