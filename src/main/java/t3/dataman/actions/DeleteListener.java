/*
 * Deletes the current selection in the active document editor, falling back to the active field
 * editor. The document editor wins when both are present, and nothing happens when neither is.
 */
package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.dataman.actions.fields.FieldEditor;

class DeleteListener extends SelectionAdapter {
  DeleteListener( DataManView dataMan ) {
    this.owner = dataMan;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    DocumentEditor activeEditor = owner.appWindow.getDocumentEditor( owner.container );
    FieldEditor activeField = owner.appWindow.getFieldEditor( owner.container );
    if( activeEditor != null ) {
      activeEditor.delete();
    }
    else if( activeField != null ) {
      activeField.delete();
    }
  }

  final DataManView owner;

}
