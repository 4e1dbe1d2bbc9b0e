/*
 * Builds a fresh MainWindow on the shared display before each test and drives it from the test
 * thread through syncExec and syncCall, checking the played bytes against the project's .wav.
 */
package lorrevel.musictrans.ui;

import static lorrevel.musictrans.ImportTest.display;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import lorrevel.musictrans.ImportTest;
import lorrevel.musictrans.MusicTransDesktop;
import lorrevel.musictrans.ProjectManager;
import lorrevel.musictrans.model.Project;

/** Sound goes to target/played.raw (stubs/asound.conf), fast. */
public class MainWindowTest {
	private static final File played = new File("target/played.raw");
	private static Project tone;
	private MainWindow window;

	@BeforeClass
	public static void start() throws Exception {
		ImportTest.start();
		// Imported once for the class; ImportTest.start() returns at once when it has already run.
		tone = MusicTransDesktop.importTrack(ImportTest.dir + "/tone.mp3", null);
	}

	@Before
	public void open() {
		window = display.syncCall(() -> new MainWindow(display));
	}

	/** Selects the project in the list, or with none clicks the waveform at x. */
	private void send(Project project, int x) {
		display.syncExec(() -> {
			Event event = new Event();
			event.x = x;
			// Refreshing first makes the list match the manager, so the project's index selects
			// the right row; with a null project nothing is selected and the canvas gets the
			// click.
			window.refresh();
			window.list.select(window.getTracks().indexOf(project));
			(project != null ? window.list : window.canvas).notifyListeners(project != null ? SWT.Selection : SWT.MouseDown, event);
		});
	}

	private void play(long bytes) throws Exception {
		display.syncExec(window::play);
		// Waits at most about 5 s, in 5 ms steps, until playback ends or the output reaches the
		// given size.
		for (int i = 0; i < 1000 && window.isPlaying() && played.length() < bytes; i++)
			Thread.sleep(5);
	}

	@Test
	public void selectMakesTheProjectCurrentAndDeleteRemovesIt() throws Exception {
		Files.copy(new File(ImportTest.dir, "tone.mp3").toPath(), new File(ImportTest.dir, "ton.mp3").toPath());
		Project gone = MusicTransDesktop.importTrack(ImportTest.dir + "/ton.mp3", null);
		// A new window has no selection, so this deletes nothing.
		display.syncExec(window::deleteSelected);
		send(ProjectManager.getInstance().findProject("ton"), 0);
		assertEquals("ton", window.getProject().getName());
		assertEquals("Test Tone - MusicTrans", display.syncCall(window.shell::getText));
		assertEquals("0.0 / 1.1 s   Some Artist   Some Album   3/12", display.syncCall(window.info::getText));
		assertEquals(50, window.getWaveform().peaks.length);

		display.syncExec(window::deleteSelected);
		// Passes only when all three files of the deleted project are gone and the remaining
		// project's JSON still exists.
		assertFalse(gone.getFile(".json").exists() || gone.getFile(".wav").exists() || gone.getZoomFile().exists() || !tone.getFile(".json").exists());
		assertNull(ProjectManager.getInstance().findProject("ton"));
		assertNull(window.getProject());
		assertEquals(window.getTracks().size(), (int) display.syncCall(window.list::getItemCount));
	}

	@Test(timeout = 5000)
	public void loopPlaysOnUntilStopWhichKeepsThePosition() throws Exception {
		display.syncExec(() -> window.setProject(tone));
		window.setLooping(true);
		// Three times the file's length, so reaching it needs the loop to start over at least
		// twice.
		play(3 * tone.getFile(".wav").length());
		assertTrue(window.isPlaying());
		display.syncExec(window::stop);
		int position = window.getPosition();
		long length = played.length();
		// After 200 ms neither the position nor the output has grown, so the thread has stopped.
		Thread.sleep(200);
		assertFalse(window.isPlaying());
		assertEquals(position, window.getPosition());
		assertEquals(length, played.length());
	}

	@Test
	public void playPlaysToTheEndFromTheZoomedWaveformsClick() throws Exception {
		display.syncExec(() -> window.setProject(tone));
		play(Long.MAX_VALUE);
		byte[] wav = Files.readAllBytes(tone.getFile(".wav").toPath());
		assertArrayEquals(wav, Files.readAllBytes(played.toPath()));
		assertEquals(window.getLength(), window.getPosition());

		display.syncExec(() -> window.setZoom(2));
		// at the end, zoom 2 shows the second half
		send(null, 0);
		// Clicking x 0 at the end with zoom 2 seeks to viewStart, 1056 / 2 = 528 ms.
		assertEquals(window.getLength() / 2, window.getPosition());
		play(Long.MAX_VALUE);
		// 24000 Hz stereo: 96 bytes a millisecond
		assertArrayEquals(Arrays.copyOfRange(wav, window.getLength() / 2 * 96, wav.length), Files.readAllBytes(played.toPath()));
	}
}
