/*
 * Keeps the local client current on its own thread. The constructor creates the client folder on
 * first run, seeding the version file with 0.0, and loads it into the shared static properties.
 * run compares that version with the first line of the remote version file; on a mismatch update
 * copies the remote jar entry by entry into game.jar, and tidyUp saves the new version, closes
 * both streams, launches the jar and disposes the splash. On a match the existing jar is launched
 * directly.
 */
package xyz.callavio.rsps.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URLConnection;
import java.util.Objects;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;

import javax.swing.JOptionPane;

import xyz.callavio.rsps.Config;
import xyz.callavio.rsps.Main;

public class IO extends Thread {

	public static Properties properties = new Properties();
	private String latest = "";
	/**
	 * blocks is set to -1 when the download starts and block becomes -1 once entries run out, so
	 * block == blocks marks the end.
	 */
	private int blocks = 0, block = 1, inputState;
	byte[] bytes = new byte[1024]; // create an array with the size of 1024.
	/**
	 * requiresUpdate keeps update's loop running until tidyUp clears it; startedDownload makes
	 * only the first pass open the streams.
	 */
	private boolean requiresUpdate = false, startedDownload = false;
	private JarInputStream bufferedInput = null;
	private JarOutputStream fileOutput = null;

    long start, end;
    
	public IO() {
		File file = new File(Config.getClientSystemLocation());
		if (!file.exists()) {
			file.mkdirs();
			try {
				Config.getClientVersionFile().createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try (FileOutputStream versionOutput = new FileOutputStream(Config.getClientVersionFile().getPath(), false)) {
				properties.setProperty("version", "0.0");
				properties.store(versionOutput, "");
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		try (FileInputStream versionInput = new FileInputStream(Config.getClientVersionFile().getPath())) {
			properties.load(versionInput);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		latest = getLatestClientVersion();
		// A case-insensitive mismatch starts a download: stored 1.2 and remote 1.3 go to update,
		// while 1.3 and 1.3 launch directly.
		if (!latest.equalsIgnoreCase(properties.getProperty("version"))) {
			requiresUpdate = true;
			try {
				update();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(null, "Download failed... \nUpdate Server may be offline, please try again later\nIf this continues, report it to the staff\n\nShutting down...", "Update Server - 2", JOptionPane.WARNING_MESSAGE);
				System.exit(1);
			}
		} else {
			requiresUpdate = false;
			launchJar();
			Main.getSplash().dispose();
		}
		System.out.println("The game was successfully updated in " + (end - start) + "ms");
	}

	private void update() throws MalformedURLException, IOException {
		start = System.currentTimeMillis();
		// Each pass does one step: open the streams, copy one entry, or call tidyUp, which clears
		// requiresUpdate to end the loop.
		while (requiresUpdate) {
			if(!startedDownload) {
				bufferedInput = new JarInputStream(Config.getGameClientUpdateLink().openStream());
				File gameJarDir = new File(Config.getClientSystemLocation());
				File gameJar = new File(gameJarDir + "/game.jar");
				if (!gameJar.exists()) {
					gameJar.createNewFile();
				}
				FileOutputStream outputFile = new FileOutputStream(gameJar);
				// The remote manifest is passed here because JarInputStream consumes it and does
				// not return it as an entry.
				fileOutput = new JarOutputStream(outputFile, bufferedInput.getManifest());
				blocks = -1;
				startedDownload = true;
			} else if (block == blocks || inputState == -1) {
				tidyUp();
			} else {
				// Copy one jar entry per pass; block becomes -1 once no entries remain
				JarEntry entry = bufferedInput.getNextJarEntry();
				if (entry != null) {
					fileOutput.putNextEntry(entry);
					int len;
					// read returns -1 at the end of the current entry, not the whole jar, so this
					// copies exactly one entry.
					while ((len = bufferedInput.read(bytes, 0, bytes.length)) != -1) {
						fileOutput.write(bytes, 0, len);
					}
					block++;
				} else
					block = -1;
			}
		}
	}

	private void tidyUp() {
		requiresUpdate = false;
		// The version is saved only after every entry is copied, so a download that fails partway
		// leaves the old version and is retried next start.
		properties.setProperty("version", latest);
		try (FileOutputStream versionOutput = new FileOutputStream(Config.getClientVersionFile().getPath(), false)) {
			properties.store(versionOutput, "");
			// Closing fileOutput finishes the jar's zip structure, which must happen before
			// launchJar runs the file.
			bufferedInput.close();
			fileOutput.close();
			end = System.currentTimeMillis();
		} catch (IOException e) {
			e.printStackTrace();
		}
		launchJar();
		Main.getSplash().dispose();
	}

	public void launchJar() {
		ProcessBuilder builder = new ProcessBuilder("java", "-jar", Config.getClientSystemLocation() + "/game.jar");
		try {
			builder.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String getLatestClientVersion() {
		try {
			URLConnection conn =  Config.getGameClientUpdateVersionLink().openConnection();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			// Yields the first line, or an empty string for an empty file, which then never
			// matches a stored version.
			return Objects.toString(bufferedReader.readLine(), "");
		} catch(IOException e) {
            JOptionPane.showMessageDialog(null, "Connection timed out... \nUpdate Server may be offline, please try again later\nIf this continues, report it to the staff\n\nShutting down...", "Update Server - 1", JOptionPane.WARNING_MESSAGE);
            System.exit(1);
        }
		// Reached only to satisfy the compiler, since System.exit does not return.
		return "0.0";
	}
}
