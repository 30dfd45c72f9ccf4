package ink.applications.inkchat;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Filter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Entry point. Keeps the single InkChat instance for global lookup.
 */
public class InkChatDriver {
	
	private static Logger log = Logger.getLogger(InkChatDriver.class.getName());
	
	private static boolean isRunning = false;
	
	private static InkChat instance;
	
	public static void main(String[] args) {
		
		configureLogging();
		
		// log version
		log.info(ProjectInfo.getProjectNameAndVersion());
		log.info(ProjectInfo.getBuild());
		log.info(ProjectInfo.getPlatformDebugInfo());
		
		// log system properties
		log.fine(System.getProperties().toString());
		
		
		System.out.println(ProjectInfo.getInfo());
		
		// isRunning is set before InkChat is built, so code run during construction already sees
		// true.
		isRunning = true;
		
		// disable InkML schema validation
		System.setProperty("com.hp.hpl.inkml.SchemaValidation", "false");
		
		instance = new InkChat();
		
	}
	
	/**
	 * This method initializes the logger and sets the logging level for the
	 * console to warning. A FileHandler will be added, writing all log messages
	 * into full-log.log. Logging of the ink packages only is written to a
	 * separate file: applicationName.log. Logging from {@link ink.external} is
	 * limited to levels above info there.
	 */
	private static void configureLogging() {
		// Existing root handlers, the console by default, are limited to WARNING. The file
		// handlers added below keep their own levels.
		Logger rootLogger = Logger.getLogger("");
		Handler[] handlers = rootLogger.getHandlers();
		for (Handler handler : handlers) {
			handler.setLevel(Level.WARNING);
		}
		
		// log everything into file
		try {
			// No level is set, so FileHandler's default of ALL applies. The file is overwritten on
			// each start.
			FileHandler fileHandler = new FileHandler("full-log.log");
			fileHandler.setFormatter(new SimpleFormatter());
			rootLogger.addHandler(fileHandler);
		}
		catch (IOException e) {
			log.log(Level.WARNING, "Could not add file handler", e);
		}
		
		// log ink packages only
		try {
			FileHandler fileHandler = new FileHandler(ProjectInfo.getProjectName()+ ".log");
			fileHandler.setFormatter(new SimpleFormatter());
			fileHandler.setLevel(Level.INFO);
			fileHandler.setFilter(new Filter() {
				@Override
				public boolean isLoggable(LogRecord record) {
					// Messages from ink.external are kept only above INFO, for example WARNING.
					// All other ink loggers pass at INFO and above.
					if (record.getLoggerName().startsWith("ink.external")) {
						return record.getLevel().intValue() > Level.INFO.intValue();
					}
					else {
						return true;
					}
				}
			});
			Logger inkLogger = Logger.getLogger("ink");
			inkLogger.addHandler(fileHandler);
		}
		catch (IOException e) {
			log.log(Level.WARNING, "Could not add file handler", e);
		}

		// set global filter level
		Logger.getLogger("ink").setLevel(Level.ALL);
	}

	/**
	 * @return Returns true if the program runs.
	 */
	public static boolean isRunning() {
		return isRunning;
	}
	
	public static InkChat getRunningInstance() {
		return instance;
	}
	
	
}
