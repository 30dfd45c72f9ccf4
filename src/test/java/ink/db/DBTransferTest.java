/*
 * Tests that run ink.db.Test in a JVM of its own and check what it stores in the profiles database
 * and what it writes back. Each test saves a model as <user>.dat in the temporary folder and runs
 * mode "0", which stores the file. Mode "1" writes the file again, plus a .zip. The static helpers
 * build that model (profile), write it (save) and turn its user catalogs into text (userCatalogs),
 * so that a stored-then-exported model can be compared with the one that was saved. Each test
 * first copies ModelParser.LSP_FILE into the folder, because the child process works there. Stroke
 * rows are compared before and after a run, not against fixed numbers.
 */
package ink.db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ink.elements.Trace;
import ink.forms.parser.Catalog;
import ink.forms.parser.Model;
import ink.forms.parser.ModelParser;
import ink.forms.parser.Sample;
import ink.forms.parser.Symbol;
import ink.forms.parser.Variant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ink.db.Test against the MariaDB that db/setup.sh starts (settings in db/db.properties). Each
 * run is a JVM of its own in a temporary folder, as the forms server runs it: Test works in its
 * working directory and ends with System.exit on refused credentials.
 */
public class DBTransferTest {

	private static final String USER = "dbtest";
	private static final String PASSWORD = "dbtest-pw";

	/**
	 * JUnit gives each test a new empty folder; run starts the child process with it as working
	 * directory.
	 */
	@TempDir
	File dir;

	/** Adds the forms user to the database when it is not there yet. */
	public static void addUser(String name, String password) throws Exception {
		Connection conn = DBConnect.ProfilesConnect();
		// INSERT IGNORE turns a clash with an existing key into a warning, so running the tests
		// again with the user already present does not fail.
		PreparedStatement ps = conn.prepareStatement("INSERT IGNORE INTO users (name, password) VALUES (?, ?)");
		ps.setString(1, name);
		ps.setString(2, password);
		ps.executeUpdate();
		conn.close();
	}

	@BeforeAll
	static void user() throws Exception {
		// Runs once for the class, before any test starts a child process that logs in as this
		// user.
		addUser(USER, PASSWORD);
	}

	/**
	 * The master model plus the user's own catalog "Mine": one symbol with a one-stroke style
	 * and sample and a two-stroke style and sample, all taken from the digits' ink.
	 */
	public static Model profile() throws Exception {
		// The parser takes two classpath streams: the master model file and its ink file.
		Model model = new ModelParser().parse(ModelParser.class.getResource("/ink/forms/master.xml").openStream(),
				ModelParser.class.getResource("/ink/forms/master.inkml.xml").openStream());
		Catalog catalog = new Catalog();
		catalog.setName("Mine");
		catalog.setUserDefined(true);
		Symbol symbol = new Symbol();
		symbol.setChar("x");
		symbol.setUnicodeString("u0078");
		symbol.setLabel("ex");
		symbol.setSize((short) 18);
		symbol.setFontFamily("Arial Unicode MS");
		symbol.setUserDefined(true);
		// In each pair the first digit lends its first style as the variant's style and the second
		// digit lends its first style as the sample; for {"4", "5"} d[0] is not "0", so the name
		// is "a-2".
		String[][] digits = {{"0", "1"}, {"4", "5"}};
		for (String[] d : digits) {
			Variant variant = new Variant("a-" + (d[0].equals("0") ? 1 : 2));
			variant.setStyle(model.getSymbolByChar(d[0]).getVariant(0).getStyle());
			variant.addSample(model.getSymbolByChar(d[1]).getVariant(0).getStyle());
			symbol.addVariant(variant);
		}
		catalog.addSymbol(symbol);
		model.addCatalog(catalog);
		return model;
	}

	/** Saves the model the way FormsApplet does, with Model.toXML. */
	public static void save(Model model, File file) throws Exception {
		// The writer encodes as UTF-8, and closing it flushes the XML so the child process reads a
		// complete file.
		Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		model.toXML(out);
		out.close();
	}

