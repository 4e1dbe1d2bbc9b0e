/*
 * Writes the overview file as samples arrive: the running peak and count carry across addSamples
 * calls, so a block may span buffers, and close writes the last partial block.
 */
package lorrevel.musictrans.model;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** The waveform overview: a byte for each BLOCK samples, their peak |sample| shifted to 0..128. */
public class ZoomBuilder {
	public static final int BLOCK = 1024;

	private final OutputStream out;
	private int peak;
	private int count;

	public ZoomBuilder(File zoomFile) throws IOException {
		out = new BufferedOutputStream(new FileOutputStream(zoomFile));
	}

	public void addSamples(short[] buffer, int count) throws IOException {
		for (int i = 0; i < count; i++) {
			peak = Math.max(peak, Math.abs(buffer[i]));
			if (++this.count == BLOCK) {
				out.write(peak >> 8);
				peak = this.count = 0;
			}
		}
	}

	public void close() {
		try {
			// E.g. 50688 samples give 49 full blocks and 512 left over, so 50 bytes.
			if (count > 0)
				out.write(peak >> 8);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
