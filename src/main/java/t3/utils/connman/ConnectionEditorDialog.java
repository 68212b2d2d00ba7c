/*
 * Edits a connection config in a tabbed dialog. setConnection stores a copy and remembers its
 * colour, and createDialogArea fills the widgets from that copy, so setConnection has to run
 * before the dialog opens. On OK, the name is checked and readFields writes every widget back into
 * the copy, which getConnection then returns. Discover Members reads the fields into a separate
 * probe copy, has the manager run discovery under a progress dialog, and replaces the member list
 * with what it finds. The colour button changes the copy directly, and isColorChanged compares
 * that against the remembered colour.
 */
package t3.utils.connman;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.utils.connman.servers.ServerConnection;

/**
 * Edits a working copy of a config: server or replica set, authentication, TLS and SSH tunnel.
 */
public class ConnectionEditorDialog extends Dialog {

    /**
     * The dialog uses the manager only to submit replica set discovery and to close the connection
     * discovery returns.
     */
    private final ConnectionManager manager;
    private String title = "Connection";
    private ConnectionConfig connection = null;
    /**
     * The colour the config had when it was passed in, kept as the baseline for isColorChanged.
     */
    private RGB color = null;

    /**
     * These widgets are created in createDialogArea and stay null until then; readFields reads
     * them back.
     */
    Text nameText, hostText, portText, seedsText, replicaSetText, userText, passwordText, databaseText;
    Text certPathText, certPasswordText, sshHostText, sshPortText, sshUserText, sshPasswordText, sshKeyText, sshPassphraseText;
    Combo topologyCombo, authCombo, sshAuthCombo;
    Button savePasswordsCheck, sslCheck, clientCertCheck, sshCheck;

    public ConnectionEditorDialog(Shell parentShell, ConnectionManager manager) {
        super(parentShell);
        this.manager = manager;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Edits a copy of the config; the config must have an id.
     */
    public void setConnection(ConnectionConfig config) {
        // A null config also lands here, and the message then shows "null".
        if (config == null || config.getId() == null) {
            throw new IllegalArgumentException("The connection has no id: " + config);
        }
        // Every edit goes to this copy, so the setters in this dialog never touch the caller's
        // config.
        this.connection = new ConnectionConfig(config);
        this.color = config.getColor();
    }

    /** The edited copy (valid after OK). */
    public ConnectionConfig getConnection() {
        return connection;
    }

    public boolean isColorChanged() {
        // Choosing a new colour makes this true, while cancelling the colour dialog leaves the
        // colour unchanged and this false.
        return !Objects.equals(color, connection.getColor());
    }

    public void dispose() {
        // This closes the dialog only while its shell exists, so it does nothing before open or
        // after close.
        if (getShell() != null && !getShell().isDisposed()) {
            close();
        }
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite)super.createDialogArea(parent);
        TabFolder tabs = new TabFolder(area, SWT.NONE);
        tabs.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        ConnectionConfig c = connection;

        Composite server = tab(tabs, "Server");
        nameText = text(server, "Name:", c.getName(), SWT.NONE);
        // The combo index is the enum ordinal, and readFields maps it back with values()[index],
        // so the item order must match the enum constant order.
        topologyCombo = combo(server, "Type:", new String[] { "Standalone server", "Replica set" }, c.getTopology().ordinal());
        hostText = text(server, "Server:", c.getHost(), SWT.NONE);
        portText = text(server, "Port:", String.valueOf(c.getPort()), SWT.NONE);
        seedsText = text(server, "Replica set members\n(host:port per line):", String.join("\n", c.getSeedServers()), SWT.MULTI | SWT.V_SCROLL);
        ((GridData)seedsText.getLayoutData()).heightHint = 60;
        replicaSetText = text(server, "Replica set name:", c.getReplicaSetName(), SWT.NONE);
        button(server, "Discover Members", SWT.PUSH).addListener(SWT.Selection, e -> discoverMembers());
        button(server, "Colour...", SWT.PUSH).addListener(SWT.Selection, e -> chooseColor());

        Composite auth = tab(tabs, "Authentication");
        authCombo = combo(auth, "Mode:", new String[] { "None", "User / password", "LDAP (enterprise)" }, c.getAuthMode().ordinal());
        userText = text(auth, "User:", c.getUserName(), SWT.NONE);
        // A stored secret is shown as text so that an unchanged field writes the same value back
        // on OK.
        passwordText = text(auth, "Password:", secret(c.getPasswordField()), SWT.PASSWORD);
        databaseText = text(auth, "Authentication database:", c.getDatabase(), SWT.NONE);
        savePasswordsCheck = button(auth, "Save passwords", SWT.CHECK);
        // The box starts checked if any one of the four secrets is kept, and its single setting
        // then applies to all four in readFields.
        savePasswordsCheck.setSelection(c.getPasswordField().isKept() || c.getSshPasswordField().isKept()
                || c.getSshPassphraseField().isKept() || c.getCertPasswordField().isKept());

        Composite ssl = tab(tabs, "SSL");
        sslCheck = button(ssl, "Use SSL/TLS", SWT.CHECK);
        sslCheck.setSelection(c.isSslEnabled());
        clientCertCheck = button(ssl, "Client certificate (PKCS#12)", SWT.CHECK);
        clientCertCheck.setSelection(c.isClientCertEnabled());
        certPathText = text(ssl, "Certificate file:", c.getClientCertPath(), SWT.NONE);
        certPasswordText = text(ssl, "Certificate password:", secret(c.getCertPasswordField()), SWT.PASSWORD);

        Composite ssh = tab(tabs, "SSH Tunnel");
        sshCheck = button(ssh, "Connect through an SSH tunnel", SWT.CHECK);
        sshCheck.setSelection(c.isSshEnabled());
        sshHostText = text(ssh, "SSH server:", c.getSshServer(), SWT.NONE);
        sshPortText = text(ssh, "SSH port:", String.valueOf(c.getSshPort()), SWT.NONE);
        sshUserText = text(ssh, "SSH user:", c.getSshUser(), SWT.NONE);
        sshAuthCombo = combo(ssh, "Authentication:", new String[] { "Password", "Private key" }, c.getSshAuthType().ordinal());
        sshPasswordText = text(ssh, "SSH password:", secret(c.getSshPasswordField()), SWT.PASSWORD);
        sshKeyText = text(ssh, "Private key file:", c.getSshKeyPath(), SWT.NONE);
        sshPassphraseText = text(ssh, "Key passphrase:", secret(c.getSshPassphraseField()), SWT.PASSWORD);
        return area;
    }

