// Stand-in for the Bukkit 1.12.2 host: the plain server that lets the superluminal plugin run; see ../shared/stand-ins.md.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

import com.onarandombox.MultiverseCore.MultiverseCore;

import net.milkbowl.vault.Vault;

/**
 * Loads the stand-in Multiverse-Core and Vault, then each jar or folder in plugins/ by its
 * plugin.yml, enables them, and reads console lines (see the README). It is its own plugin
 * manager, services manager, scheduler and console sender.
 */
public class StandInServer implements Server, PluginManager, ServicesManager, BukkitScheduler, ConsoleCommandSender {
	private final File folder;
	private final Map<String, World> worlds = new HashMap<String, World>();
	private final Map<String, StandInPlayer> players = new LinkedHashMap<String, StandInPlayer>();
	private final Map<String, Set<String>> grants = new HashMap<String, Set<String>>();
	private final Set<String> ops = new HashSet<String>();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();
	private final TreeMap<Long, List<Runnable>> tasks = new TreeMap<Long, List<Runnable>>();
	private long tick;
	private int lastTaskId;

	/** Starts a server in the folder, leaving out the stand-in plugins named in without. */
	public StandInServer(File folder, Collection<String> without) throws Exception {
		this.folder = folder;
		Bukkit.setServer(this);
		HandlerList.unregisterAll();
		getOrMakeWorld("world");
		File[] known = new File(folder, "worlds").listFiles(File::isDirectory);
		for (File world : known == null ? new File[0] : known) getOrMakeWorld(world.getName());

		List<JavaPlugin> loaded = new ArrayList<JavaPlugin>();
		if (!without.contains("Multiverse-Core")){
			loaded.add(create("Multiverse-Core", Collections.singletonMap("mvtp", "/mvtp WORLD"), MultiverseCore.class));
		}
		if (!without.contains("Vault")){
			loaded.add(create("Vault", Collections.<String, String>emptyMap(), Vault.class));
		}
		File[] files = new File(folder, "plugins").listFiles(f -> f.getName().endsWith(".jar") || new File(f, "plugin.yml").isFile());
		if (files != null){
			Arrays.sort(files);
			for (File file : files) loaded.add(load(file));
		}
		for (JavaPlugin plugin : loaded){
			System.out.println("[server] Enabling " + plugin.getName());
			plugins.add(plugin);
			plugin.onEnable();
		}
		System.out.println("[server] Done");
	}

	private JavaPlugin create(String name, Map<String, String> commands, Class<?> main) throws Exception {
		JavaPlugin.prepare(name, new File(new File(folder, "plugins"), name), commands);
		return (JavaPlugin) main.getDeclaredConstructor().newInstance();
	}

