/*
 * Shows the splash window, whose construction starts the update thread that later disposes it
 * through getSplash.
 */
package xyz.callavio.rsps;

import xyz.callavio.rsps.gui.Splash;

public class Main {
	
	private static Splash splash;
	
	public static void main(String[] args) throws Exception {
		splash = new Splash();
		splash.setVisible(true);
	}
	

	public static Splash getSplash() {
		return splash; //Fetch the splash
	}
}
