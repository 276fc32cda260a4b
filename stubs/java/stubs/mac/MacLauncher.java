package stubs.mac;

import java.awt.GraphicsEnvironment;
import java.net.ServerSocket;

/**
 * Stand-in for macOS, on which the program runs here: starts ismart.base.iSmartApp with
 * os.name "Mac OS X". The JDK settles its socket options and font configuration by the real os.name once,
 * so both are made before the name changes; passing -Dos.name on the command line breaks them on Linux.
 */
public class MacLauncher {
	public static void main(String[] args) throws Exception {
		new ServerSocket(0).close();
		GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		System.setProperty("os.name", "Mac OS X");
		ismart.base.iSmartApp.main(args);
	}
}
