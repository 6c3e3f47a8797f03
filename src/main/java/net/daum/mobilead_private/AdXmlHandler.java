/*
 * SAX handler that turns an ad XML document into AdItem objects appended to a shared list. Flags
 * set in startElement and cleared in endElement mark which child element is open, so characters
 * knows which AdItem field the text belongs to. An AD element starts a new item, which is checked
 * and added only when the enclosing COLL element ends; a bad type or an empty curl or turl can
 * drop it earlier. At document end the whole list is cleared unless a DAP element closed and the
 * last COLL opened was named MOBILEAD.
 */
package net.daum.mobilead_private;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class AdXmlHandler extends DefaultHandler {

	private ArrayList ads = null;
	/**
	 * The ad being built; null when no AD is open or when the current one has been dropped, which
	 * makes later text for it ignored.
	 */
	private AdItem currentAd = null;

	private boolean inType = false;
	private boolean inText = false;
	private boolean inClickUrl = false;
	private boolean inTargetUrl = false;
	private boolean inCtype = false;
	private boolean inImage = false;
	private boolean inCtypeImage = false;
	private boolean inBgImage = false;
	private boolean inBgColor = false;
	private boolean inTxColor = false;
	/**
	 * Taken from the DAP version attribute and copied into each ad that starts after it.
	 */
	private String version = null;
	private boolean dapValid = false;
	private boolean inMobileadCollection = false;
	/**
	 * Set from the most recent type text; decides which check is applied when the collection ends.
	 */
	private boolean bannerType = false;

	public AdXmlHandler() {
		ads = null;
		currentAd = null;
	}

	public AdXmlHandler(ArrayList list) {
		ads = list;
		currentAd = null;
	}

	/**
	 * SAX may split one element's text over several calls. Text is appended across them, while
	 * every other field is set from the current chunk alone.
	 */
	@Override
	public final void characters(char[] ch, int offset, int length) {
		String str = new String(ch, offset, length);

		if (str.length() > 0) {
			if (currentAd != null) {
				if (inType) {
					// Any type value other than B or T, in either case, drops the ad.
					if (str.equals("B") || str.equals("b")) {
						bannerType = true;
						currentAd.type = str;
					} else if (str.equals("T") || str.equals("t")) {
						bannerType = false;
						currentAd.type = str;
					} else
						currentAd = null;
				}
				// Appending keeps text whole when the parser delivers it in pieces, for example
				// around an entity reference.
				if (inText) {
					if (currentAd.text == null)
						currentAd.text = str;
					else
						currentAd.text += str;
				}
				if (inImage)
					currentAd.imageUrl = str;
				if (inCtypeImage)
					currentAd.ctypeImageUrl = str;
				if (inBgImage)
					currentAd.bgImageUrl = str;
				if (inClickUrl)
					currentAd.clickUrl = str;
				if (inTargetUrl)
					currentAd.targetUrl = str;
				if (inCtype)
					currentAd.ctype = str;
				if (inBgColor) {
					try {
						currentAd.bgColor = str;
					} catch (IllegalArgumentException e) {
						currentAd.bgColor = null;
					}
				}

				if (inTxColor) {
					try {
						currentAd.textColor = str;
					} catch (IllegalArgumentException e) {
						currentAd.textColor = null;
					}
				}
			}
		} else {
			if (currentAd != null) {
				// Empty text inside type, curl or turl drops the ad being built. SAX reports no
				// text for an empty element, so endElement drops such an ad too.
				if (inType || inClickUrl || inTargetUrl) {
					currentAd = null;
				}
			}
		}
	}

	/**
	 * Clears every entry in the shared list, not only those this parse added, when the document
	 * lacks a closed DAP or the last COLL was not MOBILEAD.
	 */
	@Override
	public final void endDocument() {
		if (!dapValid || !inMobileadCollection)
			ads.removeAll(ads);
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		// Only the DAP end tag marks the document valid, so a truncated document fails the check
		// in endDocument.
		if (localName.equals("DAP"))
			dapValid = true;
		else if (localName.equals("COLL")) {
			// A banner needs a non-empty image URL. A text ad needs a non-empty image URL, type
			// image URL and text, plus both colours set. For example, a T ad with image, ctypeimg
			// and text but no txcolor element is dropped here without any error.
			if (currentAd != null) {
				if (bannerType) {
					if (currentAd.imageUrl != null && currentAd.imageUrl.length() > 0) {
					} else {
						currentAd = null;
					}
				} else {
					if ((currentAd.imageUrl != null && currentAd.imageUrl.length() > 0)
							&& (currentAd.ctypeImageUrl != null && currentAd.ctypeImageUrl.length() > 0)
							&& (currentAd.text != null && currentAd.text.length() > 0)
							&& currentAd.bgColor != null && currentAd.textColor != null) {
					} else {
						currentAd = null;
					}
				}
			}
			if (currentAd != null)
				ads.add(currentAd);
			// Cleared so that character data after the collection attaches to no ad.
			currentAd = null;
		} else if (localName.equals("AD")) {
			// the ad is added when its collection ends
		} else if (localName.equals("type")) {
			inType = false;
			// A type element that produced no accepted value, such as an empty one, drops the ad.
			if (currentAd != null && currentAd.type == null)
				currentAd = null;
		} else if (localName.equals("text"))
			inText = false;
		else if (localName.equals("image"))
			inImage = false;
		else if (localName.equals("ctypeimg"))
			inCtypeImage = false;
		else if (localName.equals("bgimg"))
			inBgImage = false;
		else if (localName.equals("curl")) {
			inClickUrl = false;
			// A click URL is required; a curl element that yields no text drops the ad.
			if (currentAd != null && currentAd.clickUrl == null)
				currentAd = null;
		} else if (localName.equals("turl")) {
			inTargetUrl = false;
			// The target URL is required in the same way as the click URL.
			if (currentAd != null && currentAd.targetUrl == null)
				currentAd = null;
		} else if (localName.equals("ctype"))
			inCtype = false;
		else if (localName.equals("bgcolor"))
			inBgColor = false;
		else if (localName.equals("txcolor"))
			inTxColor = false;
	}

	/**
	 * Resets the flags, the version and the DAP state so one handler can parse several documents;
	 * the list is kept.
	 */
	@Override
	public final void startDocument() {
		inType = false;
		inText = false;
		inClickUrl = false;
		inTargetUrl = false;
		inCtype = false;
		inImage = false;
		inCtypeImage = false;
		inBgImage = false;
		inBgColor = false;
		inTxColor = false;
		version = null;
		dapValid = false;
		inMobileadCollection = false;
		bannerType = false;
	}

	@Override
	public final void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		if (localName.equals("DAP")) {
			// Records the version and clears dapValid, which only the matching end tag sets again.
			version = attributes.getValue("version");
			dapValid = false;
		} else if (localName.equals("COLL")) {
			String name = attributes.getValue("name");
			// Only a collection named exactly MOBILEAD counts; the flag follows the last COLL
			// opened.
			if (name.equals("MOBILEAD"))
				inMobileadCollection = true;
			else
				inMobileadCollection = false;
		} else if (localName.equals("AD")) {
			// Each AD starts a fresh item stamped with the DAP version seen so far.
			currentAd = new AdItem();
			if (version != null)
				currentAd.version = version;
		} else if (localName.equals("type"))
			inType = true;
		else if (localName.equals("text"))
			inText = true;
		else if (localName.equals("image"))
			inImage = true;
		else if (localName.equals("ctypeimg"))
			inCtypeImage = true;
		else if (localName.equals("bgimg"))
			inBgImage = true;
		else if (localName.equals("curl"))
			inClickUrl = true;
		else if (localName.equals("turl"))
			inTargetUrl = true;
		else if (localName.equals("ctype"))
			inCtype = true;
		else if (localName.equals("bgcolor"))
			inBgColor = true;
		else if (localName.equals("txcolor"))
			inTxColor = true;
	}

}