	@SuppressWarnings("resource") // the loader stays open while the plugin runs
	private JavaPlugin load(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[]{file.toURI().toURL()}, getClass().getClassLoader());
		Map<?, ?> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()){
			description = (Map<?, ?>) new Yaml().load(in);
		}
		Map<String, String> commands = new HashMap<String, String>();
		Object declared = description.get("commands");
		if (declared instanceof Map){
			for (Map.Entry<?, ?> e : ((Map<?, ?>) declared).entrySet()){
				Object usage = e.getValue() instanceof Map ? ((Map<?, ?>) e.getValue()).get("usage") : null;
				commands.put(e.getKey().toString().toLowerCase(Locale.ROOT), usage == null ? "" : usage.toString());
			}
		}
		return create(String.valueOf(description.get("name")), commands, loader.loadClass(String.valueOf(description.get("main"))));
	}

	public static void main(String[] args) throws Exception {
		Set<String> without = new HashSet<String>();
		for (int i = 0; i + 1 < args.length; i++){
			if (args[i].equals("--without")) without.addAll(Arrays.asList(args[i + 1].split(",")));
		}
		StandInServer server = new StandInServer(new File("."), without);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && server.console(line)){
			System.out.flush();
		}
	}

	/** Runs one console line; false once the server has stopped. */
	public boolean console(String line){
		String[] words = line.trim().split("\\s+");
		try {
			switch (words[0]){
			case "":
				break;
			case "join":
				World world = getOrMakeWorld(words.length > 2 ? words[2] : "world");
				players.put(words[1].toLowerCase(Locale.ROOT), new StandInPlayer(this, words[1], world.getSpawnLocation()));
				System.out.println(words[1] + " joined in " + world.getName());
				break;
			case "op":
				ops.add(words[1].toLowerCase(Locale.ROOT));
				break;
			case "perm":
				grants.computeIfAbsent(words[1].toLowerCase(Locale.ROOT), k -> new HashSet<String>()).add(words[2]);
				break;
			case "money":
				Vault vault = (Vault) getPlugin("Vault");
				if (vault == null){
					System.out.println("Vault is left out");
				} else {
					vault.setBalance(words[1], Double.parseDouble(words[2]));
					System.out.println(words[1] + " has " + vault.format(vault.getBalance(words[1])));
				}
				break;
			case "wait":
				runTasks(tick + 20 * Long.parseLong(words[1]));
				break;
			case "stop":
				Collections.reverse(plugins);
				for (JavaPlugin plugin : plugins) plugin.onDisable();
				System.out.println("[server] Stopped");
				return false;
			default:
				playerLine(words, line);
			}
		} catch (RuntimeException e){
			System.out.println("Cannot run \"" + line + "\": " + e);
		}
		return true;
	}

	private void playerLine(String[] words, String line){
		StandInPlayer player = players.get(words[0].toLowerCase(Locale.ROOT));
		String rest = line.trim().substring(words[0].length()).trim();
		if (player == null){
			System.out.println(words[0] + " has not joined");
		} else if (rest.startsWith("/")){
			dispatchCommand(player, rest.substring(1));
		} else if (rest.startsWith("tab /")){
			// The last word may be empty, as when a line ends with a space.
			String[] args = line.substring(line.indexOf("tab /") + 5).split(" ", -1);
			PluginCommand command = findCommand(args[0]);
			List<String> suggestions = command == null ? null
					: command.getPlugin().onTabComplete(player, command, args[0], Arrays.copyOfRange(args, 1, args.length));
			System.out.println(player.getName() + " may complete: " + suggestions);
		} else if (words[1].equals("click")){
			player.click(Integer.parseInt(words[2]));
		} else if (words[1].equals("hold")){
			Material material = Material.matchMaterial(words[2]);
			player.hold(material == null ? null : new ItemStack(material));
		} else if (words[1].equals("move")){
			player.move(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
		} else {
			System.out.println("Unknown console line");
		}
	}

	private void runTasks(long until){
		Map.Entry<Long, List<Runnable>> next;
		while ((next = tasks.firstEntry()) != null && next.getKey() <= until){
			tasks.remove(next.getKey());
			tick = next.getKey();
			for (Runnable task : next.getValue()) task.run();
		}
		tick = until;
	}

	private World getOrMakeWorld(String name){
		return worlds.computeIfAbsent(name, n -> {
			new File(folder, "worlds/" + n).mkdirs();
			return new World(){
				public String getName(){
					return n;
				}

				public Location getSpawnLocation(){
					return new Location(this, 0, 64, 0);
				}

				public void playSound(Location location, Sound sound, float volume, float pitch){
					for (StandInPlayer player : players.values()){
						if (player.getWorld() == this) player.playSound(location, sound, volume, pitch);
					}
				}
			};
		});
	}

	boolean hasPermission(String player, String node){
		String key = player.toLowerCase(Locale.ROOT);
		return ops.contains(key) || grants.getOrDefault(key, Collections.<String>emptySet()).contains(node);
	}

	private PluginCommand findCommand(String name){
		for (JavaPlugin plugin : plugins){
			PluginCommand command = plugin.getCommand(name);
			if (command != null) return command;
		}
		return null;
	}

	// Server

	public PluginManager getPluginManager(){
		return this;
	}

	public ServicesManager getServicesManager(){
		return this;
	}

	public BukkitScheduler getScheduler(){
		return this;
	}

	public Collection<? extends Player> getOnlinePlayers(){
		return new ArrayList<StandInPlayer>(players.values());
	}

	public Player getPlayer(String name){
		// Only an exact name matches, in any case, unlike Bukkit, whose getPlayer falls back to
		// the online player whose name starts with the given text.
		return players.get(name.toLowerCase(Locale.ROOT));
	}

	public World getWorld(String name){
		return worlds.get(name);
	}

	public ConsoleCommandSender getConsoleSender(){
		return this;
	}

	/** tellraw PLAYER JSON shows the player the text parts; other lines go to the plugin that declares the command. */
	public boolean dispatchCommand(CommandSender sender, String commandLine){
		String[] words = commandLine.split(" ");
		// Only the text and extra parts of the JSON reach the player here, so colours, formatting
		// and click actions are dropped, unlike the vanilla tellraw command.
		if (words[0].equals("tellraw") && words.length > 2){
			Player target = getPlayer(words[1]);
			Object json;
			try {
				json = new Yaml().load(commandLine.split(" ", 3)[2]);
			} catch (RuntimeException e){
				return false;
			}
			if (target != null) target.sendMessage(text(json, new StringBuilder()).toString());
			return target != null;
		}
		PluginCommand command = findCommand(words[0]);
		if (command == null){
			sender.sendMessage("Unknown command");
			return false;
		}
		try {
			// A false result from onCommand is ignored here, unlike Bukkit, which then sends the
			// sender the command's usage text.
			command.getPlugin().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
		} catch (RuntimeException e){
			e.printStackTrace();
			sender.sendMessage("An internal error occurred while attempting to perform this command");
		}
		return true;
	}

	private static StringBuilder text(Object json, StringBuilder out){
		if (json instanceof String){
			out.append(json);
		} else if (json instanceof List){
			for (Object part : (List<?>) json) text(part, out);
		} else if (json instanceof Map){
			Object part = ((Map<?, ?>) json).get("text");
			if (part instanceof String) out.append(part);
			Object extra = ((Map<?, ?>) json).get("extra");
			if (extra != null) text(extra, out);
		}
		return out;
	}

	// PluginManager

	public void registerEvents(Listener listener, Plugin plugin){
		HandlerList.register(listener, plugin);
	}

	public boolean isPluginEnabled(String name){
		// This gives true during the plugin's own onEnable and still after onDisable, since only
		// the list is checked, unlike Bukkit, which checks the plugin's enabled flag.
		return getPlugin(name) != null;
	}

	public Plugin getPlugin(String name){
		// Plugins later in the load order are not found until the enabling loop has added them,
		// unlike Bukkit, which finds any loaded plugin, enabled or not.
		for (JavaPlugin plugin : plugins){
			if (plugin.getName().equals(name)) return plugin;
		}
		return null;
	}

	// ServicesManager

	public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority){
		// The plugin and priority are ignored, and a later provider for the same service replaces
		// the earlier one, unlike Bukkit, which keeps all of them and hands back the one with the
		// highest priority.
		services.put(service, provider);
	}

	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service){
		Object provider = services.get(service);
		return provider == null ? null : new RegisteredServiceProvider<T>(service.cast(provider));
	}

	// BukkitScheduler

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay){
		// Tasks run only when a console wait line moves the tick forward, not on a running clock
		// as on a Bukkit server.
		tasks.computeIfAbsent(tick + Math.max(delay, 1), k -> new ArrayList<Runnable>()).add(task);
		return ++lastTaskId;
	}

	// ConsoleCommandSender

	public void sendMessage(String message){
		System.out.println("[console] " + message);
	}

	public String getName(){
		return "CONSOLE";
	}

	public boolean hasPermission(String name){
		return true;
	}

	public boolean isOp(){
		return true;
	}
}
