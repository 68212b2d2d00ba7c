package app.utils.export;

/**
 * ImportUnitTable calls this after a row's check changes, with the unit already updated.
 */
@FunctionalInterface
public interface ImportUnitCheckListener
{
	void onItemChecked(TextImportUnit changedItem);
}
