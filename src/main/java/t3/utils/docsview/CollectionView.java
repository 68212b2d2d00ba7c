/*
 * Builds a query bar, a body whose StackLayout shows a tree, a read-only JSON text or a table, and
 * a status label. runQuery parses the bar into a DocumentFilter and applies it to a new LiveQuery,
 * which becomes current only if all of it parses. load then fetches the page and its total count
 * synchronously, and wraps each DBObject as a Document labelled with its position. It replaces the
 * QueryContext that getDocuments, isReadOnly and the table read. Switching the mode fills the JSON
 * text or the table from that context, and refresh and movePage reuse the current query.
 */
package t3.utils.docsview;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import com.mongodb.DBObject;
import com.mongodb.MongoException;

import app.utils.QueryContext;
import app.utils.Refreshable;
import t3.core.ConnectedCollection;
import t3.docsview.menu.DocsTreeContextMenu;
import t3.utils.connman.MongoConnection;
import t3.utils.docsview.editing.EditingContext;
import t3.utils.docsview.editing.FieldDialog;
import t3.utils.docsview.tableview.TableView;
import t3.utils.document.Document;
import t3.utils.layout.LayoutBuilder;
import t3.utils.layout.LayoutDataBuilder;
import t3.utils.mongo.DocumentConverter;
import t3.utils.query.model.LiveQuery;

/**
 * A tab with one collection's documents: a query bar (filter, projection, sort, skip, limit), the
 * page of documents as a tree or as JSON text, and a status line that also reports errors. The
 * edits of the tree and the menus are carried out by {@link DocumentCommands}.
 */
public class CollectionView extends Composite implements ConnectedCollection, DocsView, DocsViewHost, EditingContext, Refreshable {

	/**
	 * The Limit field's starting value, and the page step of movePage when there is no query yet
	 * or its limit is 0.
	 */
	public static final int DEFAULT_LIMIT = 50;

	protected final MongoConnection connection;
	protected final String database;
	protected final String collection;
	protected final DocumentConverter converter = new DocumentConverter();
	protected final DocumentCommands commands;
	protected final DocsTreeView treeView;
	protected final TableView tableView;
	/**
	 * The prompt used for field edits; setPrompt can replace it.
	 */
	protected FieldDialog.Prompt prompt = FieldDialog.DIALOG;

	final Text filterText, projectionText, sortText, skipText, limitText, jsonText;
	private final Label status;
	private final Composite body;
	private final StackLayout stack = new StackLayout();
	/**
	 * The query of the last bar text that parsed; null until the first run.
	 */
	private LiveQuery query;
	/**
	 * The filter of that query, which refresh reuses instead of reading the bar again.
	 */
	private DocumentFilter current;
	/**
	 * The page of the last successful load; failed queries leave it as it was.
	 */
	private QueryContext context = new QueryContext();
	private ViewMode mode = ViewMode.TREE;
	private String message = "";

