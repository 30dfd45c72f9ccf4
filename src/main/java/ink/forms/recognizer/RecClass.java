/*
 * Holds one recognition class: its label, stroke count, variant name, unicode text and the integer
 * ID assigned by its loader.
 */
package ink.forms.recognizer;

public class RecClass {
	private int ID;
	private String name, unicode;
	private byte strokesCount;
	private String variant;
	
	/**
	 * Parses name-strokes-variant: "a-2-x" gives name "a", 2 strokes and variant "x"; the name
	 * ends at the first '-', so it must not contain '-'.
	 */
	public RecClass(String nameVarStr, String unicode, int id){
		ID = id;
		this.name = nameVarStr.substring(0, nameVarStr.indexOf('-'));
		this.strokesCount = Byte.parseByte(nameVarStr.substring(nameVarStr.indexOf('-')+1, nameVarStr.lastIndexOf('-')));
		this.variant = nameVarStr.substring(nameVarStr.lastIndexOf('-')+1, nameVarStr.length());
		setUnicode(unicode);
	}
	
	public RecClass(String name, byte strokesCount, String variant, int id){
		ID = id;
		this.name = name;
		this.strokesCount = strokesCount;
		this.variant = variant;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte strokesCount() {
		return strokesCount;
	}

	public void setStrokes(byte strokesCount) {
		this.strokesCount = strokesCount;
	}

	public String getVariant() {
		return variant;
	}

	public void setVariant(String variant) {
		this.variant = variant;
	}

	public int getID() {
		return ID;
	}
	
	/**
	 * Puts the variant before the stroke count, the reverse of the order the first constructor
	 * parses.
	 */
	public String toString(){
		return name+"-"+variant+"-"+strokesCount;
	}

	public void setUnicode(String unicode) {
		this.unicode = unicode;
	}
	
	public String getUnicode(){
		return unicode;
	}
}
