/*
 * Exports one user's catalogs from the profiles database into a UTF-8 XML file named after the
 * user, then packs that file into a zip archive beside it. fromDBToFile walks the tables from
 * catalogs to symbols to variants. For each variant it reads the style and the samples through
 * selectTraceList, which rebuilds a Sample from rows of strokes. The finished Model is written
 * with toXML, and the writer is closed before zipFile reads the file back. The row layout it reads
 * is the one FileToDB writes.
 */
package ink.db;

import ink.elements.Trace;
import ink.forms.parser.Catalog;
import ink.forms.parser.Model;
import ink.forms.parser.Sample;
import ink.forms.parser.Symbol;
import ink.forms.parser.Variant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Перенос данных из бд в файл
 */
public class DBToFile {
	/**
	 * Writes the user's catalogs to userName.dat and packs it into userName.zip. A failure is
	 * printed and thrown.
	 */
	public void fromDBToFile (String userName, String password) throws Exception {
		Model model = new Model();
		Connection conn = null;
		try {
			int user_id = DBConnect.verifyUser(userName, password);
			// FileToDB treats 0 from verifyUser as incorrect credentials; here the process ends
			// before any file is created.
			if (user_id == 0) 
				System.exit(0);
			
			File wFile = new File(userName + ".dat");
			// The file is created or truncated at this point, so an earlier export for the same
			// user is overwritten.
			FileOutputStream wFileStream = new FileOutputStream(wFile);
			OutputStreamWriter wOSW = new OutputStreamWriter(wFileStream, "UTF-8");
	      
			conn = DBConnect.ProfilesConnect();
			String catalogs = "SELECT DISTINCT catalogs.catalog_id, catalogs.name FROM catalogs " +
							"WHERE catalogs.user='" + user_id + "' " +
							"ORDER BY catalog_id";
			// Only catalogs stored under this user are read, in catalog_id order; catalogs linked
			// to the user through user_sys_catalogs are not selected.
			ResultSet rs = conn.createStatement().executeQuery(catalogs);
			while (rs.next()) {//перебираем каталоги
				Catalog catalog = new Catalog();
				int catalog_id = rs.getInt("catalog_id");
				catalog.setName(rs.getString("name"));
				// FileToDB stores only user-defined catalogs under the user, so they are marked
				// user-defined again and a later import stores them the same way.
				catalog.setUserDefined(true);
				String symbols = "SELECT DISTINCT symbols.Symbol_id, " +
							"symbols.Unicode, " +
							"symbols.Label, " +
							"symbols.Char, " +
							"symbols.font, " +
							"symbols.size, " +
							"symbols.latex " +
						"FROM symbols " + 
						"WHERE symbols.Catalog_id = " + catalog_id +
						" ORDER BY symbols.Symbol_id";
				ResultSet rs_symbols = conn.createStatement().executeQuery(symbols);
				while (rs_symbols.next()) {
					Symbol symbol = new Symbol();					
					// Columns are read by position, in the order of the SELECT list above.
					int symbol_id = rs_symbols.getInt(1);
					symbol.setUnicodeString(rs_symbols.getString(2));
					symbol.setLabel(rs_symbols.getString(3));
					symbol.setChar(rs_symbols.getString(4));
					symbol.setFontFamily(rs_symbols.getString(5));
					symbol.setSize((short) rs_symbols.getInt(6));
					// FileToDB stores the text "null" for a symbol without a LaTeX command, so
					// that value leaves the command unset.
					if (!rs_symbols.getString(7).equals("null"))
						symbol.setLatexCommand(rs_symbols.getString(7));					
					String variants = "SELECT DISTINCT variants.char_id, variants.name FROM variants " +
										"WHERE variants.Symbol_id =" + symbol_id +
										" ORDER BY variants.char_id";
					ResultSet rs_variants = conn.createStatement().executeQuery(variants);
					while (rs_variants.next()) {
						int char_id = rs_variants.getInt("char_id");
						Variant variant = new Variant(rs_variants.getString("name"));
						Statement statement = conn.createStatement();
						// One statement serves every selectTraceList call of this variant, style
						// first and then each sample. Each new query on it closes the previous
						// strokes result, which selectTraceList has already read to the end.
						variant.setStyle(selectTraceList(char_id, statement));
						String samples = "SELECT DISTINCT Coef_id_sample FROM variantchars " +
												"WHERE Coef_id_variant =" + char_id +
												" ORDER BY Coef_id_sample";
						// own statement, so that reading the strokes does not close this result set
						ResultSet rs_samples = conn.createStatement().executeQuery(samples);
						while (rs_samples.next()) {
							// Each sample id refers to a chars row of its own, whose strokes hold
							// that sample.
							int char_id_sample = rs_samples.getInt("Coef_id_sample");
							variant.addSample(selectTraceList(char_id_sample, statement));
						}					
						rs_samples.getStatement().close();
						statement.close();
						symbol.addVariant(variant);
					}
					rs_variants.getStatement().close();
					catalog.addSymbol(symbol);
				}
				rs_symbols.getStatement().close();
				model.addCatalog(catalog);
			}
			// Serialisation starts only after the whole model is built, and closing the writer
			// flushes it so that zipFile reads the complete file.
			model.toXML(wOSW);
			wOSW.close();
	        zipFile(userName);
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			throw ex;
		} finally {
			if (conn != null)
				conn.close();
		}
	}
		
