/*
 * Ordered list of participants that ignores a participant whose Skype ID is already listed, and
 * renders the names for status messages.
 */
package ink.chat;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

public class ParticipantList implements Iterable<Participant>
{
	private static Logger log = Logger.getLogger(ParticipantList.class.getName()); 

	private List<Participant> 	  _users;
	
	public ParticipantList()
	{
		_users = new LinkedList<Participant>();
	}
	
	public Iterator<Participant> iterator()
	{
		return _users.iterator();
	}
	
	public void addParticipant(Participant user)
	{
		if(contains(user))
		{
			log.severe("Can't add user to list: participant already in list.");
		}
		else
		{
			log.finer("Adding participant to list: " + user.getSkypeID());
			_users.add(user);
		}
	}
	
	public void removeParticipant(Participant user)
	{
		log.finer("Removing participant from list: " + user.getSkypeID());

		// Removes by object identity, since Participant does not override equals. contains, by
		// contrast, matches Skype IDs.
		_users.remove(user);	
	}
	
	public int size()
	{
		return _users.size();
	}
	
	/**
	 * Matches by Skype ID, so a distinct Participant object with the same ID still counts as
	 * present.
	 */
	public boolean contains(Participant user)
	{	
		for(Participant listUser : _users)
		{	
			if(listUser.getSkypeID().equals(user.getSkypeID()))
			{
				return true;
			}
		}
		
		return false;
	}
	
	public String toString()
	{

		// The result always starts with a space: an empty list gives " ", and names x and y give "
		// x, y".
		String temp=" ";
		if (!_users.isEmpty())
		{
			
			for (int i=0; i< _users.size(); i++)
			{
				if (i==0)
					temp = temp + _users.get(i).toString();
				else
					temp = temp + ", " + _users.get(i).toString();
	
			}
				
		}
		return temp;
	}
}
