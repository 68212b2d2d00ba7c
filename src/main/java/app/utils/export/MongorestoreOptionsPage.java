/*
 * Shows one control for each dump, restore and extra option held in the wizard's option maps, and
 * refreshes the page whenever any of them is selected. Moving forward switches the summary page
 * out of collection mode. Moving back goes to the format page for BSON archives, or to the preview
 * page otherwise.
 */
package app.utils.export;

import com.google.common.base.Strings;

import java.util.Collection;
import java.util.stream.Stream;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.CheckedNode;
import t3.utils.gui.SelectableItem;
import t3.utils.gui.pages.WizardPage;

/**
 * Import page for mongorestore options
 */
public class MongorestoreOptionsPage extends WizardPage
{
	final ImportWizard importWizard;

	protected MongorestoreOptionsPage(ImportWizard iw) {
		super("Set mongorestore Options", iw.getPropertyStore());
		importWizard = iw;
	}

	@Override
	protected void createContent(Composite comp) {
		// Two passes: all buttons are created first, then listeners are attached; each pass
		// streams the three maps again, in their iteration order.
		getOptionControls().forEach(mo -> mo.createButton(comp));
		getOptionControls().forEach(mo -> mo.addSelectionListener(new MongorestoreOptionListener(this)));
	}

	@Override
	public IWizardPage getNextPage() {
		// Collection mode is reset here because forward navigation from this page is never a
		// collection-to-collection import.
		importWizard.summaryPage.setCollectionMode(false);
		return importWizard.summaryPage;
	}

	@Override
	public IWizardPage getPreviousPage() {
		switch(importWizard.format){
			case BSON_ARCHIVE:
				// BSON archives skip the preview page, so going back returns to the archive's
				// format page.
				return importWizard.pagesByFormat.get(importWizard.format);
			default:
				return importWizard.previewPage;
		}
	}

	@Override
	public void refresh() {
		getOptionControls().forEach(mo -> mo.setEnabled(true));
		super.refresh();
	}

	@Override
	public String getValidationError() {
		// Returns the trimmed text of the first selected CheckedNode whose text is not blank; for
		// example, " x " gives "x", and no such node gives "".
		return getOptionControls()
				.filter(SelectableItem::getSelected)
				.filter(CheckedNode.class::isInstance)
				.map(CheckedNode.class::cast)
				.map(CheckedNode::getText)
				.map(Strings::nullToEmpty)
				.map(String::trim)
				.filter(s -> !s.isEmpty())
				.findFirst().orElse("");
	}

	protected Stream<SelectableItem> getOptionControls() {
		return Stream.of(importWizard.dumpOptions.values(), importWizard.restoreOptions.values(), importWizard.extraOptions.values())
				.flatMap(Collection::stream);
	}
}
