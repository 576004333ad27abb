/*
 * Checks ResourceReader on a level file and a font file, checks BitmapFont's measured widths, and
 * checks that each font's metrics file agrees with the size of its image strip. The phone is
 * started once for the class.
 */
package com.fenvalix.space_bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResourcesTest {
    private static final String[] FONTS = {"font1", "font2", "numbers1", "fontscores", "font3"};

    @BeforeClass
    public static void startThePhone() {
        // Images need the host's display.
        Phone.start();
    }

    @Test
    public void theReaderReadsLittleEndianIntsAndStopsAtItsEnd() {
        // A level file starts with its count, then an offset and a length for each level.
        ResourceReader levels = ResourceReader.open("Group1.bin");
        assertEquals(10, levels.readInt());
        // Little-endian order puts the first two bytes in the low half, so this int has 40 in its
        // low 16 bits and 23 in its high 16 bits.
        assertEquals(40 + (23 << 16), levels.readInt());

        // open returns null for a resource that cannot be found.
        assertNull(ResourceReader.open("missing.bin"));
        ResourceReader file = ResourceReader.open("font1.jft");
        assertNull(file.readBytes(-1));
        // font1.jft is 178 bytes long. Skipping 176 leaves two, and readBytes(-1) above moved
        // nothing.
        file.readBytes(176);
        // Two bytes left: too few for an int, which leaves them to readByte.
        assertEquals(-1, file.readInt());
        // The failed readInt left the cursor where it was, so these two reads get the last two
        // bytes. The third read is past the end and gets -1.
        assertEquals(1, file.readByte());
        assertEquals(86, file.readByte());
        assertEquals(-1, file.readByte());
        try {
            file.readBytes(1);
            throw new AssertionError("read past the end");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void fontsMeasureTheirGlyphsAndSkipCharactersOutsideTheirRange() {
        BitmapFont font = new BitmapFont("/res/font1.png", "/res/font1.jft");
        assertEquals(8, font.getHeight());
        // 'A', 'B' and 'C' are 6 wide each and the space is 3, which gives 21.
        assertEquals(6 + 6 + 3 + 6, font.measureWidth("AB C"));
        // 'a' and '~' are outside font1's range and add nothing, so only the 6 of '1' counts.
        assertEquals(6, font.measureWidth("a1~"));
    }

    @Test
    public void everyFontStripIsAsWideAsItsMetricsSay() throws IOException {
        for (String name : FONTS) {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/res/" + name + ".jft"));
            // The layout is: height, one byte that is read and skipped, first and last character
            // codes, a signed width byte for each character, then a big-endian short offset for
            // each.
            int height = in.readUnsignedByte();
            in.readUnsignedByte();
            int first = in.readUnsignedByte();
            int last = in.readUnsignedByte();
            // The game draws digits, upper-case letters and spaces with these fonts.
            assertTrue(name, first <= '0' && last >= 'Z');
            // Characters first to last inclusive: '0' to 'Z' alone gives 43 entries.
            int count = last - first + 1;
            int[] widths = new int[count];
            for (int i = 0; i < count; i++) {
                widths[i] = in.readByte();
            }
            int lastOffset = 0;
            for (int i = 0; i < count; i++) {
                lastOffset = in.readShort();
            }
            Image strip = Image.createImage("/res/" + name + ".png");
            // The last glyph starts at its offset and runs for its width, so together they must
            // reach exactly the right edge of the strip.
            assertEquals(name, lastOffset + widths[count - 1], strip.getWidth());
            assertEquals(name, height, strip.getHeight());
        }
    }
}
