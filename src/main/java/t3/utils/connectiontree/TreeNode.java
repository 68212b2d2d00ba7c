package t3.utils.connectiontree;

import org.eclipse.swt.graphics.Color;

import t3.utils.connman.MongoConnection;

public abstract class TreeNode {

	private Color color = null;

	// returns the parent of this node
	public abstract TreeNode getParentNode();
	// returns the connection this node belongs to
	public MongoConnection getConnection() {
		// A node without a parent must override this, or getParentNode() returns null here.
		return getParentNode().getConnection();
	}
	
	// used for the color management system
	public Color getColor() {
		// An unset color falls back to the nearest ancestor that has one.
		if (color == null && getParentNode() != null) {
			return getParentNode().getColor();
		} else {
			return color;
		}
	}
	public void setColor(Color color) {
		this.color = color;
	}

	// the name to be displayed by the node
	public abstract String getName();

	// returns the tooltip text for this node
	public String getToolTipText() {
		return null;
	}

	@Override
	public String toString() {
		return getName();
	}

}
