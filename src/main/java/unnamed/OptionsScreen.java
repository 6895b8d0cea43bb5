package unnamed;

import com.fenvinix.title.GameMidlet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class OptionsScreen
{
	private boolean exitRequested;
	
	/**
	 * Sleep time per loop pass in milliseconds.
	 */
	private long frameDelay; 
	
	public MainCanvas canvas;
	public Graphics graphics;
	
	private Sprite background;
	
	private Sprite toggle;
	
	private short selection;
	private short volumeLevel;
	
	
	public OptionsScreen(MainCanvas canvas, Graphics g)
	{
		this.canvas = canvas;
		this.graphics = g;
		this.canvas.setFullScreenMode(true);
		
		// frame delay for animation (~30 FPS)
		frameDelay = 33;
		
		loadImages();
		layout();
		
	}

	private void loadImages()
	{
		try
		{
			// Load images for background and toggle
			background = new Sprite(Image.createImage("/module/musicbg.png"));

			Image listImage = Image.createImage("/module/onoff.png");

			// onoff.png holds two frames stacked vertically, each half the image height.
			toggle = new Sprite(listImage, listImage.getWidth(), listImage.getHeight() / 2);

			System.gc();
		}
		catch (IOException e)
		{
			System.err.println("Failed loading images!");
		}
	}

	private void layout()
	{
		// Center background
		background.setPosition((canvas.getWidth() - background.getWidth()) / 2, 
							(canvas.getHeight() - background.getHeight()) / 2);
		
		// Set initial toggle frame (default is on = 0)
		toggle.setFrame(0);
		
		// Position toggle relative to background
		toggle.setPosition(background.getX() + 22, background.getY() + 50);

		selection = 0;
	}

	public final void runLoop()
	{
		while (!exitRequested)
		{
			handleKeys(); // Handle user input
			updateToggle(); // Update visual state of toggle
			render(graphics); // Draw everything

			try
			{
				Thread.sleep(frameDelay); // Wait for next frame
			} 
			catch (InterruptedException ie) {}
		}
	}

	private void handleKeys()
	{
		// MainCanvas.getKeyStates returns the last key pressed, mapped to the codes -1..-7.
		switch (canvas.getKeyStates())
		{
			// Exit the application
		case -7:
			exitRequested = true;
			GameMidlet.gm.exit();
			break;

			// Select, apply change
		case -5:
			selectOption();
			break;

			// Move cursor up
		case -1:
			// selection wraps between 0 and 1 in both directions.
			selection--;

			if (selection < 0)
			{
				selection = 1;
				break;
			}
			break;

			// Move cursor down
		case -2:
			selection++;

			if (selection > 1)
			{
				selection = 0;
				break;
			}
			break;
		}
	}

	private void selectOption()
	{
		// Volume is volumeLevel times 20, so on gives 100 and off gives 0.
		if (selection == 0) // Setting ON
		{
			volumeLevel = 5;
			MainCanvas.setVolume(volumeLevel * 20);
		}

		else if (selection == 1) // Setting OFF
		{
			volumeLevel = 0;
			MainCanvas.setVolume(volumeLevel * 20);
		}

		finish(); // Proceed to next screen
	}

	private void updateToggle()
	{
		if (selection == 0)
		{
			toggle.setFrame(0); // First frame = ON
			toggle.setPosition(background.getX() + 22, background.getY() + 50);
		}

		else if (selection == 1)
		{
			toggle.setFrame(1); // Second frame = OFF
			// The second frame is drawn 14 pixels lower than the first.
			toggle.setPosition(background.getX() + 22, background.getY() + 64);
		}
	}

	private void render(Graphics graphics)
	{
		graphics.setColor(255, 255, 255);
		graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

		background.paint(graphics);
		toggle.paint(graphics);
		canvas.flushGraphics();
	}

	/**
	 * Only the loop's exit flag is set here; the stage change takes effect once the caller returns
	 * from runLoop.
	 */
	private void finish()
	{
		exitRequested = true;
		GameLoop.stage = 2; // Go to next screen
		System.gc(); // Trigger garbage collection to free memory

	}
}
