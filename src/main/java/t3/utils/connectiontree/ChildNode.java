package t3.utils.connectiontree;

/**
 * Nodes below a database that can name the database they belong to.
 */
public abstract class ChildNode extends TreeNode {

	// returns the database this node belongs to
	public abstract Database getDatabase();

}