	/**
	 * The user catalogs of the model as text: names, symbols, style and sample names and their
	 * coefficients, stroke by stroke.
	 */
	public static String userCatalogs(Model model) {
		// Only user-defined catalogs are written, so two models compare equal when those catalogs
		// agree in order, symbols, variants and coefficients, whatever system catalogs either
		// holds.
		StringBuilder s = new StringBuilder();
		for (Catalog catalog : model.getCatalogs()) {
			if (!catalog.isUserDefined())
				continue;
			s.append(catalog.getName()).append('\n');
			for (Symbol symbol : catalog.getSymbols()) {
				s.append(' ').append(symbol.getChar()).append(' ').append(symbol.getUnicodeString()).append(' ')
						.append(symbol.getLabel()).append(' ').append(symbol.getSize()).append(' ')
						.append(symbol.getFontFamily()).append(' ').append(symbol.getLatexCommand()).append('\n');
				for (int i = 0; i < symbol.variantsCount(); i++) {
					Variant variant = symbol.getVariant(i);
					s.append("  ").append(variant.getName()).append('\n');
					// The style is written first and then each sample in the same format, so the
					// two are told apart only by position.
					sample(s, variant.getStyle());
					for (Sample sample : variant.getSamples())
						sample(s, sample);
				}
			}
		}
		return s.toString();
	}

	private static void sample(StringBuilder s, Sample sample) {
		// One line with the sample's coefficients, then one line for each trace in iteration
		// order, with its normalization weight, its X0 and Y0 coefficients and its own
		// coefficients.
		s.append("   ").append(Arrays.toString(sample.getCoefs())).append('\n');
		for (Trace t : sample)
			s.append("    ").append(t.getNormalizationWeight()).append(' ').append(t.getCoefX0()).append(' ')
					.append(t.getCoefY0()).append(' ').append(Arrays.toString(t.getCoefs())).append('\n');
	}

	private String run(String mode, String password) throws Exception {
		// Most runs must end with exit status 0; the three-argument form is for runs expected to
		// fail.
		return run(mode, password, 0);
	}

