/*
 * Reads a text file as a stream of whitespace-separated tokens, carrying on across line
 * boundaries. The constructor opens the file and tokenizes its first line. getNextValue then hands
 * out tokens until the file ends, after which it returns null. close releases the file and belongs
 * after the last read.
 */
package ink.analysis;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.StringTokenizer;
import java.util.logging.Logger;

/**
 * This class read input file of Legendre-Sobolev polynomials
 */
public class InputFileReader {
	private static Logger log = Logger.getLogger(InputFileReader.class.getName());

	private BufferedReader in;

	private StringTokenizer st;

	public InputFileReader(String filename) {
		try {
			in = new BufferedReader(new FileReader(filename));
			// An empty file makes readLine return null, and the StringTokenizer constructor then
			// throws NullPointerException.
			st = new StringTokenizer(in.readLine());
		}
		catch (FileNotFoundException e) {
			log.severe("The input file " + filename + " was not found");
			e.printStackTrace();
			throw new UncheckedIOException(e);
		}
		catch (IOException e) {
			log.severe("The input file " + filename + " cannot read");
			e.printStackTrace();
			// A missing file throws an unchecked exception to the caller, but any other read
			// failure ends the whole program with status 0.
			System.exit(0);
		}
	}

	/**
	 * Method that retrieves the next data value in input stream.
	 */
	public String getNextValue() {
		if (st.hasMoreTokens()) {
			return st.nextToken();
		}
		else {
			try {
				String line;
				line = in.readLine();
				if (line == null) {
					return null;
				}
				st = new StringTokenizer(line);
				// The recursion skips blank lines: a line without tokens gives an empty tokenizer,
				// so reading continues until a token appears or the file ends. Each blank line
				// adds one stack frame.
				return getNextValue();
			}
			catch (IOException e) {
				log.severe("The input file cannot be read!");
				e.printStackTrace();
				System.exit(0);
				return null;
			}
		}
	}

	/**
	 * Closes file.
	 */
	public void close() {
		try {
			in.close();
			in = null;
		}
		catch (IOException e) {
			log.severe("Problem closing input file.");
			System.exit(0);
		}
		return;
	}

	public static void main(String[] args) {
		InputFileReader reader = new InputFileReader("lsp0.125.dat");
		String t;
		while ((t = reader.getNextValue()) != null) {
			System.out.println(t);
		}
	}

}
