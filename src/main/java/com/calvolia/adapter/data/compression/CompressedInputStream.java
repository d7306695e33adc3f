/*
 * A GZIPInputStream under another name; constructing it reads the gzip header, so non-gzip input
 * throws IOException.
 */
package com.calvolia.adapter.data.compression;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class CompressedInputStream extends GZIPInputStream{
	public CompressedInputStream(InputStream in) throws IOException {
		super(in);
	}
}
