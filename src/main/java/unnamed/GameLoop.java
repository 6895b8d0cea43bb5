/*
 * Runs the screen sequence on its own thread. Each pass builds a fresh screen for the static stage
 * value, blocks in that screen's loop, then collects garbage. Screens advance the sequence by
 * writing stage (the logo screen sets 4), and a stage outside 0-4 builds nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameLoop implements Runnable {
	private long frameDelay;

	private boolean stopped;

	public MainCanvas canvas;

	public Graphics graphics;

	public static int stage;

	public GameLoop(MainCanvas canvas, Graphics graphics) {
		this.canvas = canvas;
		this.graphics = graphics;
		// With sound enabled, startup skips straight to stage 4 and writes the shared volume
		// directly, bypassing setVolume's range check.
		if (canvas.soundEnabled) {
			stage = 4;
			MainCanvas.volume = 4;
		}
	}

	public final void start() {
		stopped = false;
		Thread gameThread = new Thread(this);
		gameThread.start();
	}

	public final void run() {
		while (!stopped) {
			runStage();
			try {
				Thread.sleep(frameDelay);
			} catch (InterruptedException e) {
			}
		}
	}

	private void runStage() {
		switch (stage) {
		case 0:
			IntroFade introFade = new IntroFade(canvas, graphics);
			introFade.run();
			break;
		case 1:
			OptionsScreen optionsScreen = new OptionsScreen(canvas, graphics);
			optionsScreen.runLoop();
			break;
		case 2:
			LogoScreen logoScreen = new LogoScreen(canvas, graphics);
			logoScreen.runLoop();
			break;
		case 3:
			TitleScreen2 titleScreen2 = new TitleScreen2(canvas, graphics);
			titleScreen2.loop();
			break;
		case 4:
			TitleScreen titleScreen = new TitleScreen(canvas, graphics);
			titleScreen.run();
			break;
		}

		System.gc();
	}

}
