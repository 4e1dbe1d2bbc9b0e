/*
 * Helpers for track files: decodeName turns a path or file URI into a display name, and copy moves
 * a whole stream into another and closes both.
 */
package lorrevel.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	private static final Pattern escapes = Pattern.compile("(%[0-9A-Fa-f]{2})+");

	/** "/music/My%20Song.mp3", as a path or a file URI, gives "My Song". */
	public static String decodeName(String track) {
		String name = track.substring(Math.max(track.lastIndexOf('/'), track.lastIndexOf(File.separatorChar)) + 1);
		// Each run of %XX escapes is decoded as one UTF-8 sequence, so multi-byte characters come
		// out whole; quoteReplacement keeps a decoded $ or backslash literal.
		name = escapes.matcher(name).replaceAll(m -> Matcher.quoteReplacement(URLDecoder.decode(m.group(), StandardCharsets.UTF_8)));
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	/** Copies all, then closes both. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try (in; out) {
			in.transferTo(out);
		}
	}
}
