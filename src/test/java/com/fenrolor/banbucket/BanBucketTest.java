/*
 * Runs the packaged plug-in end to end against a ban web service that lives in this test JVM. The
 * service starts once per class on a free port. Each test then launches a separate server process
 * whose HTTP proxy is that port, or a port where nothing listens, feeds it console lines ending in
 * stop, and asserts on the captured console text. Bans the service records stay in its memory for
 * the whole run, so each test that bans someone bans a player no other test checks. The bans
 * helper reads those records back by asking the service directly.
 */
package com.fenrolor.banbucket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Properties;
import java.util.stream.Stream;

import org.bukkit.Server;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.BanService;

// Each test starts the server stand-in as the README does, on target/BanBucket.jar in a fresh folder under target/server,
// pointed at the ban web service stand-in or at a port where nothing listens.
public class BanBucketTest {
	/**
	 * Port of the ban web service, set once in startService and shared by every test and by bans.
	 */
	static int service;

	@BeforeClass
	public static void startService() throws Exception {
		service = freePort();
		// main returns once the HTTP server has started, leaving it running on its own threads;
		// the data file path is resolved from the working directory, the same base that serve
		// resolves ../BanBucket.jar against.
		BanService.main(new String[] {String.valueOf(service), "../../stubs/banservice.properties"});
	}

