// Stand-in for the Web NMS platform's FileConstants: the paths DBSchemaDiff reads, relative to the home.
package com.adventnet.nms.util;

import java.io.File;

public class FileConstants {

    public static final String LOGS_DIR = PureUtils.rootDir + "logs" + File.separator;
    public static final String CONF_DIR = PureUtils.rootDir + "conf" + File.separator;
    public static final String CONF_POSTGRESQL_DIR = CONF_DIR + "pgsql" + File.separator;
    public static final String CONF_MSSQL_DIR = CONF_DIR + "mssql" + File.separator;
    public static final String DATA_DICTIONARY_XML = CONF_DIR + "data-dictionary.xml";
}
