package app.utils.export;

/**
 * ImportUnitTable calls this after a row's check changes, with the unit already updated.
 */
@FunctionalInterface
public interface ImportUnitCheckListener
{
	void onItemChecked(TextImportUnit changedItem);

	/** Told after the user edited a unit's target or insertion mode. */
	default void changed(TextImportUnit changedItem) {
		onItemChecked(changedItem);
	}
}
