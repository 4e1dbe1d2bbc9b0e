/*
 * Builds the small and body fonts lazily from the static name and sizes, which, like
 * UiContext.display, must be set before the first getter call; later changes have no effect.
 */
package lorrevel.core.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;

/** The fonts are made once, on first use. */
public class Fonts {
	public static String name;
	public static int smallSize;
	public static int bodySize;

	private static Font small;
	private static Font body;

	public static Font getSmall() {
		if (small == null)
			small = new Font(UiContext.display, name, smallSize, SWT.NORMAL);
		return small;
	}

	public static Font getBody() {
		if (body == null)
			body = new Font(UiContext.display, name, bodySize, SWT.NORMAL);
		return body;
	}
}
