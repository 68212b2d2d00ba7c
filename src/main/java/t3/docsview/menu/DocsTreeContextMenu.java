/*
 * Builds the tree's right-click menu afresh each time it opens and clears the items' shortcut keys
 * when it closes. On showing, it notifies the tree view, disposes the old items, reads a
 * ContextMenuState and adds only the entries that state allows. The entries follow a fixed order:
 * view commands, then four copy groups chained so each knows whether the previous one added
 * anything, then delete, the edit commands and the clipboard copies. Each entry gets a small
 * listener that keeps this object and, on click, calls the tree view through the treeView and
 * docsView fields.
 */
package t3.docsview.menu;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.docsview.ContextMenuState;
import t3.utils.docsview.DocsViewHost;
import t3.utils.gui.ContextMenuItem;
import t3.utils.docsview.DocsTreeView;

public class DocsTreeContextMenu extends MenuAdapter
{
    //~ Instance fields .........................................................

    final DocsTreeView treeView;
    /**
     * This is the host view that owns the tree panel and its menu and supplies the menu state.
     * This field and treeView are package-private so the item listeners can reach both through
     * this object.
     */
    final DocsViewHost docsView;

    //~ Constructors ............................................................

    /**
     * Creates a new instance of DocsTreeContextMenu object.
     *
     * @param docsView
     * @param treeView
     */
    public DocsTreeContextMenu(
        DocsViewHost docsView,
        DocsTreeView treeView)
    {
        this.docsView = docsView;
        this.treeView = treeView;
    }

    //~ Methods .................................................................

    @Override
    public void menuShown(MenuEvent event)
    {
        // This runs before any item is rebuilt, so whatever the tree view changes in response is
        // in place by the time addMenuItems asks for the menu state.
        treeView.onContextMenuShown(docsView);

        // The menu is taken from the host's tree panel rather than from the event, so the rebuild
        // always targets that panel's menu.
        Menu menu = docsView.getTreePanel().getTreeMenu();

        // Disposing every existing item means each opening starts from an empty menu. Without
        // this, entries from earlier openings would remain and the new ones would be appended
        // after them.
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }

