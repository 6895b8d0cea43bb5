/*
 * Reads a rectangle as four shorts in x, y, width, height order; an IOException is printed and
 * leaves the unread fields at zero.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SourceRect
{
	public short x;
	public short y;
	
	public short width;
	public short height;
	
	public SourceRect(DataInputStream dis)
	{
		read(dis);
	}
	
	private void read(DataInputStream dis)
	{
		try
		{
			x = dis.readShort();
			y = dis.readShort();
			width = dis.readShort();
			height = dis.readShort();
		}
		
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

}
