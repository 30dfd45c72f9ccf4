/*
 * Event holding a string received on a friend's application stream and the Participant it came
 * from.
 */
package ink.chat;

import java.util.EventObject;

public class ApplicationMessageEvent extends EventObject
{
	private static final long serialVersionUID = 8837651929196329606L;

	private Participant _friend;
	private String 	_text;
	
	public ApplicationMessageEvent(Object source, Participant friend, String text)
	{
		super(source);
		_friend = friend;
		_text = text;
	}
	
	public String getMessageText()
	{
		return _text;
	}
	
	public Participant getParticipant()
	{
		return _friend;
	}

}
