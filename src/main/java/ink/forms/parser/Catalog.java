package ink.forms.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of symbols. System catalogs come with the master model; the user's own catalogs
 * are user defined.
 */
public class Catalog {
  private String name;
  private boolean userDefined;
  private List<Symbol> symbols = new ArrayList<Symbol>();

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public boolean isUserDefined() {
    return userDefined;
  }

  public void setUserDefined(boolean aFlag) {
    this.userDefined = aFlag;
  }

  public void addSymbol(Symbol symbol) {
    symbols.add(symbol);
  }

  public List<Symbol> getSymbols() {
    return symbols;
  }

  public Symbol getSymbol(int i) {
    return symbols.get(i);
  }

  public int symbolsSize() {
    return symbols.size();
  }

  /**
   * Removes the symbol with the given character; nothing happens when there is none.
   */
  public void removeSymbol(String ch) {
    int i = getSymbolIndex(ch);
    if (i != -1) {
      symbols.remove(i);
    }
  }

  /**
   * Returns the index of the symbol with the given character, or -1 if none
   */
  public int getSymbolIndex(String ch) {
    for (int i = 0; i < symbols.size(); i++) {
      if (symbols.get(i).getChar().equals(ch)) {
        return i;
      }
    }
    return -1;
  }
}
