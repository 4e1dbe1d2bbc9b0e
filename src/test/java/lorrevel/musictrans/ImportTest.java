/*
 * Starts the whole application once on a daemon thread, with its home in a temporary directory,
 * and tests importing directly; MainWindowTest reuses start(), so both classes share one display,
 * directory and project list.
 */
package lorrevel.musictrans;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import lorrevel.core.ui.UiContext;
import lorrevel.musictrans.model.Project;

public class ImportTest {
	public static File dir;
	public static Display display;

	/** Starts main once, in a new home, naming a file that does not exist. */
	@BeforeClass
	public static synchronized void start() throws Exception {
		// Synchronized with this check so a second call, from MainWindowTest, returns without
		// starting another application.
		if (display != null)
			return;
		dir = Files.createTempDirectory("musictrans").toFile();
		System.setProperty("user.home", dir.getPath());
		Files.copy(ImportTest.class.getResourceAsStream("/tone.mp3"), new File(dir, "tone.mp3").toPath());
		// Daemon, so the running event loop does not keep the JVM alive after the tests.
		Thread main = new Thread(() -> MusicTransDesktop.main(new String[] {dir + "/missing.mp3"}));
		main.setDaemon(true);
		main.start();
		// Polls every 50 ms until main has set the display and its first shell is visible.
		while ((display = UiContext.display) == null
				|| !display.syncCall(() -> display.getShells().length > 0 && display.getShells()[0].isVisible()))
			Thread.sleep(50);
	}

	@Test
	public void startOpensTheWindowWithNoProjects() {
		// The list is the shell's first child, being the first control the window creates.
		assertEquals(0, (int) display.syncCall(() -> ((List) display.getShells()[0].getChildren()[0]).getItemCount()));
	}

	@Test
	public void importWritesTheProjectOnce() throws Exception {
		Files.copy(new File(dir, "tone.mp3").toPath(), new File(dir, "My%20Tone.mp3").toPath());
		long[] progress = {0};
		Project p = MusicTransDesktop.importTrack(dir + "/My%20Tone.mp3", (pos, total) -> (progress[0] = pos) > 0);
		// The last reported position: 101376 bytes of 16-bit samples are 50688 samples.
		assertEquals(50688, progress[0]);
		assertTrue(new JSONObject(Files.readString(p.getFile(".json").toPath())).similar(new JSONObject(
			"{duration:1056,channels:2,artist:'Some Artist',dataLength:101376,album:'Some Album',"
			+ "title:'Test Tone',track:'3/12',sampleRate:24000}")));
		assertEquals(101376, p.getFile(".wav").length());
		assertEquals(50, p.getZoomFile().length());

		// again: the listed project, loaded again, and no import
		p = ProjectManager.getInstance().findProject("My Tone");
		p.title = "changed";
		// The second import hands back the same listed object, reloaded from its JSON so the
		// changed title reverts, and never calls the callback, which would zero progress.
		assertSame(p, MusicTransDesktop.importTrack(dir + "/My%20Tone.mp3", (pos, total) -> (progress[0] = 0) > 0));
		assertEquals("Test Tone", p.title);
		assertEquals(50688, progress[0]);
	}

	@Test
	public void importOfANonMp3MakesNoProject() throws Exception {
		Files.writeString(new File(dir, "bad.mp3").toPath(), "no sound here");
		assertThrows(IllegalArgumentException.class, () -> MusicTransDesktop.importTrack(dir + "/bad.mp3", null));
		assertNull(ProjectManager.getInstance().findProject("bad"));
	}
}
