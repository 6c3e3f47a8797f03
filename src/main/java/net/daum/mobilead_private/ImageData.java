/*
 * Holds what AdLoader keeps from an image HTTP response: the raw Content-Length header text, a PNG
 * or GIF content type, and the unread body stream. Its accessors are protected, which in this
 * final class limits them to code in the same package.
 */
package net.daum.mobilead_private;

import java.io.InputStream;

public final class ImageData {
	private String contentType;
	private String contentLength;
	private InputStream content;

	protected final String getContentLength() {
		return contentLength;
	}

	protected final void setContentLength(String contentLength) {
		this.contentLength = contentLength;
	}

	protected final void setContent(InputStream content) {
		this.content = content;
	}

	protected final void setContentType(String contentType) {
		this.contentType = contentType;
	}

	protected final InputStream getContent() {
		return content;
	}
}
