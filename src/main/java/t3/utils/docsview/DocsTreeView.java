/*
 * An SWT composite that shows documents as a Key/Value/Type tree through a JFace TreeViewer and
 * passes key presses, menu commands, double-clicks and selection to a DocsController, which does
 * the actual work. The constructor builds the tree, derived fonts, label providers and text drag
 * support, then either cell editing or a read-only activation strategy. setRoot and refreshInput
 * feed in a RootDocument, wrapped in a one-element list when the root should itself be a row.
 * buildMenuState works out which commands the current selection allows, and handleKeyEvent uses it
 * to gate its shortcuts. When the controller is a DocumentView, two of these trees are its SOURCE
 * and TARGET panes. The copy methods then write across, matching documents by _id and nodes by
 * their ancestors' names.
 */
package t3.utils.docsview;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.bson.BSONObject;
import org.pmw.tinylog.Logger;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

import t3.utils.document.ArrayField;
import t3.utils.document.Document;
import t3.utils.document.DocumentChange;
import t3.utils.document.DocumentNode;
import t3.utils.document.FieldType;
import t3.utils.document.RootDocument;
import app.utils.OperatingSystem;
import app.utils.SettingsStore;
import app.utils.DragDataProvider;
import t3.utils.gui.EditActivationStrategy;
import t3.utils.settings.AppSettings;
import t3.utils.widgets.WidgetUtils;
import t3.utils.docsview.editing.EditingContext;
import t3.utils.docsview.editing.KeyEditingSupport;
import t3.utils.docsview.editing.ValueEditingSupport;
import t3.utils.view.DocSide;
import t3.utils.view.DocumentView;

public class DocsTreeView extends Composite implements DocsView {
	protected DocsController controller;
    protected RootDocument rootDocument = null;
	protected SettingsStore settingsStore;
	
	protected Tree tree;
	protected TreeViewer treeViewer;
	
	protected TreeViewerColumn keyColumn;
	protected TreeViewerColumn valueColumn;
	protected TreeViewerColumn typeColumn;
	
	protected Menu menu;
	// Italic font
	protected Font italicFont = null;
	// Bold font
	protected Font boldFont = null;
	// Bold and italic font
	protected Font boldItalicFont = null;
	
	protected Font rootFont = null;

    protected DocsContentProvider contentProvider;

    Method setInputStateMethod = null;
    
	boolean treeEnabled = true;

