/*
 * Mp3Importer calls it after each block with samples so far and total.
 */
package lorrevel.musictrans;

public interface ProgressListener {
	boolean onProgress(long currentPos, long total);
}
