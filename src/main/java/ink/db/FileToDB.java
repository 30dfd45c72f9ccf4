/*
 * Loads one user's catalogs from the XML file named after the user into the profiles database,
 * replacing what was stored for that user. fromFileToDB parses the file into a Model and clears
 * the user's rows. It then walks catalogs, symbols and variants, storing each variant's style and
 * each sample as a chars row with its strokes. All writes share one connection with auto-commit
 * off. The ids of new rows come from LAST_INSERT_ID on that connection, so each insert must be
 * followed by its select before the next insert. The stroke layout written here is the one
 * DBToFile reads back.
 */
package ink.db;

import ink.canvas.TraceList;
import ink.forms.parser.Catalog;
import ink.forms.parser.Model;
import ink.forms.parser.ModelParser;
import ink.forms.parser.Sample;
import ink.forms.parser.Symbol;
import ink.forms.parser.Variant;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;

/**
 * Перенос данных из файла в Базу данных
 */
public class FileToDB {
	
	/**
	 * Replaces everything stored for this user with the contents of userName.dat. The user's rows
	 * are deleted first, then the model is written back, in one transaction: on any failure
	 * nothing changes and the failure is thrown.
	 */
	public void fromFileToDB (String userName, String password) throws Exception {
		Model model = new Model();
		File file = new File(userName + ".dat");
		int user_id = 0;
		Connection conn = null;
		
      try {
			user_id = DBConnect.verifyUser(userName, password);
			if (user_id == 0) {
				System.out.println("Incorrect user credentials");
				System.exit(0);
			}
			conn = DBConnect.ProfilesConnect();
			// With auto-commit off, the clearing and all the inserts form one transaction, which
			// the catch block rolls back.
			conn.setAutoCommit(false);
			// The file is parsed before anything is deleted, so an unreadable file leaves the
			// stored data as it was.
			ModelParser.XMLToModel(file, model);
			Statement stmt = conn.createStatement();
			
			// Clearing first keeps a repeated import from duplicating rows.
			clearData(user_id, stmt);
           
			int catalog_id = 0;

			Iterator<Catalog> catalogs = model.getCatalogs().iterator();
			while (catalogs.hasNext()) {
				Catalog catalog = catalogs.next();
				// User-defined catalogs get a new row. Any other catalog is looked up by name
				// among catalogs with user 0 and linked to the user. If none matches, catalog_id is 0.
				if (catalog.isUserDefined()) {
					PreparedStatement ps = conn.prepareStatement("INSERT INTO catalogs (Name, user) VALUES (?," + user_id + ")");
					ps.setString(1, String.valueOf(catalog.getName()));
					ps.executeUpdate();//Запись каталога в бд
					// LAST_INSERT_ID is kept per connection, so it returns the id generated by the
					// insert just above even though a different statement runs it.
					ResultSet rs = stmt.executeQuery("SELECT LAST_INSERT_ID()");
					if (rs.next())
						catalog_id = rs.getInt(1);
				} else {
					catalog_id = 0;
					PreparedStatement ps = conn.prepareStatement("SELECT catalog_id from catalogs WHERE name=? AND user=0");
					ps.setString(1, String.valueOf(catalog.getName()));
					ResultSet rs = ps.executeQuery();
					if (rs.next())
						catalog_id = rs.getInt(1);
					stmt.executeUpdate("INSERT INTO user_sys_catalogs (catalog_id, user) VALUES (" + catalog_id + "," + user_id + ")");
				}

				Iterator<Symbol> symbols = catalog.getSymbols().iterator();
				while (symbols.hasNext()) {
					Symbol symbol = symbols.next();
					// Returns the id of an existing matching symbol, or the id of a newly inserted
					// row.
					int symbol_id = getSymbolID(symbol, user_id, catalog_id, conn);
					for (int iVars = 0; iVars < symbol.variantsCount(); iVars++) {
						Variant var = symbol.getVariant(iVars);
						// The style's chars id also serves as the variant's Char_id and as
						// variant_id in user_sys_variants.
						int char_id = insertChars(var.getStyle(), user_id, stmt);
						try {
							PreparedStatement ps = conn.prepareStatement("INSERT INTO variants (`Char_id`, `Symbol_id`, `Name`,`user`) " +
							"VALUES (" + char_id + ", " + symbol_id + ", ?, " + user_id + ")");
							ps.setString(1, String.valueOf(var.getName()));
							ps.executeUpdate();
							stmt.executeUpdate("INSERT INTO user_sys_variants (variant_id, user) VALUES ("+ char_id+","+user_id+")");										
						} catch (Exception ex) {
						// Prints which insert failed before the exception reaches the outer
						// rollback.
						System.out.println("INSERT INTO variants");
						throw ex;
						}

						insertStrokes(var.getStyle(),char_id,user_id,stmt);
						// Each sample gets its own chars row and strokes, linked to the variant
						// through variantchars, the table DBToFile reads to find samples.
						for (Sample sample : var.getSamples()) {
							int char_id_sample = insertChars(sample, user_id, stmt);
							insertStrokes(sample,char_id_sample,user_id,stmt);
							stmt.executeUpdate("INSERT INTO variantchars (`Coef_id_variant`, `Coef_id_sample`) " +
												"VALUES (" + char_id + ", " + char_id_sample + ")");
						}
					}
				}
			}
			// Commits only after every catalog has been written; any exception before this point
			// is rolled back.
			conn.commit();
      } catch (Exception ex) {
			System.out.println(ex.getMessage());
			if (conn != null)
				conn.rollback();
			throw ex;
      } finally {
			if (conn != null)
				conn.close();
      }
	}
	
