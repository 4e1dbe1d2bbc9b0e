/*
 * Single shared registry of the projects stored as .json files in the projects directory under the
 * app dir. getInstance creates it on first use and scans once; reload rebuilds the list from
 * scratch. findProject matches names exactly. deleteProject removes a project's files by name
 * prefix and then drops it from the list.
 */
package lorrevel.musictrans;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lorrevel.core.Utils;
import lorrevel.musictrans.model.Project;

public class ProjectManager {
	private static final String logTag = ProjectManager.class.getSimpleName();
	
	private static ProjectManager instance;
  	private List projects = new ArrayList();
  	
	private ProjectManager() {
		getProjectsDir().mkdirs();
	}
	
	public static ProjectManager getInstance() {
		if (instance==null) {
			instance = new ProjectManager();
			instance.reload();
		}
		return instance;
	}

	public void reload() {
		// Cleared first, so if the directory is missing or cannot be listed the list ends up
		// empty.
		projects.clear();
		File dir = getProjectsDir();
		if (!dir.exists()) return;
		File[] result;
		if ((result=dir.listFiles())==null) return;
		
		for(File f : result) {
			Logger.log(logTag, "found:" +f);
			if (f.isFile() && f.getName().endsWith(".json")) {
				Logger.log(logTag, "found project file:" +f);
				Project project = new Project(f);
				try {
					project.load();
					projects.add(project);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static File getProjectsDir() {
		File dir = new File(MusicTransDesktop.getAppDir(),"projects");
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}

	public List getProjects() {
		// Returns the list field itself, so later reload or delete calls change what callers hold.
		return projects;
	}

	public static String decodeName(String selectedTrack) {
		return Utils.decodeName(selectedTrack);
	}

	/**
	 * Removes every regular file whose name starts with the project name and a dot, e.g.
	 * "song.json" and "song.wav", then drops it from the list.
	 */
	public void deleteProject(int index) {
		// index must be within the list; otherwise get throws IndexOutOfBoundsException.
		Project p = (Project) projects.get(index);
		Logger.log(logTag, "Delete project " +p.getName());
		String name = p.getName();
		File dir = getProjectsDir(); 
		File[] result = dir.listFiles();
		// If the listing fails, the method returns early and the project stays in the list.
		if (result==null) return;
		for (File file : result) 
			if (file.isFile() && file.getName().startsWith(name + "."))
				file.delete();
		
		// Removed from the list even if a file delete failed, since delete results are not
		// checked.
		projects.remove(p);
	}

	public Project findProject(String trackName) {
		// Returns the first exact, case-sensitive name match, or null when there is none.
		for(Object o : projects) {
			Project p = (Project) o;
			if (p.getName().equals(trackName))
				return p;
		}
		return null;
	}
}
