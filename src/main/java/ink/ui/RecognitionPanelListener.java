/*
 * Callbacks the recognition panel uses to read results and report a chosen match.
 */
package ink.ui;

import ink.forms.recognizer.RecClass;

public interface RecognitionPanelListener {

	public void updateStrokeNumber(int value);
	public void updateVariantNumber(String value);
	public void fireSelectionEvent(RecClass rc);
	public void updateList();
	public RecClass[] getRecResults();
}
