/*
 * Copies the selected field using the FIELD copy kind. It uses the active document editor in the
 * owner's container, or the active field editor when there is no document editor.
 */
package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.CopyKind;
import t3.dataman.actions.fields.FieldEditor;

class CopyFieldListener extends SelectionAdapter {
  CopyFieldListener( DataManView dataMan ) {
    this.owner = dataMan;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    DocumentEditor activeEditor = owner.appWindow.getDocumentEditor( owner.container );
    FieldEditor activeField = owner.appWindow.getFieldEditor( owner.container );
    // The document editor wins when both are active. When neither is active, the selection does
    // nothing.
    if( activeEditor != null ) {
      activeEditor.copy( CopyKind.FIELD );
    }
    else if( activeField != null ) {
      activeField.copy( CopyKind.FIELD );
    }
  }

  final DataManView owner;

}
