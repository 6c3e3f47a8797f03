/*
 * Checked exception holding a short error title and a detail message in private fields, with no
 * accessors to read them back.
 */
package net.daum.mobilead_private;

public final class AdException extends Exception {

	private String errorTitle = null;
	private String errorDetail = null;

	public AdException(String errorTitle, String errorDetail) {
		this.errorTitle = errorTitle;
		this.errorDetail = errorDetail;
	}
}
