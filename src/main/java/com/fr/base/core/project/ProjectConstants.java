package com.fr.base.core.project;

public class ProjectConstants {
	public static final String Reportlets_Name = "reportlets";
	public static final String Resources_Name = "resources";
	public static final String Classes_Name = "classes";
 
	public static final String Logs_Name = "logs";

	public static final String WEBAPP_Name = "WebReport";

	public static final String WEBAPP_DOC = "Document";

	public static final String CACHE_FILE_NAME = "cache";

	public static final String EXCEL_TEMP_FILE_NAME = "excel-temp";
    
    public static final String Register_Mapping = "Register";

	public static final String WEBINF_NAME = "WEB-INF";
	public static final String Config_NAME = "config.xml";
	public static final String Datasource_NAME = "datasource.xml";
	public static final String WidgetConfig_Name = "widgets.xml";
	public static final String ClusterConfig_Name = "cluster.xml";
	public static final String Cache_NAME = "cache.xml";
	public static final String Functions_NAME = "functions.xml";
	public static final String Schedule_NAME = "schedule.xml";
	public static final String Schedule_LOG_NAME = "schedule.log";
	public static final String Privilege_Name = "privilege.xml";
	public static final String Face_Name = "face.xml";

	private ProjectConstants(){
	}
}
