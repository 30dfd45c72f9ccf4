/*
 * Collects Character objects under a name and averages their per-stroke coefficient arrays entry
 * by entry, keeping one averaged array per stroke. calculateAverageCoefficients must run before
 * getAverageCoefficients or calculateAverageCharacter, because both read the list it fills. Each
 * call appends further entries and does not replace earlier ones.
 */
package ink.analysis;

import ink.elements.Character;
import ink.elements.Trace;

import java.util.Iterator;
import java.util.LinkedList;

public class CharacterGroup implements Iterable<Character> {
	private LinkedList<Character> group;
	/**
	 * One two-row array per stroke, as filled by calculateAverageCoefficients: row 0 holds x
	 * coefficients and row 1 holds y coefficients.
	 */
	private LinkedList<double[][]> averageCoefficients;
	private LinkedList<Trace> averageCharacter;
	private String name;

	public CharacterGroup(String name) {
		this.name = name;
		group = new LinkedList<Character>();
		averageCoefficients = new LinkedList<double[][]>();
		averageCharacter = new LinkedList<Trace>();
	}

	public String getName() {
		return name;
	}

	public int getCharacterNum() {
		return group.size();
	}

	public void addCharacter(Character character) {
		group.add(character);
	}

	public LinkedList<Trace> getAverageCharacter() {
		return averageCharacter;
	}

	public double[][] getAverageCoefficients(int index) {
		return averageCoefficients.get(index);
	}

	public Character getCharacterAt(int index) {
		return group.get(index);
	}

	/**
	 * Stroke count and coefficient length m come from the first character, so every character
	 * needs at least that many strokes and m coefficients per row. An empty group makes getFirst
	 * throw NoSuchElementException. Example: for one stroke, x coefficients {1,2} and {3,4}
	 * average to {2,3}.
	 */
	public void calculateAverageCoefficients() {
		int strokeNum = group.getFirst().getStrokeNum(), size = group.size();
		int m = group.getFirst().getCoefficients(0)[0].length;
		for (int i = 0; i < strokeNum; i++) {
			double[][] coeffs = new double[2][m];
			for (Character character : group) {
				for (int j = 0; j < m; j++) {
					coeffs[0][j] += character.getCoefficients(i)[0][j];
					coeffs[1][j] += character.getCoefficients(i)[1][j];
				}
			}
			for (int j = 0; j < m; j++) {
				coeffs[0][j] = coeffs[0][j] / size;
				coeffs[1][j] = coeffs[1][j] / size;
			}
			averageCoefficients.add(coeffs);
		}
	}

	public Character calculateAverageCharacter() {
		// Built from the averaged coefficient list, so calculateAverageCoefficients must have been
		// called first.
		Character ave = new Character("averageof" + name, averageCoefficients);
		int size = averageCoefficients.size();

		int[] numOfPoints = calculateAveragePointsNumbers();
		for (int i = 0; i < size; i++) {

		}
		averageCharacter = ave.uniformlyPointApproximation(numOfPoints,
				averageCoefficients);

		return ave;
	}

	private int[] calculateAveragePointsNumbers() {
		return new int[averageCoefficients.size()];
	}

	@Override
	public Iterator<Character> iterator() {
		return group.iterator();
	}

}