	/**
	 * Deletes the user's rows table by table. The first SQLException skips the remaining deletes
	 * and is thrown.
	 */
	private void clearData(int user_id, Statement stmt) throws SQLException {
		try {
			String query = "DELETE FROM strokes where user="+user_id;
			stmt.executeUpdate(query);

			query="DELETE FROM chars   where user="+user_id;
			stmt.executeUpdate(query); 

			query="DELETE FROM variants where user="+user_id;
			stmt.executeUpdate(query);

			query="DELETE FROM symbols where user="+user_id;
			stmt.executeUpdate(query);

			query="DELETE FROM catalogs where user="+user_id;
			stmt.executeUpdate(query); 

			// Link tables are cleared as well, so the user's links to shared catalogs are rebuilt
			// by the import.
			query = "DELETE FROM user_sys_catalogs where user=" + user_id;
			stmt.executeUpdate(query);

			query = "DELETE FROM user_sys_samples where user=" + user_id;
			stmt.executeUpdate(query);

			query = "DELETE FROM user_sys_symbols where user=" + user_id;
			stmt.executeUpdate(query);

			query = "DELETE FROM user_sys_variants where user=" + user_id;
			stmt.executeUpdate(query);

		} catch (SQLException ex) {
			System.out.println(ex.getMessage());
			throw ex;
		}
	}
	
	private int insertChars(TraceList list, int user_id, Statement stmt) throws SQLException {
		int char_id = 0;
		try {
			if (user_id != 0) {
				// Dimension is always 20 and N_strokes is the number of traces. Returns 0 when
				// user_id is 0; a failed insert is thrown.
				stmt.executeUpdate("INSERT INTO chars (`Dimension`, `N_strokes`, `user`) VALUES ('20', '" + list.size() + "', " + user_id + ")");
				ResultSet rs = stmt.executeQuery("SELECT LAST_INSERT_ID()");//получение последнего Char_id
				if (rs.next())
					char_id = rs.getInt(1);
			}				
		} catch (SQLException ex) {
			System.out.println(ex.getMessage());
			throw ex;
		}
		
		return char_id;
	}
	
