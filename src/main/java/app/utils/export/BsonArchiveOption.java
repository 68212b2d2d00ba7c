package app.utils.export;

/**
 * An option for whole databases (--restoreDbUsersAndRoles): it applies while the source holds
 * more than a single collection and the oplog is not replayed.
 */
public class BsonArchiveOption extends BsonOptionButton {
    public BsonArchiveOption(ImportWizard wizard, String option, String label, String help, boolean selected) {
        super(wizard, option, label, help, selected);
    }

    @Override
    protected boolean isApplicable() {
        return wizard.isSourceInvalid() && !(wizard.oplogReplayOption != null && wizard.oplogReplayOption.getSelected());
    }
}
