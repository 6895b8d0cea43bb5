/*
 * MIDlet entry point that keeps itself in a static field and builds the MainCanvas on first start;
 * exit shuts the application down.
 */
package com.fenvinix.title;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

public class GameMidlet extends MIDlet {
	public static GameMidlet gm;
	private MainCanvas canvas;

	public GameMidlet() {
		gm = this;
	}

	public void startApp() {
		// The null check keeps a single canvas across repeated startApp calls.
		if (canvas == null) canvas = new MainCanvas(Display.getDisplay(this));
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	public void exit() {
		destroyApp(true);
		notifyDestroyed();
	}
}
