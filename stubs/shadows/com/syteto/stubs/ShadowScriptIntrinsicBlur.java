// Stand-in for the device's RenderScript blur: Robolectric's RenderScript runs, but its blur
// kernel leaves the output untouched. This shadow blurs the input allocation's bitmap on the CPU
// (three box passes each way, about the Gaussian that a blur of that radius uses) into the
// output's bitmap.
package com.syteto.stubs;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsicBlur;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(ScriptIntrinsicBlur.class)
public class ShadowScriptIntrinsicBlur {
	private Bitmap input;
	private int radius;

	@Implementation
	protected void setInput(Allocation ain) {
		input = ReflectionHelpers.getField(ain, "mBitmap");
	}

	@Implementation
	protected void setRadius(float radius) {
		// The platform throws for a radius at or below 0 or above 25. This stub takes any value
		// and scales it to a box radius of at least 1: 10 gives 4, a 9-pixel window.
		this.radius = Math.max(1, Math.round(radius * 0.4f));
	}

	@Implementation
	protected void forEach(Allocation aout) {
		Bitmap output = ReflectionHelpers.getField(aout, "mBitmap");
		int w = input.getWidth(), h = input.getHeight();
		int[] pixels = new int[w * h];
		input.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 3; pass++) {
			pixels = boxBlur(pixels, w, h, 1, w);
			pixels = boxBlur(pixels, h, w, w, 1);
		}
		output.setPixels(pixels, 0, w, 0, 0, w, h);
	}

	/** Averages each of the lines (line step lineStep) over 2*radius+1 pixels of step step. */
	private int[] boxBlur(int[] in, int length, int lines, int step, int lineStep) {
		int[] out = new int[in.length];
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
					int c = in[base + k * step];
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
			}
		}
		return out;
	}
}