	public DocsTreeView(Composite parent, DocsController controller, SettingsStore settingsStore, EditingContext editorContext, boolean multiSelect) {
		super(parent, SWT.NONE);

		this.controller = controller;
		this.settingsStore = settingsStore;
		// SWT.MULTI is added only when the caller asks for multi-select. FULL_SELECTION lets a
		// click anywhere in a row select the whole row.
		int style = 0;
		style |= SWT.BORDER;
		style |= SWT.H_SCROLL | SWT.V_SCROLL;
		style |= SWT.FULL_SELECTION;
		if (multiSelect) {
			style |= SWT.MULTI;
		}
		
		tree = new Tree(this, style);
		tree.setHeaderVisible(true);
		if (OperatingSystem.isWindows()) {
			tree.setLinesVisible(false);
		} else {
			tree.setLinesVisible(true);
		}

		TreeColumn keyColTreeColumn = new TreeColumn(tree, SWT.NONE);
		keyColTreeColumn.setText("Key");

		TreeColumn valColTreeColumn = new TreeColumn(tree, SWT.NONE);
		valColTreeColumn.setText("Value");

		TreeColumn typeColTreeColumn = new TreeColumn(tree, SWT.NONE);
		typeColTreeColumn.setText("Type");

		// The weights total 50: Key and Value each get 20/50, two fifths of the width, and Type
		// gets 10/50, one fifth. These shares are recomputed whenever the composite resizes.
		TreeColumnLayout layout = new TreeColumnLayout();

		layout.setColumnData(keyColTreeColumn, new ColumnWeightData(20));
		layout.setColumnData(valColTreeColumn, new ColumnWeightData(20));
		layout.setColumnData(typeColTreeColumn, new ColumnWeightData(10));
		setLayout(layout);
		
        // Each getFontData call returns fresh FontData, so each style is applied to its own copy.
        // These fonts belong to this view and are freed in dispose.
        FontData[] boldFontData = tree.getFont().getFontData();
        for (FontData fd : boldFontData) {
    		fd.setStyle(SWT.BOLD);
        }
        boldFont = new Font(getDisplay(), boldFontData);
        
        FontData[] boldItalicFontData = tree.getFont().getFontData();
        for (FontData fd : boldItalicFontData) {
        	fd.setStyle(SWT.BOLD | SWT.ITALIC);
        }
        boldItalicFont = new Font(getDisplay(), boldItalicFontData);
        FontData[] italicFontData = tree.getFont().getFontData();
        for (FontData fd : italicFontData) {
        	fd.setStyle(SWT.ITALIC);
        }
        italicFont = new Font(getDisplay(), italicFontData);
        // rootFont is a separate Font built from the same italic data, so disposing one leaves the
        // other usable.
        rootFont = new Font(getDisplay(), italicFontData);

        // On Windows only, the non-public Widget.setInputState is looked up once and made
        // accessible. If the lookup fails, the field stays null and only an error is logged.
        if (OperatingSystem.isWindows()) {
	        try {
				setInputStateMethod = Widget.class.getDeclaredMethod("setInputState", Event.class, int.class);
				setInputStateMethod.setAccessible(true);
			} catch (NoSuchMethodException | IllegalArgumentException e) {
				setInputStateMethod = null;
				Logger.error(e, "Failed to access setInputState on a Widget for future use when expanding all tree items on windows");
			}
        }
        
		treeViewer = new DocsTreeViewer(this, tree, controller);

		keyColumn = new TreeViewerColumn(treeViewer, keyColTreeColumn);
		valueColumn = new TreeViewerColumn(treeViewer, valColTreeColumn);
		typeColumn = new TreeViewerColumn(treeViewer, typeColTreeColumn);
		
		contentProvider = new DocsContentProvider();
		treeViewer.setContentProvider(contentProvider);
		ColumnViewerToolTipSupport.enableFor(treeViewer);
		boolean showKeyTypes = AppSettings.getInstance().isShowKeyTypes();
		keyColumn.setLabelProvider(createKeyLabelProvider(settingsStore, showKeyTypes));
		valueColumn.setLabelProvider(createValueLabelProvider(settingsStore));
		typeColumn.setLabelProvider(createTypeLabelProvider(settingsStore));
		
		int operations = DND.DROP_COPY | DND.DROP_MOVE;
		Transfer[] transferTypes = new Transfer[] { TextTransfer.getInstance() };
		// Dragging supplies the selected items as text, with each Document replaced by its
		// underlying value.
		treeViewer.addDragSupport(operations, transferTypes, new DragDataProvider(
				() -> (List) this.getSelection().stream().map(h -> h instanceof Document ? ((Document)h).getValue() : h).collect(Collectors.toList())));
		
		treeViewer.addDoubleClickListener(new DoubleClickListener(this));

		menu = new Menu(tree);
		tree.setMenu(menu);

		tree.addListener(SWT.MeasureItem, new Listener() {
			@Override
			public void handleEvent(Event event) {
			}
		});

		keyAdapter = new TreeKeyAdapter(this);
		tree.addKeyListener(keyAdapter);

		tree.addSelectionListener(new TreeSelectionHandler(this, controller));
		
		// With an editing context, the key and value cells become editable and F2 starts editing.
		// Without one, no column gets editing support and TreeEditorStrategy alone decides
		// activation.
		ColumnViewerEditorActivationStrategy activationStrategy;
		if (editorContext != null) {
			keyColumn.setEditingSupport(new KeyEditingSupport(this));
			valueColumn.setEditingSupport(new ValueEditingSupport(this, settingsStore, editorContext));
			activationStrategy = new EditActivationStrategy(treeViewer, SWT.F2);
		} else {
			activationStrategy = new TreeEditorStrategy(this, treeViewer);
		}
		
		TreeViewerEditor.create(treeViewer, null, activationStrategy, ColumnViewerEditor.KEYBOARD_ACTIVATION | ColumnViewerEditor.TABBING_VERTICAL);
	}

	@Override
	public boolean isReadOnly() {
		return controller.isReadOnly();
	}

	/**
	 * These protected factories run inside the constructor, so an override runs before the fields
	 * of any subclass have been set.
	 */
	protected DocsTreeLabelProvider createKeyLabelProvider(SettingsStore settingsStore, boolean showKeyTypes) {
		return new KeyLabelProvider(showKeyTypes, getDisplay(), italicFont, boldFont, rootFont, settingsStore);
	}

	protected ColumnLabelProvider createValueLabelProvider(SettingsStore settingsStore) {
		return new ValueLabelProvider(getDisplay(), settingsStore);
	}

	protected ColumnLabelProvider createTypeLabelProvider(SettingsStore settingsStore) {
		return new TypeLabelProvider(getDisplay(), settingsStore);
	}

	private final KeyAdapter keyAdapter;

	/**
	 * A fresh menu state is built on every key press, so a shortcut is allowed exactly when the
	 * context menu would offer the same command.
	 */
	public void onKeyPressed(KeyEvent event) {
		handleKeyEvent(event, buildMenuState());
	}

