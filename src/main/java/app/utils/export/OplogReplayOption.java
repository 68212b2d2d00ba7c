package app.utils.export;

/**
 * An option for a whole mongodump folder (--oplogReplay): it applies to a folder with an oplog
 * restored as it is, and not together with --restoreDbUsersAndRoles.
 */
public class OplogReplayOption extends BsonOptionButton {
    public OplogReplayOption(ImportWizard wizard, String option, String label, String help, boolean selected) {
        super(wizard, option, label, help, selected);
    }

    @Override
    protected boolean isApplicable() {
        return wizard.format == DataFormat.BSON_FOLDER && wizard.restoresWholeDump()
                && !(wizard.restoreUsersOption != null && wizard.restoreUsersOption.getSelected());
    }
}
