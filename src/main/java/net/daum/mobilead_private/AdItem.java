package net.daum.mobilead_private;

import org.apache.http.util.ByteArrayBuffer;

/**
 * One ad as parsed by AdXmlHandler, with the images AdLoader downloads for it.
 */
public final class AdItem {

	public String version = null;
	public String type = null;
	public String text = null;
	public String imageUrl = null;
	public String ctypeImageUrl = null;
	public String bgImageUrl = null;
	public String clickUrl = null;
	public String targetUrl = null;
	public String ctype = null;
	public String bgColor = null;
	public String textColor = null;

	public ByteArrayBuffer imageBuffer = null;
	public ByteArrayBuffer ctypeImageBuffer = null;
	public ByteArrayBuffer bgImageBuffer = null;

	/**
	 * The parser accepts "t" and "b" too; the type is given upper-cased.
	 */
	public final String getAdType() {
		return (type != null) ? type.toUpperCase() : "";
	}

	public final String getText() {
		return text;
	}

	/**
	 * The icon of a text ad, or the banner image.
	 */
	public final ByteArrayBuffer getMainImage() {
		return imageBuffer;
	}

	/**
	 * The type image of a text ad.
	 */
	public final ByteArrayBuffer getLineImage() {
		return ctypeImageBuffer;
	}

	public final ByteArrayBuffer getBackgroundImage() {
		return bgImageBuffer;
	}

	public final String getBackgroundColor() {
		return bgColor;
	}

	public final String getTextColor() {
		return textColor;
	}

	public final String getClickUrl() {
		return clickUrl;
	}

	public final String getClickType() {
		return ctype;
	}
}