	static int freePort() throws Exception {
		// Port 0 lets the operating system pick an unused port; the socket closes on return,
		// leaving the port free for the caller.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Returns everything the server process printed, stdout and stderr together, after it exits; a
	 * null config leaves no config.properties, so the plug-in has to write its defaults.
	 */
	static String serve(String folder, int port, String config, String... lines) throws Exception {
		File dir = new File(folder);
		if (dir.exists()) {
			// In natural order a child path sorts after its parent, so reversing deletes files
			// before their now-empty folders, and nothing from an earlier run leaks into this one.
			try (Stream<Path> paths = Files.walk(dir.toPath())) {
				paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
		new File(dir, "plugins").mkdirs();
		Files.copy(new File("../BanBucket.jar").toPath(), new File(dir, "plugins/BanBucket.jar").toPath());
		if (config != null) {
			new File(dir, "plugins/BanBucket").mkdir();
			Files.writeString(new File(dir, "plugins/BanBucket/config.properties").toPath(), config);
		}
		// The code source of the Bukkit classes this test sees, a jar or a class folder, becomes
		// the child's class path, so the child runs org.bukkit.Server from the same build.
		String stubs = new File(Server.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dhttp.proxyHost=127.0.0.1",
				"-Dhttp.proxyPort=" + port, "-cp", stubs, "org.bukkit.Server").directory(dir).redirectErrorStream(true).start();
		try (OutputStream in = server.getOutputStream()) {
			// The trailing stop ends the console loop, and closing the stream gives EOF, so the
			// process finishes even if a line throws.
			in.write((String.join("\n", lines) + "\nstop\n").getBytes());
		}
		// Reading to the end before waitFor drains the pipe, so a server that prints a lot cannot
		// block on a full buffer and hang the wait.
		String out = new String(server.getInputStream().readAllBytes());
		server.waitFor();
		return out;
	}

	static String config(String apiKey, String allowFly) {
		// Only allow-fly is set among the category switches; kickMessage is fixed to Go away, the
		// text the kick and refused-login lines are checked for.
		return "apiKey=" + apiKey + "\nallow-fly=" + allowFly + "\nkickMessage=Go away\n";
	}

	static String bans(String player) throws Exception {
		// The answer is comma-separated ban counts in the order Fly, Greif, Hack, Spam, Xray, so
		// 1,0,0,0,0 means one fly ban; the player name goes in unencoded, which the plain names
		// used here allow.
		try (InputStream in = new URL("http://127.0.0.1:" + service + "/api/checkplayer.php?api=TESTKEY&player=" + player).openStream()) {
			return new String(in.readAllBytes());
		}
	}

	static int count(String out, String text) {
		// Limit -1 keeps trailing empty pieces, so a match at the very end still counts: "xAxA"
		// split on "A" gives ["x","x",""], three pieces, two matches. text is a regex, so a "." in
		// it matches any character.
		return out.split(text, -1).length - 1;
	}

	// The plug-in was still enabled when the console took its first line: it is disabled only at stop.
	static boolean enabledAfterStart(String out) {
		// indexOf gives -1 for a missing text, so this is false both for a run that never printed
		// the disable line and for one that disabled during start, before Done.
		return out.indexOf("BanBucket 1.0 is disabled.") > out.indexOf("Done.");
	}

	@Test
	public void startWritesDefaultConfigAndStaysEnabledWithoutService() throws Exception {
		// Nothing listens on a fresh free port, so every request fails and the plug-in must carry
		// on without the service.
		String out = serve("empty", freePort(), null, "join Steve", "Steve /gban x");
		Properties config = new Properties();
		try (FileInputStream in = new FileInputStream("empty/plugins/BanBucket/config.properties")) {
			config.load(in);
		}
		assertEquals("REPLACEWITHAPIKEY", config.getProperty("apiKey"));
		// The default file sets every category to false.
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
		// The console lines /gban x and /cat 1 should each be refused; the leading newline counts
		// only messages sent to the console, because messages to a player start with [to NAME].
		String out = serve("commands", freePort(), null, "join Steve", "Steve /gban x", "Steve /gban", "/gban x", "/cat 1");
		assertTrue(out, out.contains("This server is protected by version 1.0 of BanBucket for Craftbukkit."));
		assertTrue(out, out.contains("Incorrect Usage. /gban [player] [reason]"));
		assertEquals(out, 2, count(out, "\nCommand cannot be run from console!"));
	}

	@Test
	public void startChecksTheApiKey() throws Exception {
		// The service answers checkserver by key.<apiKey> in its data file: a missing entry gives
		// KEY_INVAILD, active gives PROTECTION_ACTIVE, and any other value gives SERVER_DISABLED;
		// these three keys cover one of each.
		String out = serve("active", service, config("TESTKEY", "false"));
		assertTrue(out, out.contains("Connected! Protection is active."));
		assertTrue(out, enabledAfterStart(out));
		out = serve("unknown", service, config("NOSUCHKEY", "false"), "join Steve");
		assertTrue(out, out.contains("Invaild API Key! Protection is disabled."));
		assertFalse(out, enabledAfterStart(out));
		// With protection off from the start, Steve's login gets no player check and so no
		// invalid-key message.
		assertFalse(out, out.contains("Unable to check player. Invaild API Key."));
		out = serve("disabled", service, config("ABUSEDKEY", "false"));
		assertTrue(out, out.contains("Server Disabled For Abuse!"));
		assertFalse(out, enabledAfterStart(out));
	}

	@Test
	public void gbanWithCategoryBansAndKicksAndTheLoginIsRefused() throws Exception {
		// Alex is not a verified account, so his ban gets NOACCOUNT and Steve keeps zero counts.
		// Steve is verified, so Bob gets a fly ban and is kicked, and his rejoin is refused
		// because allow-fly is false.
		String out = serve("gban", service, config("TESTKEY", "false"), "join Steve", "join Bob", "join Alex",
				"Alex /gban Steve hacking", "Steve /gban Bob flying", "join Bob");
		assertTrue(out, out.contains("Alex joined the game."));
		assertTrue(out, out.contains("You must have a verified BanBucket account to ban players."));
		assertEquals("0,0,0,0,0", bans("Steve"));
		assertEquals("1,0,0,0,0", bans("Bob"));
		assertTrue(out, out.contains("[BanBucket] Player Bob was banned! ( flying)"));
		assertTrue(out, out.contains("Player was banned successfullly!"));
		assertTrue(out, out.contains("Bob was kicked: Go away"));
		assertTrue(out, out.contains("Bob could not join: Go away"));
	}

	@Test
	public void gbanWithoutCategoryAsksForCat() throws Exception {
		// The first /cat comes before any ban is pending. An unrecognised reason makes /gban ask
		// for a category, /cat 9 is out of range, and /cat 2 bans Carl and clears the request, so
		// the last /cat 2 is again not needed.
		String out = serve("cat", service, config("TESTKEY", "false"), "join Steve", "join Carl", "Steve /cat 2",
				"Steve /gban Carl being rude", "Steve /cat 9", "Steve /cat 2", "Steve /cat 2");
		assertTrue(out, out.contains("[to Steve] Please enter more information. Please type /cat [number selected from below]"));
		assertTrue(out, out.contains("You must enter a VAILD ban category."));
		// Category 2 lands in the second column, Greif.
		assertEquals("0,1,0,0,0", bans("Carl"));
		assertTrue(out, out.contains("Carl was kicked: Go away"));
		assertEquals(out, 2, count(out, "More information is not needed at this time."));
	}

	@Test
	public void loginLetsInWhatTheConfigAllows() throws Exception {
		// With allow-fly true, Dave's fly ban does not stop his second join, so he joins twice.
		String out = serve("allowfly", service, config("TESTKEY", "true"), "join Steve", "join Dave", "Steve /gban Dave flying", "join Dave");
		assertEquals("1,0,0,0,0", bans("Dave"));
		assertEquals(out, 2, count(out, "Dave joined the game."));
	}
}