	/**
	 * Only the first matching branch of the chain runs. Setting event.doit to false stops SWT from
	 * also acting on the key. MOD1 is Ctrl, or Command on macOS. Example: with copying allowed,
	 * Ctrl+Shift+C runs copyAll, Ctrl+Alt+C copies the field and plain Ctrl+C copies the value as
	 * text.
	 */
	public void handleKeyEvent(KeyEvent event, ContextMenuState menuState) {
		if (event.keyCode == 'r' && (event.stateMask & SWT.MOD1) > 0) {
			if ((event.stateMask & SWT.SHIFT) > 0) {
				if (menuState.canRefreshAll() ) {
					event.doit = false;
					controller.refreshAll();
				}
			} else {
				event.doit = false;
				controller.refresh();
			}
		} else if (event.keyCode == SWT.F5) {
			// plain
			event.doit = false;
			controller.refresh();
		} else if (event.keyCode == 'k' && (event.stateMask & SWT.MOD1) > 0) {

			// Ctrl+K expands everything when either expand-all or expand-level is allowed.
			if (menuState.canExpandAll() || menuState.canExpandLevel()) {
				event.doit = false;
				controller.expandAll();
			}
		} else if (event.keyCode == SWT.F2 && (event.stateMask & SWT.SHIFT) > 0) {
			if (menuState.canInsert()) {
				event.doit = false;
				controller.insert();
			}
		} else if (event.keyCode == 'e' && (event.stateMask & SWT.MOD1) > 0) {
			if (menuState.canEdit()) {
				event.doit = false;
				controller.edit();
			}
		} else if (event.keyCode == 'd' && (event.stateMask & SWT.MOD1) > 0) {
			if (menuState.canDuplicate()) {
				event.doit = false;
				controller.duplicate();
			}
		} else if (event.keyCode == 'c' && (event.stateMask & SWT.MOD1) > 0) {
			if (menuState.canCopyValue() || menuState.canCopyKey()) {
				event.doit = false;
				if ((event.stateMask & SWT.SHIFT) > 0) {
					controller.copyAll();
				} else if ((event.stateMask & SWT.ALT) > 0) {
					controller.copy(CopyKind.FIELD);
				} else {
					controller.copy(CopyKind.VALUE_AS_TEXT);
				}
			}
		} else if (event.keyCode == 'c' && (event.stateMask & SWT.ALT) > 0 && (event.stateMask & SWT.SHIFT) > 0) {
			// Only reached without MOD1, because every MOD1+C press is taken by the branch above.
			// Alt+Shift+C copies the raw value.
			if (menuState.canCopyValue()) {
				event.doit = false;
				controller.copy(CopyKind.VALUE);
			}
		} else if (event.keyCode == SWT.DEL) {
			// Shift+Delete deletes whole items. Plain Delete calls remove when removing the node
			// or its children is allowed, and otherwise removeAll.
			if ((event.stateMask & SWT.SHIFT) > 0) {
				if (menuState.canDeleteItems()) {
					event.doit = false;
					controller.deleteItems();
				}
			} else if (menuState.canRemove()) {
				event.doit = false;
				controller.remove();
			} else if (menuState.canRemoveChildren()) {
				event.doit = false;
				controller.remove();
			} else if (menuState.canRemoveAll()) {
				event.doit = false;
				controller.removeAll();
			}
		} else if (event.keyCode == 'j' && (event.stateMask & SWT.MOD1) > 0) {
			if (menuState.canCollapseAll()) {
				event.doit = false;
				controller.collapseAll();
			}
		} else if (event.keyCode == SWT.F3) {
			if (menuState.canRename()) {
				event.doit = false;
				controller.renameSelected();
			}
		} else if (event.keyCode == 'v' && (event.stateMask & SWT.MOD1) > 0) {
			if (menuState.canPaste()) {
				event.doit = false;
				controller.paste();
			}
		} else if (event.keyCode == 'a' && (event.stateMask & SWT.MOD1) > 0) {
			// Ctrl+A leaves doit as it is, so the tree's own handling of the key still runs after
			// selectAll.
			selectAll();
		} else if (event.keyCode == 'u' && (event.stateMask & SWT.MOD1) > 0) {
			if (menuState.canMove()) {
				event.doit = false;
				controller.moveItem(false);
			}
		} else if (event.keyCode == SWT.F8) {
			if (menuState.canMove()) {
				event.doit = false;
				controller.moveCursor(false);
			}
		} else if (event.keyCode == 'g' && (event.stateMask & SWT.MOD1) > 0) {
			event.doit = false;
			controller.goToDocument();
		}
		
		// This check runs after the shortcut chain, whatever matched there. On Linux, Right
		// expands the selected rows one level, or all levels with Alt, and Left collapses them.
		if (OperatingSystem.isLinux()) {
			if (event.keyCode == SWT.ARROW_RIGHT) {
				event.doit = false;
				if ((event.stateMask & SWT.ALT) > 0) {
					expandOrCollapse(true, true);
				} else {
					expandOrCollapse(true, false);
				}
			} else if (event.keyCode == SWT.ARROW_LEFT) {
				event.doit = false;
				expandOrCollapse(false, false);
			}
		}		
	}

