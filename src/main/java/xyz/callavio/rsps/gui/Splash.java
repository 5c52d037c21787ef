/*
 * Builds a borderless, always-on-top window sized to an image fetched from the splash-screen link,
 * then starts the update thread before the constructor returns. If the image can't be fetched or
 * decoded, the error is printed and the default empty icon and label stay in place.
 */
package xyz.callavio.rsps.gui;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.MalformedURLException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import xyz.callavio.rsps.Config;
import xyz.callavio.rsps.io.IO;

public class Splash extends JFrame {
	
	private static final long serialVersionUID = 2982589286393823610L;
	
	private BufferedImage img;
	private ImageIcon splashImg = new ImageIcon();
	private Thread updateThread = new IO(); //Our update thread class holder
	private JLabel splashLbl = new JLabel();

	public Splash() {
		super("Xeric Client Updater");
		init();
	}
	
	private void init() {
		
		try {
			img = ImageIO.read(Config.getGameClientSplashScreenLink());
			// ImageIO.read returns null instead of throwing when no reader can decode the stream,
			// so this turns that case into the same printed error.
			if (img == null)
				throw new IOException("The splash picture can't be decoded");
			splashImg = new ImageIcon(img);
			splashLbl = new JLabel(splashImg);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		setResizable(false);
		setAlwaysOnTop(true);
		setSize(splashImg.getIconWidth(), splashImg.getIconHeight());
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setLocationRelativeTo(null);
		setUndecorated(true);

		// A transparent background is only allowed on an undecorated frame, which is why
		// setUndecorated must come first.
		setBackground(new Color(0, 0, 0, 0));

		splashLbl.setBounds(0, 0, splashImg.getIconWidth(),splashImg.getIconHeight());
		// With no layout manager, the label is shown only because of the explicit bounds set
		// above.
		getContentPane().setLayout(null);
		getContentPane().add(splashLbl);
		updateThread.setName("Update Thread");
		updateThread.start(); //Start checking for updates
	}
}
