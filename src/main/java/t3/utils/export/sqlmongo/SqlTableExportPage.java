/*
 * Wizard page for choosing one SQL table as the export source. When the connection changes,
 * loadSource builds a fresh SqlTreeModel and gives its root to a lazy tree widget. The search
 * field writes whitespace-split terms into that model and refreshes the viewer. Selecting exactly
 * one table node records it in selectedTable, which gates validation. canFinish turns that
 * selection into the DataSourceNode returned by getSourceNode and getDataSource.
 */
package t3.utils.export.sqlmongo;

import java.util.Arrays;
import java.util.Objects;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.veltavio.SqlConnection;
import app.veltavio.TableInfo;
import t3.utils.connman.SqlConnectionStore;
import app.utils.export.ConnectionSourcePage;
import app.utils.export.DataSource;
import app.utils.export.DataSourceNode;
import t3.utils.gui.LazyTreeWidget;
import t3.utils.gui.SearchField;
import t3.utils.layout.LayoutBuilder;
import t3.utils.layout.LayoutDataBuilder;
import t3.utils.widgets.WidgetUtils;
import t3.utils.properties.PropertyStore;

public class SqlTableExportPage extends ConnectionSourcePage {

	private SqlTreeModel filterModel;
	private LazyTreeWidget treeWidget;
	private DataSourceNode sourceNode;
	private TableInfo selectedTable = null;

	protected SqlTableExportPage(String name, SqlConnectionStore connectionStore, PropertyStore host) {
		super(connectionStore, name, host);
	}

	@Override
	protected void createContent(Composite composite) {

		Composite cmpstComposite = new Composite(composite, SWT.NONE);
		cmpstComposite.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true,true).span(2, 1).create());
		cmpstComposite.setLayout(LayoutBuilder.swtDefaults().numColumns(2)
				.spacing(0, 0).margins(0, 0,0, 0).equalWidth(false)
				.create());

		Composite checksPanel = new Composite(cmpstComposite, SWT.NONE);
		checksPanel.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true,false).span(2, 1).create());
		checksPanel.setLayout(LayoutBuilder.swtDefaults().numColumns(3)
				.spacing(0, 0).margins(0, 0,0, 0).equalWidth(false)
				.create());
		createSourceRow(checksPanel);

		createFilterArea(cmpstComposite);

		Composite footerComposite = new Composite(composite, SWT.NONE);
		footerComposite.setLayout(LayoutBuilder.fillDefaults().numColumns(2).create());
		footerComposite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

		createFooter(footerComposite);
	}

	private void createFilterArea(Composite composite) {
		Composite cmpstTables = new Composite(composite, SWT.NONE);
		cmpstTables.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL)
				.grab(true,true).span(3, 1).create());
		cmpstTables.setLayout(LayoutBuilder.fillDefaults().create());

		SearchField textSearch = new SearchField(cmpstTables, "Type here to filter SQL Tables");

		textSearch.onTextChanged(() -> {
			String filterText = textSearch.getSearchText().orElse("");

			// filterModel is null until a connection has been loaded, so typing before then
			// changes nothing.
			if (filterModel != null) {
				// Splitting " orders" on whitespace gives an empty first term and "orders"; the
				// node filter discards the blank one.
				filterModel.setFilter(Arrays.asList(filterText.split("\\s+")));

				treeWidget.getTreeViewer().refresh();
				// Nodes are expanded only when the all-tables load has finished, since
				// getNow(false) reports false while it is pending.
				if ((Boolean) filterModel.tablesFuture().getNow(false)) {
					treeWidget.getTreeViewer().expandAll();
				}
			}
		});

		textSearch.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

		treeWidget = new LazyTreeWidget(cmpstTables, SWT.NONE);
		// Any selection other than a single table node, such as several items or a folder, sets
		// selectedTable back to null.
		treeWidget.onSelectionChanged(elements -> {
			TableInfo candidate = null;

			if (elements.size() == 1) {
				SqlTreeNode item = (SqlTreeNode) elements.get(0);
				if (item.isTable()) {
					candidate = item.getTable();
				}
			}

			if (!Objects.equals(candidate, selectedTable)) {
				selectedTable = candidate;
			}

		});
		treeWidget.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
	}

	protected void loadSource(SqlConnection conn) {
		reset();

		// A new model per connection also creates a new TableMetadataCache, so nothing cached for
		// the previous connection carries over.
		filterModel = new SqlTreeModel( conn);

		treeWidget.setRoot(filterModel.createRoot());

		// Once the widget is ready and the tables load completes with true, the whole tree is
		// expanded on the UI thread through asyncExec, skipped if the control is disposed.
		treeWidget.getReadyFuture().thenAcceptAsync( obj -> filterModel.tablesFuture().thenAcceptAsync(needsExpanding -> {

			if ((Boolean) needsExpanding) {
				TreeViewer tv = treeWidget.getTreeViewer();

				if (!WidgetUtils.isDisposed(tv.getControl())) {
					tv.getControl().getDisplay().asyncExec( () -> {
						treeWidget.getTreeViewer().expandAll();
					});
				}
			}

		}));

	}

	@Override
	public String getValidationMessage() {
		// Validation fails until a single table is selected; only then does the inherited check
		// run.
		if (null == selectedTable) {
			return "Please select a table";
		}
		return super.getValidationMessage();
	}

	protected DataSourceNode createSourceNode() {
		return DataSourceNode.forTable(selectedTable);
	}

	@Override
	public boolean canFinish() {
		boolean canFinish = super.canFinish();
		// sourceNode is rebuilt on every call, so getSourceNode reflects the selection at the
		// latest canFinish and is null if that call returned false.
		sourceNode = (canFinish ? createSourceNode() : null);
		return canFinish;
	}

	public DataSourceNode getSourceNode() {
		return sourceNode;
	}

	@Override
	protected void onSourceChanged(Object obj) {
		// The source object is cast to SqlConnection; any other type throws ClassCastException.
		loadSource( (SqlConnection)obj);
	}

	@Override
	public DataSource getDataSource() {
		return getSourceNode();
	}

}
