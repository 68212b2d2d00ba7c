/*
 * Preference page that lists every DriverType on one row: name, a state label, and Install and
 * Remove buttons, both enabled only for drivers that are not bundled. Install asks for a .jar file
 * and passes its path to AppContext.installDriver; Remove calls AppContext.removeDriver. Both run
 * through change, which reports IOException and SQLException in an error dialog. Afterwards the
 * row's label is recomputed from the driver's current state.
 */
package t3.dataman.actions;

import java.io.IOException;
import java.nio.file.Paths;
import java.sql.SQLException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;

import app.utils.ErrorUtils;
import app.veltavio.AppContext;
import app.veltavio.DriverType;

/**
 * The JDBC drivers of the SQL side: bundled ones, and the archives the user installed into the
 * driver store of the data folder.
 */
class JdbcDriversPage extends PreferencePage {

  JdbcDriversPage() {
    super( "JDBC Drivers" );
    // Leaves only the dialog's OK and Cancel, since driver changes happen at once on button press.
    noDefaultAndApplyButton();
  }

  @Override
  protected Control createContents( Composite parent ) {
    Composite body = new Composite( parent, SWT.NONE );
    // Four columns match the four widgets each row adds.
    body.setLayout( new GridLayout( 4, false ) );
    for( DriverType type : DriverType.values() ) {
      new Label( body, SWT.NONE ).setText( type.getDisplayName() );
      Label state = new Label( body, SWT.NONE );
      state.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
      state.setText( describe( type ) );
      Button install = new Button( body, SWT.PUSH );
      install.setText( "Install..." );
      install.setEnabled( !type.isBundled() );
      install.addListener( SWT.Selection, e -> {
        FileDialog dialog = new FileDialog( getShell(), SWT.OPEN );
        dialog.setFilterExtensions( new String[] { "*.jar" } );
        String file = dialog.open();
        // Null means the user cancelled the file dialog, so nothing is installed.
        if( file != null ) {
          change( () -> AppContext.installDriver( type, Paths.get( file ) ), "Install Driver" );
          // The label is refreshed even after a failed install, so it always shows the real state
          // rather than the attempt.
          state.setText( describe( type ) );
        }
      } );
      Button remove = new Button( body, SWT.PUSH );
      remove.setText( "Remove" );
      remove.setEnabled( !type.isBundled() );
      remove.addListener( SWT.Selection, e -> {
        change( () -> AppContext.removeDriver( type ), "Remove Driver" );
        state.setText( describe( type ) );
      } );
    }
    return body;
  }

  private static String describe( DriverType type ) {
    if( type.isBundled() ) {
      return "bundled";
    }
    // A driver that is not available shows its expected archive name, in the form "missing (" plus
    // the file name plus ")".
    return type.checkAvailable() ? "installed" : "missing (" + type.getJarFileName() + ")";
  }

  /**
   * Runnable cannot throw checked exceptions, so this interface lets the lambdas call install and
   * remove directly.
   */
  private interface Change {
    void run() throws IOException, SQLException;
  }

  private void change( Change change, String title ) {
    try {
      change.run();
    }
    catch( IOException | SQLException e ) {
      // Only the two checked exceptions are caught; a runtime exception propagates out of the
      // button listener.
      MessageDialog.openError( getShell(), title, ErrorUtils.getMessage( e ) );
    }
  }
}
