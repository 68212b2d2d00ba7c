/*
 * A JFace dialog that edits a ConnectionProfileDto in place. createDialogArea fills a two-column
 * grid of labels and fields from the profile. okPressed checks the required fields and writes all
 * fields back before the dialog closes. The static edit opens the dialog and updates the store's
 * index only on OK. copy makes a duplicate with a new id through ConnectionProfile. Cancel leaves
 * the profile as it was, since fields are written only in okPressed.
 */
package t3.veltavio.connman;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.veltavio.SqlFormat;
import t3.utils.connman.store.ConnectionStoreView;

/**
 * Edits a SQL connection profile: name, database type, server, database or service name, and user.
 */
public class SqlProfileDialog
    extends Dialog
{
    private final ConnectionProfileDto profile;
    private Text name;
    private Combo format;
    private Text server;
    private Text database;
    private Text serviceName;
    private Text userName;

    public SqlProfileDialog( Shell parent, ConnectionProfileDto profile )
    {
        super( parent );
        this.profile = profile;
    }

    /**
     * Edits the profile and, on OK, stores it: a new one goes first, an edited one replaces its
     * stored version. Returns whether it was stored.
     */
    public static boolean edit( Shell parent, ConnectionStoreView store, ConnectionProfileDto profile, boolean isNew )
    {
        // With JFace's default blocking, open waits until the dialog closes and returns OK or
        // CANCEL.
        if ( new SqlProfileDialog( parent, profile ).open() != OK )
        {
            return false;
        }
        store.updateIndex( index -> {
            // An edited profile is first removed by its id, so the index does not hold it twice; a
            // new profile is only added.
            if ( !isNew )
            {
                index.remove( profile.getId() );
            }
            index.add( profile );
        } );
        return true;
    }

    /**
     * A new profile with the settings of the given one.
     */
    public static ConnectionProfileDto copy( ConnectionProfileDto source )
    {
        ConnectionProfileDto copy = new ConnectionProfile( source ).createDto();
        // The new GUID gives the copy its own id, so storing it does not replace the source
        // profile, since the index removes and adds by id.
        copy.setConnectionGuid( UUID.randomUUID() );
        copy.setName( "Copy of " + source.getName() );
        return copy;
    }

    @Override
    protected void configureShell( Shell shell )
    {
        super.configureShell( shell );
        shell.setText( "SQL Connection" );
    }

    @Override
    protected Control createDialogArea( Composite parent )
    {
        Composite area = (Composite)super.createDialogArea( parent );
        area.setLayout( new GridLayout( 2, false ) );
        name = addText( area, "Name:", profile.getName() );
        new Label( area, SWT.NONE ).setText( "Database type:" );
        format = new Combo( area, SWT.READ_ONLY );
        Arrays.stream( SqlFormat.values() ).forEach( f -> format.add( f.getDisplayName() ) );
        // The combo lists SqlFormat values in declaration order, so a format's ordinal is also its
        // combo index. With no format set, the first entry is selected.
        format.select( profile.getSqlFormat() == null ? 0 : profile.getSqlFormat().ordinal() );
        // Only the first server entry is shown. okPressed replaces the whole list with this single
        // value, so any other entries are dropped.
        server = addText( area, "Server (host:port):", profile.getEntries().isEmpty() ? "localhost" : String.valueOf( profile.getEntries().get( 0 ) ) );
        database = addText( area, "Database:", profile.getDatabase() );
        serviceName = addText( area, "Service name (Oracle):", profile.getServiceName() );
        userName = addText( area, "User:", profile.getUserName() );
        return area;
    }

    private static Text addText( Composite parent, String label, String value )
    {
        new Label( parent, SWT.NONE ).setText( label );
        Text text = new Text( parent, SWT.BORDER | SWT.SINGLE );
        text.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
        text.setText( value == null ? "" : value );
        return text;
    }

    @Override
    protected void okPressed()
    {
        // Returning without super.okPressed keeps the dialog open so the fields can be corrected;
        // the profile has not been changed yet.
        if ( name.getText().trim().isEmpty() || server.getText().trim().isEmpty() )
        {
            MessageDialog.openError( getShell(), "SQL Connection", "A name and a server are required" );
            return;
        }
        profile.setName( name.getText().trim() );
        // The selection index maps back through the same declaration order that was used to fill
        // the combo.
        profile.setSqlFormat( SqlFormat.values()[format.getSelectionIndex()] );
        profile.setEntries( Collections.singletonList( server.getText().trim() ) );
        profile.setDatabase( database.getText().trim() );
        profile.setServiceName( serviceName.getText().trim() );
        profile.setUserName( userName.getText().trim() );
        // The password is cleared, so the edited profile carries none.
        profile.setPassword( null );
        super.okPressed();
    }
}
