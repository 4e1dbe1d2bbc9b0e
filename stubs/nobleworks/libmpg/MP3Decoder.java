/*
 * Stand-in for the native MP3 decoder library, which cannot be had here: what Mp3Importer calls.
 * JLayer decodes, mp3agic reads the format and the ID3 tags.
 */
package nobleworks.libmpg;

import java.io.BufferedInputStream;
import java.io.FileInputStream;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.Mp3File;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;

public class MP3Decoder {
	private static final int FRAME = 2304;

	private final Mp3File info;
	private final ID3v1 tag;
	private final Bitstream bitstream;
	private final Decoder decoder = new Decoder();

	public MP3Decoder(String path) {
		try {
			info = new Mp3File(path);
			bitstream = new Bitstream(new BufferedInputStream(new FileInputStream(path)));
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot decode " + path, e);
		}
		tag = info.hasId3v2Tag() ? info.getId3v2Tag() : info.getId3v1Tag();
	}

	/** Sample rate. */
	public int c() {
		return info.getSampleRate();
	}

	/** Channels. */
	public int b() {
		return "Mono".equals(info.getChannelMode()) ? 1 : 2;
	}

	/** Samples per channel. */
	public long d() {
		return info.getLengthInMilliseconds() * c() / 1000;
	}

	/** Interleaved samples, as many as fit; 0 at the end. */
	public int a(short[] buffer) {
		int count = 0;
		try {
			Header header;
			while (count + FRAME <= buffer.length && (header = bitstream.readFrame()) != null) {
				SampleBuffer samples = (SampleBuffer) decoder.decodeFrame(header, bitstream);
				System.arraycopy(samples.getBuffer(), 0, buffer, count, samples.getBufferLength());
				count += samples.getBufferLength();
				bitstream.closeFrame();
			}
		} catch (JavaLayerException e) {
			throw new IllegalStateException(e);
		}
		return count;
	}

	/** 1 title, 2 artist, 3 album. */
	public String a(int field) {
		if (tag == null)
			return null;
		return field == 1 ? tag.getTitle() : field == 2 ? tag.getArtist() : tag.getAlbum();
	}

	public String e() {
		return tag == null ? null : tag.getTrack();
	}

	public void a() {
		try {
			bitstream.close();
		} catch (JavaLayerException e) {
			throw new IllegalStateException(e);
		}
	}
}
