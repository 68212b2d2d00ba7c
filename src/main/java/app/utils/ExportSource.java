/*
 * Kinds of document source ExportBuilder exports from; UNDEFINED prevents running.
 */
package app.utils;

enum ExportSource {
	UNDEFINED,
	COLLECTION,
	STATIC_LIST,
	CURSOR,
	LIVE;
}
