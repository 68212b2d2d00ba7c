/*
 * Pastes into the active document editor of the owner's container, unless that editor is also the
 * active content editor.
 */
package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PasteEditorListener extends SelectionAdapter {
  PasteEditorListener( DataManView dataMan ) {
    this.owner = dataMan;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    DocumentEditor activeEditor = owner.appWindow.getDocumentEditor( owner.container );
    ContentEditor activeContent = owner.appWindow.getContentEditor( owner.container );
    // paste only when the current editor isn't the ContentEditor
    if( activeEditor != null ) {
      // This is an identity check against the content editor lookup. A null content editor never
      // matches a non-null document editor, so pasting then goes ahead.
      if( activeEditor != activeContent ) {
        activeEditor.paste();
      }
    }
  }

  final DataManView owner;

}
