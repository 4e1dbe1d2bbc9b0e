/*
 * Operations a project view offers: playback, position, zoom and looping control, plus access to
 * the current project, its waveform, settings and an untyped list of tracks.
 */
package lorrevel.musictrans;

import java.util.List;

import lorrevel.musictrans.model.Project;
import lorrevel.musictrans.model.Settings;
import lorrevel.musictrans.model.Waveform;

public interface ProjectActions {
	void refresh();
	void reset();
	Waveform getWaveform();
	Settings getSettings();
	void setZoom(int zoom);
	void setPosition(int position);
	void play();
	int getPosition();
	int getLength();
	Project getProject();
	boolean isPlaying();
	boolean isLoaded();
	void setTitle(String name);
	void setProject(Project project);
	void setLooping(boolean looping);
	List getTracks();
	void stop();
	
}
