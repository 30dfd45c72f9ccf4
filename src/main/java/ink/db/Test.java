package ink.db;

public class Test {
	/**
	 * Arguments are mode, user name and password. Mode "0" loads the file into the database;
	 * anything else exports. A failed load or export ends with the exception.
	 */
	public static void main(String[] args) throws Exception {
		if (args[0].equals("0")) {//FileToDB
			FileToDB fileToDB = new FileToDB();
			fileToDB.fromFileToDB(args[1], args[2]);
		} else {//DBToFile
			DBToFile dbToFile = new DBToFile();
			dbToFile.fromDBToFile(args[1], args[2]);
		}
	}
}
