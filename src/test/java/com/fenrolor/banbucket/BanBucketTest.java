package com.fenrolor.banbucket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Properties;
import java.util.stream.Stream;

import org.bukkit.Server;
import org.junit.Test;

// Each test starts the server stand-in as the README does, on target/BanBucket.jar in a fresh folder under target/server.
public class BanBucketTest {

	static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	static String serve(String folder, int port, String config, String... lines) throws Exception {
		File dir = new File(folder);
		if (dir.exists()) {
			try (Stream<Path> paths = Files.walk(dir.toPath())) {
				paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
		new File(dir, "plugins/BanBucket").mkdirs();
		Files.copy(new File("../BanBucket.jar").toPath(), new File(dir, "plugins/BanBucket.jar").toPath());
		if (config != null) {
			Files.writeString(new File(dir, "plugins/BanBucket/config.properties").toPath(), config);
		} else {
			new File(dir, "plugins/BanBucket").delete();
		}
		String stubs = new File(Server.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dhttp.proxyHost=127.0.0.1",
				"-Dhttp.proxyPort=" + port, "-cp", stubs, "org.bukkit.Server").directory(dir).redirectErrorStream(true).start();
		try (OutputStream in = server.getOutputStream()) {
			in.write((String.join("\n", lines) + "\nstop\n").getBytes());
		}
		String out = new String(server.getInputStream().readAllBytes());
		server.waitFor();
		return out;
	}

	// The plug-in was still enabled when the console took its first line: it is disabled only at stop.
	static boolean enabledAfterStart(String out) {
		return out.indexOf("BanBucket 1.0 is disabled.") > out.indexOf("Done.");
	}

	@Test
	public void startWritesDefaultConfigAndStaysEnabledWithoutService() throws Exception {
		String out = serve("empty", freePort(), null, "join Steve", "Steve /gban x");
		Properties config = new Properties();
		try (FileInputStream in = new FileInputStream("empty/plugins/BanBucket/config.properties")) {
			config.load(in);
		}
		assertEquals("REPLACEWITHAPIKEY", config.getProperty("apiKey"));
		for (String category : new String[] {"fly", "greif", "hack", "spam", "xray"}) {
			assertEquals("false", config.getProperty("allow-" + category));
		}
		assertEquals("You are globally banned! Appeal at banbucket.com", config.getProperty("kickMessage"));
		assertTrue(out, out.contains("BanBucket Plugin Version 1.0 has started."));
		assertTrue(out, out.contains("Cannot connect to BanBucket! Protection is disabled."));
		assertTrue(out, out.contains("CANNOT CONNECT! Player logged in unchecked!"));
		assertTrue(out, out.contains("Steve joined the game."));
		assertTrue(out, enabledAfterStart(out));
		assertTrue(out, out.contains("BanBucket 1.0 is disabled."));
	}

	@Test
	public void gbanAnswersVersionAndUsageAndCommandsRefuseTheConsole() throws Exception {
		String out = serve("commands", freePort(), null, "join Steve", "Steve /gban x", "Steve /gban", "/gban x", "/cat 1");
		assertTrue(out, out.contains("[to Steve] " + "\u00A7a" + "This server is protected by version 1.0 of BanBucket for Craftbukkit."));
		assertTrue(out, out.contains("[to Steve] " + "\u00A7c" + "Incorrect Usage. /gban [player] [reason]"));
		assertEquals(out, 2, out.split("\nCommand cannot be run from console!", -1).length - 1);
	}
}