	/**
	 * Writes the strokes of one list under char_id. Row 0 holds the coefficients of the whole list
	 * with the weight, x0 and y0 of its first trace. When the list has more than one trace, each
	 * trace i is also written as row i+1. Three traces give rows 0 to 3, while one trace gives
	 * only row 0, the case selectTraceList rebuilds from that row. The list needs at least one
	 * trace, because trace 0 is read unconditionally.
	 */
	private void insertStrokes(TraceList list, int char_id, int user_id, Statement stmt) throws SQLException {
		byte[] coefs = list.getCoefs();
		int stroke_number;
		// The values are joined with ';' in the order weight, x0, y0, the order in which
		// selectTraceList splits them back.
		String wx0y0 = list.getInkTrace(0).getNormalizationWeight()+";"+list.getInkTrace(0).getCoefX0()+";"+list.getInkTrace(0).getCoefY0();
		
		try {
			stroke_number = 0;
			insertStroke(stmt, char_id, stroke_number,
					Symbol.getX(coefs),
					Symbol.getY(coefs),
					wx0y0, user_id);
		} catch (SQLException ex) {
			System.out.println(ex.getMessage());
			throw ex;
		}
		
		if (list.size() > 1) {
			for (int i = 0; i < list.size(); i++) {
				byte[] stroke_coefs = list.getInkTrace(i).getCoefs();					
				try {
					stroke_number = i+1;
					wx0y0 = list.getInkTrace(i).getNormalizationWeight()+";"+list.getInkTrace(i).getCoefX0()+";"+list.getInkTrace(i).getCoefY0();
					insertStroke(stmt, char_id, stroke_number,
							Symbol.getX(stroke_coefs),
							Symbol.getY(stroke_coefs),
							wx0y0, user_id);
				} catch (SQLException ex) {
					System.out.println(ex.getMessage());
					throw ex;
				}
			}
		}
	}
	
	/**
	 * Inserts one strokes row with every value bound as a parameter; the prepared statement is
	 * closed in finally even when the insert fails.
	 */
	private void insertStroke(Statement stmt, int char_id, int stroke_number, String coefs_x, String coefs_y, String wx0y0, int user_id) throws SQLException {
		PreparedStatement ps = stmt.getConnection().prepareStatement("INSERT INTO strokes (`Char_id`, `Stroke_number`, `Coefs_x`, `Coefs_y`, wx0y0, user) VALUES (?, ?, ?, ?, ?, ?)");
		try {
			ps.setInt(1, char_id);
			ps.setInt(2, stroke_number);
			ps.setString(3, coefs_x);
			ps.setString(4, coefs_y);
			ps.setString(5, wx0y0);
			ps.setInt(6, user_id);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
	
	private int getSymbolID(Symbol symbol, int user_id, int catalog_id, Connection conn) throws Exception {
		int symbol_id = 0;
		try {
			Statement stm = conn.createStatement();
			// An existing symbol of the system or of this user with the same Unicode text in this
			// catalog is reused instead of being inserted again.
			PreparedStatement select = conn.prepareStatement("SELECT DISTINCT symbols.Symbol_id FROM symbols WHERE Unicode = ?" +
					" AND symbols.user IN (0, ?) AND symbols.catalog_id = ?");
			select.setString(1, String.valueOf(symbol.getUnicodeString()));
			select.setInt(2, user_id);
			select.setInt(3, catalog_id);
			ResultSet rs = select.executeQuery();
			if (rs.next()) {
				symbol_id = rs.getInt("Symbol_id");
			} else {
				// A symbol without a LaTeX command is stored as the text "null", which DBToFile
				// skips on export. Otherwise the first character of the command is dropped before
				// storing.
				String latex = "null";
				if (symbol.getLatexCommand() !=null)
					latex=symbol.getLatexCommand().substring(1);
				// Size, catalog_id and user_id are numbers written into the SQL text, while the
				// text columns are bound as parameters.
				PreparedStatement insert = conn.prepareStatement("INSERT INTO `symbols`(`Unicode`, `Label`, `Char`, Font, Size, Latex, Catalog_id, user) VALUES(" +
						"?,?,?,?," +
						symbol.getSize() + ",?," +
						catalog_id + "," +
						user_id + ")");
				insert.setString(1, String.valueOf(symbol.getUnicodeString()));
				insert.setString(2, String.valueOf(symbol.getLabel()));
				insert.setString(3, String.valueOf(symbol.getChar()));
				insert.setString(4, String.valueOf(symbol.getFontFamily()));
				insert.setString(5, latex);
				insert.executeUpdate();
				// LAST_INSERT_ID on the same connection gives the new Symbol_id; if no row comes
				// back, the method returns 0.
				ResultSet rs1 = stm.executeQuery("SELECT LAST_INSERT_ID()");
				if (rs1.next())
					symbol_id = rs1.getInt(1);
			}
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			throw ex;
		}
		
		return symbol_id;
	}
	
}
