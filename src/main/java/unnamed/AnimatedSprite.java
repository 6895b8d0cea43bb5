/*
 * Loads a frame-based sprite from a binary stream and paints its current frame, either straight
 * onto the target Graphics or through an offscreen buffer that is recolored pixel by pixel.
 * nextFrame steps frameIndex through sequence, and paint reads frameIndex, tint, blendMode,
 * translucent and dirty on every call.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite {
	public short width = 100, height = 100;
	public CharacterSprite imageBanks[];
	public TileLayer frameCells[];
	public TilePart[] frameParts;
	public boolean clipping;
	public int frameIndex = 0;
	public int x, y, sequenceIndex, sequence[];
	public boolean visible = true, translucent, dirty;
	public byte blendMode;

	public Image buffer;
	public Graphics bufferGraphics;
	public int pixels[];
	public int tint = 0xffffffff, transform = 0;

	/**
	 * sequence starts as the identity order over frameCells, so with five cells nextFrame walks 0
	 * to 4 and then back to 0.
	 */
	public AnimatedSprite(DataInputStream in, String basePath) {
		readData(in, basePath);
		sequence = new int[frameCells.length];
		for (int i = 0; i < sequence.length; i++) {
			sequence[i] = i;
		}
	}

	/**
	 * Stream order is fixed: width and height as shorts, a byte count of banks each loaded by int
	 * id, short-counted parts, short-counted cells, then the clipping flag. An IOException is only
	 * printed, so a short stream leaves a partly read sprite.
	 */
	public final void readData(DataInputStream in, String basePath) {
		try {
			width = in.readShort();
			height = in.readShort();
			imageBanks = new CharacterSprite[in.readByte()];
			for (int i = 0; i < imageBanks.length; i++) {
				imageBanks[i] = CharacterSprite.load(in.readInt(), basePath + "imagecontent/");
			}
			frameParts = new TilePart[in.readShort()];
			for (int i = 0; i < frameParts.length; i++) {
				frameParts[i] = new TilePart(in);
			}
			frameCells = new TileLayer[in.readShort()];
			for (int i = 0; i < frameCells.length; i++) {
				frameCells[i] = new TileLayer(in);
			}
			clipping = in.readBoolean();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void nextFrame() {
		sequenceIndex++;
		// The index wraps past the end: with length 3 and a start at 0, it runs 1, 2, 0.
		if (sequenceIndex > sequence.length - 1) {
			sequenceIndex = 0;
		}
		frameIndex = sequence[sequenceIndex];
	}

	public final void setPosition(int newx, int newy) {
		x = newx;
		y = newy;
	}

	public final void paint(Graphics graphics) {
		if (visible) {
			// The incoming clip is saved here and restored at the end, because clipping narrows it
			// to the sprite's box.
			int cx = graphics.getClipX();
			int cy = graphics.getClipY();
			int cw = graphics.getClipWidth();
			int ch = graphics.getClipHeight();
			if (clipping) {
				graphics.setClip(x, y, width, height);
			}
			TileLayer frame = frameCells[frameIndex];
			// An enabled frame or a dirty sprite goes through the buffer so it can be recolored.
			// Any other frame is drawn directly at x, y and skips the recolor loop.
			if (frame.enabled || dirty) {
				ensureBuffer();
				bufferGraphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
			}
			if (frame.enabled || dirty) {
				frame.draw(bufferGraphics, this, 0, 0, transform);
			} else {
				frame.draw(graphics, this, x, y, transform);
			}
			if (frame.enabled || dirty) {
				buffer.getRGB(pixels, 0, width, 0, 0, width, height);
				// opaque black becomes transparent, every other pixel is tinted
				for (int i = 0; i < pixels.length; i++) {
					if (pixels[i] == 0xff000000) {
						pixels[i] = 0;
					} else {
						if (translucent) {
							if (blendMode == 0) {
								// Blend mode 0 ORs the channels and mode 1 ANDs them. Tint
								// 0xffff0000 on 0xff336699 gives 0xffff6699 or 0xff330000. Any
								// other mode leaves the pixel as drawn, and a non-translucent
								// sprite becomes a flat tint silhouette.
								pixels[i] = tint | pixels[i];
							} else if (blendMode == 1) {
								pixels[i] = tint & pixels[i];
							}
						} else {
							pixels[i] = tint;
						}
					}
				}
				graphics.drawRGB(pixels, 0, buffer.getWidth(), x, y, buffer.getWidth(), buffer.getHeight(), true);
			}
			graphics.setClip(cx, cy, cw, ch);
		}
	}

	public final void draw(Graphics graphics) {
		paint(graphics);
	}

	/**
	 * The buffer and pixel array are built once, on first use, from the current width and height.
	 */
	public final void ensureBuffer() {
		if (buffer == null) {
			buffer = Image.createImage(width, height);
			bufferGraphics = buffer.getGraphics();
			pixels = new int[width * height];
		}
	}

	/**
	 * This returns null and logs when the resource is missing.
	 */
	public static AnimatedSprite loadFromResource(String fileName, String basePath) {
		InputStream resource = AnimatedSprite.class.getResourceAsStream(basePath + fileName);
		if (resource != null) {
			DataInputStream in = new DataInputStream(resource);
			try {
				return new AnimatedSprite(in, basePath);
			} finally {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		System.out.println("newsprite error " + fileName);
		return null;
	}

}
