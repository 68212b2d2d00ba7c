/*
 * JFace preference dialog with three root pages whose node IDs are PreferencesPage constant names,
 * so the constructor's page argument selects the page shown first. General and MongoDB Tools write
 * their values to the AppSettings singleton only in performOk, that is, on OK; JDBC Drivers acts
 * as soon as its buttons are pressed. No page offers Defaults or Apply.
 */
package t3.dataman.actions;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.dialogs.preferences.PreferencesPage;
import t3.utils.settings.AppSettings;

/**
 * The preferences: one page per PreferencesPage constant, each kept in the settings on OK.
 */
class PreferencesDialog extends PreferenceDialog {

  PreferencesDialog( Shell parent, PreferencesPage page ) {
    // A fresh manager, filled right after, holds only the three nodes added here.
    super( parent, new PreferenceManager() );
    getPreferenceManager().addToRoot( new PreferenceNode( PreferencesPage.GENERAL.name(), new GeneralPage() ) );
    getPreferenceManager().addToRoot( new PreferenceNode( PreferencesPage.MONGODB_TOOLS.name(), new ToolsPage() ) );
    getPreferenceManager().addToRoot( new PreferenceNode( PreferencesPage.JDBC_DRIVERS.name(), new JdbcDriversPage() ) );
    // With a null page the dialog keeps its own default first selection.
    if( page != null ) {
      setSelectedNode( page.name() );
    }
  }

  @Override
  protected void configureShell( Shell shell ) {
    super.configureShell( shell );
    shell.setText( "Preferences" );
  }

  static class GeneralPage extends PreferencePage {
    /**
     * Stays null until the page's contents are created.
     */
    Button charts;

    GeneralPage() {
      super( "General" );
      noDefaultAndApplyButton();
    }

    @Override
    protected Control createContents( Composite parent ) {
      charts = new Button( parent, SWT.CHECK );
      charts.setText( "Enable server status charts" );
      charts.setSelection( AppSettings.getInstance().isChartsEnabled() );
      return charts;
    }

    @Override
    public boolean performOk() {
      // A page whose contents were never shown has no checkbox, and then the stored setting is
      // left unchanged.
      if( charts != null ) {
        AppSettings.getInstance().setChartsEnabled( charts.getSelection() );
      }
      return true;
    }
  }

  /** The paths of mongodump and mongorestore; an empty path looks for them on the PATH. */
  static class ToolsPage extends PreferencePage {
    /**
     * The index of each tool name also indexes paths, so the two arrays must keep the same order.
     */
    static final String[] TOOLS = { "mongodump", "mongorestore" };
    final Text[] paths = new Text[ TOOLS.length ];

    ToolsPage() {
      super( "MongoDB Tools" );
      noDefaultAndApplyButton();
    }

    @Override
    protected Control createContents( Composite parent ) {
      Composite body = new Composite( parent, SWT.NONE );
      body.setLayout( new GridLayout( 3, false ) );
      for( int i = 0; i < TOOLS.length; i++ ) {
        new Label( body, SWT.NONE ).setText( TOOLS[ i ] + ":" );
        Text path = paths[ i ] = new Text( body, SWT.BORDER );
        path.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
        path.setText( AppSettings.getInstance().getToolPath( TOOLS[ i ] ) );
        Button browse = new Button( body, SWT.PUSH );
        browse.setText( "Browse..." );
        browse.addListener( SWT.Selection, e -> {
          // The file dialog has no extension filter, since the executables' names differ between
          // platforms.
          String file = new FileDialog( getShell(), SWT.OPEN ).open();
          if( file != null ) {
            path.setText( file );
          }
        } );
      }
      return body;
    }

    @Override
    public boolean performOk() {
      // Stops at the first missing text field, which happens when the page was never opened; the
      // text is trimmed, so whitespace alone is saved as an empty path.
      for( int i = 0; i < TOOLS.length && paths[ i ] != null; i++ ) {
        AppSettings.getInstance().setToolPath( TOOLS[ i ], paths[ i ].getText().trim() );
      }
      return true;
    }
  }
}
