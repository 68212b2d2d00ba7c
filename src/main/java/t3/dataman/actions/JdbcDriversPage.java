package t3.dataman.actions;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * The JDBC drivers the SQL side loads.
 */
class JdbcDriversPage extends PreferencePage {

  JdbcDriversPage() {
    super( "JDBC Drivers" );
    noDefaultAndApplyButton();
  }

  @Override
  protected Control createContents( Composite parent ) {
    Label label = new Label( parent, SWT.WRAP );
    label.setText( "JDBC drivers" );
    return label;
  }
}
