package ink.forms.parser;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * The symbols model: a list of catalogs, each holding symbols with their variants and samples.
 * ModelParser reads it back from what toXML and toXMLRaw write.
 */
public class Model {
  /** Number of the next trace group written to InkML; Symbol increments it. */
  public static int TRACE_GROUP_ID = 0;

  private List<Catalog> catalogs = new ArrayList<Catalog>();

  public void addCatalog(Catalog catalog) {
    catalogs.add(catalog);
  }

  public List<Catalog> getCatalogs() {
    return catalogs;
  }

  public Catalog getCatalog(int i) {
    return catalogs.get(i);
  }

  /**
   * Returns the index of the catalog with the given name, or -1 if none
   */
  public int getCatalogIndex(String name) {
    for (int i = 0; i < catalogs.size(); i++) {
      if (catalogs.get(i).getName().equals(name)) {
        return i;
      }
    }
    return -1;
  }

  public void removeCatalog(int i) {
    catalogs.remove(i);
  }

  public int catalogsSize() {
    return catalogs.size();
  }

  public int totalSymbolsCount() {
    int n = 0;
    for (Catalog catalog : catalogs) {
      n += catalog.symbolsSize();
    }
    return n;
  }

  /**
   * Returns the first symbol with the given character in any catalog, or null if none
   */
  public Symbol getSymbolByChar(String ch) {
    Catalog catalog = getCatalogBySymbolChar(ch);
    if (catalog == null) {
      return null;
    }
    return catalog.getSymbol(catalog.getSymbolIndex(ch));
  }

  /**
   * Returns the first catalog holding a symbol with the given character, or null if none
   */
  public Catalog getCatalogBySymbolChar(String ch) {
    for (Catalog catalog : catalogs) {
      if (catalog.getSymbolIndex(ch) != -1) {
        return catalog;
      }
    }
    return null;
  }

  /**
   * Writes the model with the Legendre-Sobolev coefficients of the styles and samples. The
   * writer is left open.
   */
  public void toXML(Writer w) throws IOException {
    write(w, false);
  }

  /**
   * Writes the model with the raw points of the styles and samples. The writer is left open.
   */
  public void toXMLRaw(Writer w) throws IOException {
    write(w, true);
  }

  private void write(Writer w, boolean raw) throws IOException {
    w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    w.write("<model>\n");
    for (Catalog catalog : catalogs) {
      w.write("<catalog n=\"" + escape(catalog.getName()) + "\"");
      if (catalog.isUserDefined()) {
        w.write(" d=\"1\"");
      }
      w.write(">\n");
      for (Symbol symbol : catalog.getSymbols()) {
        if (raw) {
          symbol.toXMLRaw(w);
        } else {
          symbol.toXML(w);
        }
      }
      w.write("</catalog>\n");
    }
    w.write("</model>\n");
    w.flush();
  }

  private static String escape(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
  }
}
