/*
 * Canvas input modes; InputManagerAdapter routes each pen point by the current one.
 */
package ink.canvas;

public enum InputMode {
	WRITING,
	ERASING,
	SELECTING,
	SKETCHING
}