	/**
	 * Builds the menu state from the tree's current selection. Several selected rows set only the
	 * multi-selection flags before the expand scan. A single row sets node flags. Nothing selected
	 * returns with only hasItems set. A single non-document field named like the settings' root
	 * name returns early, without document, reference, editable or expand flags.
	 */
	ContextMenuState buildMenuState() {
		ContextMenuState menuState = new ContextMenuState(this);

		TreeItem[] items = tree.getSelection();

		if (items == null) {
			return menuState;
		}

		menuState.setHasItems(tree.getItemCount() > 0);
		if (items.length == 0) {
			return menuState;
		}

		if (items.length > 1) {
			menuState.setHasSelection(true);
			menuState.setMultiSelection(true);
			menuState.setGroupsSelected(true);
		} else {
			DocumentChange node = getSelectedNode();

			menuState.setHasSelection(true);
			menuState.setSingleSelected(true);

			if (node != null) {
				menuState.setHasNode(true);
				menuState.setCanCopy(true);
				menuState.setCanRemove(true);
				menuState.setCanDuplicate(true);
				menuState.setCanMove(true);
			}

			// A selected array marks the array root. Any other row, including one with no
			// DocumentChange data, allows inserting a field.
			if (tree.getItemCount() > 0) {
				if (node instanceof ArrayField) {
					menuState.setArrayRoot(true);
				} else {
					menuState.setCanInsertField(true);
				}
			}

			if (node != null) {
				if (node instanceof Document) {
					menuState.setDocumentNode(true);
				} else {
					if (node.getName().equals(settingsStore.getRootName())) {
						return menuState;
					}
				}

				// A node with no parent counts as a top-level document and accepts paste.
				if (!node.hasParent()) {
					menuState.setDocumentNode(true);
					menuState.setCanPaste(true);
				} else {
					DocumentChange parent = node.getParent();
					if (parent != null) {
						if (parent instanceof ArrayField) {
							menuState.setParentIsArray(true);
						}
					}
				}

				// Documents cannot be deleted as nodes. ObjectId and DBRef fields are marked as
				// references.
				menuState.setCanDeleteNode(!(node instanceof Document));
				menuState.setIsReference(node.getFieldType() == FieldType.OBJECT_ID || node.getFieldType() == FieldType.DBREF);
				menuState.setIsEditable(settingsStore.isEditable(node));
			}
		}

		// Only DocumentNode rows count. The scan stops early once expandable, expanded and
		// collapsed have all been seen, because later rows cannot change the result.
		for (TreeItem item : items) {
			if (menuState.hasExpandable() && menuState.hasExpanded() && menuState.hasCollapsed()) {
				break;
			}
			if (item.getData() instanceof DocumentNode) {
				menuState.setExpandable(true);
				if (item.getExpanded()) {
					menuState.setExpanded(true);
				} else {
					menuState.setCollapsed(true);
				}
			}
		}

		return menuState;
	}

	/**
	 * Works on each selected row's data element. Expanding goes one level, or every level when
	 * recursive is true; collapsing always passes level 1.
	 */
	public void expandOrCollapse(boolean expand, boolean recursive) {
		TreeItem[] selectedItems = tree.getSelection();
		
		if (selectedItems == null) {
			return;
		}

		for (TreeItem item : selectedItems) {
			if (expand) {
				treeViewer.expandToLevel(item.getData(), recursive ? TreeViewer.ALL_LEVELS : 1);
			} else {
				treeViewer.collapseToLevel(item.getData(), 1);
			}
		}
	}

	public Tree getTree() {
		return tree;
	}

	public TreeViewer getTreeViewer() {
		return treeViewer;
	}

	public void addTreeFocusListener(FocusListener listener) {
		tree.addFocusListener(listener);
	}

	public Menu getTreeMenu() {
		return menu;
	}

	public void addMenuListener(MenuListener listener) {
		menu.addMenuListener(listener);
	}

	/**
	 * Setting the input to null first makes the viewer rebuild from scratch after the content
	 * provider's filter state changes. The root is wrapped in a list when visible, as in setRoot.
	 */
	public void refreshInput(boolean filterSet) {
		contentProvider.refreshInput(filterSet);
		treeViewer.setInput(null);
		treeViewer.setInput(rootDocument != null && rootDocument.isVisible() ? Collections.singletonList(rootDocument) : rootDocument);
	}
	
	public boolean isFiltered() {
		return contentProvider.isFiltered();
	}

	public void setFilter(Predicate predicate) {
		contentProvider.setFilter(predicate);
	}

