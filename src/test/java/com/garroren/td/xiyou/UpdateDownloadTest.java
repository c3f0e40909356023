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
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = new byte[Integer.parseInt(exchange.getRequestURI().getPath().replaceAll("\\D", ""))];
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(game.getFilesDir(), name).toPath()));
	}

	@Test
	public void downloadWritesEachFileRecordsVersionsAndTellsLua() throws Exception {
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		String info = "2##" + base + "/f100.zip##notDownload\n3##" + base + "/f200.zip##" + base + "/f300.zip";
		assertEquals(600, Function.getDownloadFileLength(info));
		Function.getDownloadFileLength(info, 11);
		Function.startDownload(info, 12);
		for (int i = 0; i < 200 && !log("Cocos2dxLuaJavaBridge").contains("callLuaFunctionWithString 12 completed"); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("callLuaFunctionWithString 11 600", log("Cocos2dxLuaJavaBridge").get(0));
		assertTrue(log("Cocos2dxLuaJavaBridge").contains("callLuaFunctionWithString 12 completed"));
		assertEquals(100, new File(game.getFilesDir(), "f100.zip").length());
		assertEquals(300, new File(game.getFilesDir(), "f300.zip").length());
		assertTrue(read("updateinfo").contains("2:true"));
		assertTrue(read("updateinfo").contains("3:true"));
		assertFalse(new File(game.getFilesDir(), "downloadInfo.txt").exists());
	}

	@Test
	public void changeUpdateInfoAddsAndUpdatesVersionLines() throws Exception {
		new File(game.getFilesDir(), "updateinfo").delete();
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
