package de.zalrarel.superluminal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import standin.StandInServer;

/**
 * The stand-in server in a folder, with this plugin (target/classes, plugin.yml included) in its
 * plugins/ folder, fed console lines. Each call returns what the server printed meanwhile.
 */
class Console {
	final File folder;
	private StandInServer server;

	Console(File folder) throws IOException {
		this.folder = folder;
		File plugin = new File(folder, "plugins/superluminal-classes");
		plugin.getParentFile().mkdirs();
		// A link that already exists makes createSymbolicLink throw, so each Console needs a
		// folder of its own. The server reads the plugin straight from target/classes.
		Files.createSymbolicLink(plugin.toPath(), new File("target/classes").getAbsoluteFile().toPath());
	}

	/** Starts the server, leaving out the stand-in plugins named. */
	String start(String... without){
		return capture(() -> server = new StandInServer(folder, Arrays.asList(without)));
	}

	String run(String... lines){
		return capture(() -> {
			// Called before start, server is null; the NullPointerException comes out wrapped in
			// an IllegalStateException.
			for (String line : lines) server.console(line);
			// A Step must return a value, so this one returns null.
			return null;
		});
	}

	/** A file of the plugin's data folder. */
	File data(String name){
		return new File(folder, "plugins/Superluminal/" + name);
	}

	void config(String yaml) throws IOException {
		data("config.yml").getParentFile().mkdirs();
		Files.write(data("config.yml").toPath(), yaml.getBytes(StandardCharsets.UTF_8));
	}

	private interface Step {
		Object run() throws Exception;
	}

	/**
	 * Both streams write to one buffer, so lines from out and err stay in the order they were
	 * printed. The finally block puts the old streams back even when the step throws.
	 */
	private static String capture(Step step){
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			// Autoflush is on, so every println reaches the buffer before it is read.
			PrintStream both = new PrintStream(buffer, true, "UTF-8");
			System.setOut(both);
			System.setErr(both);
			step.run();
		} catch (Exception e){
			throw new IllegalStateException(e);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
	}
}