	/**
	 * A visible root is wrapped in a list so the RootDocument itself becomes a row; otherwise its
	 * children are the top rows. The top node is expanded only when the expand-on-load setting is
	 * on and the root has at least one entry.
	 */
	void setRoot(RootDocument newRoot) {
		this.rootDocument = newRoot;

		if (newRoot.isVisible()) {
			List<Object> tempList = new ArrayList<Object>();
			tempList.add(newRoot);
			treeViewer.setInput(tempList);
		} else {
			treeViewer.setInput(newRoot);
		}

		if (AppSettings.getInstance().isExpandRootOnLoad() && newRoot.size() > 0) {
			treeViewer.setExpandedState(newRoot.getTopNode(), true);
		}
	}

	/**
	 * The four fonts made in the constructor are freed before the composite goes. SWT fonts are
	 * native resources that garbage collection does not release.
	 */
	@Override
	public void dispose() {
		if (boldItalicFont != null) {
			boldItalicFont.dispose();
		}

		if (boldFont != null) {
			boldFont.dispose();
		}

		if (italicFont != null) {
			italicFont.dispose();
		}

		if (rootFont != null) {
			rootFont.dispose();
		}

		super.dispose();
	}

	/**
	 * update only redraws this node's labels. refreshNode below also reads the node's children
	 * again and updates labels.
	 */
	public void updateNode(DocumentChange node) {
		treeViewer.update(node, null);
	}

	public void refreshNode(DocumentChange node) {
		treeViewer.refresh(node, true);
	}

	/**
	 * Refreshes the whole tree from the root, then selects and reveals the node if one is given.
	 */
	public void refreshAndSelect(Document node) {
		treeViewer.refresh(rootDocument, true);

		if (node != null) {
			treeViewer.setSelection(new StructuredSelection(node), true);
		}
	}

	/**
	 * Selects every document of the root, then tells the controller itself, because the SWT
	 * selection listener added in the constructor does not fire for a programmatic selection.
	 */
	public void selectAll() {
		treeViewer.setSelection(new StructuredSelection(rootDocument.getDocuments()), true);
		controller.selectionChanged();
	}

	public void selectNode(DocumentChange node) {
		treeViewer.setSelection(new StructuredSelection(node), true);
		controller.selectionChanged();
	}

	/**
	 * Walks down from the document by each path entry's name and stops at the first name with no
	 * child, so the deepest existing node is selected. Example: for path [a, b, c] where b has no
	 * child c, document/a/b is selected. Only the null-path branch notifies the controller.
	 */
	public void selectPath(DocumentChange document, List<DocumentChange> path) {
		if (path == null) {
			selectNode(document);
			return;
		}

		DocumentChange node = document;
		List<Object> nodePath = new ArrayList<Object>();
		nodePath.add(node);
		for (DocumentChange dnode : path) {
			node = node.getChild(dnode.getName());
			if (node == null) {
				break;
			}
			nodePath.add(node);
		}

		treeViewer.setSelection(new TreeSelection(new TreePath(nodePath.toArray())), true);
	}

	/**
	 * Keeps the display unchanged when one document object is swapped for a new one. If the
	 * selection was inside the old document, the same path is rebuilt by names in the new one. The
	 * old document is then collapsed, the tree refreshed, and the rebuilt path selected and
	 * expanded; otherwise the new document is simply expanded.
	 */
	public void moveGroup(Document oldDocument, Document newDocument) {
		DocumentChange currentNode = getSelectedNode();
		TreePath newPath = null;
		// this is a little tricky.. we're going to keep the tree in the same state
		// as before as we just swap out an old document for a new document
		if (currentNode != null && currentNode.getDocument() == oldDocument) {
			// currentNode is part of oldDocument
			List<DocumentChange> path = currentNode.getAncestors();
			DocumentChange node = newDocument;
			List<Object> nodePath = new ArrayList<Object>();
			nodePath.add(node);
			for (DocumentChange dnode : path) {
				node = node.getChild(dnode.getName());
				if (node == null) {
					break;
				}
				nodePath.add(node);
			}
			newPath = new TreePath(nodePath.toArray());
		}

		// trim old tree
		treeViewer.setExpandedState(oldDocument, false);
		
		refreshAndSelect(newDocument);
		
		if (newPath != null) {
			treeViewer.setSelection(new TreeSelection(newPath), true);
			treeViewer.setExpandedState(newPath, true);
		} else {
			// expand new root to maintain the same display
			treeViewer.setExpandedState(newDocument, true);
		}
	}

	// current selected node, may not be a document
	public DocumentChange getSelectedNode() {
		// Only the first selected row is used. A row whose data is not a DocumentChange gives
		// null.
		TreeItem[] items = tree.getSelection();
		if (items == null || items.length < 1) {
			return null;
		}
		if (!(items[0].getData() instanceof DocumentChange)) {
			return null;
		}
		return (DocumentChange) items[0].getData();
	}

