package ink.forms;

import ink.forms.parser.Symbol;

import java.awt.Font;
import java.awt.Insets;

import javax.swing.JButton;

/**
 * A button showing the character of a symbol, in the symbol's font and size. 
 * It remembers the symbol and its position in the model, so that the 
 * FormsApplet can focus it and move to the next or previous symbol.
 */
public class SymbolButton extends JButton {

	private static final long serialVersionUID = 1L;

	private Symbol symbol;
	private int catalogIndex;
	private int symbolIndex;

	/**
	 * @param symbol		the symbol shown on the button
	 * @param catalogIndex	the index of the catalog of the symbol
	 * @param symbolIndex	the index of the symbol within its catalog
	 */
	public SymbolButton(Symbol symbol, int catalogIndex, int symbolIndex) {
		super(symbol.getChar());
		this.symbol = symbol;
		this.catalogIndex = catalogIndex;
		this.symbolIndex = symbolIndex;
		String family = symbol.getFontFamily() != null ? symbol.getFontFamily() : FormsApplet.FONT_FAMILY;
		int size = symbol.getSize() > 0 ? symbol.getSize() : FormsApplet.BUTTON_FONT_SIZE;
		setFont(new Font(family, Font.PLAIN, size));
		setMargin(new Insets(0, 0, 0, 0));
		setToolTipText(symbol.getLabel());
	}

	public Symbol getSymbol() {
		return symbol;
	}

	public int getCatalogIndex() {
		return catalogIndex;
	}

	public int getSymbolIndex() {
		return symbolIndex;
	}
}
