/*
 * Computes the standard CRC-32 over len bytes of buf from offset: update runs a table-driven loop
 * from an all-ones register, building the table on its first call, and compute inverts the result.
 */
package unnamed;

public final class Crc32Calculator
{
	private static int[] table;
	
	
	private static void buildTable() 
	{
		table = new int[256];
		
		for (int n = 0; n < 256; n++) 
		{
			int c = n;
			
			for (int k = 0; k < 8; k++) 
			{
				if ((c & 1) == 1) 
					c = 0xedb88320 ^ (c >>> 1);
		
				else 
					c = c >>> 1;
			}
			
			table[n] = c;
		}
	}
		
	private static int update(byte[] buf, int offset, int len) 
	{
		int c = 0xffffffff;
	
		if (table == null) 
			buildTable();
    
		for (int n = offset; n < len + offset; n++) 
			c = table[(c ^ buf[n]) & 0xff] ^ (c >>> 8);
	
		return c;
	}
	
	public static int compute(byte[] buf, int offset, int len) 
	{
		return update(buf, offset, len) ^ 0xffffffff;
	}
}
