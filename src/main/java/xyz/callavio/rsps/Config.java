package xyz.callavio.rsps;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class Config {

	public final static String GAME_SERVER_NAME = "Xeric";
	public final static String UPDATE_SERVER_DOMAIN = System.getProperty("update.server", "https://www.dropbox.com/");
	public final static String GAME_CLIENT_NAME = GAME_SERVER_NAME + ".jar";
	public final static String GAME_SPLASH_SCREEN = UPDATE_SERVER_DOMAIN + "startup.jpg";
	public final static String UPDATE_SERVER_VERSION = "client_version.txt?dl=1";
	
	/*
	 * Change the following links to your own
	 * Example for the first link (getGameClientUpdateLink):
	 * UPDATE_SERVER_DOMAIN + GAME_CLIENT_NAME + ?dl=1  [ The ?dl=1 means download ]
	 * Example 2: UPDATE_SERVER_DOMAIN + UPDATE_SERVER_VERSION
	 * The existing jar is updated and the new jar is launched afterwards.
	 */
	
	public final static URL getGameClientUpdateLink() throws MalformedURLException {
		return new URL(UPDATE_SERVER_DOMAIN + "scl/fi/PLACEHOLDER_ID/Xeric.jar?rlkey=PLACEHOLDER_KEY&dl=1"); //This is the actual client built and exported as a jar so like Xeric.jar (don't forget to add the ?dl=1 to the end of the link)
	}
	
	public final static URL getGameClientSplashScreenLink() throws MalformedURLException {
		return new URL(UPDATE_SERVER_DOMAIN + "scl/fi/PLACEHOLDER_ID/Xeric-Logo.png?rlkey=PLACEHOLDER_KEY&dl=1"); //This is a picture to use for the background of the updater/launcher
	}
	
	public final static URL getGameClientUpdateVersionLink() throws MalformedURLException {
		return new URL(UPDATE_SERVER_DOMAIN + "scl/fi/PLACEHOLDER_ID/client_version.txt?rlkey=PLACEHOLDER_KEY&dl=1"); //Text file whose first line holds the latest client version
	}
		
	public static String getClientSystemLocation() {
		return System.getProperty("user.home") + "/" + Config.GAME_SERVER_NAME + "/client/"; //Location download path of client e.g [ <user home>/Xeric/client/ ]
	}
	
	public static File getClientVersionFile() {
		return new File(getClientSystemLocation() + "version.properties"); //Stores the version of the downloaded client
	}
	
}
