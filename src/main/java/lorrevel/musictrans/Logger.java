/*
 * Prints a tagged message as "tag: message" to standard output.
 */
package lorrevel.musictrans;

public class Logger {
	public static void log(String tag, String message) {
		System.out.println(tag + ": " + message);
	}
}
