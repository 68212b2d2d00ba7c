/*
 * Shows the collections found in the BSON dump folder as a checkable database and collection tree,
 * and works out which of them the user has included. populateTree rebuilds rootNodes from the
 * folder page's directory entries when refresh finds that the BSON source path has changed. The
 * tree widget is created over the same rootNodes list, so refreshing it redraws the rebuilt nodes.
 * The stream queries read check state from the nodes, and validation checks renamed names and
 * duplicate targets before the page can proceed.
 */
package app.utils.export;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.utils.CheckState;
import app.utils.NameValidator;
import t3.utils.gui.pages.WizardPage;
import t3.utils.layout.LayoutDataBuilder;

/**
 * Import page for choosing which databases and collections to import
 */
public class CollectionSelectionPage extends WizardPage
{
	/**
	 * Source path the tree was last built for; it is null until the first build, so the first
	 * non-null path always triggers one.
	 */
	protected String selectedSource = null;

	protected ExportTreeEditor collectionTree;
	/**
	 * Shared with collectionTree through createCheckable, so it is cleared and refilled in place
	 * and never reassigned.
	 */
	protected final List<DatabaseNode> rootNodes = new ArrayList<>();

	final ImportWizard importWizard;

	protected CollectionSelectionPage(ImportWizard iw) {
		super("Choose which Databases && Collections to import", iw.getPropertyStore());
		importWizard = iw;
	}

	/**
	 * put available collections into {@link #collectionTree}
	 */
	protected void populateTree(String bsonSource, boolean force) {
		// An unchanged path skips the rebuild unless force is set, which keeps the user's check
		// and rename edits.
		if(!force && Objects.equals(bsonSource, selectedSource))
			return;
		// Captured before clearing so the tree is expanded only on its first fill; later rebuilds
		// keep the user's expand state.
		boolean empty = rootNodes.isEmpty();
		rootNodes.clear();
		selectedSource = bsonSource;

		List<DumpImportUnit> units = importWizard.bsonFolderPage.directoryEntries.stream()
				.filter(ImportMapping::isCollection)
				.collect(Collectors.toList());
		Map<String, DatabaseNode> dbIndex = new LinkedHashMap<>();

		// LinkedHashSet removes duplicate (name, path) pairs and keeps their first-seen order; if
		// one name comes with two paths, the later put replaces the earlier node.
		units.stream() // calc unique list of databases to correctly construct DatabaseNodes
				.map(iu -> new Pair<>(iu.getDatabaseName(), iu.getDatabasePath()))
				.collect(Collectors.toCollection(LinkedHashSet::new)) // unique list
				.forEach(db -> dbIndex.put(db.getFirst(), new DatabaseNode(db.getFirst(), CheckState.TRUE, db.getSecond())));
		rootNodes.addAll(dbIndex.values());

		// The nodes are not stored here; the queries below reach collections only through each
		// database's getChildren().
		units.forEach(iu -> new CollectionNode(iu.getCollectionName(), dbIndex.get(iu.getDatabaseName()), iu.getSource()));

		if(empty) collectionTree.expandAll();
		collectionTree.refresh();
		collectionTree.updateLayout();
	}

	public boolean isAllIncludedUnchanged() {
		// True only when every database and collection is TRUE and unchanged; an empty rootNodes
		// list also gives true.
		return rootNodes.stream().flatMap(n -> Stream.concat(Stream.of(n), n.getChildren().stream()))
				.allMatch(n -> n.getState().equals(CheckState.TRUE) && n.isUnchanged());
	}

	public Stream<CollectionNode> getIncludedCollections() {
		// MIDDLE as well as TRUE counts as included, and only FALSE is dropped; the cast expects
		// every child to be a CollectionNode.
		return rootNodes.stream().flatMap(n -> n.getChildren().stream()).map(CollectionNode.class::cast).filter(n -> !n.getState().equals(CheckState.FALSE));
	}

	public Stream<DatabaseNode> getCheckedDatabases() {
		return rootNodes.stream()
				.filter(n -> n.getState().equals(CheckState.TRUE))
				.filter(ExportNode::hasUnchangedChildren);
	}

	protected Stream<ExportNode> getIncludedItems() {
		List<DatabaseNode> dbs = getCheckedDatabases().collect(Collectors.toList());
		// Drops collections whose parent is already listed as a whole database; for example, db1
		// fully checked with a and b, plus db2 partly checked with c, gives db1 and db2.c.
		return Stream.concat(dbs.stream(), getIncludedCollections().filter(cn -> !dbs.contains(cn.getParent())));
	}

	public boolean hasIncludedCollections() {
		return getIncludedCollections().findFirst().isPresent();
	}

	@Override
	public String getValidationError() {
		if(!hasIncludedCollections())
			return "At least one collection must be included into the import";

		// Only non-excluded databases that were changed are name-checked, so names kept from the
		// dump are not validated again.
		List<String> invalidDb = rootNodes.stream().filter(n -> !n.getState().equals(CheckState.FALSE)).filter(n -> !n.isUnchanged())
				.map(DatabaseNode::getName).filter(s -> !NameValidator.isValidDatabaseName(s))
				.collect(Collectors.toList());
		if(invalidDb.size() > 1)
			return "The following database names are invalid: " + String.join(", ", invalidDb);
		if(invalidDb.size() == 1)
			return "Database name " + invalidDb.get(0) + " is invalid";

		List<String> invalidColl = getIncludedCollections().filter(n -> !n.isUnchanged())
				.filter(n -> !NameValidator.isValidCollectionName(n.getName())).map(CollectionNode::toString).collect(Collectors.toList());
		if(invalidColl.size() > 1)
			return "The following collection names are invalid: " + String.join(", ", invalidColl);
		if(invalidColl.size() == 1)
			return "Collection name " + invalidColl.get(0) + " is invalid";

		// Duplicate targets are checked only after all names pass, and the duplicate check's
		// message is returned unchanged.
		Optional<String> duplicated = ImportWizard.findDuplicateTargets(getIncludedCollections().map(ExportNode::toImportMapping));
		if(duplicated.isPresent()) return duplicated.get();

		return "";
	}

	@Override
	protected void createContent(Composite comp) {
		createTree(comp);
	}

	@Override
	public IWizardPage getPreviousPage() {
		// Going back returns to whichever page the wizard registered for the current format.
		return importWizard.pagesByFormat.get(importWizard.format);
	}

	@Override
	public IWizardPage getNextPage() {
		return importWizard.previewPage;
	}

	protected void createTree(Composite comp) {
		collectionTree = ExportTreeEditor.createCheckable(comp, SWT.CHECK, rootNodes);
		collectionTree.setLayoutData(LayoutDataBuilder.builder().grab(true, true).create());
		collectionTree.setTitle("Available Databases && Collections");
	}

	@Override
	public void refresh() {
		populateTree(importWizard.getBsonSourcePath(), false);
		super.refresh();
	}
}
