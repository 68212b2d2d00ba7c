package t3.utils.connectiontree;

/**
 * Prefers a node's own tooltip and falls back to the column default when that is null.
 */
public class ConnectionTooltipLabelProvider extends ConnectionLabelProvider {

	@Override
	public String getToolTipText(Object element) {
		// find the tooltip if there is one
		String tooltip = null;
		if (element instanceof TreeNode) {
			TreeNode node = (TreeNode)element;
			tooltip = node.getToolTipText();
		}
		// if we didn't find one, use the default
		if (tooltip != null) {
			return tooltip;
		} else {
			return super.getToolTipText(element);
		}
	}

}
