/*
 * Turns an MP3 stream into raw 16-bit PCM in a .wav-named file plus a zoom file, and fills a
 * Project with format, length, duration and tags. importStream copies the input to a .tmp file,
 * decodes it, then deletes it. decodeMp3 loops over decoded blocks, writing bytes, feeding
 * ZoomBuilder and reporting progress. Each instance holds one Project, which any failure sets to
 * null.
 */
package lorrevel.musictrans.model;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import nobleworks.libmpg.MP3Decoder;
import lorrevel.core.Utils;
import lorrevel.musictrans.Logger;
import lorrevel.musictrans.ProgressListener;

public class Mp3Importer {
	private static final String logTag = Mp3Importer.class.getSimpleName();
	/**
	 * SIZE*3 = 245760 serves both as the short buffer length and as the output buffer size in
	 * bytes.
	 */
	private static final int SIZE = 81920;
	
	private File wavFile;
	private File zoomFile;
	private Project project;
	public Mp3Importer(File projectsDir, String name) {
		// Paths are fixed by name, so importing the same name again overwrites earlier output.
		wavFile = new File(projectsDir,name+".wav");
		project=new Project(wavFile);
		zoomFile = project.getZoomFile();
		Logger.log(logTag,"wav file is " +wavFile.getAbsolutePath());
		Logger.log(logTag,"wav zoom file is " +zoomFile.getAbsolutePath());
	}
	
	private Project decodeMp3(File file, String name, ProgressListener listener) {
		short[] buffer = new short[SIZE*3];
		MP3Decoder source;
		
		Logger.log(logTag,"load " +file);
		source = new MP3Decoder(file.getAbsolutePath());
		Logger.log(logTag,"loaded " +file);
		
		// Set before decoding because the duration calculation below divides by both.
		project.sampleRate=source.c();
		project.channels=source.b();
		
		Logger.log(logTag,"prepare " +project);
		
		ZoomBuilder builder=null;
		OutputStream out = null;
		long pos = 0L;
		int samplesRead;
		// Used only as the progress total.
		long end = source.d() * source.b();
		try {
			// Removes any earlier output before writing the new file.
			wavFile.delete();
			builder = new ZoomBuilder(zoomFile);
			
			out = new BufferedOutputStream(new FileOutputStream(wavFile),SIZE*3);
			Logger.log(logTag,"sample read start");
			while (true) {
				samplesRead = source.a(buffer);
				Logger.log(logTag,"samplesRead " +samplesRead);
				// Zero ends the loop.
				if (samplesRead == 0)
					break;
				// 16-bit little-endian PCM
				for (int i=0;i<samplesRead;i++) {
					// Low byte first: s = -2 (0xFFFE) writes 0xFE, then 0xFF.
					int s = buffer[i];
					out.write(s & 0xFF);
					out.write((s >> 8) & 0xFF);
				}
				builder.addSamples(buffer, samplesRead);
				pos+=samplesRead;
				Logger.log(logTag,"mp3 decoder: " +pos +"/" +end);
				if (listener!=null)
					listener.onProgress(pos,end);
			}
			
			// Two bytes per sample, e.g. 88200 samples give 176400 bytes.
			project.setDataLength(pos << 1);
			// Milliseconds: 88200 samples at sampleRate 44100 with 2 channels gives 88200000/88200
			// = 1000. A zero rate or channel count throws, which the catch turns into null.
			project.duration = (pos*1000)/(project.sampleRate*project.channels);
			String title = source.a(1);
			// Falls back to name, which importTrack passes as the file name.
			if (title==null || title.length()==0)
				title=name;
			project.title=title;
			project.album=source.a(3);
			project.artist=source.a(2);
			project.setTrackInfo(source.e());
		} catch (Exception e) {
			// Any failure makes the method return null, so importTrack saves nothing.
			project = null;
			e.printStackTrace();
		} finally {
			// Runs on both success and failure.
			source.a();
			if (out!=null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
					// A close failure also voids the result, because buffered bytes may not have
					// reached the file.
					project = null;
				}
			}
			if (builder!=null)
				builder.close();
		}
		Logger.log(logTag, "Decoding done");
		
		return project;
	}
	
	public Project importStream(String fileName, InputStream input, ProgressListener listener) {
		try {
			// The temporary file sits next to the wav, e.g. song.wav.tmp.
			File tempFile = new File(wavFile.getAbsolutePath()+".tmp");
			
			// copy the input to a temporary file before decoding
			OutputStream out = new BufferedOutputStream(new FileOutputStream(tempFile),SIZE*3);
			Logger.log(logTag,"Start copy file");
			Utils.copy(input, out);
			Logger.log(logTag,"End copy file");
			
			Project project=decodeMp3(tempFile,fileName,listener);
			// Deleted only after decodeMp3 returns.
			tempFile.delete();
			return project;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
