package ink.forms.recognizer;

import ink.canvas.TraceList;
import ink.forms.parser.Symbol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Ranks the classes of a repository by their distance to a handwritten symbol.
 */
public class Recognizer {

	/**
	 * The class list, the Legendre-Sobolev tables and the stored samples, read from lspData when
	 * the class initialises. RecSymbol reads its tables here.
	 */
	public static final ClassListLoader CLL = new ClassListLoader();

	/**
	 * How many of a class's samples nearest in the Manhattan distance span its convex hull.
	 */
	private static final int NEAREST_SAMPLES = 5;

	/**
	 * The styles of the focused symbol, or null before a symbol has been focused.
	 */
	private static ClassListLoader symbolRepository;

	/**
	 * Builds the repository that recognize(traceList, true) compares with from the styles of the
	 * symbol.
	 */
	public static void initSymbolRepository(Symbol symbol) {
		symbolRepository = new ClassListLoader(symbol);
	}

	public static RecClass[] recognize(TraceList traceList) {
		return recognize(traceList, false);
	}

	/**
	 * Compares the strokes with the repository entries of the same stroke count, the class list
	 * of CLL or, with symbolStyles, the styles of the symbol given to initSymbolRepository.
	 * 
	 * @return the classes, nearest first; an empty array when none has that stroke count
	 */
	public static RecClass[] recognize(TraceList traceList, boolean symbolStyles) {
		ArrayList<RecSymbol>[] repository = (symbolStyles ? symbolRepository : CLL).getRepository();
		final RecSymbol query = new RecSymbol(traceList);
		if (query.strokesCount() >= repository.length || repository[query.strokesCount()] == null)
			return new RecClass[0];

		LinkedHashMap<RecClass, ArrayList<RecSymbol>> samples = new LinkedHashMap<RecClass, ArrayList<RecSymbol>>();
		for (RecSymbol sample : repository[query.strokesCount()]) {
			for (RecClass rc : sample.getClasses()) {
				if (!samples.containsKey(rc))
					samples.put(rc, new ArrayList<RecSymbol>());
				samples.get(rc).add(sample);
			}
		}

		// A class's distance is the one to the convex hull of its samples nearest the query.
		final HashMap<RecClass, Double> distances = new HashMap<RecClass, Double>();
		for (RecClass rc : samples.keySet()) {
			ArrayList<RecSymbol> nearest = samples.get(rc);
			Collections.sort(nearest, new Comparator<RecSymbol>() {
				public int compare(RecSymbol a, RecSymbol b) {
					return query.manhattanSum(a) - query.manhattanSum(b);
				}
			});
			RecSymbol[] hull = nearest.subList(0, Math.min(NEAREST_SAMPLES, nearest.size())).toArray(new RecSymbol[0]);
			distances.put(rc, query.CHNNdistance(hull));
		}

		ArrayList<RecClass> ranked = new ArrayList<RecClass>(samples.keySet());
		Collections.sort(ranked, new Comparator<RecClass>() {
			public int compare(RecClass a, RecClass b) {
				return Double.compare(distances.get(a), distances.get(b));
			}
		});
		return ranked.toArray(new RecClass[ranked.size()]);
	}
}
