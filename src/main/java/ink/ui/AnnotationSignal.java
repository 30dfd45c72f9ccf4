/*
 * Lists the annotation commands an AnnotationEvent can carry.
 */
package ink.ui;

public enum AnnotationSignal {
	
	BACKGROUND,
	CLEAR,
	CLEARSELECTIONCANVAS,
	PAGEUP,
	PAGEDOWN,
	UNDO,
	REDO,
	LOADINK,
	DEFAULTTHEME,
	DELETE
	

}
