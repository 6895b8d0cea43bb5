package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

// Loads a PNG resource, patches bytes into it and recomputes the CRC of its PLTE chunk
public final class PngPatcher {

    /**
     * dataStart is the first byte after the PLTE length and type fields; the CRC input starts four
     * bytes before it, at the type field.
     */
    private int dataStart;
    private int crcStart;
    private int paletteEntries;

    private byte[] data;

    /**
     * Chunk offsets are taken from this buffer, so it must be set before parseChunks reads it.
     */
    private void setData(byte[] data) {
        this.data = data;
        parseChunks();
    }

    /**
     * Bytes are overwritten in place at offset, so value must fit inside the loaded file or the
     * copy throws.
     */
    public final void patchResource(String resourceName, int offset, byte[] value) {
        InputStream sourceStream = null;
        ByteArrayOutputStream baos = null;

        try {
            if ((sourceStream = resourceName.getClass().getResourceAsStream(resourceName)) == null) {
                System.out.println(resourceName + "no find");
            }

            baos = new ByteArrayOutputStream();
            int b = 0;

            // Reads one byte at a time until end of stream; the whole resource is held in memory
            // before patching.
            while ((b = sourceStream.read()) != -1) {
                baos.write(b);
            }

            byte[] tbuf = baos.toByteArray();
            for (int i = 0; i < value.length; i++) {
                tbuf[offset + i] = value[i];
            }

            // Patching happens before parsing, so a patch that changes a chunk length or type also
            // moves where PLTE is found.
            setData(tbuf);

            baos.close();
            sourceStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The CRC is recomputed only here, so any change to data after patchResource still ends up
     * checked. The buffer is dropped afterwards, so this can run once per load.
     */
    public final Image createImage() {
        fixCrc();
        Image img = Image.createImage(data, 0, data.length);
        data = null; // Free memory
        return img;
    }

    // Parse PNG chunks to locate PLTE chunk  	
    private void parseChunks() {
        // Skips the 8-byte PNG signature; each chunk is 4 length bytes, 4 type bytes, the data and
        // a 4-byte CRC, hence the step of length plus 12.
        int ptr = 8;
        int chunkLen = 0;
        int chunkType = 0;

        // Loops until a PLTE chunk turns up; a file without one runs past the end of the array and
        // throws.
        do {
            chunkType = data[ptr + 4] << 24 | data[ptr + 5] << 16 | data[ptr + 6] << 8 | data[ptr + 7];

            if (chunkType == 0x504c5445) { // Found it
                break;
            }

            chunkLen = readInt(ptr);
            ptr += chunkLen + 12;
        } while (true);

        chunkLen = readInt(ptr);
        // Each palette entry is 3 bytes, so a 48-byte PLTE gives 16 entries.
        paletteEntries = chunkLen / 3;
        dataStart = ptr + 8;
        crcStart = ptr + 8 + chunkLen;
    }

    private int readInt(int offset) {
        return (data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8 | (data[offset + 3] & 0xff);
    }

    /**
     * The CRC covers the chunk type and data but not the length: 4 + 3 * paletteEntries bytes from
     * the type field. It is written big-endian right after the data.
     */
    private void fixCrc() {
        int crc = Crc32Calculator.compute(data, dataStart - 4, paletteEntries * 3 + 4);
        data[crcStart] = (byte)(crc >> 24 & 0xff);
        data[crcStart + 1] = (byte)(crc >> 16 & 0xff);
        data[crcStart + 2] = (byte)(crc >> 8 & 0xff);
        data[crcStart + 3] = (byte)(crc & 0xff);
    }
}
