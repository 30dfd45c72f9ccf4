/*
 * Builds the recognizer's sample repository: recognition classes plus coefficient samples filed by
 * stroke count, either from three data streams or from the variants of one parsed symbol. The
 * stream path reads in a fixed order. First it loads the polynomial tables into the public LSP
 * fields, then one class per line of the class list, then binary sample records that refer to
 * those classes by 1-based position. Both paths keep coefficients negated and leave repository as
 * an array indexed by stroke count, with null slots where no sample has that count.
 */
package ink.forms.recognizer;

import ink.canvas.TraceList;
import ink.forms.parser.Symbol;
import ink.forms.parser.Variant;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Scanner;

public class ClassListLoader {
	public static void main(String[] args) {
		new ClassListLoader();
	}
	
    /**
     * Slot k lists the samples whose first class has k strokes; with class stroke counts 1 and 3
     * the array has 4 slots and slots 0 and 2 stay null.
     */
    private ArrayList<RecSymbol>[] repository;
    private ArrayList<RecClass> classesList;
    
	/**
	 * Reads three files from an lspData folder under the working directory and closes them. An
	 * IOException is only printed.
	 */
	public ClassListLoader(){
		try (InputStream classes = new FileInputStream(new File("lspData"+File.separator+"list-of-classes.txt"));
				DataInputStream samples = new DataInputStream(new FileInputStream(new File("lspData"+File.separator+"lsfile.dat")));
				InputStream lsp = new FileInputStream(new File("lspData"+File.separator+"lsp0.125.txt"))) {
			parseRepository(classes, samples, lsp);
		} catch (IOException e) {
    		e.printStackTrace();
    	}
	}

	/**
	 * Takes the styles of the symbol as classes named by its label, with the style name up to
	 * "-strokes" as variant and the style's index as ID. A style's entries are its style sample
	 * and its non-empty samples, filed by the style's stroke count.
	 */
	public ClassListLoader(Symbol symbol) {
		classesList = new ArrayList<RecClass>();
		ArrayList<RecSymbol> symbols = new ArrayList<RecSymbol>();
		// Starts at -1 so that a symbol with no variants yields an empty repository array.
		int maxStrokesCount = -1;
		for (int i = 0; i < symbol.variantsCount(); i++) {
			Variant variant = symbol.getVariant(i);
			String name = variant.getName();
			RecClass rc = new RecClass(symbol.getLabel(), (byte) variant.getStyle().size(),
					name.substring(0, name.lastIndexOf('-')), i);
			rc.setUnicode(symbol.getUnicodeString(variant));
			classesList.add(rc);
			LinkedList<TraceList> lists = variant.nonEmptySamples();
			// The style sample is filed after the non-empty samples, and every entry of this
			// variant refers to the same class.
			lists.add(variant.getStyle());
			for (TraceList list : lists) {
				// Stored negated, as the samples read from lsfile.dat.
				byte[] coefficients = new byte[NUMBER_OF_COEFFICIENTS];
				for (int j = 0; j < NUMBER_OF_COEFFICIENTS; j++)
					coefficients[j] = (byte) -list.getCoefs()[j];
				symbols.add(new RecSymbol(coefficients, rc));
			}
			maxStrokesCount = Math.max(maxStrokesCount, rc.strokesCount());
		}
		// Java cannot create a generic array directly, so the array is made by reflection and cast
		// unchecked.
		repository = (ArrayList<RecSymbol>[]) Array.newInstance(ArrayList.class, maxStrokesCount+1);
		for (RecSymbol s : symbols) {
			// Each entry here has a single class, whose stroke count is its style's size.
			byte strokesCount = s.getClasses()[0].strokesCount();
			if (repository[strokesCount] == null)
				repository[strokesCount] = new ArrayList<RecSymbol>(10);
			repository[strokesCount].add(s);
		}
	}

    /**
     * Ten x and ten y values, interleaved as x1, y1, x2, y2, ... by RecSymbol.computeLS.
     */
    public final static byte NUMBER_OF_COEFFICIENTS = 20;
        
	/**
	 * The streams are read but not closed here; the caller keeps ownership of them.
	 */
	public ClassListLoader(InputStream classesList, DataInputStream samplesData, InputStream lspData) {
		parseRepository(classesList, samplesData, lspData);
	}
	
/**
 * RecSymbol.expansion reads these through Recognizer.CLL, so they must be loaded before
 * coefficients are computed from traces.
 */
public int LSPn;
public double LSPmu;
public double[][] LSPdiffN;
public double[] LSPe0N;
public double[] LSPe1N;

