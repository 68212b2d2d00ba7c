/*
 * Stand-in for an SSH server, for the SSH tunnel of MongoDB connections: no SSH host can be had
 * in tests, so this starts Apache MINA SSHD on 127.0.0.1 (free port) with one user and password,
 * a host key made in memory, and port forwarding allowed. Tests start it in-process.
 */
package stubs;

import java.io.IOException;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

public class SshStandIn {
	public static SshServer start(String user, String password) throws IOException {
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setPort(0);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		sshd.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
		sshd.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
		sshd.start();
		return sshd;
	}
}
