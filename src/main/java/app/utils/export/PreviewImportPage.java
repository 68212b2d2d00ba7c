/*
 * Builds a tree of how the server will look after the import. Databases and collections from the
 * wizard's collectionNames start as TRUE, and each previewable import unit then marks its target
 * database and collection MIDDLE if they already exist or FALSE if they are new. The finished
 * nodes replace roots, which the preview tree shows, and PreviewLabelProvider draws FALSE and
 * MIDDLE as add and edit icon overlays. Navigation in both directions depends on the wizard's
 * format.
 */
package app.utils.export;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.utils.CheckState;
import t3.utils.gui.pages.WizardPage;
import t3.utils.layout.LayoutDataBuilder;

/**
 * Import page displaying a preview of the changes the import will make
 */
public class PreviewImportPage extends WizardPage
{
	protected final List<ExportNode> roots = new ArrayList<>();
	protected ExportTreeEditor previewTree;

	final ImportWizard importWizard;

	protected PreviewImportPage(ImportWizard iw) {
		super("Preview Import Changes: How your server will look after the import", iw.getPropertyStore());
		importWizard = iw;
	}

	@Override
	public void refresh() {
		// Checked before roots is refilled below, so only the first refresh expands the tree.
		boolean freshPage = roots.isEmpty(); // expand by default on first open
		Map<String, DatabaseNode> dbIndex = new LinkedHashMap<>();

		// Iterates while holding the map's own monitor, so writers that lock the same object
		// cannot change it partway through.
		synchronized (importWizard.collectionNames) {
			importWizard.collectionNames.forEach((dbName, collNames) -> {
				DatabaseNode db = new DatabaseNode(dbName, CheckState.TRUE);
				dbIndex.put(dbName, db);
				collNames.forEach(collName -> new CollectionNode(collName, db));
			});
		}

		// Databases created in this pass; a second unit into a new database "x" finds the FALSE
		// node but does not mark it MIDDLE.
		Set<String> newDb = new HashSet<>();
		importWizard.createImportOptions().getPreviewableImportUnits().forEach(unit -> {
			String dbName = unit.getTargetDatabaseName();
			String collName = unit.getTargetCollectionName();

			DatabaseNode db = dbIndex.get(dbName);
			if(db == null){
				db = new DatabaseNode(dbName, CheckState.FALSE);
				newDb.add(dbName);
				dbIndex.put(dbName, db);
			} else if(!newDb.contains(dbName)){
				db.setState(CheckState.MIDDLE);
			}

			// Looks for a child with the same name, including one added by an earlier unit, which
			// then becomes MIDDLE.
			CollectionNode coll = db.getChildren().stream()
					.map(CollectionNode.class::cast)
					.filter(c -> c.getName().equals(collName))
					.findAny().orElse(null);

			if(coll == null){
				coll = new CollectionNode(collName, db);
				coll.setState(CheckState.FALSE);
			} else {
				coll.setState(CheckState.MIDDLE);
			}

			// Each unit's source is added, so a collection fed by several units lists all of them.
			coll.addSource(unit.getSource()); // track sources
		});

		roots.clear();
		roots.addAll(dbIndex.values());
		// Sorted in reverse CheckState order, with ties broken by name.
		Collections.sort(roots, Comparator.comparing(ExportNode::getState).reversed().thenComparing(ExportNode::getName));

		if(freshPage) previewTree.expandAll();

		previewTree.refresh();
		previewTree.updateLayout();
		super.refresh();
	}

	@Override
	public void createContent(Composite composite) {
		previewTree = ExportTreeEditor.create(composite, SWT.NONE, roots);
		previewTree.setLayoutData(LayoutDataBuilder.builder().grab(true, true).create());
		previewTree.setTitle("Preview");

		previewTree.setLabelProvider(new PreviewLabelProvider(this));
		previewTree.setColorProvider(new PreviewColorProvider(this));
	}

	@Override
	public IWizardPage getNextPage() {
		switch(importWizard.format){
			case BSON_FOLDER:
			case BSON_ARCHIVE:
				return importWizard.restoreOptionsPage;
			default:
				// Collection mode is set only when the built import options report the COLLECTION
				// format.
				importWizard.summaryPage.setCollectionMode(importWizard.createImportOptions().getFormat().equals(DataFormat.COLLECTION));
				return importWizard.summaryPage;
		}
	}

	@Override
	public IWizardPage getPreviousPage() {
		switch(importWizard.format){
			case BSON_ARCHIVE:
				// Logged, then handled like unlisted formats: the JSON check, otherwise
				// collectionSelectionPage.
				Logger.warn("Unexpected import category: {0}", importWizard.format);
				break;
			case CSV: return importWizard.csvPreviewPage;
			case COLLECTION: return importWizard.collectionSourcePage;
			case SQL_LIVE_TABLE: return importWizard.sqlColumnsPage;
			default:
				break;
		}
		// JSON formats return to the JSON page; any other format left over, including BSON_FOLDER,
		// returns to the collection selection page.
		if(importWizard.format.isJson) return importWizard.jsonPage;

		return importWizard.collectionSelectionPage;
	}
}