        addMenuItems(menu);
    }

    @Override
    public void menuHidden(MenuEvent event)
    {
        // Once the menu closes, each item's accelerator is removed so those key combinations no
        // longer map to these items. menuShown rebuilds the items, with their accelerators, on the
        // next opening.
        for (MenuItem item : docsView.getTreePanel().getTreeMenu().getItems()) {
            item.setAccelerator(SWT.NONE);
        }
    }

    protected void addMenuItems(Menu menu)
    {
        // This fallback state is used while the tree view is busy; its flags then decide which
        // entries appear and whether Refresh All is enabled.
        ContextMenuState menuState =
            new ContextMenuState(false);

        if (!treeView.isBusy()) {
            // The host's state is used only when the tree view is not busy. It is first passed
            // with the host to the tree view's updateMenuState, which may change it before any
            // flag is read.
            menuState = docsView.getContextMenuState();
            treeView.updateMenuState(menuState, docsView);
        }

        // Expand All and Collapse All are added on every opening, whatever the state, and are
        // never disabled here.
        MenuItem expand = new ContextMenuItem(menu, SWT.NONE, true);
        expand.setText("Expand All");
        expand.addSelectionListener(new ExpandAllListener(this));

        MenuItem collapse = new ContextMenuItem(menu, SWT.NONE, true);
        collapse.setText("Collapse All");
        collapse.addSelectionListener(new CollapseAllListener(this));

        MenuItem refresh = new ContextMenuItem(menu, SWT.NONE, true);
        refresh.setText("Refresh A&ll");
        // SWT.MOD1 is Ctrl on Windows and Linux and Command on macOS, so this is Ctrl+R or Cmd+R.
        // The '&' in the text marks the mnemonic letter.
        refresh.setAccelerator(SWT.MOD1 + 'R');
        // Refresh All is always listed but is greyed out when the state forbids it, whereas
        // Refresh Difference below is left out entirely.
        refresh.setEnabled(menuState.canRefreshAll());
        refresh.addSelectionListener(new RefreshAllListener(this));

        if (menuState.canRefreshDifference()) {
            MenuItem refreshDiff = new ContextMenuItem(menu, SWT.NONE, true);
            refreshDiff.setText("Refre&sh Difference");
            refreshDiff.setAccelerator(SWT.MOD1 + SWT.SHIFT + 'R');
            refreshDiff.addSelectionListener(new RefreshDifferenceListener(this));
        }

        // The nested calls run innermost first: document, field, additional elements, then
        // selected. Each returns whether it added an item, and the next group uses that to decide
        // on a leading separator. For example, if the document group adds one item it returns
        // true; a field group that adds items then gets a separator first and returns true. If the
        // additional-elements group then adds nothing, it returns false and the selected group
        // gets no separator. The final result tells only whether the selected group added
        // something.
        boolean appendedCopyItems = addSelectedCopyItems(menuState, menu,
                    addAdditionalElementCopyItems(menuState, menu,
                        addFieldCopyItems(menuState, menu,
                            addDocumentCopyItems(menuState, menu,
                                true))));

        if (menuState.canDeleteDocument()) {
            // A separator precedes Delete Document only when the selected-copy group added an
            // item; items from the other copy groups do not count here.
            if (appendedCopyItems) {
                new MenuItem(menu, SWT.SEPARATOR);
            }

            MenuItem deleteEntry = new ContextMenuItem(menu, SWT.NONE, true);
            deleteEntry.setText("&Delete Document");
            deleteEntry.setAccelerator(SWT.SHIFT + SWT.DEL);
            deleteEntry.addSelectionListener(new DeleteDocumentListener(this));
        }

        // only the first of the following edit items gets a separator
        boolean firstSeparator = true;
        boolean lastSeparator = false;

        // Add Element takes priority. Add Field/Value appears only when adding an element is not
        // allowed, and both entries share Ctrl/Cmd+K.
        if (menuState.canAddElement()) {
            // The first edit entry that is actually shown adds the separator and clears
            // firstSeparator, so later entries in this block follow it directly.
            if (firstSeparator || lastSeparator) {
                new MenuItem(menu, SWT.SEPARATOR);
                firstSeparator = false;
                lastSeparator = false;
            }

            MenuItem addEntry = new ContextMenuItem(menu, SWT.NONE, true);
            addEntry.setText("&Add Element...");
            addEntry.setAccelerator(SWT.MOD1 + 'K');
            addEntry.addSelectionListener(new AddElementListener(this));
        } else if (menuState.canAddFieldValue()) {
            if (firstSeparator || lastSeparator) {
                new MenuItem(menu, SWT.SEPARATOR);
                firstSeparator = false;
                lastSeparator = false;
            }

            MenuItem addEntry = new ContextMenuItem(menu, SWT.NONE, true);
            addEntry.setText("&Add Field/Value...");
            addEntry.setAccelerator(SWT.MOD1 + 'K');
            addEntry.addSelectionListener(new AddFieldListener(this));
        }

        // Remove Field wins over Remove Element, so at most one remove entry appears. Both of
        // their listeners call the same removeSelection on the tree view.
        if (menuState.canRemoveField()) {
            if (firstSeparator || lastSeparator) {
                new MenuItem(menu, SWT.SEPARATOR);
                firstSeparator = false;
                lastSeparator = false;
            }

            MenuItem removeEntry = new ContextMenuItem(menu, SWT.NONE, true);
            removeEntry.setText("&Remove Field");
            removeEntry.setAccelerator(SWT.DEL);
            removeEntry.addSelectionListener(new RemoveFieldListener(this));
        } else if (menuState.canRemoveElement()) {
            if (firstSeparator || lastSeparator) {
                new MenuItem(menu, SWT.SEPARATOR);
                firstSeparator = false;
                lastSeparator = false;
            }

            MenuItem removeEntry = new ContextMenuItem(menu, SWT.NONE, true);
            removeEntry.setText("&Remove Element");
            removeEntry.setAccelerator(SWT.DEL);
            removeEntry.addSelectionListener(new RemoveElementListener(this));
        }

        if (menuState.canRenameField()) {
            if (firstSeparator || lastSeparator) {
                new MenuItem(menu, SWT.SEPARATOR);
                firstSeparator = false;
                lastSeparator = false;
            }

            MenuItem renameEntry = new ContextMenuItem(menu, SWT.NONE, true);
            renameEntry.setText("Re&name Field...");
            renameEntry.setAccelerator(SWT.SHIFT + SWT.F2);
            renameEntry.addSelectionListener(new RenameFieldListener(this));
        }

        // Edit Value wins over Edit Value Type. Both entries share the same text and Ctrl/Cmd+E
        // but attach different listeners. These branches leave firstSeparator unchanged because no
        // later entry checks it.
        if (menuState.canEditValue()) {
            if (firstSeparator || lastSeparator) {
                new MenuItem(menu, SWT.SEPARATOR);
            }

            MenuItem editEntry =
                new ContextMenuItem(menu, SWT.NONE, true);
            editEntry.setText("&Edit Value / Type...");
            editEntry.setAccelerator(SWT.MOD1 + 'E');
            editEntry.addSelectionListener(new EditValueListener(this));
        } else if (menuState.canEditValueType()) {
            if (firstSeparator || lastSeparator) {
                new MenuItem(menu, SWT.SEPARATOR);
            }

            MenuItem editEntry =
                new ContextMenuItem(menu, SWT.NONE, true);
            editEntry.setText("&Edit Value / Type...");
            editEntry.setAccelerator(SWT.MOD1 + 'E');
            editEntry.addSelectionListener(new EditValueTypeListener(this));
        }

        // The clipboard group whenever it appears gets its own separator, regardless of the
        // separator flags above, and always adds all three entries together.
        if (menuState.canCopyValue()) {
            new MenuItem(menu, SWT.SEPARATOR);

            MenuItem copyAsTextEntry =
                new ContextMenuItem(menu, SWT.NONE, true);
            copyAsTextEntry.setText("&Copy Value As Text");
            copyAsTextEntry.setAccelerator(SWT.MOD1 + 'C');
            copyAsTextEntry.addSelectionListener(new CopyValueAsTextListener(this));

            MenuItem copyValueEntry =
                new ContextMenuItem(menu, SWT.NONE, true);
            copyValueEntry.setText("&Copy Value");
            // Copy Value uses Shift+Alt+C, alongside Ctrl/Cmd+C for Copy Value As Text and
            // Ctrl/Cmd+Alt+C for the field copy, so each clipboard action has its own key
            // combination.
            copyValueEntry.setAccelerator(SWT.SHIFT + SWT.ALT + 'C');
            copyValueEntry.addSelectionListener(new CopyValueListener(this));

            MenuItem copyFieldEntry =
                new ContextMenuItem(menu, SWT.NONE, true);
            copyFieldEntry.setText("Copy &Field to Clipboard");
            copyFieldEntry.setAccelerator(
                SWT.MOD1 + SWT.ALT + 'C');
            copyFieldEntry.addSelectionListener(new CopyFieldListener(this));
        }
    }

    private boolean addDocumentCopyItems(
            ContextMenuState menuState,
            Menu menu,
            boolean firstSeparator)
    {
        // addMenuItems passes true, so the copy groups are always set off from the refresh
        // entries, even if none of the document items below is added.
        if (firstSeparator) {
            new MenuItem(menu, SWT.SEPARATOR);
        }

        // Any of the four checks below sets this. The caller hands it on to addFieldCopyItems as
        // previousAppended.
        boolean didAppendItem = false;

        if (menuState.canCopyDocumentToTarget()) {
            MenuItem item =
                new ContextMenuItem(menu, SWT.NONE, true);
            item.setText("Copy Document &to Target");
            // Keys are paired: to Target and from Source use Ctrl/Cmd+I, while from Target and to
            // Source use Ctrl/Cmd+U. The field and additional-element groups follow the same
            // pattern.
            item.setAccelerator(SWT.MOD1 + 'I');
            item.addSelectionListener(new CopyDocToTargetListener(this));
            didAppendItem = true;
        }

        if (menuState.canCopyDocumentFromTarget()) {
            MenuItem item =
                new ContextMenuItem(menu, SWT.NONE, true);
            item.setText("Copy Document &from Target");
            item.setAccelerator(SWT.MOD1 + 'U');
            item.addSelectionListener(new CopyDocFromTargetListener(this));
            didAppendItem = true;
        }

        if (menuState.canCopyDocumentToSource()) {
            MenuItem item =
                new ContextMenuItem(menu, SWT.NONE, true);
            item.setText("Copy Document &to Source");
            item.setAccelerator(SWT.MOD1 + 'U');
            item.addSelectionListener(new CopyDocToSourceListener(this));
            didAppendItem = true;
        }

        if (menuState.canCopyDocumentFromSource()) {
            MenuItem item =
                new ContextMenuItem(menu, SWT.NONE, true);
            item.setText("Copy Document &from Source");
            item.setAccelerator(SWT.MOD1 + 'I');
            item.addSelectionListener(new CopyDocFromSourceListener(this));
            didAppendItem = true;
        }

        return didAppendItem;
    }

    private boolean addFieldCopyItems(
            ContextMenuState menuState,
            Menu menu,
            boolean previousAppended)
    {
        // A separator is added only when the previous group added items and at least one field
        // copy is allowed, so a group with no entries leaves no stray separator.
        if (previousAppended
                && (menuState.canCopyFieldToTarget() || menuState.canCopyFieldFromTarget()
                    || menuState.canCopyFieldToSource()
                    || menuState.canCopyFieldFromSource())) {
            new MenuItem(menu, SWT.SEPARATOR);
        }

        boolean didAppendItem = false;

        if (menuState.canCopyFieldToTarget()) {
            MenuItem item =
                new ContextMenuItem(menu, SWT.NONE, true);
            item.setText("Copy Field &to Target");
            item.setAccelerator(SWT.MOD1 + 'I');
            item.addSelectionListener(new CopyFieldToTargetListener(this));
            didAppendItem = true;
        }

        if (menuState.canCopyFieldFromTarget()) {
            MenuItem item =
                new ContextMenuItem(menu, SWT.NONE, true);
            item.setText("Copy Field &from Target");
            item.setAccelerator(SWT.MOD1 + 'U');
            item.addSelectionListener(new CopyFieldFromTargetListener(this));
            didAppendItem = true;
        }

        if (menuState.canCopyFieldToSource()) {
            MenuItem item =
                new ContextMenuItem(menu, SWT.NONE, true);
            item.setText("Copy Field &to Source");
            item.setAccelerator(SWT.MOD1 + 'U');
            item.addSelectionListener(new CopyFieldToSourceListener(this));
            didAppendItem = true;
        }

        if (menuState.canCopyFieldFromSource()) {
            MenuItem item =
                new ContextMenuItem(menu, SWT.NONE, true);
            item.setText("Copy Field &from Source");
            item.setAccelerator(SWT.MOD1 + 'I');
            item.addSelectionListener(new CopyFieldFromSourceListener(this));
            didAppendItem = true;
        }

        // This is true when any field copy entry was added, and it becomes previousAppended for
        // the additional-elements group.
        return didAppendItem;
    }

    private boolean addAdditionalElementCopyItems(
            ContextMenuState menuState,
            Menu menu,
            boolean previousAppended)
    {
        // The rule is the same as for the field group: a separator goes only between two groups
        // that both add entries.
        if (previousAppended
                && (menuState.canCopyAdditionalElementsToTarget()
                    || menuState.canCopyAdditionalElementsFromTarget()
                    || menuState.canCopyAdditionalElementsToSource()
                    || menuState.canCopyAdditionalElementsFromSource())) {
            new MenuItem(menu, SWT.SEPARATOR);
        }

        boolean didAppendItem = false;

        // ----------------------------------------------
        // begin appending copy handlers for additional
        // elements
        // ----------------------------------------------

        // copy additional elements to target
        if (menuState.canCopyAdditionalElementsToTarget()) {
            MenuItem item =
                new ContextMenuItem(menu, SWT.NONE, true);
            item.setText("Copy Additional Elements &to Target");
            item.setAccelerator(SWT.MOD1 + 'I');
            item.addSelectionListener(new CopyElemsToTargetListener(this));
            didAppendItem = true;
        }

        // copy additional elements from target
        if (menuState.canCopyAdditionalElementsFromTarget()) {
            MenuItem item =
                new ContextMenuItem(menu, SWT.NONE, true);
            item.setText("Copy Additional Elements &from Target");
            item.setAccelerator(SWT.MOD1 + 'U');
            item
                .addSelectionListener(new CopyElemsFromTargetListener(this));
            didAppendItem = true;
        }

        // copy additional elements to source
        if (menuState.canCopyAdditionalElementsToSource()) {
            MenuItem item =
                new ContextMenuItem(menu, SWT.NONE, true);
            item.setText("Copy Additional Elements &to Source");
            item.setAccelerator(SWT.MOD1 + 'U');
            item.addSelectionListener(new CopyElemsToSourceListener(this));
            didAppendItem = true;
        }

        // copy additional elements from source
        if (menuState.canCopyAdditionalElementsFromSource()) {
            MenuItem item =
                new ContextMenuItem(menu, SWT.NONE, true);
            item.setText("Copy Additional Elements &from Source");
            item.setAccelerator(SWT.MOD1 + 'I');
            item
                .addSelectionListener(new CopyElemsFromSourceListener(this));
            didAppendItem = true;
        }

        // The result feeds addSelectedCopyItems, which puts a separator first whenever this is
        // true.
        return didAppendItem;
    }

    private boolean addSelectedCopyItems(
            ContextMenuState menuState,
            Menu menu,
            boolean previousAppended)
    {
        // Unlike the earlier groups, this separator depends only on previousAppended, not on
        // whether a selected-copy entry follows.
        if (previousAppended) {
            new MenuItem(menu, SWT.SEPARATOR);
        }

        boolean didAppendItem = false;

        // ----------------------------------------------
        // begin appending copy handlers for selected
        // items
        // ----------------------------------------------

        // copy selected to target, otherwise to source
        if (menuState.canCopySelectedToTarget()) {
            MenuItem item =
                new ContextMenuItem(menu, SWT.NONE, true);
            item.setText("Copy Selected &to Target");
            item.setAccelerator(SWT.MOD1 + 'I');
            item.addSelectionListener(new CopySelectedToTargetListener(this));
            didAppendItem = true;
        } else if (menuState.canCopySelectedToSource()) {
            MenuItem item =
                new ContextMenuItem(menu, SWT.NONE, true);
            item.setText("Copy Selected &to Source");
            item.setAccelerator(SWT.MOD1 + 'U');
            item.addSelectionListener(new CopySelectedToSourceListener(this));
            didAppendItem = true;
        }

        // addMenuItems stores this value as appendedCopyItems to decide the separator before
        // Delete Document.
        return didAppendItem;
    }
}
