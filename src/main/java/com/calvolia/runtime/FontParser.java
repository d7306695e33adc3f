package com.calvolia.runtime;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the font name from the name table of a TrueType or OpenType file (the first font of a
 * collection): the family name, else the full name.
 */
public class FontParser {

    private String fontName;

    public void parse(String path) throws IOException {
        fontName = null;
        RandomAccessFile in = new RandomAccessFile(path, "r");
        try {
            long dir = 0;
            if (in.readInt() == 0x74746366) { // "ttcf": collection, use its first font
                in.seek(12);
                dir = in.readInt() & 0xffffffffL;
            }
            in.seek(dir + 4);
            int numTables = in.readUnsignedShort();
            for (int i = 0; i < numTables; i++) {
                in.seek(dir + 12 + 16L * i);
                int tag = in.readInt();
                in.readInt(); // checksum
                long offset = in.readInt() & 0xffffffffL;
                if (tag == 0x6e616d65) { // "name"
                    fontName = readName(in, offset);
                    return;
                }
            }
            throw new IOException("no name table in " + path);
        } finally {
            in.close();
        }
    }

    /** Best record: Windows English, then Windows, then Unicode, then Macintosh; family (1) before full name (4). */
    private static String readName(RandomAccessFile in, long table) throws IOException {
        in.seek(table + 2);
        int count = in.readUnsignedShort();
        long strings = table + in.readUnsignedShort();
        String best = null;
        int bestScore = -1;
        for (int i = 0; i < count; i++) {
            in.seek(table + 6 + 12L * i);
            int platform = in.readUnsignedShort();
            int encoding = in.readUnsignedShort();
            int language = in.readUnsignedShort();
            int nameId = in.readUnsignedShort();
            int length = in.readUnsignedShort();
            int offset = in.readUnsignedShort();
            if (nameId != 1 && nameId != 4) {
                continue;
            }
            int score = (nameId == 1 ? 8 : 0)
                    + (platform == 3 ? (language == 0x409 ? 4 : 3) : platform == 0 ? 2 : platform == 1 && encoding == 0 ? 1 : -100);
            if (score <= bestScore) {
                continue;
            }
            byte[] b = new byte[length];
            in.seek(strings + offset);
            in.readFully(b);
            best = platform == 1 ? new String(b, "ISO-8859-1") : new String(b, "UTF-16BE");
            bestScore = score;
        }
        return best;
    }

    public String getFontName() {
        return fontName;
    }
}
