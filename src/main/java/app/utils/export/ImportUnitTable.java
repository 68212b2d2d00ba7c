/*
 * Puts a TextImportUnit list into an SWT table with four columns, where target database, target
 * collection and insertion mode are edited in place. A context menu sets the insertion mode of all
 * selected rows through the same ModeEditingSupport that the cell editor uses. When the caller
 * passes SWT.CHECK, a CheckboxTableViewer writes each row's checked flag into its unit and then
 * notifies the registered ImportUnitCheckListeners.
 */
package app.utils.export;

import com.google.common.primitives.Ints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.pmw.tinylog.Logger;

import t3.utils.gui.CellActivationStrategy;
import t3.utils.layout.LayoutBuilder;
import t3.utils.layout.LayoutDataBuilder;

/**
 * Table of import units showing source, target database, target collection and insertion mode,
 * with a context menu for setting the insertion mode of the selected rows.
 */
public class ImportUnitTable extends Composite
{
	/**
	 * Called in registration order after each check change; the capacity of 1 only sizes the
	 * initial array.
	 */
	final List<ImportUnitCheckListener> listeners = new ArrayList<>(1);

	final TableViewer viewer;
	private final Table table;
	/**
	 * extraColumn is assigned null below, because every final field must be set in the
	 * constructor.
	 */
	private final TableViewerColumn jsonColumn, targetDatabaseColumn, targetCollectionColumn, insertionModeColumn, extraColumn;

	/**
	 * Kept as a field so the context-menu items can apply modes through its setValue.
	 */
	private ModeEditingSupport insertionModeEditor;

