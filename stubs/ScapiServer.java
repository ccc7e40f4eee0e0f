/*
 * Stand-in for the scAPI REST server, which can't be had here. It takes the file uploads of
 * scAPIClient (-cmd:UP) on the endpoint scAPI/Trans, keeps the pieces by part and, once all have
 * come, writes the joined bytes to <folder>/<fileName>. It only stores what it gets; it does no
 * other work of the real server.
 *
 * Start: java -cp target/simplecrypt.jar stubs/ScapiServer.java [port] [folder]
 * (port 80 and the working folder by default)
 */

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.fennobex.scapi.json.JSONFactory;
import de.fennobex.scapi.json.beans.FileUploadRequest;
import de.fennobex.scapi.json.beans.ResponseBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ScapiServer {
	private final File fFolder;
	/** the pieces received so far, by file name and part */
	private final Map<String, TreeMap<Integer, byte[]>> fPieces = new HashMap<>();

	private ScapiServer(File _folder) {
		fFolder = _folder;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		ScapiServer server = new ScapiServer(new File(args.length > 1 ? args[1] : "."));
		HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/scAPI/Trans", server::handle);
		http.start();
		System.out.println("scAPI stand-in listening on port " + port + ", writing to " + server.fFolder);
	}

	private synchronized void handle(HttpExchange _exchange) throws IOException {
		ResponseBody answer = new ResponseBody();
		FileUploadRequest request = null;
		answer.setCode(201);
		try {
			request = new ObjectMapper().readValue(_exchange.getRequestBody(), FileUploadRequest.class);
		} catch (JsonProcessingException e) {
			// not an upload request: answered below
		}
		if (!"PUT".equals(_exchange.getRequestMethod())) {
			answer.setCode(405);
		} else if (request == null || request.getFileName() == null || request.getFile() == null
				|| request.getPart() < 1 || request.getPart() > request.getPieces()) {
			answer.setCode(400);
			answer.setError(ResponseBody.ERR_JSON_MALFORMED);
		} else {
			try {
				keep(request, Base64.getDecoder().decode(request.getFile()));
			} catch (IllegalArgumentException e) {
				answer.setCode(400);
				answer.setError(ResponseBody.ERR_INVALID_FILE);
			}
		}
		byte[] body = JSONFactory.getJSON(answer).getBytes(StandardCharsets.UTF_8);
		_exchange.getResponseHeaders().set("Content-Type", "application/json");
		_exchange.sendResponseHeaders(answer.getCode(), body.length);
		try (OutputStream out = _exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private void keep(FileUploadRequest _request, byte[] _piece) throws IOException {
		TreeMap<Integer, byte[]> pieces = fPieces.computeIfAbsent(_request.getFileName(), name -> new TreeMap<>());
		pieces.put(_request.getPart(), _piece);
		System.out.println("kept part " + _request.getPart() + "/" + _request.getPieces() + " of " + _request.getFileName());
		if (pieces.size() == _request.getPieces()) {
			ByteArrayOutputStream joined = new ByteArrayOutputStream();
			for (byte[] piece : pieces.values()) {
				joined.write(piece);
			}
			File target = new File(fFolder, _request.getFileName());
			Files.write(target.toPath(), joined.toByteArray());
			fPieces.remove(_request.getFileName());
			System.out.println("wrote " + target);
		}
	}
}
