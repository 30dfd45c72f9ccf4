package ink.applications.inkchat;

/**
 * This class contains information about the project. This includes a version
 * string, a build identifier and system/environment specific information to aid
 * problem solving.
 * 
 */
public class ProjectInfo {
	
	/**
	 * Only static members; not instantiable.
	 */
	private ProjectInfo() {}

	/**
	 * Default value for the project name. This is used when no values are
	 * provided by the JAR/Manifest.
	 */
	private static final String DEFAULT_PROJECT_NAME = "InkChat";
	/**
	 * Default value for the version. This is used when no values are provided
	 * by the JAR/Manifest.
	 */
	private static final String DEFAULT_VERSION = "0.9.0";
	/**
	 * Default value for the build. This is used when no values are provided by
	 * the JAR/Manifest.
	 */
	private static final String DEFAULT_BUILD = "000-LocalBuildWithoutAntJar";
	
	private static String projectName;
	private static String version;
	private static String build;
	
	/**
	 * Initializes the package information. When run from a jar, this reads the
	 * project name, version and build from the manifest. Project name and
	 * version are expected as part of the package specification, the build as
	 * implementation version.
	 */
	static {

		
		Package pkg = ProjectInfo.class.getPackage();
		
		// get the values from the manifest
		projectName = pkg.getSpecificationTitle();
		version = pkg.getSpecificationVersion();
		build = pkg.getImplementationVersion();
		
		// set default values when the manifest provides none
		if (projectName == null) {
			projectName = DEFAULT_PROJECT_NAME;
		}
		if (version == null) {
			version = DEFAULT_VERSION;
		}
		if (build == null) {
			// The fallback build is built from the version. With the default version it reads
			// 0.9.0b000-LocalBuildWithoutAntJar.
			build = version + "b" + DEFAULT_BUILD;
		}
	}

	/**
	 * @return Returns the version.
	 */
	public static String getVersion() {
		return version;
	}
	
	public static String getProjectName() {
		return projectName;
	}
	
	public static String getProjectNameAndVersion() {
		return projectName + " " + version;
	}
	
	/**
	 * @return Returns the build identifier.
	 */
	public static String getBuild() {
		return build;
	}

	/**
	 * @return Returns some platform/runtime information.
	 */
	public static String getPlatformInfo() {
		// An unset property is printed as "null".
		return System.getProperty("os.name")+" "+System.getProperty("os.version")+" "+System.getProperty("os.arch");
	}
	
	public static String getPlatformDebugInfo() {
		return getPlatformInfo()
			+"\n"+System.getProperty("java.vendor")+" "+System.getProperty("java.version")
			+"\n"+System.getProperty("java.class.path");
	}
	
	public static String getInfo() {
		return getProjectName()+" "+getVersion()+"\n"+"Full version: "+getBuild()+"\n"+getPlatformInfo();
	}
	
	/**
	 * Prints the same summary that InkChatDriver writes to standard output at startup.
	 */
	public static void main(String[] args) {
		System.out.println(getInfo());
	}
}
