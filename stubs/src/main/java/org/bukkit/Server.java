package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in of the Bukkit server, written from this plug-in's callers; it runs no game. main loads the
 * plug-in jars named on its command line, with their data folders under plugins/, and reads console
 * commands from standard input until "stop" or the end of input. The console has every permission,
 * and what it is sent, broadcasts and plug-in log lines print on standard output.
 */
public class Server {
	private final File pluginsFolder;
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private final Map<String, JavaPlugin> commandOwners = new HashMap<String, JavaPlugin>();
	public final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			out.println(message);
		}

		public boolean hasPermission(String name) {
			return true;
		}
	};

	public Server(File pluginsFolder, PrintStream out) {
		this.pluginsFolder = pluginsFolder;
		this.out = out;
		Bukkit.server = this;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("plugins"), new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		for (String jar : args) {
			server.load(new File(jar));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			if (!line.trim().isEmpty()) {
				server.dispatch(server.console, line);
			}
		}
		server.stop();
	}

	/** Loads a plug-in jar (or folder of classes) by its plugin.yml, and enables it. */
	@SuppressWarnings("unchecked")
	public JavaPlugin load(File jar) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader());
		Map<String, Object> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		final String name = (String) description.get("name");
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).newInstance();
		Logger logger = Logger.getAnonymousLogger();
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				out.println("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		plugin.init(this, new File(pluginsFolder, name), logger);
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
		if (declared != null) {
			for (Map.Entry<String, Map<String, Object>> entry : declared.entrySet()) {
				Object usage = entry.getValue() == null ? null : entry.getValue().get("usage");
				commands.put(entry.getKey().toLowerCase(), new Command(entry.getKey(), usage == null ? "" : usage.toString()));
				commandOwners.put(entry.getKey().toLowerCase(), plugin);
			}
		}
		// Enables at once with no onLoad call, unlike Bukkit, which calls onLoad on every plug-in
		// before enabling any.
		plugin.onEnable();
		plugins.add(plugin);
		return plugin;
	}

	/** Runs one command line, as typed without its leading slash. */
	public void dispatch(CommandSender sender, String line) {
		String[] words = line.trim().split("\\s+");
		String label = words[0];
		Command command = commands.get(label.toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command: " + label);
			return;
		}
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		if (!commandOwners.get(label.toLowerCase()).onCommand(sender, command, label, args) && !command.getUsage().isEmpty()) {
			// Sends the usage as one message, whereas Bukkit splits it at line breaks and sends
			// each line separately.
			sender.sendMessage(command.getUsage().replace("<command>", label));
		}
	}

	public void stop() {
		for (JavaPlugin plugin : plugins) {
			plugin.onDisable();
		}
	}

	/**
	 * Prints only to the console and returns nothing, unlike Bukkit, whose broadcastMessage also
	 * reaches online players and returns the recipient count.
	 */
	public void broadcastMessage(String message) {
		console.sendMessage(message);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}
}
