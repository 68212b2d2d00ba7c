package t3.utils.docsview;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Hands the tree's key presses to its view.
 */
public class TreeKeyAdapter extends KeyAdapter {

	private final DocsTreeView view;

	public TreeKeyAdapter(DocsTreeView view) {
		this.view = view;
	}

	@Override
	public void keyPressed(KeyEvent event) {
		view.onKeyPressed(event);
	}
}