	/**
	 * Rebuilds the traces stored under one chars id. The row with Stroke_number 0 holds the
	 * coefficients of the whole list and a weight;x0;y0 string, and rows 1 and up hold one trace
	 * each. For example, rows 0, 1 and 2 give a Sample with two traces. A lone row 0 gives one
	 * trace built from that row's coefficients and its parsed weight, x0 and y0. No rows at all
	 * still yields one trace with zero weight and origin.
	 */
	private Sample selectTraceList(int char_id, Statement statement) throws SQLException {
		Sample list = new Sample();
		
		try {//определяем траектории образца
			String strokes = "SELECT DISTINCT strokes.Stroke_number," +
									" strokes.Coefs_x," +
									" strokes.Coefs_y," +
									" strokes.wx0y0 " +
								" FROM strokes " +
								" WHERE char_id =" + char_id +
								" ORDER BY Stroke_number";
			ResultSet rs_strokes = statement.executeQuery(strokes);
			boolean singleTrace = true;
			double weight = 0.0;
			double x0 = 0.0;
			double y0 = 0.0;
			while (rs_strokes.next()) { //перебираем траектории образца
				if (rs_strokes.getInt("Stroke_number") == 0) {// траектория символа
					list.setCoefs(rs_strokes.getString("Coefs_x"), rs_strokes.getString("Coefs_y"));
					
					// FileToDB writes weight, x0 and y0 joined with ';', so "1.5;0.2;0.3" yields
					// weight 1.5, x0 0.2 and y0 0.3.
					String[] params = rs_strokes.getString("wx0y0").split(";");
					weight = Double.parseDouble(params[0]);
					x0 = Double.parseDouble(params[1]);
					y0 = Double.parseDouble(params[2]);
				} else {
					Trace trace = new Trace();
					trace.composeID(String.valueOf(char_id));
					trace.setCoefs(rs_strokes.getString("Coefs_x"), rs_strokes.getString("Coefs_y"), rs_strokes.getString("wx0y0"));
					list.addTrace(trace);
					singleTrace = false;
				}
			}
			if (singleTrace) {//в списке образца одна траектория
				Trace trace = new Trace();
				trace.composeID(String.valueOf(char_id));
				trace.setCoefX0(x0);
				trace.setCoefY0(y0);
				trace.setNormalizationWeight(weight);
				trace.setCoefs(list.getCoefs());
				list.addTrace(trace);
			}
		} catch (SQLException ex) {
			System.out.println(ex.getMessage());
			throw ex;
		}
		
		return list;
	}
	
	/**
	 * Packs userName.dat into userName.zip as a single entry of the same name, copying 1024 bytes
	 * at a time. An IOException is only printed, so fromDBToFile still returns normally even if
	 * the archive is incomplete.
	 */
	private void zipFile(String userName) {
        String[] files = new String[1];
        files[0] = userName+".dat";
        int len;
        byte buffer[] = new byte[1024];
        try {
            String zipName = userName+".zip";
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipName));
            for (int i=0; i<files.length; i++) {
                FileInputStream in = new FileInputStream(files[i]);
                out.putNextEntry(new ZipEntry(files[i]));
                while ((len=in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                out.closeEntry();
                in.close();
            }
            out.close();
        } catch (IOException e) {
        	System.out.println(e.getMessage());
        }
    }
}
