/*
 * Copies the selected value from the active document editor in the owner's container using the
 * VALUE copy kind. It does nothing when no document editor is active.
 */
package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.CopyKind;

class CopyValueListener extends SelectionAdapter {
  CopyValueListener( DataManView dataMan ) {
    this.owner = dataMan;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    DocumentEditor activeEditor = owner.appWindow.getDocumentEditor( owner.container );
    if( activeEditor != null ) {
      activeEditor.copy( CopyKind.VALUE );
    }
  }

  final DataManView owner;

}
