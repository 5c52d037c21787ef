/*
 * Tests the launcher's Main against an update server made of local files: a logo picture, a client
 * jar and a version file. serveUpdates builds that folder once and points the update.server
 * property at it. start rewrites the version file, sets user.home, runs Main.main and waits for
 * the splash to close, then reads back the version the launcher stored. Failure cases instead run
 * the launcher in a separate JVM through launch, whose main answers each dialog. All tests share
 * the static server folder, so a test that changes its contents puts them back.
 */
package xyz.callavio.rsps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.imageio.ImageIO;
import javax.swing.JDialog;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static File server;

	@BeforeClass
	public static void serveUpdates() throws Exception {
		server = tmp.newFolder("server", "scl", "fi", "PLACEHOLDER_ID");
		// File.toURI ends an existing directory's URI with a slash, so appending "server/" gives a
		// directory URI that relative names resolve against.
		System.setProperty("update.server", tmp.getRoot().toURI() + "server/");
		// The 300-pixel width is what newVersionDownloadsTheWholeClient later reads back from the
		// splash.
		ImageIO.write(new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB), "png", new File(server, "Xeric-Logo.png"));
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "Game");
		// The Main-Class attribute and data.txt are compared after download to show the jar
		// arrived whole.
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(server, "Xeric.jar")), manifest)) {
			jar.putNextEntry(new JarEntry("data.txt"));
			jar.write("game data".getBytes());
		}
	}

	/** Starts the launcher as a user would, with the given home and latest version, and waits until the splash closes */
	private static String start(File home, String latest) throws Exception {
		System.setProperty("user.home", home.getPath());
		// Rewritten on every call, so each start sees its own latest version.
		Files.write(new File(server, "client_version.txt").toPath(), (latest + "\n").getBytes());
		Main.main(new String[0]);
		// Polls every 20 ms; the test timeout bounds the wait if the splash never closes.
		while (Main.getSplash().isDisplayable())
			Thread.sleep(20);
		return storedVersion(home);
	}

	private static String storedVersion(File home) throws Exception {
		Properties stored = new Properties();
		// A missing file throws here and fails the test, so the launcher must always write it.
		try (FileInputStream in = new FileInputStream(new File(home, "Xeric/client/version.properties"))) {
			stored.load(in);
		}
		return stored.getProperty("version");
	}

	@Test(timeout = 30000)
	public void splashGoesOnWithoutAPictureItCannotDecode() throws Exception {
		File logo = new File(server, "Xeric-Logo.png");
		byte[] picture = Files.readAllBytes(logo.toPath());
		Files.write(logo.toPath(), "not a picture".getBytes());
		try {
			assertEquals("1.0", start(tmp.newFolder(), "1.0"));
		} finally {
			// Restored in finally so later tests get a decodable picture even if this one fails.
			Files.write(logo.toPath(), picture);
		}
	}

	@Test(timeout = 30000)
	public void newVersionDownloadsTheWholeClient() throws Exception {
		File home = tmp.newFolder();
		assertEquals("1.0", start(home, "1.0"));
		assertEquals(300, Main.getSplash().getWidth());
		try (JarFile game = new JarFile(new File(home, "Xeric/client/game.jar"))) {
			assertEquals("Game", game.getManifest().getMainAttributes().getValue(Attributes.Name.MAIN_CLASS));
			assertArrayEquals("game data".getBytes(), game.getInputStream(game.getEntry("data.txt")).readAllBytes());
		}
	}

	@Test(timeout = 30000)
	public void sameVersionLaunchesWithoutDownloadUntilTheNextVersion() throws Exception {
		File home = tmp.newFolder();
		File game = new File(home, "Xeric/client/game.jar");
		start(home, "1.0");
		// Non-jar content that only survives if the launcher skips downloading for an unchanged
		// version.
		Files.write(game.toPath(), "kept".getBytes());
		assertEquals("1.0", start(home, "1.0"));
		assertEquals("kept", new String(Files.readAllBytes(game.toPath())));
		assertEquals("1.1", start(home, "1.1"));
		// Opening succeeds only if the file is a valid jar again, showing 1.1 replaced "kept".
		new JarFile(game).close();
	}

	@Test(timeout = 60000)
	public void failingServerWarnsAndShutsDown() throws Exception {
		// Binding port 0 and closing it yields a free port, so connections are refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		File home = tmp.newFolder();
		launch(home, "http://localhost:" + closed.getLocalPort() + "/", "Update Server - 1");
		assertEquals("0.0", storedVersion(home));
		File partial = tmp.newFolder("partial", "scl", "fi", "PLACEHOLDER_ID");
		String partialServer = tmp.getRoot().toURI() + "partial/";
		// The partial server has no version file yet, which raises the first warning again.
		launch(tmp.newFolder(), partialServer, "Update Server - 1"); // no version file
		Files.write(new File(partial, "client_version.txt").toPath(), "1.0\n".getBytes());
		// Reuses home, whose stored version is 0.0, now with a version file but no jar.
		launch(home, partialServer, "Update Server - 2"); // no client jar
		assertEquals("0.0", storedVersion(home));
	}

	private static void launch(File home, String updateServer, String warning) throws Exception {
		// Runs MainTest.main rather than Main so that dialogs in the child are answered.
		Process launcher = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Duser.home=" + home, "-Dupdate.server=" + updateServer, MainTest.class.getName())
				.redirectErrorStream(true).start();
		// Output is read to the end before waitFor, so the child never blocks on a full pipe.
		String output = new String(launcher.getInputStream().readAllBytes());
		assertEquals(output, 1, launcher.waitFor());
		assertTrue(output, output.contains("answered: " + warning));
	}

	/** The launcher in a JVM of its own, whose warnings are answered with OK as a user would */
	public static void main(String[] args) throws Exception {
		Thread user = new Thread(() -> {
			while (true) {
				for (Window window : Window.getWindows())
					if (window instanceof JDialog && window.isShowing()) {
						System.out.println("answered: " + ((JDialog) window).getTitle());
						window.dispose();
					}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		// Daemon, so this endless loop does not keep the JVM alive once the launcher exits.
		user.setDaemon(true);
		user.start();
		Main.main(args);
	}
}
