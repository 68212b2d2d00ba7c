/*
 * A modal SQL connection manager window built on ConnectionManagerWindow and backed by one
 * SqlConnectionStore. New, edit and duplicate all go through editProfile, which opens
 * SqlProfileDialog and refreshes the list from the store only when the dialog reports success.
 * Connecting passes through connectProfile, which first checks the Oracle edition feature and then
 * driver availability before handing the profile to the base class. Every ConnectionDefinition
 * this window receives must be a ConnectionProfileDto.
 */
package t3.veltavio.connman;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

import t3.dataman.actions.ActionHost;
import app.veltavio.SqlFormat;
import app.utils.AppState;
import app.utils.ActivationFeature;
import t3.utils.connman.ConnectionDefinition;
import t3.utils.connman.SqlConnectionStore;
import t3.utils.connman.ConnectionNodeSource;
import t3.utils.connman.ConnectionManagerWindow;

public class SqlConnectionManagerWindow
    extends ConnectionManagerWindow
{
    private final SqlConnectionStore connectionStore;

    public SqlConnectionManagerWindow( final Shell parentShell, final SqlConnectionStore connectionStore )
    {
        super( parentShell, false );
        this.connectionStore = connectionStore;

        // Blocking on open makes open() return only after the window closes.
        this.setBlockOnOpen( true );
        this.setShellStyle( SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE | SWT.RESIZE );
        this.setDialogTitle( "SQL Connection Manager" );
        this.setSettingsKey( "SQLConnectionManagerWindow_" );
        // Runs after connectionStore is assigned, since the input comes from that store.
        this.setInput( connectionStore.getInput() );
    }

    protected SqlConnectionStore getConnectionStore()
    {
        return this.connectionStore;
    }

    protected void connectProfile( final ConnectionProfileDto profile )
    {
        // The edition check comes before the driver check, so an edition without the Oracle
        // feature never shows the driver dialog and instead aborts with IllegalStateException.
        if ( ( profile.sqlFormat == SqlFormat.ORACLE || profile.sqlFormat == SqlFormat.ORACLE_12C )
            && !AppState.hasFeature( ActivationFeature.ORACLE_DB ) )
        {
            throw new IllegalStateException( "Connecting to Oracle Database is not available in this edition (" + AppState.getAppInfo().getEdition().getFullAppName() + ")" );
        }

        // With the driver missing, the dialog is shown instead of connecting; even if the user
        // configures a driver, no connection is made and the user must start the connection again.
        if ( !profile.sqlFormat.checkDriverAvailable() )
        {
            DriverMissingDialog.show( ActionHost.getCurrent(), profile.sqlFormat );
        }
        else
        {
            // Calls the base implementation directly because connect is overridden here to call
            // connectProfile, so an unqualified call would loop back into this method.
            super.connect( profile );
        }
    }

    @Override
    protected ConnectionNodeSource getNodeSource()
    {
        return getConnectionStore();
    }

    @Override
    protected void newConnection()
    {
        editProfile( new ConnectionProfileDto(), true );
    }

    @Override
    protected void editConnection( final ConnectionDefinition definition )
    {
        // Casts to ConnectionProfileDto; any other definition type throws ClassCastException.
        editProfile( (ConnectionProfileDto)definition, false );
    }

    @Override
    protected void duplicateConnection( final ConnectionDefinition definition )
    {
        // The copy is edited with isNew true, so saving it adds a new entry and leaves the
        // original unchanged.
        editProfile( SqlProfileDialog.copy( (ConnectionProfileDto)definition ), true );
    }

    private void editProfile( final ConnectionProfileDto profile, final boolean isNew )
    {
        if ( SqlProfileDialog.edit( getShell(), connectionStore, profile, isNew ) )
        {
            // The list is reloaded only when the dialog returns true, and the edited profile is
            // passed along as well.
            refresh( connectionStore.getInput(), profile );
        }
    }

    @Override
    protected void connect( final ConnectionDefinition connectionDefinition )
    {
        connectProfile( (ConnectionProfileDto)connectionDefinition );
    }
}
