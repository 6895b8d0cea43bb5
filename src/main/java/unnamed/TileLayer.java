/*
 * Reads one layer record from a stream and draws it by passing each parts row to a TilePart of the
 * given sprite. Column 0 indexes the sprite's frameParts, and columns 1 and 2 are the offsets px
 * and py.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class TileLayer
{
	public short[][] parts;
	
	public short[][] regions;
	
	public boolean enabled;
	
	
	public TileLayer(DataInputStream dis)
	{
		read(dis);
	}
	
	private void read(DataInputStream dis)
	{
		try
		{
			// These reads only skip bytes of the record.
			dis.readShort();
			enabled = dis.readBoolean();
			
			dis.readInt();
			
			dis.readByte();
			dis.readByte();
			
			regions = new short[dis.readShort()][4];
			
			for(int i = 0; i < regions.length; i++)for(int j = 0; j < 4; j++)
				regions[i][j] = dis.readShort();
			
			parts = new short[dis.readShort()][3];
			
			for(int k = 0; k < parts.length; k++)
			{
				parts[k][0] = dis.readShort();
				parts[k][1] = dis.readShort();
				parts[k][2] = dis.readShort();
			}
		}
		
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public final void draw(Graphics graphics, AnimatedSprite sprite, int x, int y, int transform)
	{
		// Drawn from last to first, so earlier entries paint over later ones.
		for(int i = parts.length - 1; i >= 0; i--)
		{
			TilePart part = sprite.frameParts[parts[i][0]];
				
			part.draw(graphics, sprite, x, y, parts[i][1], parts[i][2], transform);
			
		}
	}
}
