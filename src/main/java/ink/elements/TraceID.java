/*
 * Identifies a trace by user ID, UUID, running index and canvas size, and turns it into and out of
 * a dash-separated string. Equality and hashing both go through that string, so two IDs match only
 * when all four parts print the same.
 */
package ink.elements;

import java.awt.Dimension;
import java.io.Serializable;
import java.util.UUID;

public class TraceID implements Serializable{
	private static final long serialVersionUID = 9192109961396831025L;
	private String userID;
	private UUID uuid;
	private long index;
	
	private Dimension dimension;
	
	public TraceID (String userID, UUID uuid, long index, Dimension dimension){
		 this.userID = userID;
		 this.uuid = uuid;
		 this.index = index;
		 this.dimension = dimension;
	}
	
	public String getUserID (){
		return userID;
	}
	
	public UUID getUUID(){
		return uuid;
	}
	
	public long getIndex(){
		return index;
	}
	
	public final Dimension getDimension(){
		return dimension;
	}
	
	@Override
	public boolean equals (Object other){
		if (!(other instanceof TraceID)) return false;
		
		return toString().equals(((TraceID)other).toString());
	}
	
	@Override
	public int hashCode (){
		return toString().hashCode();
	}
	
	public String toString (){
		// Gives "user-uuid-index-WxH", for example "TU-<uuid>-3-800x600"; the UUID adds four
		// dashes of its own, so the index follows the sixth dash and the size follows the seventh.
		return this.getUserID()+"-"+this.getUUID().toString()+"-"+this.getIndex()+"-"+Integer.toString(this.getDimension().width)+"x"+Integer.toString(this.getDimension().height)+"";
	}
	
	/**
	 * Returns the position of the count-th dash, or -1 if the string has fewer dashes.
	 */
	private static int indexOfDash(String input,int count){
		int ndx = -1;
		int cur = 0;
		
		for (int i=0;i<input.length();i++){
			if (input.charAt(i)=='-'){
				cur++;
			}
			if (cur==count){
				ndx=i;
				break;
			}
		}
		return ndx;
	}
	
	
	public static TraceID resolveTraceID (String in){
		// Assumes the user ID holds no dash; otherwise every later cut lands in the wrong place.
		String userID = in.substring(0,indexOfDash(in,1));
		UUID uuid = UUID.fromString(in.substring(indexOfDash(in,1)+1,indexOfDash(in,6)));
		long index = Long.parseLong(in.substring(indexOfDash(in,6)+1,indexOfDash(in,7)));
		Dimension dimension = resolveDimension(in);
		
		return new TraceID (userID,uuid,index,dimension);
	}
	
	public static Dimension resolveDimension (String in){
		String tmpWxH = in.substring(indexOfDash(in,7)+1);
		// Width is the text before the first 'x' after the seventh dash, and height is the rest.
		int width = Integer.parseInt(tmpWxH.substring(0,tmpWxH.indexOf('x')));
		int height = Integer.parseInt(tmpWxH.substring(tmpWxH.indexOf('x')+1));
		
		return new Dimension(width,height);
	}
	
	public static void main (String args[]){
		String test = "TU-"+UUID.randomUUID().toString()+"-"+"3"+"-"+"800x600";
		System.out.println(test);
		System.err.println(resolveTraceID(test).toString());
	}
}