	/**
	 * Maps each selected row to the document that owns it, dropping duplicates while the
	 * LinkedHashSet keeps first-seen order. Example: selecting two fields of A and one of B gives
	 * [A, B].
	 */
	public List<Document> getSelectedGroups() {
		Set<Document> groups = new LinkedHashSet<Document>();
		List<Document> groupList = new ArrayList<Document>();

		TreeItem[] items = tree.getSelection();
		if (items == null) {
			return groupList;
		}

		for (int i = 0; i < items.length; i++) {
			if (items[i].getData() instanceof DocumentChange) {
				Document d = ((DocumentChange) items[i].getData()).getDocument();
				if (d != null) {
					if (!groups.contains(d)) {
						groups.add(d);
					}
				}
			}
		}

		Iterator<Document> it = groups.iterator();
		while (it.hasNext()) {
			Document d = it.next();
			groupList.add(d);
		}

		return groupList;
	}

	/**
	 * Rows whose data is not a DocumentChange are skipped, so this list can be shorter than
	 * getSelectionCount.
	 */
	public List<DocumentChange> getSelectedItems() {
		List<DocumentChange> itemList = new ArrayList<DocumentChange>();
		
		TreeItem[] items = tree.getSelection();
		if (items == null) {
			return itemList;
		}

		for (int i = 0; i < items.length; i++) {
			if (items[i].getData() instanceof DocumentChange) {
				itemList.add(((DocumentChange) items[i].getData()));
			}
		}
		return itemList;
	}

	public int getSelectionCount() {
		return tree.getSelectionCount();
	}

	/**
	 * False once either this composite or its tree is disposed, and isBusy then reports busy.
	 */
	public boolean isReady() {
		return !WidgetUtils.isDisposed(this) && !WidgetUtils.isDisposed(tree);
	}

	public void setNodeValue(DocumentChange node, FieldType fieldType, Object value) {
		controller.setNodeValue(node, fieldType, value);
	}

	public void renameNode(DocumentChange node, String newName) {
		controller.renameNode(node, newName);
	}

	public RootDocument getRootDocument() {
		return rootDocument;
	}

	public TreeViewerColumn getKeyColumn() {
		return keyColumn;
	}

	public TreeViewerColumn getValueColumn() {
		return valueColumn;
	}

	public TreeViewerColumn getTypeColumn() {
		return typeColumn;
	}
	
	public KeyListener getKeyListener() {
		return keyAdapter;
	}
	
	public boolean isTreeEnabled() {
		return treeEnabled;
	}

	public void setTreeEnabled(boolean value) {
		treeEnabled = value;
	}

	public List getSelection() {
		return getSelectedItems();
	}

	// The context menu's commands. The side-to-side ones work when the controller is a compare
	// view (DocumentView) with this tree as one of its panes; elsewhere the menu never offers them.
	private boolean busy = false;

