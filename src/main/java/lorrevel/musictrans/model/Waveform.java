package lorrevel.musictrans.model;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** The peaks of a zoom file (see ZoomBuilder), evenly over the whole track. */
public class Waveform {
	public final byte[] peaks;

	public Waveform(File zoomFile) throws IOException {
		peaks = Files.readAllBytes(zoomFile.toPath());
	}
}
