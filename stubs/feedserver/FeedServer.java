/*
 * Stand-in for the catalogue and stream hosts that the app's feeds name (radio-catalog.example,
 * stations.example): a small HTTP server on a loopback port. The JVM reaches it through its
 * proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=<port>), so any host maps here.
 * It serves the files under its folder (stubs/feeds) by request path, and under /stream/<name>
 * an MP3 stream of valid MPEG frames with an icy-name header and, when asked with
 * Icy-MetaData: 1, icy-metaint metadata blocks whose StreamTitle changes as the stream goes on.
 * A stream lasts at most STREAM_SECONDS; any other path answers 404 (a dead station link).
 */
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class FeedServer implements HttpHandler {

	static final int METAINT = 8192;
	static final int STREAM_SECONDS = 60;
	/** Bytes sent at once when a stream opens, then again every PACE_MS. */
	static final int CHUNK = 16 * 1024;
	static final int PACE_MS = 250;
	/** MPEG-1 layer III, 128 kbit/s, 44100 Hz, no CRC, no padding: 417 bytes a frame. */
	static final byte[] FRAME = new byte[144 * 128000 / 44100];
	static {
		FRAME[0] = (byte) 0xFF;
		FRAME[1] = (byte) 0xFB;
		FRAME[2] = (byte) 0x90;
	}

	private final File root;
	private final HttpServer server;

	private FeedServer(File root) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static FeedServer start(File root) throws IOException {
		return new FeedServer(root);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/stream/")) {
				stream(exchange, path.substring(8).replace('_', ' '));
				return;
			}
			File file = new File(root, path).getCanonicalFile();
			if (!file.getPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] body = Files.readAllBytes(file.toPath());
			exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		} catch (IOException e) {
			// the client went away
		} finally {
			exchange.close();
		}
	}

	private void stream(HttpExchange exchange, String name) throws IOException {
		boolean meta = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
		exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
		exchange.getResponseHeaders().set("icy-name", name);
		if (meta)
			exchange.getResponseHeaders().set("icy-metaint", String.valueOf(METAINT));
		exchange.sendResponseHeaders(200, 0);
		OutputStream out = exchange.getResponseBody();
		long end = System.currentTimeMillis() + STREAM_SECONDS * 1000L;
		int framePos = 0, untilMeta = METAINT, blocks = 0;
		while (System.currentTimeMillis() < end) {
			byte[] chunk = new byte[CHUNK];
			for (int i = 0; i < CHUNK; i++) {
				chunk[i] = FRAME[framePos];
				framePos = (framePos + 1) % FRAME.length;
			}
			for (int off = 0; off < CHUNK;) {
				int n = meta ? Math.min(untilMeta, CHUNK - off) : CHUNK - off;
				out.write(chunk, off, n);
				off += n;
				untilMeta -= n;
				if (meta && untilMeta == 0) {
					// the title changes every eight blocks (64 KiB of audio)
					out.write(metadata("StreamTitle='" + name + " - Sarki " + (blocks++ / 8 + 1) + "';"));
					untilMeta = METAINT;
				}
			}
			out.flush();
			try {
				Thread.sleep(PACE_MS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** An ICY metadata block: its length in 16-byte units, then the text padded with zeros. */
	static byte[] metadata(String text) {
		byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
		int units = (bytes.length + 15) / 16;
		byte[] block = new byte[1 + units * 16];
		block[0] = (byte) units;
		System.arraycopy(bytes, 0, block, 1, bytes.length);
		return block;
	}

}
