/*
 * Loads the animation and bank resources of the running program and checks parsed fields, a
 * decoded palette colour, and the CRC against java.util.zip. It also covers buffered tinted
 * painting, rotation combined with mirroring on a hand-built stream, null for absent resources,
 * and the volume range. SpriteDataTest starts the MIDlet once for all its tests, unlike the
 * ordered flow tests, so the tests do not depend on each other's order.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.zip.CRC32;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The animation format, its palette-patched image bank and AnimatedSprite's drawing, and the rules
 * beneath the screens that need no running program.
 */
@RunWith(MidletRunner.class)
public class SpriteDataTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start(); // images load through the running MIDlet's resources
	}

	@Test
	public void readsAnimationAndImageBank() {
		// Resource "1" under file2 holds a 240-wide animation with 92 frame cells and one bank,
		// title.png. The bank keeps 6 bytes in data, while dataSize reads 41.
		AnimatedSprite sprite = AnimatedSprite.loadFromResource("1", "/file2/newsprite/");
		assertEquals(240, sprite.width);
		assertEquals(92, sprite.frameCells.length);
		assertEquals(1, sprite.frameParts.length);
		assertEquals(85, sprite.frameCells[5].parts[0][2]);
		CharacterSprite bank = sprite.imageBanks[0];
		assertEquals("title.png", bank.name);
		assertEquals(160, bank.parts[0].width);
		assertEquals(41, bank.dataSize);
		assertEquals(6, bank.data.length);
	}

	@Test
	public void patchedPaletteImageDecodes() {
		Image image = CharacterSprite.load(1, "/file2/newsprite/imagecontent/").getImage();
		int[] pixel = new int[1];
		// Reads only pixel (0,0), whose colour must come from the palette patched into the bank's
		// PNG.
		image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
		assertEquals("the patched palette colour", 0xfffadc3c, pixel[0]);
	}

	@Test
	public void crcMatchesTheStandardOne() {
		byte[] data = new byte[300];
		new Random(7).nextBytes(data);
		CRC32 crc = new CRC32();
		crc.update(data, 10, 200);
		// CRC32.getValue is an unsigned long, so it is cast to int to compare with compute over
		// the same offset 10 and length 200.
		assertEquals((int) crc.getValue(), Crc32Calculator.compute(data, 10, 200));
	}

	@Test
	public void bufferedPaintMakesBlackTransparentAndTintsTheRest() {
		AnimatedSprite sprite = AnimatedSprite.loadFromResource("1", "/file1/newsprite/");
		// dirty set forces the paint through the pixel buffer, which is 100 wide here. Index 40 *
		// 100 + 10 is x 10, y 40, inside the image part; 5 * 100 + 5 is x 5, y 5, outside it.
		sprite.dirty = true;
		sprite.tint = 0xff00ff00;
		sprite.paint(Image.createImage(100, 100).getGraphics());
		assertEquals("inside the image part", 0xff00ff00, sprite.pixels[40 * 100 + 10]);
		assertEquals("the buffer's black turns transparent", 0, sprite.pixels[5 * 100 + 5]);
	}

	@Test
	public void mirroredFrameMirrorsARotatedPart() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The animation: 2x2, no bank to load, one part turned 90 degrees, one cell drawing it.
		out.writeShort(2);
		out.writeShort(2);
		out.writeByte(0);
		out.writeShort(1);
		out.writeByte(0);
		out.writeShort(0);
		out.writeByte(Sprite.TRANS_ROT90);
		out.writeShort(1);
		out.write(new byte[9]);
		out.writeShort(0);
		out.writeShort(1);
		out.write(new byte[6]);
		out.writeBoolean(false);
		// The bank: one 2x2 region.
		out.writeUTF("abcd");
		out.writeShort(1);
		out.writeShort(0);
		out.writeShort(0);
		out.writeShort(2);
		out.writeShort(2);
		out.writeBoolean(false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		// The sprite and then the bank are read from one stream in that order, so the sprite's
		// bytes must end exactly where the bank's begin.
		AnimatedSprite sprite = new AnimatedSprite(in, "");
		CharacterSprite bank = new CharacterSprite(in);
		int[] abcd = { 0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffffff };
		// Replaces the loaded image with four known colours, so each drawn pixel shows which
		// source pixel it came from.
		bank.image = Image.createRGBImage(abcd, 2, 2, false);
		sprite.imageBanks = new CharacterSprite[] { bank };
		// The sprite's mirror is applied on top of the part's own 90-degree turn.
		sprite.transform = Sprite.TRANS_MIRROR;
		Image target = Image.createImage(2, 2);
		sprite.paint(target.getGraphics());
		int[] drawn = new int[4];
		target.getRGB(drawn, 0, 2, 0, 0, 2, 2);
		// A B / C D turned 90 degrees clockwise reads C A / D B; mirrored, A C / B D.
		assertArrayEquals(new int[] { abcd[0], abcd[2], abcd[1], abcd[3] }, drawn);
	}

	@Test
	public void missingResourcesGiveNull() {
		// Id 9 does not exist, and both loaders return null rather than throwing.
		assertNull(AnimatedSprite.loadFromResource("9", "/file1/newsprite/"));
		assertNull(CharacterSprite.load(9, "/file1/newsprite/imagecontent/"));
	}

	@Test
	public void setVolumeKeepsRange() {
		// Only 0..100 is accepted. 101 and -1 return false and leave the 40 set first.
		assertTrue(MainCanvas.setVolume(40));
		assertFalse(MainCanvas.setVolume(101));
		assertFalse(MainCanvas.setVolume(-1));
		assertEquals(40, MainCanvas.getVolume());
	}
}
