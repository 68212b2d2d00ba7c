/*
 * A tree node for one replica-set server. It wraps the server, and whether it was primary when the
 * node was built, in an immutable Member. Its name is the server's display name, and its parent is
 * the cluster node that created it.
 */
package t3.utils.connectiontree;

import t3.utils.connman.servers.ServerConnection;

/**
 * One server of a replica set.
 */
public class ClusterMember extends TreeNode {

	public enum State {
		PRIMARY, SECONDARY;

		public boolean isPrimary() {
			return this == PRIMARY;
		}
	}

	public static class Member {
		private final ServerConnection server;
		private final State state;

		Member(ServerConnection server, State state) {
			this.server = server;
			this.state = state;
		}

		public ServerConnection getServer() {
			return server;
		}

		public State getState() {
			return state;
		}
	}

	private final ClusterNode cluster;
	private final Member member;

	ClusterMember(ClusterNode cluster, ServerConnection server, boolean primary) {
		this.cluster = cluster;
		// The state is fixed at creation and is never updated afterwards.
		this.member = new Member(server, primary ? State.PRIMARY : State.SECONDARY);
	}

	public Member getMember() {
		return member;
	}

	@Override
	public TreeNode getParentNode() {
		return cluster;
	}

	@Override
	public String getName() {
		return member.getServer().getDisplayName();
	}
}
