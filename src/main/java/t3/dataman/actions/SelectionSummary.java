/*
 * Collects what a connection-tree selection contains: one database slot plus untyped lists of
 * collections, buckets, views and system collections. Its methods test those parts and turn them
 * into a single label.
 */
package t3.dataman.actions;

import java.util.ArrayList;
import java.util.List;

import app.utils.FormatUtils;
import t3.utils.connectiontree.Database;

public class SelectionSummary {
  /**
   * Empty only when no database is set and all four lists are empty.
   */
  boolean isEmpty() {
    return database == null && collections.size() == 0 && buckets.size() == 0 && views.size() == 0 &&
        systemCollections.size() == 0;
  }

  boolean hasDatabase() {
    return database != null;
  }

  boolean hasCollections() {
    return collections.size() > 0;
  }

  boolean hasBuckets() {
    return buckets.size() > 0;
  }

  boolean hasViews() {
    return views.size() > 0;
  }

  boolean hasSystemCollections() {
    return systemCollections.size() > 0;
  }

  /**
   * Picks the first non-empty kind in fixed order: database, collections, buckets, views, then
   * system collections. Only that kind names the label. For example, two collections and one
   * bucket pass false (size() == 1) to pluralize for "Collection", and the bucket is not
   * mentioned.
   */
  @Override
  public String toString() {
    if (hasDatabase()) {
      return "Collections/Views/Buckets";
    }

    if (hasCollections()) {
      return FormatUtils.pluralize("Collection", collections.size() == 1);
    }

    if (hasBuckets()) {
      return FormatUtils.pluralize("Bucket", buckets.size() == 1);
    }

    if (hasViews()) {
      return FormatUtils.pluralize("View", views.size() == 1);
    }

    if (hasSystemCollections()) {
      return FormatUtils.pluralize("System Collection", systemCollections.size() == 1);
    }

    // Reached only when isEmpty() would be true, so an empty summary yields an empty string.
    return "";
  }

  Database database = null; // only one allowed for the selection
  List collections = new ArrayList();
  List buckets = new ArrayList();
  List views = new ArrayList();
  List systemCollections = new ArrayList();
}
