package t3.dataman.actions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.docsview.ContextMenuState;
import t3.dataman.actions.elements.ElementEditor;
import t3.dataman.actions.fields.FieldEditor;

/**
 * Reconfigures the edit menu each time it opens and calls restoreItems when it closes.
 */
class EditMenuShownListener extends MenuAdapter {
  EditMenuShownListener( DataManView dataMan, Menu menu, MenuItem copyNamesItem, MenuItem copyItem, MenuItem copyValueItem,
      MenuItem copyFieldItem, MenuItem copyDocumentItem, MenuItem pasteItem ) {
    this.owner = dataMan;
    this.menu = menu;
    this.copyNamesItem = copyNamesItem;
    this.copyItem = copyItem;
    this.copyValueItem = copyValueItem;
    this.copyFieldItem = copyFieldItem;
    this.copyDocumentItem = copyDocumentItem;
    this.pasteItem = pasteItem;
  }

  // Show the correct edit menu, filling in information for the selection (or focus) and enabling the appropriate items
  @Override
  public void menuShown( MenuEvent e ) {
    // while the connection tree has focus, only Copy Names is handled
    if( owner.appWindow.getConnectionTree().hasFocus() ) {
      DataManView.setItemsEnabled( menu, false, new MenuItem[]{ copyNamesItem } );
    }
    else {
      // Everything starts enabled; later steps only relabel or disable items, except paste, whose
      // state is set outright.
      DataManView.setItemsEnabled( menu, true, new MenuItem[0] );
      // get active DocumentEditor
      DocumentEditor activeEditor = owner.appWindow.getDocumentEditor( owner.container );
      // or activeField
      FieldEditor activeField = owner.appWindow.getFieldEditor( owner.container );
      // initialize context menu state which all the logic in this class will be based on
      ContextMenuState contextMenuState = null;
      // Document editor state wins when both editors exist; it stays null when neither does, so
      // later branches test the editors before using it.
      if( activeEditor != null ) {
        contextMenuState = activeEditor.getContextMenuState();
      }
      else if( activeField != null ) {
        contextMenuState = activeField.getContextMenuState();
      }
      ElementEditor activeElement = owner.appWindow.getElementEditor( owner.container );
      // logic for Copy
      copyItem.setAccelerator( SWT.MOD1 + 'C' );
      // With no document or field editor, Copy depends only on whether an element editor exists.
      if( activeEditor == null && activeField == null ) {
        if( activeElement != null ) {
          copyItem.setText( "&Copy" );
        }
        else {
          copyItem.setEnabled( false );
        }
      }
      else {
        if( activeEditor != null && activeEditor.isEditing() ) {
          copyItem.setText( "&Copy" );
        }
        else {
          // Reached only when a document or field editor exists, so contextMenuState has been
          // assigned by this point.
          if( contextMenuState.isSingleSelection() ) {
            copyItem.setText( "&Copy Value As Text" );
          }
          else if( contextMenuState.isMultiSelection() ) {
            copyItem.setText( "&Copy Selected Items" );
          }
          else {
            copyItem.setEnabled( false );
          }
        }
      }
      // logic for Copy Value and Copy Field
      copyValueItem.setAccelerator( SWT.SHIFT + SWT.ALT + 'C' );
      copyFieldItem.setAccelerator( SWT.MOD1 + SWT.ALT + 'C' );
      if( activeEditor == null && activeField == null ) {
        copyFieldItem.setEnabled( false );
        copyValueItem.setEnabled( false );
      }
      else {
        // While the document editor is editing, field and value copies are off whatever the
        // selection.
        if( activeEditor != null && activeEditor.isEditing() ) {
          copyFieldItem.setText( "Copy &Field" );
          copyFieldItem.setEnabled( false );
          copyValueItem.setEnabled( false );
        }
        else {
          if( contextMenuState.isSingleSelection() ) {
            copyFieldItem.setText( "Copy &Field" );
          }
          else {
            copyFieldItem.setEnabled( false );
            copyValueItem.setEnabled( false );
          }
        }
      }
      // logic for Copy Document
      copyDocumentItem.setAccelerator( SWT.SHIFT + SWT.MOD1 + 'C' );
      if( activeEditor == null && activeField == null ) {
        copyDocumentItem.setEnabled( false );
      }
      else {
        // Unlike Copy, this ignores the editor's editing state.
        if( contextMenuState.isSingleSelection() ) {
          copyDocumentItem.setText( "Copy &Document" );
        }
        else if( contextMenuState.isMultiSelection() ) {
          copyDocumentItem.setText( "Copy Selected &Documents" );
        }
        else {
          copyDocumentItem.setEnabled( false );
        }
      }
      // PASTE IS AVAILABLE ONLY IF THE ACTIVE EDITOR IS A DOCUMENTEDITOR
      pasteItem.setAccelerator( SWT.MOD1 + 'V' );
      pasteItem.setEnabled( activeEditor != null );
    }
  }

  @Override
  public void menuHidden( MenuEvent e ) {
    // Runs on every close, so the next menuShown starts from restored items.
    DataManView.restoreItems( menu );
  }

  final Menu menu;
  final MenuItem copyNamesItem;
  final MenuItem copyItem;
  final MenuItem copyValueItem;
  final MenuItem copyFieldItem;
  final MenuItem copyDocumentItem;
  final MenuItem pasteItem;
  final DataManView owner;

}
