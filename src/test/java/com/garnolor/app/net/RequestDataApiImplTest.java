/*
 * Sends requests through the app's real request client to a JDK HttpServer on a free loopback
 * port. The handler stores the method, path, token, timestamp, sign and decoded body of each
 * request in seen, then answers with the current reply and status. The callback writes the data of
 * a success into completed and the code of a failure into failedCode, and await keeps running the
 * main looper until one of them is set. The tests check the MD5 signature over the sorted
 * parameters plus timestamp, how business codes and HTTP errors reach failed, and that each call's
 * progress dialog closes.
 */
package com.garnolor.app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.garnolor.app.utils.PreferencesOperate;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/** RequestDataApiImpl's signed GET and form POST reach a local listener; replies go to completed or failed. */
@RunWith(RobolectricTestRunner.class)
public class RequestDataApiImplTest {
	private HttpServer server;
	private final Map<String, String> seen = new HashMap<>();
	private String reply;
	private int status = 200;
	private String completed;
	private Integer failedCode;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which the tests read back through getAddress().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			seen.put("method", exchange.getRequestMethod());
			seen.put("path", exchange.getRequestURI().getPath());
			seen.put("token", exchange.getRequestHeaders().getFirst("token"));
			seen.put("timestamp", exchange.getRequestHeaders().getFirst("timestamp"));
			seen.put("sign", exchange.getRequestHeaders().getFirst("sign"));
			// The form body is URL-decoded so the tests can look for plain mobile=... and
			// verifyCode=... pairs.
			seen.put("body", URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
			byte[] out = reply.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			// The length is the byte count of the UTF-8 reply, not its character count, which
			// differs for Chinese text.
			exchange.sendResponseHeaders(status, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Every callback writes the same two fields, so a test resets completed before the next call
	 * to tell the results apart.
	 */
	private ApiCallBack callBack() {
		return new ApiCallBack() {
			@Override
			public void completed(String result) {
				completed = result;
			}

			@Override
			public void failed(int httpStatus, String result) {
				failedCode = httpStatus;
			}
		};
	}

	private void await() throws InterruptedException {
		// Waits up to 500 rounds of 10 ms, about five seconds; idling the main looper runs
		// callbacks posted back to the main thread, and the loop stops once either field is set.
		for (int i = 0; i < 500 && completed == null && failedCode == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		// A positive BigInteger in %032x gives 32 hex digits with leading zeros kept.
		return String.format("%032x", new BigInteger(1, d));
	}

	@Test
	public void signedGetAndFormPostReachTheServerAndRouteTheReply() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PreferencesOperate prefs = new PreferencesOperate(activity);
		// The client reads its base URL from this preference, which points it at the local
		// listener.
		prefs.writeSharedPreferences("API_ENDPOINT", "http://127.0.0.1:" + server.getAddress().getPort());
		prefs.writeSharedPreferences("token", "T-1");
		RequestDataApi api = new RequestDataApiImpl(activity);

		reply = "{\"status\":\"success\",\"code\":200,\"data\":{\"cities\":[]}}";
		api.getScenicSpots(2, 10, callBack());
		await();
		assertEquals("GET", seen.get("method"));
		assertEquals("/scenic/list", seen.get("path"));
		assertEquals("T-1", seen.get("token"));
		// The parameters are signed in name order, so getScenicSpots(2, 10) signs count=10&page=2,
		// and the header's timestamp is added last.
		assertEquals(md5("count=10&page=2&timestamp=" + seen.get("timestamp")), seen.get("sign"));
		// Only the data part of a successful reply reaches completed.
		assertEquals("{\"cities\":[]}", completed);
		assertNull(failedCode);

		completed = null;
		// The HTTP status is 200, but the body's code of 403 sends the call to failed with 403.
		reply = "{\"code\":403,\"message\":\"验证码错误\"}";
		api.operateLogin("13800000000", "1234", callBack());
		await();
		assertEquals("POST", seen.get("method"));
		assertEquals("/login", seen.get("path"));
		assertTrue(seen.get("body").contains("mobile=13800000000"));
		assertTrue(seen.get("body").contains("verifyCode=1234"));
		assertEquals(md5("mobile=13800000000&verifyCode=1234&timestamp=" + seen.get("timestamp")), seen.get("sign"));
		assertEquals(Integer.valueOf(403), failedCode);
		assertNull(completed);
	}

	@Test
	public void backToBackCallsCloseTheirOwnDialogsAndAServerErrorReachesFailed() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new PreferencesOperate(activity).writeSharedPreferences("API_ENDPOINT", "http://127.0.0.1:" + server.getAddress().getPort());
		RequestDataApi api = new RequestDataApiImpl(activity);
		reply = "{\"code\":200,\"data\":[]}";
		api.getBanners(callBack());
		// Each of the two calls opens its own dialog, and each must close when its own reply
		// arrives.
		Dialog first = ShadowDialog.getLatestDialog();
		api.getBanners(callBack());
		Dialog second = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 500 && (first.isShowing() || second.isShowing()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertFalse(first.isShowing());
		assertFalse(second.isShowing());

		completed = null;
		// An HTTP 500 with a non-JSON body reaches failed with 500, and the dialog still closes.
		status = 500;
		reply = "<html>error</html>";
		api.getBanners(callBack());
		await();
		assertEquals(Integer.valueOf(500), failedCode);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