	public ImportUnitTable(Composite parent, int tblFlags, Collection<TextImportUnit> units) {
		super(parent, SWT.NONE);
		setLayout(LayoutBuilder.builder().create());

		// The caller's flags are OR-ed with fixed style bits, so callers pass only extras such as
		// SWT.CHECK.
		table = new Table(this, tblFlags | SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(LayoutDataBuilder.builder().grab(true, true).create());

		// Only a table created with SWT.CHECK has check boxes, so the checkbox viewer is chosen
		// from the same flag; ItemCheckStateProvider supplies each row's box state.
		if ((tblFlags & SWT.CHECK) != 0) {
			CheckboxTableViewer checkboxViewer = new CheckboxTableViewer(table);
			checkboxViewer.addCheckStateListener(this::onCheckStateChanged);
			checkboxViewer.setCheckStateProvider(new ItemCheckStateProvider());

			viewer = checkboxViewer;
		} else {
			viewer = new TableViewer(table);
		}

		// Turns on keyboard cell editing and vertical tabbing between cells, with
		// CellActivationStrategy deciding when an edit starts.
		TableViewerEditor.create(viewer, new CellActivationStrategy(viewer), TableViewerEditor.TABBING_VERTICAL | TableViewerEditor.KEYBOARD_ACTIVATION);

		jsonColumn = new TableViewerColumn(viewer, SWT.LEFT);
		jsonColumn.setLabelProvider(new ImportUnitLabelProvider());
		jsonColumn.getColumn().setText("JSON Source");
		jsonColumn.getColumn().setWidth(250);
		ColumnViewerToolTipSupport.enableFor(jsonColumn.getViewer());

		targetDatabaseColumn = new TableViewerColumn(viewer, SWT.LEFT);
		targetDatabaseColumn.setLabelProvider(new DatabaseLabelProvider());
		targetDatabaseColumn.setEditingSupport((new DatabaseEditingSupport(this)));
		targetDatabaseColumn.getColumn().setText("Target Database");
		targetDatabaseColumn.getColumn().setWidth(150);
		ColumnViewerToolTipSupport.enableFor(targetDatabaseColumn.getViewer());

		targetCollectionColumn = new TableViewerColumn(viewer, SWT.LEFT);
		targetCollectionColumn.setLabelProvider(new CollectionLabelProvider());
		targetCollectionColumn.setEditingSupport((new CollectionEditingSupport(this)));
		targetCollectionColumn.getColumn().setText("Target Collection");
		targetCollectionColumn.getColumn().setWidth(150);
		ColumnViewerToolTipSupport.enableFor(targetCollectionColumn.getViewer());

		insertionModeColumn = new TableViewerColumn(viewer, SWT.LEFT);
		insertionModeColumn.setLabelProvider(new ModeLabelProvider());
		insertionModeEditor = new ModeEditingSupport(this);
		insertionModeColumn.setEditingSupport(insertionModeEditor);
		insertionModeColumn.getColumn().setText("Insertion mode");
		insertionModeColumn.getColumn().setWidth(300);
		ColumnViewerToolTipSupport.enableFor(insertionModeColumn.getViewer());

		extraColumn = null;

		// The content provider and input are set once every column has its label provider.
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		// ArrayContentProvider shows one row per element of units; later changes to that
		// collection appear only after refresh.
		viewer.setInput(units);

		createInsertionModeMenu();
		addSelectionGuard();

		table.pack();
	}

	private void createInsertionModeMenu() {
		Menu menu = new Menu(table);
		MenuItem changeItem = new MenuItem(menu, SWT.CASCADE);
		changeItem.setText("Set Insertion Mode...");
		Menu subMenu = new Menu(menu);

		// Adds one radio entry for each InsertionMode, with OVERWRITE_EXISTING preselected; the
		// radio state is not synced from row data.
		for (InsertionMode mode : InsertionMode.values()) {
			MenuItem newItem = new MenuItem(subMenu, SWT.RADIO);
			newItem.setText(mode.toLongDescription());
			addModeItemListener(newItem, mode);
			if (mode == InsertionMode.OVERWRITE_EXISTING) newItem.setSelection(true);
		}

		changeItem.setMenu(subMenu);
		table.setMenu(menu);
	}

	private void addModeItemListener(MenuItem mi, InsertionMode mode) {
		mi.addListener(SWT.Selection, event -> {
			TableItem[] sel = table.getSelection();
			Object data;

			// Applies the mode to each selected row; a row whose data is not a TextImportUnit is
			// logged and skipped, and the other rows are still updated.
			for (TableItem i : sel) {
				data = i.getData();
				if (!(data instanceof TextImportUnit)) {
					Logger.warn("data of selected TableItem is not an instance of TextImportUnit\ndata: {}\tdata class: {}", data, data == null ? null : data.getClass());
					continue;
				}

				insertionModeEditor.setValue(data, mode);
			}
		});
	}

	private void addSelectionGuard() {
		table.addListener(SWT.MenuDetect, event -> {
			// no context menu without a selection
			if (table.getSelectionCount() == 0) {
				// Cancels the menu so that mode items are never offered with nothing to apply them
				// to.
				event.doit = false;
			}
		});
	}

	public void refresh() {
		viewer.refresh();
	}

	public void selectItems(Predicate<TextImportUnit> p) {
		// Replaces the current selection with exactly the rows that p accepts; the cast expects
		// every item to hold a TextImportUnit.
		table.setSelection(Arrays.stream(table.getItems())
				.filter(i -> p.test((TextImportUnit) i.getData()))
				.collect(Collectors.toList()).toArray(new TableItem[0]));
	}

	private void onCheckStateChanged(CheckStateChangedEvent event) {
		TextImportUnit unit = (TextImportUnit) event.getElement();

		// The flag is stored and the row redrawn before listeners run, so they see the new state.
		unit.setChecked(event.getChecked());
		viewer.update(unit, null);

		listeners.forEach(l -> l.onItemChecked(unit));
	}

	public void addChangeListener(ImportUnitCheckListener l) {
		listeners.add(l);
	}

	public List<Integer> getSelectedIndices() {
		// Ints.asList wraps the index array as a fixed-size list in table selection order.
		return Ints.asList(table.getSelectionIndices());
	}
}
