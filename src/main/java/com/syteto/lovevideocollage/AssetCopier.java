package com.syteto.lovevideocollage;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies an asset stream to a file path, closing both. */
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
			MainActivity.copy(input, output);
		} finally {
			output.close();
		}
	}
}
