/*
 * Holds the shared TaskExecutor that MainWindow uses to run imports.
 */
package lorrevel.core.ui;

public class Tasks {
	public static TaskExecutor executor;
}
