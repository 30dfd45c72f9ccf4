/*
 * Stand-in for the jpen pen-tablet library (not served by any registry): the mouse is fed as a pen.
 */
package jpen.event;

import jpen.PButtonEvent;
import jpen.PKindEvent;
import jpen.PLevelEvent;

/**
 * Receives the events of a pen, on the Swing event thread.
 */
public interface PenListener {
	void penKindEvent(PKindEvent ev);

	void penLevelEvent(PLevelEvent ev);

	void penButtonEvent(PButtonEvent ev);
}
