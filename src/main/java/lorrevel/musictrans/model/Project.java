package lorrevel.musictrans.model;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.json.JSONObject;

/** A project NAME is kept in NAME.json, NAME.wav (PCM) and NAME.zoom. */
public class Project {
	public int sampleRate;
	public int channels;
	/** In milliseconds. */
	public long duration;
	public String title;
	public String album;
	public String artist;

	/** Kept in NAME.json, beside dataLength and track. */
	private static final String[] fields = {"sampleRate", "channels", "duration", "title", "album", "artist"};

	private final File dir;
	private final String name;
	private long dataLength;
	private String trackInfo;

	/** Takes any file of the project: NAME plus an extension. */
	public Project(File file) {
		dir = file.getParentFile();
		name = file.getName().substring(0, file.getName().lastIndexOf('.'));
	}

	public String getName() {
		return name;
	}

	public File getFile(String extension) {
		return new File(dir, name + extension);
	}

	public File getZoomFile() {
		return getFile(".zoom");
	}

	public void setDataLength(long dataLength) {
		this.dataLength = dataLength;
	}

	public String getTrackInfo() {
		return trackInfo;
	}

	public void setTrackInfo(String trackInfo) {
		this.trackInfo = trackInfo;
	}

	public void save() throws IOException {
		JSONObject json = new JSONObject(this, fields).put("dataLength", dataLength).put("track", trackInfo);
		Files.writeString(getFile(".json").toPath(), json.toString(2));
	}

	/** Throws where the file is missing or holds no project. */
	public void load() throws Exception {
		JSONObject json = new JSONObject(Files.readString(getFile(".json").toPath()));
		for (String field : fields)
			Project.class.getField(field).set(this, json.opt(field));
		dataLength = json.getLong("dataLength");
		trackInfo = json.optString("track", null);
	}
}