	public CollectionView(Composite parent, MongoConnection connection, String database, String collection) {
		super(parent, SWT.NONE);
		this.connection = connection;
		this.database = database;
		this.collection = collection;
		setLayout(LayoutBuilder.grid().margins(2, 2).create());

		Composite bar = new Composite(this, SWT.NONE);
		// Eleven columns: a label and a text for each of the five fields, plus the Run button.
		bar.setLayout(LayoutBuilder.grid().columns(11).margins(0, 0).create());
		bar.setLayoutData(LayoutDataBuilder.fill().grab(true, false).create());
		filterText = field(bar, "Filter:", "", 200);
		projectionText = field(bar, "Projection:", "", 55);
		sortText = field(bar, "Sort:", "", 55);
		skipText = field(bar, "Skip:", "0", 20);
		limitText = field(bar, "Limit:", String.valueOf(DEFAULT_LIMIT), 20);
		Button run = new Button(bar, SWT.PUSH);
		run.setText("&Run");
		run.addListener(SWT.Selection, e -> runQuery());

		body = new Composite(this, SWT.NONE);
		body.setLayout(stack);
		body.setLayoutData(LayoutDataBuilder.fill().grab(true, true).create());
		// The commands are made before the tree, which is built with them.
		commands = new DocumentCommands(this);
		treeView = new DocsTreeView(body, commands, converter, this, true);
		treeView.addMenuListener(new DocsTreeContextMenu(this, treeView));
		jsonText = new Text(body, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		tableView = new TableView(body, commands);
		// The tree is shown first, matching the starting mode TREE.
		stack.topControl = treeView;

		status = new Label(this, SWT.NONE);
		status.setLayoutData(LayoutDataBuilder.fill().grab(true, false).create());
	}

	private Text field(Composite bar, String label, String value, int width) {
		new Label(bar, SWT.NONE).setText(label);
		Text text = new Text(bar, SWT.BORDER | SWT.SINGLE);
		text.setText(value);
		// Only fields with a hint over 100 (the filter, at 200) take the spare width; the others
		// keep their hint.
		text.setLayoutData(LayoutDataBuilder.fill().grab(width > 100, false).hint(width, SWT.DEFAULT).create());
		// Pressing Enter in any field runs the query.
		text.addListener(SWT.DefaultSelection, e -> runQuery());
		return text;
	}

	/** Shows the collection in a new tab of the folder and runs its first query. */
	public static <T extends CollectionView> T addTab(CTabFolder tabs, T view) {
		CTabItem item = new CTabItem(tabs, SWT.CLOSE);
		item.setText(view.collection);
		item.setToolTipText(view.database + "." + view.collection + " @ " + view.connection.getDisplayName());
		item.setControl(view);
		tabs.setSelection(item);
		// The first query runs after the tab exists and is selected.
		view.runQuery();
		return view;
	}

	/**
	 * Reads the query bar and runs the query. Text that is no valid JSON or number is reported in
	 * the status line, and the documents shown stay as they were.
	 */
	public boolean runQuery() {
		DocumentFilter filter;
		// If the filter or a number does not parse, the exception leaves query and current
		// unchanged, so the shown page still matches them.
		LiveQuery next = new LiveQuery(connection, database, collection);
		try {
			filter = new DocumentFilter(filterText.getText(), projectionText.getText(), sortText.getText(),
					number("skip", skipText), number("limit", limitText));
			filter.applyTo(next);
		} catch (IllegalArgumentException e) {
			report(e.getMessage(), e);
			return false;
		}
		query = next;
		current = filter;
		return load(filter);
	}

	private static int number(String what, Text text) {
		try {
			// Surrounding spaces are trimmed; empty text does not parse and is reported as
			// invalid.
			return Integer.parseInt(text.getText().trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid " + what + ": " + text.getText(), e);
		}
	}

	private boolean load(DocumentFilter filter) {
		long start = System.nanoTime();
		// The page is built on the side and becomes context only after the fetch succeeds.
		QueryContext page = new QueryContext(query);
		page.setConnection(connection);
		page.setLimit(query.getLimit());
		page.setFilter(filter);
		treeView.setBusy(true);
		try {
			List<DBObject> found = query.fetch();
			// The total count is narrowed to int.
			page.setTotalCount((int) query.countAll());
			// Numbering continues from the skip: with skip 50 the first label is "(51) " plus the
			// formatted _id.
			int n = query.getSkip();
			for (DBObject o : found) {
				page.addDocument(DocumentConverter.toDocument(o, "(" + ++n + ") " + converter.format(o.get("_id"))));
			}
			page.setDuration(Duration.ofNanos(System.nanoTime() - start));
			page.markFinished();
		} catch (MongoException e) {
			report("Query failed: " + e.getMessage(), e);
			return false;
		} finally {
			// The busy state is cleared on failure too.
			treeView.setBusy(false);
		}
		context = page;
		page.getResults().setKey(query.getNamespace());
		treeView.setRoot(page.getResults());
		// Each of these refills only the panel of the current mode.
		showJson();
		showTable();
		// With skip 50, 20 documents and 130 in all, the line reads "Documents 51 to 70 of 130"
		// and the duration.
		int first = query.getSkip() + 1;
		setMessage(page.getResults().size() == 0 ? "No documents (" + page.getTotalCount() + " in all)"
				: String.format("Documents %d to %d of %d, %s", first, first + page.getResults().size() - 1, page.getTotalCount(), page.getDurationText()));
		return true;
	}

	/** Runs the current query again; the selected node stays selected when it still exists. */
	@Override
	public void refresh() {
		if (query == null) {
			runQuery();
			return;
		}
		// The selection's _id and path are taken before load replaces the tree's root.
		Document doc = treeView.getSelectedNode() == null ? null : treeView.getSelectedNode().getDocument();
		Object id = doc == null ? null : doc.getId();
		List path = doc == null ? null : treeView.getSelectedNode().getAncestors();
		// Every document with that _id is selected in turn, so the last one wins; a failed load
		// keeps the old page and selects nothing.
		if (load(current) && id != null) {
			for (Document d : getDocuments()) {
				if (id.equals(d.getId())) {
					treeView.selectPath(d, path);
				}
			}
		}
	}

	/** Moves the page by its limit, forward or back, and runs the query. */
	public void movePage(boolean forward) {
		// With skip 40 and limit 20, back gives 20 and forward 60; going back from skip 10 stops
		// at 0. runQuery then reads the whole bar, so other unsent field edits apply as well.
		int limit = query == null || query.getLimit() == 0 ? DEFAULT_LIMIT : query.getLimit();
		skipText.setText(String.valueOf(Math.max(0, query == null ? 0 : query.getSkip() + (forward ? limit : -limit))));
		runQuery();
	}

	public void report(String text, Exception e) {
		Logger.warn("{}.{}: {}", database, collection, text);
		setMessage(text);
	}

	private void setMessage(String text) {
		message = text;
		status.setText(text);
	}

	/** The status line: the page shown, or the last error. */
	public String getMessage() {
		return message;
	}

	private void showJson() {
		if (mode == ViewMode.JSON) {
			List<String> texts = new ArrayList<>();
			// Each document is written as its own JSON text, and the texts are joined with line
			// breaks.
			getDocuments().forEach(d -> texts.add(converter.createWriter().write(d.getValue()).text));
			jsonText.setText(String.join("\n", texts));
		}
	}

	/** The table reads the page's layout from the settings store each time it is shown. */
	private void showTable() {
		if (mode == ViewMode.TABLE) {
			tableView.setRoot(context.getResults());
		}
	}

	public List<Document> getDocuments() {
		return context.getResults().getDocuments();
	}

	public QueryContext getQueryContext() {
		return context;
	}

	public LiveQuery getQuery() {
		return query;
	}

	public void setPrompt(FieldDialog.Prompt prompt) {
		this.prompt = prompt;
	}

	public void filter() {
		filterText.setFocus();
	}

	public void sort() {
		sortText.setFocus();
	}

	/** Empties the filter and the sort and runs the query again. */
	@Override
	public void clearFilter() {
		// Projection, skip and limit are kept.
		filterText.setText("");
		sortText.setText("");
		runQuery();
	}

	public void find() {
		commands.find();
	}

	/** Switches between tree and JSON. */
	public void showView() {
		// From TABLE this also switches to JSON.
		setViewMode(mode == ViewMode.JSON ? ViewMode.TREE : ViewMode.JSON);
	}

	/** Closes the tab that shows this view. */
	public void close() {
		// Disposes the tab holding this view, then the view; outside a CTabFolder only the view is
		// disposed.
		if (getParent() instanceof CTabFolder) {
			for (CTabItem item : ((CTabFolder) getParent()).getItems()) {
				if (item.getControl() == this) {
					item.dispose();
				}
			}
		}
		dispose();
	}

	@Override
	public void setViewMode(ViewMode viewMode) {
		mode = viewMode;
		// Any mode other than JSON or TABLE shows the tree.
		stack.topControl = viewMode == ViewMode.JSON ? jsonText : viewMode == ViewMode.TABLE ? tableView : treeView;
		showJson();
		showTable();
		// The StackLayout shows its new top control only after the body is laid out again.
		body.layout();
	}

	@Override
	public boolean isTreeMode() {
		return mode == ViewMode.TREE;
	}

	@Override
	public boolean isTableMode() {
		return mode == ViewMode.TABLE;
	}

	@Override
	public boolean isJsonMode() {
		return mode == ViewMode.JSON;
	}

	public String getJsonText() {
		return jsonText.getText();
	}

	@Override
	public boolean isReadOnly() {
		// Read-only follows the context of the loaded page.
		return context.isReadOnly();
	}

	@Override
	public boolean isWritable() {
		return !isReadOnly();
	}

	@Override
	public DocsTreeView getTreePanel() {
		return treeView;
	}

	@Override
	public ContextMenuState getContextMenuState() {
		return treeView.buildMenuState();
	}

	@Override
	public boolean isAddElementMode() {
		return getContextMenuState().canAddElement();
	}

	@Override
	public MongoConnection getConnection() {
		return connection;
	}

	@Override
	public String getDatabase() {
		return database;
	}

	@Override
	public String getCollectionName() {
		return collection;
	}
}
