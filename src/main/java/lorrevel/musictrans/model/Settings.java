/*
 * Window settings: zoom starts at 1 and looping starts off; MainWindow reads both.
 */
package lorrevel.musictrans.model;

public class Settings {
	public int zoom = 1;
	public boolean looping;
}
