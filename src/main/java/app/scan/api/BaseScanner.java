package app.scan.api;

/**
 * Common base of the scan-side classes; it declares no members.
 */
public abstract class BaseScanner {
}
