/*
 * Holds availability flags for a selection as public mutable booleans, each starting false until
 * other code sets it, and builds an export settings object.
 */
package t3.dataman.actions;

/**
 * Used to represent the action availability based on various selections
 */
public class SettingsFlags {
  public boolean canExport = false;
  public boolean canServerStatus = false;
  public boolean canServerBuildInfo = false;
  public boolean canServerCharts = false;
  public boolean canCopy = false;
  public boolean canPaste = false;
  public boolean canDelete = false;
  public boolean canOpen = false;
  public boolean canEdit = false;
  public boolean canFind = false;
  public boolean canRefresh = false;
  public boolean canDropIndexes = false;
  public boolean multipleSelected = false;
  public boolean canCopyNames = false;
  public boolean canCopyField = false;
  public boolean canCopyDocument = false;
  public boolean canRename = false;
  public boolean canCreate = false;
  public boolean canDuplicate = false;
  public boolean canMove = false;
  public boolean canLink = false;
  public boolean canUnlink = false;
  public boolean canSelectAll = false;
  public boolean canShowHidden = false;
  /**
   * This field has no initializer, but as a boolean field it still starts false like the others.
   */
  public boolean canOpenFile;
  public boolean canOpenCollection = false;
  public boolean canSave = false;
  public boolean canReload = false;
  public boolean canClose = false;
  public boolean canHelp = false;
  public boolean canAbout = false;
  public boolean canConnect = false;

  /**
   * Returns a new ExportSettings on every call with all eleven include options set to true. The
   * result depends on none of the flags above, canExport included, so any narrowing has to be done
   * on the returned object.
   */
  public ExportSettings toSettings() {
    ExportSettings exportSettings = new ExportSettings();

    exportSettings.includeDocuments = true;
    exportSettings.includeIndexes = true;
    exportSettings.includeViews = true;
    exportSettings.includeCollections = true;
    exportSettings.includeValidators = true;
    exportSettings.includeUsers = true;
    exportSettings.includeRoles = true;
    exportSettings.includeFunctions = true;
    exportSettings.includeBuckets = true;
    exportSettings.includeMetadata = true;
    exportSettings.includeOptions = true;

    return exportSettings;
  }
}
