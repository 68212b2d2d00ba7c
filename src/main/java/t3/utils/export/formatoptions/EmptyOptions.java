package t3.utils.export.formatoptions;

/**
 * Holds no state or behaviour and is visible only within this package.
 */
class EmptyOptions {
}
