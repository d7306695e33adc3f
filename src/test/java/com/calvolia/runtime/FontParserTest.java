package com.calvolia.runtime;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Font names read from a font's name table, as the start-up font scan keys its font table by them. */
@RunWith(RobolectricTestRunner.class)
public class FontParserTest {

    private static final File FONT = new File("/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf");

    @Test
    public void readsTheFamilyNameOfAMachineFont() throws IOException {
        FontParser parser = new FontParser();
        parser.parse(FONT.getPath());
        assertEquals("DejaVu Serif", parser.getFontName());
    }

    @Test(expected = IOException.class)
    public void refusesAFileWithoutNameTable() throws IOException {
        File file = File.createTempFile("notafont", ".ttf");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[] { 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
        out.close();
        new FontParser().parse(file.getPath());
    }
}
