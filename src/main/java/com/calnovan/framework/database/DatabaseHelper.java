package com.calnovan.framework.database;

/**
 * 应用数据库的参数：库名、版本和第三个参数，启动时设置一次。
 */
public final class DatabaseHelper {

	private static String databaseName;
	private static int databaseVersion;
	private static String databaseParameter;

	private DatabaseHelper() {
	}

	public static void setDatabaseParameter(String name, int version, String parameter) {
		databaseName = name;
		databaseVersion = version;
		databaseParameter = parameter;
	}
}
