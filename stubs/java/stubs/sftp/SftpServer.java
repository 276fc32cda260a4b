// Stand-in for the LIMS SFTP server that ismart.admin.ImportLIMS fetches lab files from (host:port, user,
// password and folder in PU.wtx_dbs): Apache MINA SSHD on 127.0.0.1 serving FOLDER as "/", password login of
// USER only. Start: java stubs.sftp.SftpServer PORT FOLDER USER PASSWORD
package stubs.sftp;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * Keeps its generated host key inside the served folder, so clients can see it; main then blocks
 * forever by joining its own thread.
 */
public class SftpServer {
	public static SshServer start(int port, Path dir, String user, String pw) throws Exception {
		SshServer s = SshServer.setUpDefaultServer();
		s.setHost("127.0.0.1");
		s.setPort(port);
		s.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(dir.resolve("hostkey.ser")));
		s.setPasswordAuthenticator((u, p, session) -> u.equals(user) && p.equals(pw));
		s.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		s.setFileSystemFactory(new VirtualFileSystemFactory(dir.toAbsolutePath()));
		s.start();
		return s;
	}

	public static void main(String[] a) throws Exception {
		SshServer s = start(Integer.parseInt(a[0]), Paths.get(a[1]), a[2], a[3]);
		System.out.println("LIMS SFTP stand-in on 127.0.0.1:" + s.getPort() + " serving " + a[1]);
		Thread.currentThread().join();
	}
}
