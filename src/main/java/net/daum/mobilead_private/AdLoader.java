/*
 * Downloads an ad description over HTTP, parses it into the caller's list of AdItem objects, then
 * fetches the images the first ad needs into that item's byte buffers. loadAd drives the run: it
 * fetches and parses the XML with AdXmlHandler, checks the list, then calls downloadAsset for each
 * missing image, which dispatches to the fetch-and-copy helpers. The state field records the
 * current step, drops to PROCESS_DOWNLOAD_AD_NONE on download failures and reaches
 * PROCESS_DOWNLOAD_AD_FINISH only once the needed image buffers are filled. Download and parse
 * errors surface as AdException, and the last HTTP status stays readable through getStatusCode.
 */
package net.daum.mobilead_private;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.daum.mobilead.AdResultListener;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class AdLoader {

	/**
	 * The caller's list, which parsing fills in place and failures empty; loadAd only reads its
	 * first entry.
	 */
	private ArrayList ads = null;
	/**
	 * Held only to be handed back by getCallback; nothing in this class invokes it.
	 */
	private AdResultListener callback = null;
	private AsyncTask task = null;
	/**
	 * Status of the most recent HTTP response; it keeps its old value when a request throws before
	 * any response arrives.
	 */
	private int statusCode = 0;
	/**
	 * Sent as the User-Agent header only when it is non-null and non-empty.
	 */
	private String userAgent = null;
	private DownloadState state = DownloadState.PROCESS_DOWNLOAD_AD_NONE;

	public AdLoader() {
		ads = null;
		callback = null;
		task = null;
	}

	/**
	 * Keeps references rather than copies, so the ads parsed by loadAd appear in the caller's own
	 * list.
	 */
	public AdLoader(ArrayList adList, AdResultListener myCallback,
			AsyncTask myTask, String mUserAgent) {
		ads = adList;
		callback = myCallback;
		task = myTask;
		userAgent = mUserAgent;
	}

	/**
	 * Picks a starting size for the byte buffer: the Content-Length value capped by the bytes the
	 * stream says are available without blocking, or 0 when the header is not an integer or is
	 * negative. For example, a header of " 2048 " with 512 bytes available gives 512, and "abc"
	 * gives 0. Capping keeps a large header from allocating a huge array up front; the buffer
	 * still grows as bytes are appended.
	 */
	private static int initialCapacity(String contentLength, InputStream is) throws IOException {
		int length;
		try {
			length = Integer.parseInt(contentLength.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
		if (length < 0)
			return 0;
		return Math.min(length, Math.max(is.available(), 0));
	}

	/**
	 * Wraps the response body in ImageData only when it has a Content-Length header and a
	 * Content-Type containing image/png or image/gif. Otherwise it returns null, which callers
	 * treat as "no image" without raising an error. The body stream is handed over unread.
	 */
	private static ImageData readImageResponse(HttpResponse response) throws Exception {
		ImageData imageData = new ImageData();
		Header header = response.getLastHeader("Content-Length");

		if (header != null) {
			imageData.setContentLength(header.getValue());
			try {
				imageData.setContent(response.getEntity().getContent());
				header = response.getLastHeader("Content-Type");
				if (header != null) {
					// Matching uses contains, so a value such as "image/gif; name=a" still
					// matches, and the stored type is the bare value.
					if (header.getValue().contains("image/png"))
						imageData.setContentType("image/png");
					else if (header.getValue().contains("image/gif"))
						imageData.setContentType("image/gif");
					else
						imageData = null;
				} else
					imageData = null;
			} catch (Exception e) {
				// Logged, then rethrown unchanged; the calling download method wraps it in an
				// AdException.
				e.printStackTrace();
				throw e;
			}
		} else {
			imageData = null;
		}
		return imageData;
	}

	/**
	 * icon, banner
	 * 
	 * @param item
	 * @param url
	 * @throws AdException
	 */
	private void downloadImage(AdItem item, String url) throws AdException {
		// Fetches the icon or banner image into item.imageBuffer. The network and server
		// AdExceptions thrown below fall into this method's own catch, so the caller always
		// receives one titled "http error", with the inner exception's text as detail and state
		// set to NONE.
		try {
			HttpResponse response = fetchResponse(url);
			if (response == null) {
				state = DownloadState.PROCESS_DOWNLOAD_AD_NONE;
				AdException e = new AdException("network error",
						"server doesn't response");
				e.printStackTrace();
				throw e;
			}
			statusCode = response.getStatusLine().getStatusCode();
			// Any status other than 200, such as 204, is handled as a failure.
			if (statusCode != HttpStatus.SC_OK) {
				state = DownloadState.PROCESS_DOWNLOAD_AD_NONE;
				AdException e = new AdException("server error",
						"server doesn't response : " + statusCode);
				e.printStackTrace();
				throw e;
			}

			ImageData imageData = readImageResponse(response);
			// A null ImageData or stream leaves the buffer and state untouched and throws nothing,
			// so the caller ends up with a state short of FINISH and no exception.
			if (imageData != null) {
				if (imageData.getContent() != null) {
					InputStream is = imageData.getContent();
					ByteArrayBuffer baf = new ByteArrayBuffer(
							initialCapacity(imageData.getContentLength(), is));
					int read = 0;
					// Copies the body one byte per read until read returns -1 at end of stream.
					while ((read = is.read()) != -1) {
						baf.append((byte) read);
					}
					item.imageBuffer = baf;
					// A banner needs only this image, so it finishes here. An icon belongs to a
					// text ad, which finishes only if the type image is already loaded; loadAd
					// fetches the type image first, so a successful icon download after it sets
					// FINISH.
					if (state == DownloadState.PROCESS_DOWNLOAD_AD_BANNER) {
						state = DownloadState.PROCESS_DOWNLOAD_AD_FINISH;
					} else {
						if (item.ctypeImageBuffer != null)
							state = DownloadState.PROCESS_DOWNLOAD_AD_FINISH;
					}
				} // else -> image stream is null
			} // else -> image data error
		} catch (Exception e) {
			e.printStackTrace();
			state = DownloadState.PROCESS_DOWNLOAD_AD_NONE;
			throw new AdException("http error", e.toString());
		}
	}

	/**
	 * Issues a plain GET with connect and read timeouts of 100000 ms (100 seconds) each, building
	 * a new DefaultHttpClient for every call. Errors set state to NONE and propagate unchanged to
	 * the caller, which wraps them.
	 */
	private HttpResponse fetchResponse(String adUrl) throws Exception {
		try {
			HttpGet request = new HttpGet(adUrl);

			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 100000);
			HttpConnectionParams.setSoTimeout(httpParams, 100000);

			if (userAgent != null && userAgent.length() > 0)
				request.setHeader("User-Agent", userAgent);

			HttpClient httpClient = new DefaultHttpClient(httpParams);
			return httpClient.execute(request);
		} catch (Exception e) {
			state = DownloadState.PROCESS_DOWNLOAD_AD_NONE;
			throw e;
		}
	}

	/**
	 * background image
	 * 
	 * @param item
	 * @param url
	 * @throws AdException
	 */
	private void downloadBackground(AdItem item, String url)
			throws AdException {
		// Uses the same fetch, status check and byte copy as downloadImage, but stores the result
		// in item.bgImageBuffer. It never changes state on success, so a background alone never
		// marks the download finished; state stays at the BG step until the next asset is
		// requested.
		try {
			HttpResponse response = fetchResponse(url);
			if (response == null) {
				state = DownloadState.PROCESS_DOWNLOAD_AD_NONE;
				AdException e = new AdException("network error",
						"server doesn't response");
				e.printStackTrace();
				throw e;
			}
			statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				state = DownloadState.PROCESS_DOWNLOAD_AD_NONE;
				AdException e = new AdException("server error",
						"server doesn't response : " + statusCode);
				e.printStackTrace();
				throw e;
			}
			ImageData imageData = readImageResponse(response);
			// Logs the parsed result and URL at error level on every background fetch, including
			// when the result is null.
			Log.e("requestBGimage","imagedata :" + imageData +" url:"+url);
			if (imageData != null) {
				if (imageData.getContent() != null) {
					InputStream is = imageData.getContent();
					ByteArrayBuffer baf = new ByteArrayBuffer(
							initialCapacity(imageData.getContentLength(), is));
					int read = 0;
					while ((read = is.read()) != -1) {
						baf.append((byte) read);
					}
					item.bgImageBuffer = baf;
				} // else -> image stream is null
			} // else -> image data error
		} catch (Exception e) {
			e.printStackTrace();
			state = DownloadState.PROCESS_DOWNLOAD_AD_NONE;
			throw new AdException("http error", e.toString());
		}
	}

	/**
	 * type image, icon, banner or background image download
	 * 
	 * @param item
	 * @param type
	 * @throws AdException
	 */
	private void downloadAsset(AdItem item, String type) throws AdException {
		// Dispatches on the asset name. The type image is fetched inline into ctypeImageBuffer,
		// while bg, icon and banner first record their step in state and then delegate. An unknown
		// name does nothing and leaves state unchanged.
		if (type.equals("typeimg")) {
			state = DownloadState.PROCESS_DOWNLOAD_AD_TYPEIMG;
			String url = item.ctypeImageUrl;

			try {
				HttpResponse response = fetchResponse(url);
				if (response == null) {
					state = DownloadState.PROCESS_DOWNLOAD_AD_NONE;
					AdException e = new AdException("HTTP error",
							"server doesn't response");
					e.printStackTrace();
					throw e;
				}
				statusCode = response.getStatusLine().getStatusCode();
				if (statusCode != HttpStatus.SC_OK) {
					state = DownloadState.PROCESS_DOWNLOAD_AD_NONE;
					AdException e = new AdException("server error",
							"server doesn't response : " + statusCode);
					e.printStackTrace();
					throw e;
				}
				ImageData imageData = readImageResponse(response);
				if (imageData != null) {
					if (imageData.getContent() != null) {
						InputStream is = imageData.getContent();
						ByteArrayBuffer baf = new ByteArrayBuffer(
								initialCapacity(imageData.getContentLength(), is));
						int read = 0;
						while ((read = is.read()) != -1) {
							baf.append((byte) read);
						}
						item.ctypeImageBuffer = baf;
						// The type image completes the download only when the icon is already
						// present; in loadAd's order the icon comes later, so the icon step is
						// what usually sets FINISH.
						if (item.imageBuffer != null)
							state = DownloadState.PROCESS_DOWNLOAD_AD_FINISH;
					}
				} // else -> image data error
			} catch (Exception e) {
				e.printStackTrace();
				state = DownloadState.PROCESS_DOWNLOAD_AD_NONE;
				throw new AdException("http error", e.toString());
			}
		} else if (type.equals("bg")) {
			state = DownloadState.PROCESS_DOWNLOAD_AD_BG;
			downloadBackground(item, item.bgImageUrl);
		} else if (type.equals("icon")) {
			state = DownloadState.PROCESS_DOWNLOAD_AD_ICON;
			downloadImage(item, item.imageUrl);
		} else if (type.equals("banner")) {
			state = DownloadState.PROCESS_DOWNLOAD_AD_BANNER;
			downloadImage(item, item.imageUrl);
		}
	}

	public final DownloadState getState() {
		return state;
	}

	/**
	 * Fetches the ad XML at url, parses it into the shared list, then loads the first ad's images.
	 * The inner try turns any fetch or parse error into an AdException titled "http error" with
	 * state NONE. The outer try catches every AdException from the whole method and rethrows it
	 * after the cleanup below.
	 */
	public final void loadAd(String url) throws AdException {
		try {
			state = DownloadState.PROCESS_DOWNLOAD_AD_BODY;
			try {
				// real read ad content and parse
				HttpResponse response = fetchResponse(url);
				if (response == null) {
					state = DownloadState.PROCESS_DOWNLOAD_AD_NONE;
					AdException e = new AdException("HTTP error",
							"server doesn't response");
					e.printStackTrace();
					throw e;
				}
				statusCode = response.getStatusLine().getStatusCode();
				if (statusCode != HttpStatus.SC_OK) {
					state = DownloadState.PROCESS_DOWNLOAD_AD_NONE;
					AdException e = new AdException("server error",
							"server doesn't response : " + statusCode);
					e.printStackTrace();
					throw e;
				}

				// A response without a body stream is reported as "no advertisement" before any
				// parsing is attempted.
				InputStream content = response.getEntity().getContent();
				if (content == null) {
					state = DownloadState.PROCESS_DOWNLOAD_AD_NONE;
					AdException e = new AdException("server error",
							"There is no advertisement");
					e.printStackTrace();
					throw e;
				}

				SAXParserFactory factory = SAXParserFactory.newInstance();
				// AdXmlHandler matches local names, which a parser gives only with namespaces on
				factory.setNamespaceAware(true);
				SAXParser saxParser = factory.newSAXParser();
				XMLReader xmlReader = saxParser.getXMLReader();
				// do not resolve external entities from the downloaded document
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				// The handler appends straight into the caller's list, and empties it at document
				// end unless a DAP element closed and the last COLL was named MOBILEAD.
				AdXmlHandler xmlHandler = new AdXmlHandler(ads);
				xmlReader.setContentHandler(xmlHandler);

				InputSource inputSource = new InputSource(content);
				xmlReader.parse(inputSource);
			} catch (Exception e) {
				state = DownloadState.PROCESS_DOWNLOAD_AD_NONE;
				e.printStackTrace();
				throw new AdException("http error", e.toString());
			}

			// An empty list after parsing means the XML held no accepted ad. Calling removeAll
			// with the list itself removes every element.
			if (state == DownloadState.PROCESS_DOWNLOAD_AD_NONE || ads.isEmpty()) {
				ads.removeAll(ads);
				AdException e = new AdException("http error",
						"There's no received AD");
				e.printStackTrace();
				throw e;
			}

			// Only the first ad gets its images, and buffers already present are not fetched
			// again. Type T or t needs a background (when a URL was given), a type image and an
			// icon; type B or b needs only the banner image. Example: a text ad with a null
			// bgImageUrl skips the background, then fetches typeimg and icon, ending in FINISH.
			AdItem item = (AdItem) ads.get(0);
			if (item != null) {
				if (item.type.equals("T") || item.type.equals("t")) {
					// Fetches the background only when a URL exists and no buffer has been loaded
					// yet.
					if (!(item.bgImageUrl == null || item.bgImageBuffer != null))
						downloadAsset(item, "bg");
					if (item.ctypeImageBuffer == null)
						downloadAsset(item, "typeimg");
					if (item.imageBuffer == null)
						downloadAsset(item, "icon");
				} else if (item.type.equals("B") || item.type.equals("b")) {
					if (item.imageBuffer == null)
						downloadAsset(item, "banner");
				}
			}
		} catch (AdException e) {
			// Each AdException reaching here either set state to NONE first or came from the
			// empty-list check, which already cleared the list. The caller therefore always finds
			// the list empty after a failure.
			if (state == DownloadState.PROCESS_DOWNLOAD_AD_NONE)
				ads.removeAll(ads);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Last status seen, or 0 if this loader has not yet received a response.
	 */
	public final int getStatusCode() {
		return statusCode;
	}

	public final AdResultListener getCallback() {
		return callback;
	}

	public final AsyncTask getTask() {
		return task;
	}
}
