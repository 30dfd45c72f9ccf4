package ink.external.inkml;

/**
 * Where the ink being parsed comes from: live strokes, an ink file loaded by the user, or a page
 * of the session loaded again.
 */
public enum ParsingMode {
	STREAMING,
	ARCHIVING,
	PAGING
}
