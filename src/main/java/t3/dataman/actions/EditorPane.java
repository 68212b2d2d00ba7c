package t3.dataman.actions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import t3.dataman.actions.elements.ElementEditor;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.controls.EditingControl;
import t3.utils.widgets.controls.TraversableControl;

/**
 * The right side of the main window: one tab per open item. The editors of the menus are the
 * control of the selected tab, when it is one.
 */
public class EditorPane extends Composite {

  private final CTabFolder tabs;

  public EditorPane( Composite parent ) {
    super( parent, SWT.NONE );
    setLayout( new FillLayout() );
    tabs = new CTabFolder( this, SWT.BORDER | SWT.CLOSE );
  }

  public CTabFolder getTabs() {
    return tabs;
  }

  /** The control of the selected tab, or null. */
  public Control currentControl() {
    CTabItem item = tabs.getSelection();
    return item == null || !WidgetUtils.isUsable( item.getControl() ) ? null : item.getControl();
  }

  /** The selected tab's control as the given kind of editor, or null when it is none. */
  public <T> T currentEditor( Class<T> type ) {
    Control control = currentControl();
    return type.isInstance( control ) ? type.cast( control ) : null;
  }

  public EditingControl editingControl() {
    return currentEditor( EditingControl.class );
  }

  /** Page traversal moves between the tabs; null while there is nowhere to move. */
  public TraversableControl traverseTarget() {
    return tabs.getItemCount() > 1 ? tabs::traverse : null;
  }

  public void traverseField( EditingControl control, int traversal ) {
    if( control instanceof Control && WidgetUtils.isUsable( control ) ) {
      ((Control) control).traverse( traversal );
    }
  }

  /** Ends the editing of the current control, which keeps the edited value: an element editor saves it first. */
  public void commitEdit() {
    ElementEditor element = currentEditor( ElementEditor.class );
    if( element != null ) {
      element.saveElement();
    }
    EditingControl control = editingControl();
    if( control != null ) {
      control.setEditing( false );
    }
  }

  public void closeSelected() {
    CTabItem item = tabs.getSelection();
    if( item != null ) {
      item.dispose();
    }
  }
}
