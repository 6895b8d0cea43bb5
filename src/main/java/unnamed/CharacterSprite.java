/*
 * Reads one sprite record from a data stream and builds its image on first request from a resource
 * under /images/man/ named by the record. Records that carry an extra byte block get their image
 * from PngPatcher applied to that resource, and the others load the resource directly.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class CharacterSprite {

	// 圖片名稱
	public String name;
	
	// 內容
	public SourceRect[] parts;
	
	// Data Size
	public int dataSize;
	// Data
	public byte[] data;
	
	public Image image;
	
	public CharacterSprite(DataInputStream sis) {	    
		readFrom(sis);
	}
	
	// 讀取資料
    public final void readFrom(DataInputStream sis){
        // Read errors are only printed, so fields read before the failure keep their values and
        // the later ones stay unset.
        try {
        	this.name = sis.readUTF();
        	this.parts = 
        		new SourceRect[sis.readShort()];
        	for (int i = 0; i < this.parts.length; i++){
        		this.parts[i] = new SourceRect(sis);
        	}
        	if (sis.readBoolean()) {
        		this.dataSize = sis.readInt();
             	// Two ints follow the flag: dataSize is handed to the patcher, and the second int
             	// sets the block length.
             	this.data = new byte[sis.readInt()];
             	for (int i = 0; i < this.data.length; i++)
              		this.data[i] = sis.readByte();
        	}
        } catch(IOException e) {
        	e.printStackTrace();
        }
    }
    
    public final Image getImage() {
		try {
			// Once built, the image is cached; a failed load leaves image null, so the next call
			// tries again.
			if (this.image == null)
				if (this.data == null) {
					this.image = Image.createImage(
							"/images/man/"+this.name);
				} else {
					PngPatcher patcher = new PngPatcher();
					patcher.patchResource(
							"/images/man/"+ this.name, this.dataSize, this.data);
					this.image = patcher.createImage();
				}
		} catch (IOException e) {
			System.out.println(this.name + " 圖片找不到");
		}
		return this.image;
	}
    
    public static CharacterSprite load(int index, String basePath) {
		InputStream is = CharacterSprite.class.getResourceAsStream(
				basePath + index);
		if (is != null) {
			DataInputStream dis = new DataInputStream(is);
			CharacterSprite cs = new CharacterSprite(dis);
			try {
				dis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return cs;
		} else {
			System.out.println("imagecontent error " + index);
			return null;
		}
	}
    
}