	private String run(String mode, String password, int status) throws Exception {
		// Uses the same Java and classpath as the test. The settings path is made absolute here
		// because the child's working directory is the temporary folder, where the relative path
		// would not resolve.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"),
				"-Dink.db.settings=" + new File("db/db.properties").getAbsolutePath(),
				"ink.db.Test", mode, USER, password).directory(dir).redirectErrorStream(true).start();
		// Error output is merged into standard output, and all of it is read before waitFor, so
		// the child cannot block on a full pipe; the text becomes the failure message if the exit
		// status differs.
		String output = new String(p.getInputStream().readAllBytes(), "UTF-8");
		assertEquals(status, p.waitFor(), output);
		return output;
	}

	private Model read(File file) throws Exception {
		Model model = new Model();
		ModelParser.XMLToModel(file, model);
		return model;
	}

	private int strokes() throws Exception {
		return count("strokes");
	}

	private int count(String table) throws Exception {
		Connection conn = DBConnect.ProfilesConnect();
		// Counts only the rows of the given table whose user is the test user; rows stored under
		// user 0 are left out.
		PreparedStatement ps = conn.prepareStatement("SELECT COUNT(*) FROM " + table + ", users WHERE " + table + ".user = users.id AND users.name = ?");
		ps.setString(1, USER);
		ResultSet rs = ps.executeQuery();
		// COUNT(*) always yields exactly one row, so next() is not checked.
		rs.next();
		int n = rs.getInt(1);
		conn.close();
		return n;
	}

	@Test
	void loadThenExportGivesBackTheUserCatalogsAndAgainAfterReloadingTheExport() throws Exception {
		// The child reads this file from its working directory, so it is copied from the test's
		// own working directory into the temporary folder.
		Files.copy(new File(ModelParser.LSP_FILE).toPath(), new File(dir, ModelParser.LSP_FILE).toPath());
		File dat = new File(dir, USER + ".dat");
		Model profile = profile();
		// a system catalog after the user's own one, with no match among the stored system catalogs
		Catalog other = new Catalog();
		other.setName("Other");
		other.addSymbol(profile.getSymbolByChar("7"));
		profile.addCatalog(other);
		save(profile, dat);

		// The file is deleted between storing and exporting, so the checks below read a file
		// written by the export alone.
		run("0", PASSWORD);
		assertTrue(dat.delete());
		run("1", PASSWORD);

		Model exported = read(dat);
		// The profile holds the master catalogs, "Mine" and "Other", and only "Mine" is
		// user-defined.
		assertEquals(1, exported.catalogsSize(), "only the user's own catalogs are exported");
		assertEquals(userCatalogs(profile), userCatalogs(exported));
		// The zip must hold an entry named <user>.dat with exactly the bytes of the exported file.
		try (ZipFile zip = new ZipFile(new File(dir, USER + ".zip"))) {
			assertArrayEquals(Files.readAllBytes(dat.toPath()),
					zip.getInputStream(zip.getEntry(USER + ".dat")).readAllBytes());
		}

		// The exported profile loaded again (twice) replaces what is stored and exports the same.
		run("0", PASSWORD);
		// Loading the same export a second time must leave the stroke count unchanged, so a load
		// replaces the stored profile instead of adding to it.
		int stored = strokes();
		run("0", PASSWORD);
		assertEquals(stored, strokes());
		run("1", PASSWORD);
		assertEquals(userCatalogs(profile), userCatalogs(read(dat)));
	}

	@Test
	void symbolOfAStoredSystemCatalogIsNotStoredAgain() throws Exception {
		Files.copy(new File(ModelParser.LSP_FILE).toPath(), new File(dir, ModelParser.LSP_FILE).toPath());
		Connection conn = DBConnect.ProfilesConnect();
		try {
			conn.createStatement().executeUpdate("INSERT INTO catalogs (name, user) VALUES ('System digits', 0)");
			// MAX(catalog_id) picks the catalog row just inserted, even when an earlier row with
			// the same name is still present.
			conn.createStatement().executeUpdate("INSERT INTO symbols (Unicode, Catalog_id, user) SELECT 'u0037', MAX(catalog_id), 0 FROM catalogs WHERE name = 'System digits'");
			Model model = new Model();
			Catalog system = new Catalog();
			system.setName("System digits");
			system.addSymbol(profile().getSymbolByChar("7"));
			model.addCatalog(system);
			save(model, new File(dir, USER + ".dat"));
			run("0", PASSWORD);
			// The system symbol's row has user 0, which count leaves out, so 0 means no symbol row
			// was stored under the test user.
			assertEquals(0, count("symbols"), "the stored system symbol is used");
		} finally {
			// Symbols are deleted first because that delete finds them by joining on the catalog's
			// name; removing the catalog first would leave them unmatched.
			conn.createStatement().executeUpdate("DELETE symbols FROM symbols, catalogs WHERE symbols.Catalog_id = catalogs.catalog_id AND catalogs.name = 'System digits'");
			conn.createStatement().executeUpdate("DELETE FROM catalogs WHERE name = 'System digits'");
			conn.close();
		}
	}

	@Test
	void wrongPasswordOrAFailedImportChangesNothing() throws Exception {
		Files.copy(new File(ModelParser.LSP_FILE).toPath(), new File(dir, ModelParser.LSP_FILE).toPath());
		File dat = new File(dir, USER + ".dat");
		save(profile(), dat);
		run("0", PASSWORD);
		int stored = strokes();

		// An empty model gives a file whose bytes differ from any export of the stored profile, so
		// a later byte comparison shows whether the export touched it.
		save(new Model(), dat);
		byte[] empty = Files.readAllBytes(dat.toPath());
		// A refused login is reported in the output, and the exit status is still 0.
		assertTrue(run("0", "wrong").contains("Incorrect user credentials"));
		assertEquals(stored, strokes());

		run("1", "wrong");
		assertArrayEquals(empty, Files.readAllBytes(dat.toPath()));
		assertFalse(new File(dir, USER + ".zip").exists());

		// the database refuses a catalog name longer than its column: the import is undone and fails
		Model profile = profile();
		// "Mine" repeated 80 times is 320 characters.
		profile.getCatalog(1).setName("Mine".repeat(80));
		save(profile, dat);
		// The child must end with status 1, and the stroke count must return to the earlier value.
		run("0", PASSWORD, 1);
		assertEquals(stored, strokes());
	}
}
