/*
 * Runs Function's update download against an HttpServer on the loopback address, where each file
 * is as long as the number in its name. Results come back through the Lua bridge log, which
 * download polls. The written files and the updateinfo version file are then read from the game's
 * files directory.
 */
package com.garroren.td.xiyou;

import static com.garroren.td.xiyou.PayTest.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.cocos2dx.lib.Function;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Job 7: the update download, against files served on this machine. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest {
	private Activity game;
	private HttpServer server;

	@Before
	public void start() throws Exception {
		game = StartTest.launch().get();
		ShadowLog.clear();
		// Port 0 lets the system pick a free port, which the tests read back through getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// All digits in the path form the length, so /f100.zip answers with 100 zero bytes.
			byte[] body = new byte[Integer.parseInt(exchange.getRequestURI().getPath().replaceAll("\\D", ""))];
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		// The longer context wins for paths under /missing, which answer 404 with no body.
		server.createContext("/missing", exchange -> {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
		// each test starts the download as a fresh process would
		for (String name : new String[] { "callDownloadNum", "fileSize", "downLoadFileSize" }) {
			Field field = Function.class.getDeclaredField(name);
			field.setAccessible(true);
			// setInt on null works because these are static int fields.
			field.setInt(null, 0);
		}
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(game.getFilesDir(), name).toPath()));
	}

	private String download(String info) throws Exception {
		Function.startDownload(info, 12);
		// Waits up to 200 rounds of 50 ms, about 10 s, idling the main looper each round so that
		// results posted there can run. It returns null if no answer came.
		for (int i = 0; i < 200; i++) {
			for (String line : log("Cocos2dxLuaJavaBridge")) {
				if (line.startsWith("callLuaFunctionWithString 12 ")) return line;
			}
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return null;
	}

	@Test
	public void downloadWritesEachFileRecordsVersionsAndTellsLua() throws Exception {
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		String info = "2##" + base + "/f100.zip##notDownload\n3##" + base + "/f200.zip##" + base + "/f300.zip";
		// 600 is 100 + 200 + 300; the notDownload entry adds nothing.
		assertEquals(600, Function.getDownloadFileLength(info));
		Function.getDownloadFileLength(info, 11);
		// Each line is version##url##url. Both versions finish, so Lua id 12 gets "completed".
		assertEquals("callLuaFunctionWithString 12 completed", download(info));
		// The length sent to Lua id 11 is the same 600, logged first.
		assertEquals("callLuaFunctionWithString 11 600", log("Cocos2dxLuaJavaBridge").get(0));
		assertEquals(100, new File(game.getFilesDir(), "f100.zip").length());
		assertEquals(300, new File(game.getFilesDir(), "f300.zip").length());
		assertTrue(read("updateinfo").contains("2:true"));
		assertTrue(read("updateinfo").contains("3:true"));
		// downloadInfo.txt is gone once the download completes.
		assertFalse(new File(game.getFilesDir(), "downloadInfo.txt").exists());
	}

	@Test
	public void failedFileIsReportedToLuaAndLeavesItsVersionUndone() throws Exception {
		new File(game.getFilesDir(), "updateinfo").delete();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Each version has one missing file, in either position. The good file before the failure
		// is still written, but both versions are marked false.
		String info = "5##" + base + "/f100.zip##" + base + "/missing.zip\n6##" + base + "/missing.zip##" + base + "/f200.zip";
		assertEquals("callLuaFunctionWithString 12 failed", download(info));
		assertEquals(100, new File(game.getFilesDir(), "f100.zip").length());
		assertTrue(read("updateinfo").contains("5:false"));
		assertTrue(read("updateinfo").contains("6:false"));
		assertFalse(read("updateinfo").contains("true"));
	}

	@Test
	public void changeUpdateInfoAddsAndUpdatesVersionLines() throws Exception {
		new File(game.getFilesDir(), "updateinfo").delete();
		// A new version adds a line, a known one has its value replaced, and other versions are
		// kept.
		Function.changeUpdateInfo("1.0", "false");
		assertTrue(read("updateinfo").contains("1.0:false"));
		Function.changeUpdateInfo("1.0", "true");
		assertTrue(read("updateinfo").contains("1.0:true"));
		assertFalse(read("updateinfo").contains("1.0:false"));
		Function.changeUpdateInfo("1.1", "false");
		assertTrue(read("updateinfo").contains("1.0:true"));
		assertTrue(read("updateinfo").contains("1.1:false"));
	}
}
