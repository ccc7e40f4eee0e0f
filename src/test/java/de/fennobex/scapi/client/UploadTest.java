/*
 * Runs scAPIClient uploads against an HttpServer that is started on a free port before each test
 * and stopped after it. The server records each request's method, target and body, and it answers
 * 201 with a small JSON code. upload() builds the shared arguments and returns the captured
 * console output. The setup writes 250000 seeded random bytes and two keys, one of them protected
 * by a phrase. The tests check piece splitting, failure messages, a reply without a body, and the
 * trace log.
 */
package de.fennobex.scapi.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import de.calrovio.simplecrypt.ConsoleCapture;
import de.calrovio.simplecrypt.factory.CryptorFactory;
import de.calrovio.simplecrypt.factory.KeyFactory;
import de.fennobex.scapi.json.beans.FileUploadRequest;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs scAPIClient against an HTTP server of the test, reached through the client's proxy option.
 */
public class UploadTest {
	@Rule
	public TemporaryFolder fTmp = new TemporaryFolder();

	private HttpServer fServer;
	/** request line target and body of each request the server got */
	private final List<String> fTargets = new ArrayList<>();
	private final List<String> fBodies = new ArrayList<>();
	private byte[] fSource;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which upload() reads back through getAddress().
		fServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		fServer.createContext("/", exchange -> {
			// Because the client goes through the proxy option, the recorded URI is the absolute
			// target, as the first test asserts.
			fTargets.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			fBodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] answer = "{\"code\":201}".getBytes(StandardCharsets.UTF_8);
			// The length is sent up front, so the response carries a Content-Length instead of
			// chunked encoding.
			exchange.sendResponseHeaders(201, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		fServer.start();
		fSource = new byte[250000];
		// A fixed seed makes the source bytes the same on every run.
		new Random(3).nextBytes(fSource);
		Files.write(file("data.bin").toPath(), fSource);
		KeyFactory.generateBinaryKey(file("my.key").getPath(), 3, 20);
		KeyFactory.generateCryptedBinaryKey(file("crypted.key").getPath(), 3, 20, "secret");
	}

	@After
	public void stopServer() {
		fServer.stop(0);
	}

	private File file(String _name) {
		return new File(fTmp.getRoot(), _name);
	}

	private String upload(String... _options) {
		List<String> args = new ArrayList<>(List.of("-cmd:UP", "-keytype:FILE", "-in:" + file("data.bin"),
				"-proxy:localhost", "-proxyport:" + fServer.getAddress().getPort()));
		args.addAll(List.of(_options));
		return ConsoleCapture.run(() -> scAPIClient.main(args.toArray(new String[0])));
	}

	@Test
	public void uploadSendsTheEncryptedFileInPieces() throws Exception {
		// With 250000 source bytes, pieces of 99999 give ceil(250000 / 99999) = 3 parts, which
		// matches the asserted count.
		String out = upload("-key:" + file("my.key"), "-chunksize:99999");

		assertTrue(out.contains("Upload DONE"));
		assertEquals(3, fBodies.size());
		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		for (int i = 0; i < fBodies.size(); i++) {
			assertEquals("PUT http://api-server.example/scAPI/Trans", fTargets.get(i));
			FileUploadRequest piece = new ObjectMapper().readValue(fBodies.get(i), FileUploadRequest.class);
			assertEquals(i + 1, piece.getPart());
			assertEquals(3, piece.getPieces());
			assertEquals("data.bin", piece.getFileName());
			// Joining the decoded pieces in part order rebuilds the whole encrypted file.
			joined.write(Base64.getDecoder().decode(piece.getFile()));
		}
		byte[] key = KeyFactory.readBinaryKeyFromFile(file("my.key").getPath());
		// Decrypting the joined bytes with the same key file must give back the source, which
		// shows the pieces are contiguous slices of one ciphertext.
		assertArrayEquals(fSource, CryptorFactory.newCrytor(key).decodeBytes(joined.toByteArray()));
	}

	@Test
	public void failedUploads() throws Exception {
		// With the wrong phrase the key can't be read, so the upload fails before any request is
		// sent.
		String wrongPhrase = upload("-key:" + file("crypted.key"), "-phrase:wrong");
		assertTrue(wrongPhrase.contains("ERROR Key Invalid. Can not Encrypt File"));
		assertTrue(wrongPhrase.contains("Upload FAILED"));

		int closedPort;
		// Binding and then closing a socket yields a port where nothing is listening.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		String noServer = upload("-key:" + file("crypted.key"), "-phrase:secret", "-proxyport:" + closedPort);
		assertTrue(noServer.contains("ERROR HTTP Request failed"));
		assertTrue(noServer.contains("Upload FAILED"));
		// Neither failed attempt may have reached the test server.
		assertTrue(fBodies.isEmpty());
	}

	/**
	 * A server of one connection answers without a body, then waits until the client closes the
	 * connection.
	 */
	@Test
	public void uploadTakesAnAnswerWithoutBodyAndClosesItsConnection() throws Exception {
		// The socket accepts a single connection on loopback only.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			FutureTask<String> request = new FutureTask<>(() -> {
				try (Socket socket = server.accept()) {
					socket.setSoTimeout(5000);
					InputStream in = new BufferedInputStream(socket.getInputStream());
					StringBuilder head = new StringBuilder();
					// The loop reads byte by byte up to the blank line that ends the headers,
					// leaving the body unread until the reply is sent.
					while (head.indexOf("\r\n\r\n") < 0) {
						head.append((char) in.read());
					}
					socket.getOutputStream().write("HTTP/1.1 204 No Content\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
					// throws SocketTimeoutException while the client holds the connection open
					return head + new String(in.readAllBytes(), StandardCharsets.US_ASCII);
				}
			});
			new Thread(request).start();

			assertTrue(upload("-key:" + file("my.key"), "-proxyport:" + server.getLocalPort()).contains("Upload DONE"));
			// readAllBytes returns only once the client closes, so a result within ten seconds
			// shows the connection was closed, and the captured body shows the upload JSON was
			// sent.
			assertTrue(request.get(10, TimeUnit.SECONDS).contains("\"fileName\":\"data.bin\""));
		}
	}

	@Test
	public void onlyTraceonWritesTheWeblog() throws Exception {
		// A chunk size of 200000 splits the data into two requests.
		upload("-key:" + file("my.key"), "-chunksize:200000", "-traceon", "-weblog:" + file("trace.log"));
		String trace = new String(Files.readAllBytes(file("trace.log").toPath()), StandardCharsets.UTF_8);
		// Splitting with limit -1 keeps trailing empty parts, so the number of parts minus one
		// counts the occurrences.
		assertEquals(2, trace.split("Method  : PUT", -1).length - 1);
		assertTrue(trace.contains("\"part\":2}"));
		assertEquals(2, trace.split("HTTP/1.1 201", -1).length - 1);

		upload("-key:" + file("my.key"), "-weblog:" + file("silent.log"));
		// Without -traceon no log file is created, even when -weblog is given.
		assertFalse(file("silent.log").exists());
	}
}
