package com.valnezo.troika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Talks to a server that the test starts on 127.0.0.1. */
public class HttpTest extends AppTest {

	HttpServer server;
	String url;

	@Before
	public void serve() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", (HttpExchange exchange) -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			String echo = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + new String(body, "UTF-8");
			byte[] answer = echo.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	static String awaitResponse() throws InterruptedException {
		for (int i = 0; i < 200 && HttpManager.getResponse(null).isEmpty(); i++) {
			Thread.sleep(50);
		}
		return HttpManager.getResponse(null);
	}

	static String refusedUrl() throws Exception {
		try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/";
		}
	}

	@Test
	public void requestsSendGetValuesAndFormPostsAndAnswerTheBody() throws Exception {
		HttpManager.executeAsynchRequest(url + "get", "a=1&b=2", null);
		assertEquals("GET a=1&b=2 \n", awaitResponse());
		HttpManager.clearResponse();
		assertEquals("", HttpManager.getResponse(null));

		HttpManager.executeAsynchRequest(url + "post", null, "name=ann lee");
		assertEquals("POST null name=ann+lee\n", awaitResponse());
	}

	@Test
	public void postValuesKeepWholePairsAndTheLastValue() {
		assertNull(HttpManager.convertPostValues(null));
		assertNull(HttpManager.convertPostValues(""));
		assertEquals(Collections.singletonMap("a", "2"), HttpManager.convertPostValues("a=1&b=c=d&a=2"));
	}

	@Test
	public void refusedConnectionAnswersNull() throws Exception {
		assertNull(HttpManager.executeRequest(refusedUrl(), null, activity));
	}

	@Test
	public void uploadSendsTheFileAndACommentAsMultipart() throws Exception {
		File file = new File(activity.getFilesDir(), "photo.jpg");
		Files.write(file.toPath(), "jpeg-bytes".getBytes("UTF-8"));
		HttpManager.clearResponse();
		HttpManager.uploadFile(file.getPath(), url + "upload");
		String response = awaitResponse();
		assertTrue(response, response.startsWith("POST null --"));
		assertTrue(response.contains("name=\"file\"; filename=\"photo.jpg\""));
		assertTrue(response.contains("jpeg-bytes"));
		assertTrue(response.contains("name=\"comment\""));
		assertTrue(response.contains("Filename: " + file.getPath()));
	}

	@Test
	public void failedUploadAnswersUploadFailed() throws Exception {
		HttpManager.clearResponse();
		HttpManager.uploadFile(new File(activity.getFilesDir(), "photo.jpg").getPath(), refusedUrl());
		assertEquals("UploadFailed", awaitResponse());
	}
}
