/*
 * Builds the player window and keeps the current project, its waveform and a playback position in
 * milliseconds. Selecting or importing a project loads its zoom file, resets the position and
 * refreshes the list. play() starts a thread that streams the project's .wav to a sound line and
 * updates the volatile position, while follow() repaints from the display thread every 100 ms.
 * stop() clears the flag and joins that thread; setProject, setPosition and reset call it first.
 */
package lorrevel.musictrans.ui;

import java.io.File;
import java.io.RandomAccessFile;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.layout.*;
import org.eclipse.swt.widgets.*;

import lorrevel.core.ui.Fonts;
import lorrevel.core.ui.Tasks;
import lorrevel.musictrans.*;
import lorrevel.musictrans.model.*;

/** The actions work before open(), which shows the window and runs the event loop. */
public class MainWindow implements ProjectActions {
	private final Display display;
	final Shell shell;
	final List list;
	final Canvas canvas;
	final Label info;
	private final ProgressBar progress;
	private final Runnable ticker = this::follow;
	private final Settings settings = new Settings();
	private Project project;
	private Waveform waveform;
	/**
	 * Volatile because the player thread writes both and the display thread reads them.
	 */
	private volatile int position;
	private volatile boolean playing;
	private Thread player;

	public MainWindow(Display display) {
		this.display = display;
		shell = new Shell(display);
		GridLayout layout = new GridLayout(6, false);
		layout.marginWidth = layout.marginHeight = Theme.padding;
		layout.horizontalSpacing = layout.verticalSpacing = Theme.spacing;
		shell.setLayout(layout);
		shell.addListener(SWT.Dispose, e -> stop());

		list = new List(shell, SWT.BORDER | SWT.V_SCROLL);
		list.setFont(Fonts.getBody());
		list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
		list.addListener(SWT.Selection, e -> {
			// The index is -1 when nothing is selected; otherwise it matches getTracks(), since
			// refresh() fills the list in that order.
			if (list.getSelectionIndex() >= 0)
				setProject((Project) getTracks().get(list.getSelectionIndex()));
		});
		Button importButton = button(SWT.PUSH, "Import…", e -> chooseTrack());
		button(SWT.PUSH, "Delete", e -> deleteSelected());
		button(SWT.PUSH, "Play", e -> play());
		button(SWT.PUSH, "Stop", e -> stop());
		button(SWT.CHECK, "Loop", e -> setLooping(((Button) e.widget).getSelection()));
		Spinner zoom = new Spinner(shell, SWT.BORDER);
		zoom.setValues(settings.zoom, 1, 64, 0, 1, 4);
		zoom.addListener(SWT.Selection, e -> setZoom(zoom.getSelection()));

		progress = new ProgressBar(shell, SWT.HORIZONTAL);
		progress.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1));
		canvas = new Canvas(shell, SWT.BORDER | SWT.DOUBLE_BUFFERED);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, 6, 1);
		data.heightHint = 2 * Theme.headerHeight;
		canvas.setLayoutData(data);
		canvas.addPaintListener(e -> paintWaveform(e.gc));
		canvas.addListener(SWT.MouseDown, e -> seek(e.x));
		info = new Label(shell, SWT.NONE);
		info.setFont(Fonts.getSmall());
		info.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1));

		// The Import button takes the focus first: a list that gets it selects its first project.
		shell.setDefaultButton(importButton);
		shell.setTabList(new Control[] {importButton, list});
		setTitle(null);
		refresh();
		shell.setSize(Theme.windowWidth, Theme.windowWidth);
	}

	private Button button(int style, String text, Listener listener) {
		Button button = new Button(shell, style);
		button.setFont(Fonts.getBody());
		button.setText(text);
		button.setLayoutData(new GridData(SWT.DEFAULT, Theme.buttonHeight));
		button.addListener(SWT.Selection, listener);
		return button;
	}

	public void open() {
		shell.open();
		File openFile = MusicTransDesktop.getOpenFile();
		importTrack(openFile == null ? null : openFile.getPath());
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	private void chooseTrack() {
		FileDialog dialog = new FileDialog(shell);
		dialog.setFilterExtensions(new String[] {"*.mp3"});
		importTrack(dialog.open());
	}

	private void importTrack(String path) {
		if (path == null)
			return;
		// The import runs on the executor's worker thread; its progress callback runs there too,
		// so it posts each update to the display thread.
		Tasks.executor.run(() -> MusicTransDesktop.importTrack(path, (pos, total) -> {
			display.asyncExec(() -> {
				if (!progress.isDisposed())
					progress.setSelection((int) (pos * 100 / Math.max(1, total)));
			});
			return true;
		}), p -> {
			if (shell.isDisposed())
				return;
			progress.setSelection(0);
			// The executor passes null when the import throws, which shows the error box;
			// otherwise the listed instance is looked up by name and made current.
			if (p != null) {
				setProject(ProjectManager.getInstance().findProject(p.getName()));
				return;
			}
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR);
			box.setMessage("The file could not be imported: " + path);
			box.open();
		});
	}

	void deleteSelected() {
		int index = list.getSelectionIndex();
		if (index < 0)
			return;
		boolean current = getTracks().get(index) == project;
		ProjectManager.getInstance().deleteProject(index);
		if (current)
			reset();
		refresh();
	}

	public java.util.List getTracks() {
		return ProjectManager.getInstance().getProjects();
	}

	public void refresh() {
		list.removeAll();
		for (Object o : getTracks())
			list.add(((Project) o).title);
		// indexOf gives -1 when there is no current project, and SWT's List ignores an
		// out-of-range index, so nothing gets selected.
		list.select(getTracks().indexOf(project));
		follow();
	}

	/** Shows the position, every tick while playing. */
	private void follow() {
		if (shell.isDisposed())
			return;
		// E.g. position 0 and duration 1056 give "0.0 / 1.1 s", then each non-empty artist, album
		// and track info follows after three spaces.
		String text = String.format("%.1f / %.1f s", position / 1000.0, getLength() / 1000.0);
		for (String s : project == null ? new String[0] : new String[] {project.artist, project.album, project.getTrackInfo()})
			if (s != null && !s.isEmpty())
				text += "   " + s;
		info.setText(text);
		canvas.redraw();
		if (playing)
			display.timerExec(100, ticker);
	}

	public void reset() {
		stop();
		project = null;
		waveform = null;
		position = 0;
		setTitle(null);
	}

	public Waveform getWaveform() {
		return waveform;
	}

	public Settings getSettings() {
		return settings;
	}

	public void setZoom(int zoom) {
		settings.zoom = zoom;
		canvas.redraw();
	}

	/** The waveform shows 1/zoom of the track around the position. */
	private int viewSpan() {
		// E.g. 1056 ms at zoom 2 gives 528; the floor of 1 keeps later divisions by the span from
		// dividing by zero.
		return Math.max(1, getLength() / settings.zoom);
	}

	private int viewStart() {
		// Centers the view on the position, clamped to the track: position 1056 with span 528
		// gives min(792, 528) = 528.
		return Math.max(0, Math.min(position - viewSpan() / 2, getLength() - viewSpan()));
	}

	private void paintWaveform(GC gc) {
		int width = canvas.getClientArea().width, middle = canvas.getClientArea().height / 2;
		if (!isLoaded() || width == 0)
			return;
		for (int x = 0; x < width; x++) {
			long ms = viewStart() + (long) viewSpan() * x / width;
			// Maps the time onto the peak array: 50 peaks over 1056 ms put 528 ms at index 25.
			int index = (int) (ms * waveform.peaks.length / Math.max(1, getLength()));
			// & 0xFF reads the byte as 0..128; an index past the end draws no bar.
			int peak = index < waveform.peaks.length ? waveform.peaks[index] & 0xFF : 0;
			gc.setForeground(color(peak * (Theme.colors.length - 2) / 128));
			gc.drawLine(x, middle - peak * middle / 128, x, middle + peak * middle / 128);
		}
		int cursor = (int) ((long) (position - viewStart()) * width / viewSpan());
		gc.setForeground(color(Theme.colors.length - 1));
		gc.setLineWidth(Theme.borderWidth);
		gc.drawLine(cursor, 0, cursor, 2 * middle);
	}

	private static Color color(int index) {
		int rgb = Integer.parseInt(Theme.colors[index].substring(3), 16);
		return new Color(rgb >> 16, (rgb >> 8) & 0xFF, rgb & 0xFF);
	}

	private void seek(int x) {
		if (isLoaded())
			setPosition(viewStart() + (int) ((long) x * viewSpan() / canvas.getClientArea().width));
	}

	/** Playing goes on from the new position. */
	public void setPosition(int position) {
		boolean wasPlaying = playing;
		// Stopping first joins the old thread, so its position writes end before the new position
		// is set.
		stop();
		this.position = position;
		if (wasPlaying)
			play();
		follow();
	}

	public void play() {
		if (!isLoaded() || playing)
			return;
		playing = true;
		player = new Thread(this::playTrack);
		player.start();
		follow();
	}

	/** From 0 again at the end while looping. */
	private void playTrack() {
		Project p = project;
		// 16-bit signed little-endian PCM, read straight from byte 0 of the .wav with no header
		// skipped.
		AudioFormat format = new AudioFormat(p.sampleRate, 16, p.channels, true, false);
		int frameSize = format.getFrameSize();
		try (RandomAccessFile in = new RandomAccessFile(p.getFile(".wav"), "r");
				SourceDataLine line = AudioSystem.getSourceDataLine(format)) {
			// Milliseconds to frames to bytes; frames are made whole before multiplying, so the
			// offset stays frame-aligned: 528 ms at 24000 Hz stereo is 12672 frames, 50688 bytes.
			in.seek((long) position * p.sampleRate / 1000 * frameSize);
			// a short line buffer keeps the position near what is heard
			byte[] buffer = new byte[frameSize * 2048];
			line.open(format, buffer.length);
			line.start();
			while (playing) {
				int n = in.read(buffer);
				if (n > 0) {
					line.write(buffer, 0, n);
					// Position follows the bytes read, not yet heard: 50688 bytes at 4 per frame
					// and 24000 Hz give 528 ms.
					position = (int) (in.getFilePointer() / frameSize * 1000 / p.sampleRate);
				} else if (settings.looping) {
					in.seek(0);
				} else {
					// Drain waits until the line has played out before the position jumps to the
					// end.
					line.drain();
					position = getLength();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			playing = false;
		}
	}

	/** The position stays where playing stopped. */
	public void stop() {
		// The thread checks the flag only between buffer writes; join blocks the caller until it
		// has finished.
		playing = false;
		try {
			if (player != null)
				player.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public int getPosition() {
		return position;
	}

	public int getLength() {
		return project == null ? 0 : (int) project.duration;
	}

	public Project getProject() {
		return project;
	}

	public boolean isPlaying() {
		return playing;
	}

	public boolean isLoaded() {
		// A project whose zoom file failed to load stays current but not loaded, so play, paint
		// and seek do nothing.
		return project != null && waveform != null;
	}

	public void setTitle(String name) {
		shell.setText(name == null ? "MusicTrans" : name + " - MusicTrans");
	}

	public void setProject(Project project) {
		stop();
		this.project = project;
		try {
			waveform = new Waveform(project.getZoomFile());
		} catch (Exception e) {
			e.printStackTrace();
			waveform = null;
		}
		position = 0;
		setTitle(project.title);
		refresh();
	}

	public void setLooping(boolean looping) {
		settings.looping = looping;
	}
}
