package app.utils.export;

/**
 * An option for whole databases (--restoreDbUsersAndRoles): it applies while the source holds
 * more than a single collection and the oplog is not replayed.
 */
public class RestoreUsersOption extends BsonOptionButton {
    public RestoreUsersOption(ImportWizard wizard, String option, String label, String help, boolean selected) {
        super(wizard, option, label, help, selected);
    }

    @Override
    protected boolean isApplicable() {
        return wizard.selectsWholeDatabases() && !(wizard.oplogReplayOption != null && wizard.oplogReplayOption.getSelected());
    }
}