	/**
	 * Expects whitespace-separated numbers: degree n, then mu, then a lower-triangular table whose
	 * row i holds i+1 values, then n+1 values for LSPe0N and n+1 for LSPe1N.
	 */
	private void loadLSP(InputStream lspData) throws IOException {
		Scanner fileScanner = new Scanner(lspData);
        fileScanner.useDelimiter("\\s+");

		// Scan Legendre-Sobolev polynomials
		LSPn = fileScanner.nextInt();
		
		// computeLS expands to degree 10, so rows 0 to 10 of LSPdiffN must exist; n = 9 gives 18 <
		// 20 and is refused.
		if (LSPn*2 < NUMBER_OF_COEFFICIENTS)
			throw new RuntimeException("The File (maybe lsp0.125.txt) must contain Legendre-Sobolev polynomials of degree up to at least "+NUMBER_OF_COEFFICIENTS/2);
		
		LSPmu = fileScanner.nextDouble();
		
		LSPdiffN = new double[LSPn+1][];
		for(int i = 0; i <= LSPn; i++){
			double[] row = new double[i+1];
			for(int j = 0; j <= i; j++){
				row[j] = fileScanner.nextDouble();
			}
			LSPdiffN[i] = row;
		}
		
		LSPe0N = new double[LSPn+1];
		for(int i = 0; i <= LSPn; i++){
		  LSPe0N[i]=fileScanner.nextDouble();
		}
		
		LSPe1N = new double[LSPn+1];
		for(int i = 0; i <= LSPn; i++){
		  LSPe1N[i]=fileScanner.nextDouble();
		}
	}
	
    private void parseRepository(InputStream classesList, DataInputStream samplesList, InputStream lspData) {
    	try {
    		// Scan Legendre-Sobolev polynomials
    		loadLSP(lspData);

    		// Assign classes
    		this.classesList = new ArrayList<RecClass>(1600);
    		RecClass rc;
    		String str;
    		BufferedReader classesReader = new BufferedReader(new InputStreamReader(classesList));
    		Scanner sc = null;
    		byte maxStrokesCount = -1;
    		int i=0;
    		// Each line holds a name-strokes-variant token and a unicode token; the line's 0-based
    		// position becomes the ID.
    		while((str = classesReader.readLine()) != null){
    			sc = new Scanner(str);
    			rc = new RecClass(sc.next(),sc.next(),i++);
    			this.classesList.add(rc);
    			if(maxStrokesCount < rc.strokesCount())
    				maxStrokesCount = rc.strokesCount();
    		}
    		
    		// Assign samples
    		int j;
    		byte samplesCount;
    		short clIndex;
    		ArrayList<RecSymbol>[] samples;
    		byte[] coefficients;
    		
    		samples = (ArrayList<RecSymbol>[]) Array.newInstance(ArrayList.class, maxStrokesCount+1);
    		RecSymbol sample = null;
    		// Set before the samples are read, so if an IOException stops the loop the samples
    		// read so far stay available.
    		repository = samples;

    		try{
    		    // Record layout: one count byte, that many little-endian class numbers, then
    		    // twenty coefficient bytes. The loop ends only through EOFException, and a record
    		    // cut short by end of stream is dropped.
    		    while (true) {
    		    	samplesCount = samplesList.readByte();
    		    	RecClass[] classes = new RecClass[samplesCount];

    		    	// Nacitaj 2 byty (little-endian) a zisti ID triedy
    		    	for (j=0;j<samplesCount;j++){
    		    		clIndex = swap(samplesList.readShort());
    		    		// Class numbers in the file are 1-based.
    		    		classes[j]=this.classesList.get(clIndex-1);
    		    	}

    		    	// Citaj priamo koeficienty
    		    	coefficients = new byte[NUMBER_OF_COEFFICIENTS];
    		    	for (j=0;j<NUMBER_OF_COEFFICIENTS;j++){
    		    		// Negated on load; as a byte, -(-128) wraps back to -128.
    		    		coefficients[j]=(byte)-samplesList.readByte();
    		    	}
    		    	sample = new RecSymbol(coefficients, classes);
    		    	// The first listed class decides the slot, so each record must list at least
    		    	// one class.
    		    	byte strokesCount = classes[0].strokesCount();
    		    	ArrayList<RecSymbol> symbols = samples[strokesCount];
    		    	if(symbols == null){
    		    		symbols = new ArrayList<RecSymbol>(10);
    		    		samples[strokesCount] = symbols;
    		    	}
    		    	symbols.add(sample);
    			}
    		}catch(EOFException eof){}

    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    }
    
	/**
	 * DataInputStream reads big-endian, so the two bytes are exchanged: file bytes 05 00 read as
	 * 0x0500 and become 0x0005, i.e. 5.
	 */
	private static short swap (short value){
		int b1 = value & 0xff;
  	  	int b2 = (value >> 8) & 0xff;
  	  	return (short) (b1 << 8 | b2 << 0);
  	}
	
    public ArrayList<RecSymbol>[] getRepository(){
    	return repository;
    }
    
    public ArrayList<RecClass> getClassesList(){
    	return classesList;
    }

}
