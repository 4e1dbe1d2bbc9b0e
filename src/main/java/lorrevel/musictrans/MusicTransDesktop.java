/*
 * Starts the desktop app and holds its shared static state: the Display, the project manager and
 * an optional path to open. main reads the path from the first argument and creates the SWT
 * Display. It then picks a font and sizes in Theme by OS name, copies some of them into Fonts,
 * starts the task executor, loads the projects and opens MainWindow. Cleanup runs once open()
 * returns. importTrack depends on main having set projectManager first; it reuses a project with
 * the same decoded name, or imports the MP3 into the projects directory.
 */
package lorrevel.musictrans;

import java.io.File;
import java.io.FileInputStream;

import org.eclipse.swt.widgets.Display;

import lorrevel.core.ui.Fonts;
import lorrevel.core.ui.TaskExecutor;
import lorrevel.core.ui.Tasks;
import lorrevel.core.ui.UiContext;
import lorrevel.musictrans.model.Mp3Importer;
import lorrevel.musictrans.model.Project;
import lorrevel.musictrans.ui.MainWindow;

public class MusicTransDesktop {
	private static final String logTag = MusicTransDesktop.class.getSimpleName();
	
	/**
	 * Stays null when os.name matches none of the three prefixes, because UNKNOWN is never
	 * assigned here.
	 */
	public static Platform platform; 
	
	private static Display display;
	private static ProjectManager projectManager;
	private static String openPath = null;
	
	public static void main(String[] args) {
		if (args.length > 0)
			openPath = args[0];
		
		display = new Display();
		UiContext.display = display;
		
		// Lower-cased so the prefix checks ignore case, e.g. "Mac OS X" becomes "mac os x".
		String os = System.getProperty("os.name").toLowerCase();
		if (os.startsWith("windows")) {
			Theme.fontName = "Trebuchet MS";
			
			Theme.headerHeight = 48;
			Theme.smallFontSize = 10;
			Theme.bodyFontSize = 10;
			Theme.captionFontSize = 13;
			Theme.bigFontSize = 14;
			Theme.buttonHeight = 32;
			Theme.gap = 6;
			Theme.padding = 13;
			Theme.windowWidth = 480;
			Theme.labelFontSize = 12;
			Theme.textFontSize = 10;
			Theme.borderWidth = 2;
			Theme.strokeWidth = 4;

			platform = Platform.WIN;
			
		} else if (os.startsWith("linux")) {
			Theme.fontName = "Ubuntu";
			Theme.bigFontSize = 14;
			Theme.smallFontSize = 12;
			Theme.bodyFontSize = 10;
			Theme.captionFontSize = 13;
			Theme.padding = 13;
			Theme.windowWidth = 480;
			Theme.labelFontSize = 12;
			Theme.textFontSize = 10;
			Theme.borderWidth = 2;
			Theme.strokeWidth = 4;
			
			platform = Platform.LINUX;

		} else if (os.startsWith("mac")) {
			// Only the font name changes on Mac; every size keeps its Theme default.
			Theme.fontName = "Ubuntu";
			platform = Platform.MAC;
		}
		
		// Copied after the OS branch so Fonts gets the per-OS values; copying earlier would pass
		// the defaults.
		Fonts.name = Theme.fontName;
		Fonts.smallSize = Theme.smallFontSize;
		Fonts.bodySize = Theme.bodyFontSize;
		Tasks.executor = new TaskExecutor(display);
		Tasks.executor.start();
		
		// Must run before importTrack, which reads this field; the first call scans the projects
		// directory.
		projectManager = ProjectManager.getInstance();
		
		MainWindow mw = new MainWindow(display);
		mw.open();
		
		// The executor is stopped before the Display it was given is disposed.
		Tasks.executor.shutdown();
		display.dispose();
	}
	
	public static File getAppDir() {
		// Resolves to ~/.musictrans and creates it on each call if it is missing; the mkdirs
		// result is not checked.
		String home = System.getProperty("user.home");
		File appDir = new File(home,".musictrans");
		if (!appDir.exists())
			appDir.mkdirs();
		return appDir;
	}

	public static Project importTrack(String selectedTrack, ProgressListener listener) {
		try {
			// The decoded name is used both for the lookup and for naming the project's files on
			// disk.
			String trackName = ProjectManager.decodeName(selectedTrack);
			// An existing project is reloaded from disk and returned without decoding the MP3
			// again.
			if (projectManager.findProject(trackName)!=null) {
				Project p = projectManager.findProject(trackName);
				p.load();
				return p;
			}
			
			File projectsDir = ProjectManager.getProjectsDir();
			FileInputStream input = new FileInputStream(selectedTrack);
			Mp3Importer importer = new Mp3Importer(projectsDir,trackName);
			
			String fileName = new File(selectedTrack).getName();
			Project p = importer.importStream(fileName, input, listener);
			// A null result means decoding failed, so nothing is saved and the list is not
			// rescanned.
			if (p!=null) {
				Logger.log(logTag, "Audio file: " + p);
				p.save();
				projectManager.reload();
			}
			return p;
		} catch (Throwable t) {
			// Any Throwable, including a checked exception from opening the file, propagates
			// unchanged even though none is declared.
			throw sneakyThrow(t);
		}
	}

	public static File getOpenFile() {
		// Null when no argument was given, the path does not exist, or it names a directory.
		if (openPath==null) 
			return null;
		File f = new File(openPath);
		if (!f.exists())
			return null;
		if (!f.isFile())
			return null;
		return f;
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// At the call site T is inferred as RuntimeException and the cast is erased, so the
		// original Throwable is thrown as it is.
		throw (T) t;
	}
}
