package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class TilePart
{
	public byte sheetIndex;
	public short regionIndex;
	public byte flip;
	
	public TilePart(DataInputStream dis)
	{
		read(dis);
	}
	
	private void read(DataInputStream dis)
	{
		try
		{
			sheetIndex = dis.readByte();
			regionIndex = dis.readShort();
			flip = dis.readByte();
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public final void draw(Graphics graphics, AnimatedSprite sprite, int x, int y, int px, int py, int frameFlip)
	{
		CharacterSprite sheet = sprite.imageBanks[sheetIndex];
		
		SourceRect region = sheet.parts[regionIndex];
		
		int positionX;
		
		// When the whole frame is mirrored, x is reflected inside the sprite width, using the
		// part's drawn width.
		if(frameFlip != Sprite.TRANS_MIRROR)
			positionX = px;
		
		else
		{
			// Transforms rotated by 90 or 270 degrees swap width and height
			if(flip == Sprite.TRANS_MIRROR_ROT270 || flip == Sprite.TRANS_MIRROR_ROT90 
				|| flip == Sprite.TRANS_ROT270 || flip == Sprite.TRANS_ROT90)

					positionX = sprite.width - px - region.height;
		
			else
				positionX = sprite.width - px - region.width;
		}
		
		int transform;
		
		// XOR-ing the transform bits merges the frame's transform with the part's own flip; for
		// the 90 and 270 degree transforms the two mirror bits apply the other way round, so a
		// frame mirror toggles TRANS_MIRROR_ROT180 there.
		if(frameFlip != Sprite.TRANS_NONE)
		{
			if(flip == Sprite.TRANS_MIRROR_ROT270 || flip == Sprite.TRANS_MIRROR_ROT90 
				|| flip == Sprite.TRANS_ROT270 || flip == Sprite.TRANS_ROT90)

					transform = flip ^ (frameFlip >> 1) ^ ((frameFlip & 1) << 1);
		
			else
			{
				transform = frameFlip ^ Sprite.TRANS_MIRROR;
				transform ^= flip ^ Sprite.TRANS_MIRROR;
			}
		}
		
		else
			transform = flip;
		
		graphics.drawRegion(sheet.getImage(), region.x, region.y, region.width, region.height, transform, positionX + x, py + y, 0);
	}
}