    private static String secret(SecretField field) {
        // A field without a value shows an empty box, which readFields may turn into an on-connect
        // prompt.
        return field.hasValue() ? new String(field.get()) : "";
    }

    private static Composite tab(TabFolder tabs, String name) {
        Composite page = new Composite(tabs, SWT.NONE);
        // Two columns hold a label and its field on each row; buttons span both columns.
        page.setLayout(new GridLayout(2, false));
        TabItem item = new TabItem(tabs, SWT.NONE);
        item.setText(name);
        item.setControl(page);
        return page;
    }

    private static Text text(Composite parent, String label, String value, int style) {
        new Label(parent, SWT.NONE).setText(label);
        Text text = new Text(parent, SWT.BORDER | style);
        // A null value from the config shows as empty text.
        text.setText(value == null ? "" : value);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.widthHint = 280;
        text.setLayoutData(data);
        return text;
    }

    private static Combo combo(Composite parent, String label, String[] items, int selected) {
        new Label(parent, SWT.NONE).setText(label);
        Combo combo = new Combo(parent, SWT.READ_ONLY);
        combo.setItems(items);
        // If the index is out of range the combo keeps no selection.
        combo.select(selected);
        return combo;
    }

    private static Button button(Composite parent, String label, int style) {
        Button button = new Button(parent, style);
        button.setText(label);
        button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
        return button;
    }

