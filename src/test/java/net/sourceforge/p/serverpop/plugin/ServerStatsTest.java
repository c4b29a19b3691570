/*
 * Serves a fake PMC stats feed at /stats and a fake Minestatus page at /mine from one loopback
 * HTTP server that all tests share. Each test may write config.yml into a temporary folder, then
 * starts the stub Server on the compiled classes, dispatches command lines and compares the
 * console output. printed drains the output buffer, so each run sees only its own command's text.
 * The last test calls WebsiteValueCheck directly on refused, malformed and silent addresses.
 */
package net.sourceforge.p.serverpop.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/** The start and each command, through the plug-in as the server stand-in loads it from the build, then the fetch rules. */
class ServerStatsTest {
	/**
	 * Exact output for the /stats reply, one println per line; the reply's server_votes and id
	 * never appear in it.
	 */
	static final String PMC = "§6oOo--.:: §6Server Stats (§aPMC§6) ::.--oOo\n§6Server: §fMy Server\n§6Posted By: §falice\n"
			+ "§6Total §aPMC §6views: §f1200\n§6Todays §aPMC §6views: §f34\n§6Total §aPMC §bdiamonds§6: §f56\n"
			+ "§aPMC §6Server Score: §f78\n§6Server has been favorited by §f10§6 people.\n§6Server has §f11§6 comments\n"
			+ "Current as of: 2026-12-16 10:00\n";
	/**
	 * Started once in serve and stopped in stopServing, so every test shares its two contexts.
	 */
	static HttpServer http;
	static String base;

	@TempDir
	File folder;
	final ByteArrayOutputStream output = new ByteArrayOutputStream();
	Server server;

	@BeforeAll
	static void serve() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The plug-in appends "stats" to the configured PMC URL, as the enable test's log line
		// base + "stats" shows, so sourcesOn passes plain base and this context sits at /stats.
		http.createContext("/stats", exchange -> reply(exchange, "{\"title\":\"My Server\",\"author\":\"alice\",\"views\":\"1200\","
				+ "\"v_today\":\"34\",\"diamonds\":\"56\",\"server_score\":\"78\",\"server_votes\":\"9\",\"favorites\":\"10\","
				+ "\"comments\":\"11\",\"stats_updated\":\"2026-12-16 10:00\",\"id\":\"1\"}\n"));
		// The Minestatus test expects the second of these spans, 99.9%, as the uptime.
		http.createContext("/mine", exchange -> reply(exchange,
				"<title>Mine Page</title>\n<dd><span>Online</span></dd>\n<dd><span>99.9%</span></dd>\n"));
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	@AfterAll
	static void stopServing() {
		http.stop(0);
	}

