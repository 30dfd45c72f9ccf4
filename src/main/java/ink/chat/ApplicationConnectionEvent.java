/*
 * Event object that carries the Participant whose application stream connected or disconnected,
 * handed to ApplicationListener callbacks.
 */
package ink.chat;

import java.util.EventObject;

public class ApplicationConnectionEvent extends EventObject
{
	private static final long serialVersionUID = 8625403100501752338L;

	private Participant _friend;

	public ApplicationConnectionEvent(Object source, Participant friend)
	{
		super(source);
		_friend = friend;
	}

	public Participant getParticipant()
	{
		return _friend;
	}
}
