/*
 * Copies an input stream to a file path in 8 KB chunks. The finally block closes both streams, so
 * one AssetCopier serves a single copy.
 */
package com.syteto.lovevideocollage;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies a stream, an asset's or a picked file's, to a file path, closing both. */
public class AssetCopier {
	private final InputStream input;
	private final String path;

	public AssetCopier(InputStream input, String path) {
		this.input = input;
		this.path = path;
	}

	public void copy() throws IOException {
		OutputStream output = new FileOutputStream(path);
		try {
			byte[] buffer = new byte[8192];
			int read;
			// read returns -1 at the end of the stream; only the bytes read are written, so a
			// short last chunk adds no stale buffer data.
			while ((read = input.read(buffer)) != -1) {
				output.write(buffer, 0, read);
			}
		} finally {
			input.close();
			output.close();
		}
	}
}