	public boolean isBusy() {
		return busy || !isReady();
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	/**
	 * Gives the tree keyboard focus when the context menu opens, if it does not already have it.
	 */
	public void onContextMenuShown(DocsViewHost host) {
		if (!tree.isFocusControl()) {
			tree.setFocus();
		}
	}

	/** In a compare view, adds the pane's side and what the other side holds for the selection. */
	public void updateMenuState(ContextMenuState menuState, DocsViewHost host) {
		// Refresh-all depends only on isBusy, even outside a compare view. Every flag after the
		// compare check is set only inside one.
		menuState.setCanRefreshAll(!isBusy());
		DocumentChange node = getSelectedNode();
		if (compare() == null) {
			return;
		}
		DocSide other = other(getSide());
		menuState.setCompareSide(getSide());
		// Counterpart flags are computed only for exactly one selected node. The first additional
		// flag means this side's array holds values the other side lacks; the second means the
		// reverse. Example: [1,2,3] here and [2] there give true and false.
		if (node != null && getSelectionCount() == 1) {
			boolean otherDocument = counterpart(node.getDocument(), other) != null;
			DocumentChange array = arrayOf(node);
			DocumentChange otherArray = array == null ? null : counterpart(array, other);
			menuState.setOtherDocument(otherDocument);
			menuState.setOtherNode(counterpart(node, other) != null);
			menuState.setAdditionalElements(otherDocument && array != null && !additional(array, otherArray).isEmpty(),
					otherArray instanceof ArrayField && !additional(otherArray, array).isEmpty());
		}
	}

	public void expandAll() {
		treeViewer.expandAll();
	}

	public void collapseAll() {
		treeViewer.collapseAll();
	}

	public void refresh() {
		controller.refresh();
	}

	public void copyToClipboard(CopyKind kind) {
		controller.copy(kind);
	}

	public void deleteDocument() {
		controller.deleteItems();
	}

	public void addElement() {
		controller.insert();
	}

	public void addFieldValue() {
		controller.insert();
	}

	/**
	 * With more than one selected row everything selected is removed; otherwise remove acts on the
	 * single selection.
	 */
	public void removeSelection() {
		if (getSelectionCount() > 1) {
			controller.removeAll();
		} else {
			controller.remove();
		}
	}

	public void renameField() {
		controller.renameSelected();
	}

	public void editValue() {
		controller.edit();
	}

	public void editValueType() {
		controller.edit();
	}

	/** In a compare view, the pane of this tree becomes the one the view's commands act on. */
	public void onTreeFocusGained() {
		if (compare() != null) {
			compare().bindSource(getSide());
		}
		controller.selectionChanged();
	}

	/**
	 * syncing is set on the other tree while this one drives it, so that tree's own sync call
	 * returns at once instead of echoing back. synced holds the last node sent to the compare
	 * view, so the same selection is not shown twice.
	 */
	private boolean syncing = false;
	private DocumentChange synced = null;

	/**
	 * Called with the two trees of a compare view when this one is scrolled or selected: the other
	 * tree scrolls to the counterpart of this one's top row, and a newly selected node is shown
	 * and selected there too.
	 */
	public void syncTrees(Tree source, Tree target) {
		Tree otherTree = tree == source ? target : source;
		DocsTreeView other = (DocsTreeView) otherTree.getParent();
		TreeItem top = tree.getTopItem();
		// Both this check and the syncing guard come after the other tree is found. Nothing
		// happens outside a compare view or while the other tree is driving this one.
		if (compare() == null || syncing) {
			return;
		}
		other.syncing = true;
		try {
			// Climbs from the top row's node through its parents until one has a counterpart with
			// a visible row in the other tree, then scrolls that row to the top. Example: if the
			// top row is a.b.c and the other side lacks c, a.b goes to the top.
			for (Object data = top == null ? null : top.getData(); data instanceof DocumentChange; data = ((DocumentChange) data).getParent()) {
				DocumentChange match = counterpart((DocumentChange) data, other.getSide());
				TreeItem item = match == null ? null : findItem(otherTree.getItems(), match);
				if (item != null) {
					otherTree.setTopItem(item);
					break;
				}
			}
			DocumentChange node = getSelectedNode();
			if (node != null && node != synced) {
				synced = node;
				compare().showChange(node);
			}
		} finally {
			other.syncing = false;
		}
	}

	/**
	 * Depth-first identity search that descends only into expanded items, so nodes inside
	 * collapsed branches are never found.
	 */
	private static TreeItem findItem(TreeItem[] items, Object data) {
		for (TreeItem item : items) {
			TreeItem found = item.getData() == data ? item : item.getExpanded() ? findItem(item.getItems(), data) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Reads the selected documents again on both sides; with none selected, everything. */
	public void refreshDifference() {
		// With no document selected, the whole compare view reloads. Otherwise each selected
		// document is opened again through the compare view.
		List<Document> docs = getSelectedGroups();
		if (docs.isEmpty()) {
			compare().refreshView();
		}
		docs.forEach(compare()::openDocument);
	}

	/**
	 * Each distinct document that owns a selected row is written whole to the given side.
	 */
	public void copyDocumentTo(DocSide side) {
		getSelectedGroups().forEach(doc -> writeDocument(doc, side));
	}

	/**
	 * Looks up each selected document's _id on the given side and writes that document over this
	 * side. Ids missing there are skipped.
	 */
	public void copyDocumentFrom(DocSide side) {
		for (Document doc : getSelectedGroups()) {
			Document other = tree(side).findDocument(doc.getId());
			if (other != null) {
				writeDocument(other, getSide());
			}
		}
	}

	/**
	 * Documents are left to copyDocumentTo; only a field's value is written, at the same path on
	 * the given side.
	 */
	public void copyFieldTo(DocSide side) {
		DocumentChange node = getSelectedNode();
		if (node != null && !(node instanceof Document)) {
			writeValue(node, node.getValue(), side);
		}
	}

	/**
	 * Takes the value at the same path on the given side and writes it here. Nothing happens when
	 * either node is missing or the selected node is a document.
	 */
	public void copyFieldFrom(DocSide side) {
		DocumentChange node = getSelectedNode();
		DocumentChange other = node == null || node instanceof Document ? null : counterpart(node, side);
		if (other != null) {
			writeValue(node, other.getValue(), getSide());
		}
	}

	public void copyAdditionalElementsTo(DocSide side) {
		DocumentChange array = arrayOf(getSelectedNode());
		if (array != null) {
			copyElements(array, side);
		}
	}

	/**
	 * Runs copyElements from the other tree, so that array's elements missing here are appended on
	 * this side. This is skipped when the side has no array at the path.
	 */
	public void copyAdditionalElementsFrom(DocSide side) {
		DocumentChange array = arrayOf(getSelectedNode());
		DocumentChange other = array == null ? null : counterpart(array, side);
		if (other instanceof ArrayField) {
			tree(side).copyElements(other, getSide());
		}
	}

	/** Copies what is selected on the side to the other side: documents whole, fields by value. */
	public void copySelectedFrom(DocSide side) {
		// The copy runs on the given side's tree and its selection, so it works whichever pane
		// received the command.
		DocsTreeView from = tree(side);
		for (DocumentChange node : from.getSelectedItems()) {
			if (node instanceof Document) {
				from.writeDocument((Document) node, other(side));
			} else {
				from.writeValue(node, node.getValue(), other(side));
			}
		}
	}

	/**
	 * Null whenever the controller is not a DocumentView. getSide, tree and every writer below
	 * need a compare view.
	 */
	private DocumentView compare() {
		return controller instanceof DocumentView ? (DocumentView) controller : null;
	}

	/** This tree's side in its compare view. */
	public DocSide getSide() {
		// The left pane is SOURCE; any tree that is not the left pane's counts as TARGET.
		return compare().getLeftPane().getTreePanel() == this ? DocSide.SOURCE : DocSide.TARGET;
	}

	private static DocSide other(DocSide side) {
		return side == DocSide.SOURCE ? DocSide.TARGET : DocSide.SOURCE;
	}

	private DocsTreeView tree(DocSide side) {
		return (side == DocSide.SOURCE ? compare().getLeftPane() : compare().getRightPane()).getTreePanel();
	}

	/** The shown document with that _id, or null. */
	public Document findDocument(Object id) {
		// A linear scan comparing ids with Objects.equals, so a null id matches only a document
		// whose id is null. With no root there is no match.
		for (Document doc : rootDocument == null ? Collections.<Document>emptyList() : rootDocument.getDocuments()) {
			if (Objects.equals(id, doc.getId())) {
				return doc;
			}
		}
		return null;
	}

	/** The node at the same path in the document of the same _id on the side, or null. */
	private DocumentChange counterpart(DocumentChange node, DocSide side) {
		// Steps into the other document one child per name in node.getAncestors(), and returns
		// null at the first missing name or when no document has that _id.
		DocumentChange other = tree(side).findDocument(node.getDocument().getId());
		for (Iterator<DocumentChange> it = node.getAncestors().iterator(); other != null && it.hasNext();) {
			other = other.getChild(it.next().getName());
		}
		return other;
	}

	/** The selected array, or the array of the selected element. */
	private static DocumentChange arrayOf(DocumentChange node) {
		// Null for a null node, a document, or a field whose parent is not an array.
		return node instanceof ArrayField ? node : node != null && node.getParent() instanceof ArrayField ? node.getParent() : null;
	}

	/** The values of the array's elements that the other array (maybe none) does not hold. */
	private static List<Object> additional(DocumentChange array, DocumentChange other) {
		// Membership uses List.contains, and duplicates are not counted: [1,1] against [1] gives
		// no extra values. A missing or non-array other side counts as empty.
		List<?> have = other instanceof ArrayField ? (List<?>) other.getValue() : Collections.emptyList();
		List<Object> extra = new ArrayList<>();
		array.getChildren().stream().map(DocumentChange::getValue).filter(v -> !have.contains(v)).forEach(extra::add);
		return extra;
	}

	/** Appends to the array at the same path on the side the elements of this array it lacks. */
	@SuppressWarnings("unchecked")
	private void copyElements(DocumentChange array, DocSide side) {
		DocumentChange other = counterpart(array, side);
		// When the side has an array at the path, the list from its getValue is extended.
		// Otherwise a new list holds only the extra values. The result is then written over that
		// path.
		List<Object> list = other instanceof ArrayField ? (List<Object>) other.getValue() : new BasicDBList();
		list.addAll(additional(array, other));
		writeValue(array, list, side);
	}

	/** Writes the document over the one of the same _id on the side, or adds it there. */
	private void writeDocument(Document doc, DocSide side) {
		if (tree(side).findDocument(doc.getId()) == null) {
			compare().addEntry(doc.getId(), side);
		} else {
			compare().replaceEntry(doc.getId(), side, doc.getValue());
		}
	}

	/** Sets the value at the node's path in the document of the same _id on the side. */
	private void writeValue(DocumentChange node, Object value, DocSide side) {
		Document doc = tree(side).findDocument(node.getDocument().getId());
		if (doc == null) {
			return;
		}
		// Edits the side document's own BSON value in place, then passes the whole object to
		// replaceEntry. Missing or non-object intermediate steps are created, as a list for array
		// steps and as an object otherwise. Example: node a.b.c sets whole.a.b.c, creating a and b
		// if they are absent.
		BSONObject whole = (BSONObject) doc.getValue();
		BSONObject parent = whole;
		List<DocumentChange> path = node.getAncestors();
		for (DocumentChange step : path.subList(0, path.size() - 1)) {
			Object next = parent.get(step.getName());
			if (!(next instanceof BSONObject)) {
				next = step instanceof ArrayField ? new BasicDBList() : new BasicDBObject();
				parent.put(step.getName(), next);
			}
			parent = (BSONObject) next;
		}
		parent.put(node.getName(), value);
		compare().replaceEntry(doc.getId(), side, whole);
	}
}
