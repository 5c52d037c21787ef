// Stand-in for the Xeric game client, which is not rebuilt here: it only opens a small window saying what it is.
// stubs/serve.sh builds it into the stand-in update server's Xeric.jar.
import javax.swing.JFrame;
import javax.swing.JLabel;

public class GameClient {

	public static void main(String[] args) {
		JFrame frame = new JFrame("Xeric");
		frame.add(new JLabel("Xeric game client stand-in", JLabel.CENTER));
		frame.setSize(320, 120);
		frame.setLocationRelativeTo(null);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}
}
