import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the ranking stand-in (as the README does) and the MIDlet in MicroEmulator's Headless, in
 * this JVM, with a JAD whose Ranking-Host points at the stand-in. Keys and taps go to the canvas.
 */
final class Host {
	static int port;
	static Process server;

	static synchronized void start() throws Exception {
		if (server == null) {
			ServerSocket s = new ServerSocket(0);
			port = s.getLocalPort();
			s.close();
			server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
					"stubs/RankingServer.java", "" + port).inheritIO().start();
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
			waitFor(() -> {
				try (Socket c = new Socket("127.0.0.1", port)) {
					return true;
				} catch (Exception e) {
					return false;
				}
			});
		}
		if (Normal.instance == null) {
			File jad = File.createTempFile("normal", ".jad");
			jad.deleteOnExit();
			try (FileWriter w = new FileWriter(jad)) {
				w.write("Ranking-Host: 127.0.0.1:" + port + "\n");
			}
			Headless.main(new String[] { "--resizableDevice", "240", "320", "--propertiesjad",
					jad.getPath(), "--appclassloader", "system", "Normal" });
			waitFor(() -> Normal.mainScreen != null && Normal.mainScreen.isShown());
		}
	}

	/** Presses a key on the canvas and waits for the frame that handles it. */
	static void key(int code) throws Exception {
		waitFor(() -> Normal.mainScreen.isShown());
		Normal.mainScreen.keyPressed(code);
		Normal.mainScreen.repaint();
		Normal.mainScreen.serviceRepaints();
	}

	/** Chooses a main-menu item. */
	static void open(int item) throws Exception {
		start();
		Normal.mainScreen.menuIndex = item;
		key(Canvas.KEY_NUM5);
	}

	/** Presses the left soft key and waits for the request that it sends, or its error. */
	static void send() throws Exception {
		key(-6);
		waitFor(() -> ScoreRankScreen.screenState != ScoreRankScreen.STATE_LOADING || ScoreRankScreen.errorCode != 0);
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void waitFor(Condition c) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}
}
