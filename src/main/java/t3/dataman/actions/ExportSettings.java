/*
 * Public flags that pick which kinds of content an export includes; each starts false, Java's
 * default for boolean fields.
 */
package t3.dataman.actions;

/**
 * What an export of a selection includes.
 */
public class ExportSettings {
  public boolean includeDocuments;
  public boolean includeIndexes;
  public boolean includeViews;
  public boolean includeCollections;
  public boolean includeValidators;
  public boolean includeUsers;
  public boolean includeRoles;
  public boolean includeFunctions;
  public boolean includeBuckets;
  public boolean includeMetadata;
  public boolean includeOptions;
}