	static void reply(HttpExchange exchange, String page) throws IOException {
		byte[] body = page.getBytes(StandardCharsets.UTF_8);
		// The content length is the UTF-8 byte count, which can exceed the character count of
		// page.
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** config.yml with every source on, PMC at pmcUrl, and the MCSL URL and usingPerms left to their defaults. */
	static String sourcesOn(String pmcUrl) {
		// Minestatus points straight at /mine while PMC gets a base to extend; usingPerms is left
		// out, so the plug-in's default shows in both the log and the saved file.
		return "urls:\n  pmc: " + pmcUrl + "\n  minestatus: " + base + "mine\n"
				+ "settings:\n  usingPMC: true\n  usingMinestatus: true\n  usingMCSL: true\n";
	}

	/**
	 * The stub Server gives each plug-in a data folder named after plugin.yml's name, hence
	 * ServerStats; a null config leaves no file, so every default applies.
	 */
	void start(String config) throws Exception {
		if (config != null) {
			File file = new File(folder, "ServerStats/config.yml");
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
		}
		// Autoflush puts each println into output at once; target/classes must already hold the
		// compiled plug-in and its plugin.yml.
		server = new Server(folder, new PrintStream(output, true, "UTF-8"));
		server.load(new File("target/classes"));
	}

	String printed() throws Exception {
		String text = output.toString("UTF-8");
		output.reset();
		return text;
	}

	/**
	 * Draining first drops the enable log and any earlier output, so the result is only this
	 * line's console text.
	 */
	String run(String line) throws Exception {
		printed();
		server.dispatch(server.console, line);
		return printed();
	}

	static CommandSender sender(final boolean permitted, final List<String> got) {
		return new CommandSender() {
			public void sendMessage(String message) {
				got.add(message);
			}

			public boolean hasPermission(String name) {
				return permitted;
			}
		};
	}

	@Test
	void enableKeepsEditedValuesWritesDefaultsAndDisables() throws Exception {
		start(sourcesOn(base));
		String log = printed();
		assertTrue(log.contains("usingPMC = true") && log.contains("Using Perms = true")
				&& log.contains("PMC post url = " + base + "stats"), log);
		// The edited pmc and usingMCSL values survive enabling, while the missing mcsl URL and
		// usingPerms defaults get written; the listener check relies on it being the first one
		// registered.
		String config = new String(Files.readAllBytes(new File(folder, "ServerStats/config.yml").toPath()), StandardCharsets.UTF_8);
		assertTrue(config.contains("pmc: " + base) && config.contains("usingMCSL: true")
				&& config.contains("mcsl: MCSL URL") && config.contains("usingPerms: true"), config);
		assertInstanceOf(EventListener.class, server.getPluginManager().getListeners().get(0));
		server.stop();
		assertTrue(printed().contains("Server Stats has been disabled"));
	}

	@Test
	void helpListForNoArgumentOrSeveral() throws Exception {
		start(null);
		String help = run("serverstats");
		assertTrue(help.contains("§1/serverstats §bbroadcast\n§6Server Stats was made by blue_heron"), help);
		assertEquals(help, run("serverstats pmc now"));
	}

	@Test
	void senderWithoutPermissionGetsHelpWithoutBroadcast() throws Exception {
		start(null);
		List<String> got = new ArrayList<String>();
		// Without permission, asking for broadcast returns the help list minus its broadcast line,
		// one message per entry.
		server.dispatch(sender(false, got), "serverstats broadcast");
		assertEquals("[§1/serverstats §bpmc, §1/serverstats §bminestatus, §1/serverstats §bmcsl, §1/serverstats §ball, "
				+ "§6Server Stats was made by blue_heron]", got.toString());
	}

	@Test
	void sourcesOffByDefault() throws Exception {
		start(null);
		// With no config every source is off; these messages differ in capitalisation and are
		// pinned exactly.
		assertEquals("Not using PMC\n", run("serverstats pmc"));
		assertEquals("not using Minestatus\n", run("serverstats minestatus"));
		assertEquals("not using MCSL\n", run("serverstats mcsl"));
	}

	@Test
	void pmcShowsTheStatsPage() throws Exception {
		start(sourcesOn(base));
		assertEquals(PMC, run("serverstats pmc"));
	}

	@Test
	void minestatusShowsTitleAndUptimeToken() throws Exception {
		start(sourcesOn(base));
		assertEquals("§6oOo--.:: Server Stats (§aMinestatus§6) ::.--oOo\n§6Title: §fMine Page\n§6Server UpTime: §f99.9%\n",
				run("serverstats minestatus"));
	}

	@Test
	void mcslShowsHeader() throws Exception {
		start(sourcesOn(base));
		assertEquals("§6oOo--.:: Server Stats (§aMCSL§6) :..--oOo\n", run("serverstats mcsl"));
	}

	@Test
	void allIsWip() throws Exception {
		start(null);
		assertEquals("§6WIP\n", run("serverstats all"));
	}

	@Test
	void broadcastSendsPmcLinesToEveryone() throws Exception {
		start(sourcesOn(base));
		List<String> got = new ArrayList<String>();
		printed();
		server.dispatch(sender(true, got), "serverstats broadcast");
		// The stub's broadcastMessage prints through the console, so the broadcast lands in output
		// and the sender gets nothing directly.
		assertEquals(PMC, printed());
		assertTrue(got.isEmpty(), got.toString());
	}

	@Test
	void otherArgumentPrintsUsage() throws Exception {
		start(null);
		assertEquals("/serverstats [pmc|minestatus|mcsl|all|broadcast]\n", run("serverstats foo"));
	}

	@Test
	void fetchErrorsComeBackAsMessageText() throws Exception {
		String down;
		// Binding and then closing a socket leaves a port with nothing listening, so connecting
		// there is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			down = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		}
		assertEquals("URL is down", WebsiteValueCheck.getWebpageValue(down, "<title>", "</title>"));
		assertEquals("Minestatus URL is down", WebsiteValueCheck.getWebpageValueByToken(down, "<dd><span>", 5));
		assertEquals("invalid URL", WebsiteValueCheck.getWebpageValue("PMC URLstats", "<title>", "</title>"));
		assertEquals("Invalid URL", WebsiteValueCheck.getWebpageValueByToken("MINESTATUS URL", "<dd><span>", 5));
		assertEquals("Encoded String doesn't contain this", WebsiteValueCheck.getWebpageValue(base + "mine", "\"views\":\"", "\","));
		assertEquals("Unknown Error", WebsiteValueCheck.getWebpageValueByToken(base + "mine", "<dd><span>", 8));
		// This socket never accepts, yet its backlog lets connections complete, so requests hang
		// unanswered; both fetches must give up by themselves as IOException, within 30 seconds
		// together.
		try (ServerSocket stalled = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
			String silent = "http://127.0.0.1:" + stalled.getLocalPort() + "/";
			assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
				assertEquals("IOException", WebsiteValueCheck.getWebpageValue(silent, "<title>", "</title>"));
				assertEquals("IOException", WebsiteValueCheck.getWebpageValueByToken(silent, "<dd><span>", 5));
			});
		}
		// With PMC at the refused address, the fetch error takes the place of the server name.
		start(sourcesOn(down));
		assertTrue(run("serverstats pmc").contains("§6Server: §fURL is down\n"));
	}
}