    /**
     * Copies the fields into the config; false (after telling the user) when a port is no number.
     */
    private boolean readFields(ConnectionConfig c) {
        int port, sshPort;
        // Both ports are parsed before any setter runs, so a bad number leaves the config
        // unchanged; " 27017 " parses as 27017, while "abc" shows the error and returns false.
        try {
            port = Integer.parseInt(portText.getText().trim());
            sshPort = Integer.parseInt(sshPortText.getText().trim());
        } catch (NumberFormatException e) {
            MessageDialog.openError(getShell(), title, "The port must be a number.");
            return false;
        }
        c.setName(nameText.getText().trim());
        c.setTopology(ConnectionTopology.values()[topologyCombo.getSelectionIndex()]);
        c.setHost(hostText.getText().trim());
        c.setPort(port);
        // The text is split on any line break, each line is trimmed, and empty lines are dropped,
        // so "a:1\n\n b:2 " becomes [a:1, b:2].
        c.setSeedServers(Arrays.stream(seedsText.getText().split("\\R")).map(String::trim)
                .filter(s -> !s.isEmpty()).collect(Collectors.toList()));
        c.setReplicaSetName(replicaSetText.getText().trim());
        c.setAuthMode(AuthMode.values()[authCombo.getSelectionIndex()]);
        c.setUserName(userText.getText().trim());
        c.setDatabase(databaseText.getText().trim());
        c.setSslEnabled(sslCheck.getSelection());
        c.setClientCertEnabled(clientCertCheck.getSelection());
        c.setClientCertPath(certPathText.getText().trim());
        c.setSshEnabled(sshCheck.getSelection());
        c.setSshServer(sshHostText.getText().trim());
        c.setSshPort(sshPort);
        c.setSshUser(sshUserText.getText().trim());
        c.setSshAuthType(SshAuthType.values()[sshAuthCombo.getSelectionIndex()]);
        c.setSshKeyPath(sshKeyText.getText().trim());
        // The same save choice applies to every secret, and each one's used flag decides whether
        // an empty value must be asked for.
        boolean keep = savePasswordsCheck.getSelection();
        // The password counts as used only with an authentication mode other than None and a
        // non-empty user.
        applySecret(c.getPasswordField(), passwordText, keep, c.getAuthMode() != AuthMode.NONE && !c.getUserName().isEmpty());
        applySecret(c.getCertPasswordField(), certPasswordText, keep, c.isClientCertEnabled());
        // The SSH password is used only when the tunnel is on with password authentication.
        applySecret(c.getSshPasswordField(), sshPasswordText, keep, c.isSshEnabled() && c.getSshAuthType() == SshAuthType.PASSWORD);
        applySecret(c.getSshPassphraseField(), sshPassphraseText, keep, false);
        return true;
    }

    /**
     * An empty unsaved password of a used secret is asked for on connect.
     */
    private static void applySecret(SecretField field, Text text, boolean keep, boolean used) {
        // The field is always overwritten, so clearing the box clears the stored secret.
        field.set(text.getText().toCharArray(), keep);
        if (text.getText().isEmpty() && used && !keep) {
            field.require();
        }
    }

    private void chooseColor() {
        ColorDialog dlg = new ColorDialog(getShell());
        // The dialog opens on the copy's current colour, and cancelling returns null, which leaves
        // the colour as it was.
        dlg.setRGB(connection.getColor());
        RGB rgb = dlg.open();
        if (rgb != null) {
            connection.setColor(rgb);
        }
    }

    /**
     * Connects to the seed servers and lists the members the replica set reports.
     */
    private void discoverMembers() {
        // Working on a probe keeps unconfirmed field values out of the edited copy, and a bad port
        // stops here after readFields has shown its error.
        ConnectionConfig probe = new ConnectionConfig(connection);
        if (!readFields(probe)) {
            return;
        }
        ProgressTrackerDialog progress = new ProgressTrackerDialog(getShell());
        progress.setTitle("Replica Set Discovery");
        progress.setConnection(probe);
        // A null future means nothing was submitted, and a progress dialog not closed with OK
        // means cancelled or failed; in both cases the member list stays as it is.
        Future future = manager.submitDiscovery(probe, progress);
        if (future == null || progress.open() != OK) {
            return;
        }
        try {
            // get() waits for the task's result, which is a connection or null.
            MongoConnection c = (MongoConnection)future.get();
            if (c == null) {
                return;
            }
            List<String> members = new ArrayList<>();
            // Each server connection the replica set reports gives one host:port line.
            for (ServerConnection s : c.getServerConnections()) {
                members.add(s.getAddress().toString());
            }
            // The connection is closed before the text is updated, because it was opened only to
            // read the members.
            manager.closeConnection(c);
            seedsText.setText(String.join("\n", members));
        } catch (Exception e) {
            // Cancellation and connect errors are only logged, and the member list is left
            // unchanged.
            Logger.warn(e, "discovery failed");
        }
    }

    @Override
    protected void okPressed() {
        // The name is checked on the widget first, so an empty name keeps the dialog open and
        // writes nothing.
        if (nameText.getText().trim().isEmpty()) {
            MessageDialog.openError(getShell(), title, "Please enter a name.");
            return;
        }
        // The dialog closes with OK only if the ports parse; otherwise it stays open after the
        // error message.
        if (readFields(connection)) {
            super.okPressed();
        }
    }
}
