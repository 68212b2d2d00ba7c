/*
 * Runs the generic Copy command on whichever editor is active in the owner's container. It tries
 * the document editor first, then the element editor, then the field editor. Only the first
 * non-null one copies.
 */
package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.CopyKind;
import t3.dataman.actions.elements.ElementEditor;
import t3.dataman.actions.fields.FieldEditor;

class CopyActionListener extends SelectionAdapter {
  CopyActionListener( DataManView dataMan ) {
    this.owner = dataMan;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    DocumentEditor activeDoc = owner.appWindow.getDocumentEditor( owner.container );
    ElementEditor activeElement = owner.appWindow.getElementEditor( owner.container );
    FieldEditor activeField = owner.appWindow.getFieldEditor( owner.container );
    // The element editor's copy takes no CopyKind, while the document and field editors both copy
    // as VALUE_AS_TEXT. When all three lookups return null, nothing happens.
    if( activeDoc != null ) {
      activeDoc.copy( CopyKind.VALUE_AS_TEXT );
    }
    else if( activeElement != null ) {
      activeElement.copy();
    }
    else if( activeField != null ) {
      activeField.copy( CopyKind.VALUE_AS_TEXT );
    }
  }

  final DataManView owner;

}
