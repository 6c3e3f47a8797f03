/*
 * Stand-in for the ad server (which can't be had here): a small HTTP server on 127.0.0.1 that
 * answers the ad request with the DAP document that net.daum.mobilead_private.AdXmlHandler reads,
 * for the ad its caller gives it, and serves the PNG images under /img/ that the document names
 * (/img/empty.png holds no bytes).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

public final class AdServer implements HttpHandler {

	private final HttpServer server;
	private final byte[] png;
	/** The document answering the ad request; null makes the request fail with 500. */
	private volatile String document = null;

	/** Starts on an ephemeral port of 127.0.0.1. */
	public AdServer() throws IOException {
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		png = out.toByteArray();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	/** host:port, as the ad code's "host" setting takes it. */
	public String host() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public String url(String path) {
		return "http://" + host() + path;
	}

	/** Answers with a banner ad (type B): one image. */
	public void serveBanner(String clickUrl) {
		serve(dap("<type>B</type>" + field("image", url("/img/banner.png")) + field("curl", clickUrl)
				+ field("ctype", "web")));
	}

	/** Answers with a text ad (type T): icon, type image, background image, text and colours. */
	public void serveText(String text, String clickUrl) {
		serve(dap("<type>T</type>" + field("text", text) + field("image", url("/img/icon.png"))
				+ field("ctypeimg", url("/img/type.png")) + field("bgimg", url("/img/bg.png"))
				+ "<bgcolor>#003366</bgcolor><txcolor>#FFFFFF</txcolor>" + field("curl", clickUrl)
				+ field("ctype", "web")));
	}

	/** Answers with this document as it is. */
	public void serve(String document) {
		this.document = document;
	}

	/** Makes the ad request fail with 500. */
	public void fail() {
		document = null;
	}

	/** A DAP document of one MOBILEAD collection holding one ad of these elements. */
	public static String dap(String adElements) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><DAP version=\"1.0\"><COLL name=\"MOBILEAD\"><AD>"
				+ adElements + "</AD></COLL></DAP>";
	}

	private static String field(String name, String value) {
		return "<" + name + "><![CDATA[" + value + "]]></" + name + ">";
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String answer = document;
		int status = 200;
		byte[] body;
		if (path.startsWith("/img/") && path.endsWith(".png")) {
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			body = path.equals("/img/empty.png") ? new byte[0] : png;
		} else if (path.equals("/mobilead") && (answer != null)) {
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			body = answer.getBytes("UTF-8");
		} else {
			status = path.equals("/mobilead") ? 500 : 404;
			body = new byte[0];
		}
		// a fixed length sends Content-Length, which the ad code needs for images
		exchange.sendResponseHeaders(status, (body.length > 0) ? body.length : -1);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
