package lorrevel.core.ui;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Display;

/**
 * Runs work on one worker thread; done gets its result, null where it throws, on the display thread.
 */
public class TaskExecutor {
	private final Display display;
	private ExecutorService worker;

	public TaskExecutor(Display display) {
		this.display = display;
	}

	public void start() {
		worker = Executors.newSingleThreadExecutor();
	}

	public void shutdown() {
		worker.shutdown();
	}

	public <T> void run(Callable<T> work, Consumer<T> done) {
		worker.execute(() -> {
			T result = null;
			try {
				result = work.call();
			} catch (Throwable t) {
				t.printStackTrace();
			}
			T r = result;
			display.asyncExec(() -> done.accept(r));
		});
	}
}
