/*
 * Package-private class with no fields, methods or constructor of its own.
 */
package t3.utils.export.sqlmongo;

class EmptyPlaceholder {

}
