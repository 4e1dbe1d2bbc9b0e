/*
 * Operating system families; main assigns WIN, LINUX or MAC.
 */
package lorrevel.musictrans;

public enum Platform {
	UNKNOWN,
	WIN,
	MAC,
	LINUX
}
