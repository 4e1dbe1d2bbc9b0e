/*
 * Holds the shared Display, read by Fonts and polled by ImportTest.
 */
package lorrevel.core.ui;

import org.eclipse.swt.widgets.Display;

public class UiContext {
	public static Display display;
}
