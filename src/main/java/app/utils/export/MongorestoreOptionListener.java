/*
 * Answers selection events on an option control by calling the options page's refresh, which
 * re-enables all option controls.
 */
package app.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MongorestoreOptionListener extends SelectionAdapter
{
	final MongorestoreOptionsPage page;

	MongorestoreOptionListener(MongorestoreOptionsPage p){
		page = p;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		page.refresh();
	}
}
