package com.calsalio.hetlogmanagersdk;

public final class BuildConfig {

	public static final String LIB_GROUP = "com.github.szhittech:hetlogmanagersdk:1.0.4-SNAPSHOT";
	public static final String LIB_NAME = "hetlogmanagersdk";
	public static final String LIB_VERSION = "1.0.4-SNAPSHOT";
	public static final String LIBRARY_PACKAGE_NAME = "com.calsalio.hetlogmanagersdk";
	public static final String BUILDTIME =  "2020-05-21 18:54:51";

	@Deprecated
	public static final String APPLICATION_ID = "com.calsalio.hetlogmanagersdk";
	public static final String BUILD_TYPE = "release";
	public static final boolean DEBUG = false;
	public static final String FLAVOR = "";
	public static final int VERSION_CODE = 2;
	public static final String VERSION_NAME = "2.0";
}
