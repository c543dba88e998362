/*
 * Checks at startup that the PGSQL and MSSQL DatabaseSchema.conf files describe the same tables,
 * and that each data-dictionary table also named in those files matches both of them. init must
 * run first: it opens the two log files and makes six fresh mismatch maps. validateDBSchema then
 * parses both files into TableDefinition maps, and it must come before validateDDvsDBSchema, which
 * reads those maps. Every table pair goes through findDiff, whose three static flags send each
 * recorded mismatch to the maps of the current comparison. printMismatch sorts mismatches against
 * an ignore file into error maps, and exitIfError throws when any error map holds an entry.
 */
package com.adventnet.start.checks;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.DataDictionary;
import com.adventnet.db.persistence.metadata.ForeignKeyColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.db.persistence.metadata.IndexDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.PrimaryKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.UniqueKeyDefinition;
import com.adventnet.db.persistence.metadata.parser.DataDictionaryParser;
import com.adventnet.me.opmanager.server.util.OnLineDemoXMLParser;
import com.adventnet.mfw.ConsoleOut;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All members are static, so the results of one run stay in these fields until the next init call
 * replaces the maps; callers run it as one sequence per process step.
 */
public class DBSchemaDiff {

    /**
     * Parsed DatabaseSchema.conf tables, keyed by table name in a case-insensitive TreeMap.
     * validateDBSchema fills them and validateDDvsDBSchema reuses them, so the second step depends
     * on the first.
     */
    private static Map<String, TableDefinition> pgsqlTDs = null;
    private static Map<String, TableDefinition> mssqlTDs = null;

    /**
     * Maps a parsed type keyword to a shared name, so that types written differently in the two
     * files compare equal. validateDBSchema fills it before any parsing, and setColumnDetails
     * reads it; a keyword with no entry is kept as written.
     */
    private static Properties dataTypeTemplate = new Properties();

    /**
     * Both are null until init assigns them. logger writes the timestamped debug log; errLogger
     * writes only the unignorable mismatches, as bare lines.
     */
    private static Logger logger = null;
    private static Logger errLogger = null;
    private static Logger startupLogger = Logger.getLogger("STARTUPLOG");

    /**
     * Table name to Properties, where each key is a mismatch kind such as COLUMN_MISSING and each
     * value is a List of description strings. Because the values are not Strings, they are read
     * with get and a cast; Properties.getProperty would return null for them. The error map holds
     * only the descriptions that no ignore entry covers.
     */
    private static Map<String, Properties> mismatchMap = null;
    private static Map<String, Properties> errorMismatchMap = null;

    /**
     * Same layout as the two maps above, one pair for data dictionary vs PGSQL and one for data
     * dictionary vs MSSQL, so the three comparisons never mix their results.
     */
    private static Map<String, Properties> ddVsPgsqlMismatchMap = null;
    private static Map<String, Properties> ddVsPgsqlErrorMismatchMap = null;
    private static Map<String, Properties> ddVsMssqlMismatchMap = null;
    private static Map<String, Properties> ddVsMssqlErrorMismatchMap = null;

    /**
     * Key-set view of pgsqlTDs, set once both files pass the name checks; validateDDvsDBSchema
     * keeps only the dictionary tables whose names appear here, ignoring case.
     */
    private static Set<String> dbSchemaTables = null;

    /**
     * findDiff sets these for every table pair, and at most one of them is true at a time.
     * getMismatch, setMismatch, their error twins and both print methods pick their map and ignore
     * file from them; when all three are false, those methods work on a fresh map that is never
     * stored.
     */
    private static boolean isDBSchemaDiff = false;
    private static boolean isDDvsPgsqlSchema = false;
    private static boolean isDDvsMssqlSchema = false;

    /**
     * Message of every exception this class throws to stop startup; the details go to the console
     * and the two log files instead.
     */
    private static final String ERROR_MESSAGE = "Unable to start service. Please refer /logs/DBSchemaDiff.err and  /logs/DBSchemaDiff.log";

    /**
     * Runs both comparisons from the command line and logs all six maps, but does not call
     * exitIfError, so here mismatches are only reported. It needs at least one argument, because
     * args[0] is read before anything else.
     */
    public static void main(String[] args) throws Exception {
        init();
        validateDBSchema(args[0]);
        validateDDvsDBSchema(args[0]);
        logger.info("mismatchMap :: " +  mismatchMap); //No I18N
        logger.info("errorMismatchMap :: " + errorMismatchMap); //No I18N

        logger.info("ddVsPgsqlMismatchMap :: " +  ddVsPgsqlMismatchMap); //No I18N
        logger.info("ddVsPgsqlErrorMismatchMap :: " + ddVsPgsqlErrorMismatchMap); //No I18N

        logger.info("ddVsMssqlMismatchMap :: " +  ddVsMssqlMismatchMap); //No I18N
        logger.info("ddVsMssqlErrorMismatchMap :: " + ddVsMssqlErrorMismatchMap); //No I18N
    }

    /**
     * Startup entry point. init runs before the skip checks, so the debug log exists even when the
     * comparison is skipped and the skip reason can be logged to it.
     */
    protected static void validate() throws Exception {
        startupLogger.info("Going to check the difference between"); //No I18N
        startupLogger.info("1. MSSQL vs PGSQL DatabaseSchema.conf"); //No I18N
        startupLogger.info("2. PGSQL DatabaseSchema.conf vs data-dictionary.xml"); //No I18N
        startupLogger.info("3. MSSQL DatabaseSchema.conf vs data-dictionary.xml"); //No I18N

        init();

        //Check whether skipDBSchemaDiff system property is given to skip running this program.
        logger.info("skipDBSchemaDiff :: " + Boolean.getBoolean("skipDBSchemaDiff")); //No I18N
        startupLogger.info("DBSchemaDiff :: validate() :: skipDBSchemaDiff :: " + Boolean.getBoolean("skipDBSchemaDiff")); //No I18N

        // Boolean.getBoolean is true only when the system property is set to "true", ignoring
        // case; an absent property means the check runs.
        if(Boolean.getBoolean("skipDBSchemaDiff")) { //No I18N
            startupLogger.info("Skipping DBSchemaDiff.validate() since skipDBSchemaDiff system property is true."); //No I18N
            return;
        }

        //Check whether the setup is running in onLineDemoMode or not. If it's true, this program should not exit if it has error mismatch.
        startupLogger.info("DBSchemaDiff :: validate() :: isOnlineDemo :: " + OnLineDemoXMLParser.getInstance().isOnLineDemo()); //No I18N
        if(OnLineDemoXMLParser.getInstance().isOnLineDemo()) {
            startupLogger.info("Skipping DBSchemaDiff.validate() since isOnlineDemo is true."); //No I18N
            return;
        }

        startupLogger.info("DBSchemaDiff :: validate() :: isDataPrePopulationStart :: " + System.getProperty("isDataPrePopulationStart")); //No I18N
        startupLogger.info("DBSchemaDiff :: validate() :: isFreshStart :: " + NmsUtil.isFreshStart());              //No I18N

        // Comparing with "true".equals covers an unset property, where getProperty returns null.
        // On any other start both the comparison and exitIfError are skipped.
        if("true".equals(System.getProperty("isDataPrePopulationStart")) || NmsUtil.isFreshStart()) { //No I18N

            validateDBSchema(PureUtils.rootDir);
            validateDDvsDBSchema(PureUtils.rootDir);

            logger.info("mismatchMap :: " +  mismatchMap); //No I18N
            logger.info("errorMismatchMap :: " + errorMismatchMap); //No I18N

            logger.info("ddVsPgsqlMismatchMap :: " +  ddVsPgsqlMismatchMap); //No I18N
            logger.info("ddVsPgsqlErrorMismatchMap :: " + ddVsPgsqlErrorMismatchMap); //No I18N

            logger.info("ddVsMssqlMismatchMap :: " +  ddVsMssqlMismatchMap); //No I18N
            logger.info("ddVsMssqlErrorMismatchMap :: " + ddVsMssqlErrorMismatchMap); //No I18N

            exitIfError();
        }
    }

    /**
     * Only the three error maps decide the outcome; mismatches that an ignore file covers stay in
     * the plain maps and never stop startup. It needs init to have created the maps.
     */
    private static void exitIfError() throws Exception {

        // Example: if only ddVsMssqlErrorMismatchMap has an entry, isExit is true and the message
        // below lists just the data-dictionary vs MSSQL line before the exception is thrown.
        boolean isExit = !errorMismatchMap.isEmpty() || !ddVsPgsqlErrorMismatchMap.isEmpty() || !ddVsMssqlErrorMismatchMap.isEmpty();
        logger.info("isExit :: " + isExit); //No I18N
        startupLogger.info("DBSchemaDiff :: exitIfError() :: isExit :: " + isExit); //No I18N

        if(!isExit) { return; }

        StringBuilder error = new StringBuilder("We can see some discrepancy in Table definition wihle comparing"); //No I18N
        error.append("\n").append("\n"); //No I18N

        if(!errorMismatchMap.isEmpty()) {
            error.append("=> MSSQL DatabaseSchema.conf vs PGSQL DatabaseSchema.conf"); //No I18N
            error.append("\n"); //No I18N
        }
        if(!ddVsPgsqlErrorMismatchMap.isEmpty()) {
            error.append("=> data-dictionary.xml vs PGSQL DatabaseSchema.conf"); //No I18N
            error.append("\n"); //No I18N
        }
        if(!ddVsMssqlErrorMismatchMap.isEmpty()) {
            error.append("=> data-dictionary.xml vs MSSQL DatabaseSchema.conf"); //No I18N
            error.append("\n"); //No I18N
        }

        error.append("\n"); //No I18N
        error.append("Please refer /logs/DBSchemaDiff.err for detailed discrepancies."); //No I18N
        error.append("\n"); //No I18N
        error.append("Please refer /logs/DBSchemaDiff.log for debug prints."); //No I18N
        error.append("\n").append("\n"); //No I18N
        error.append("Please resolve the issue, checkin and trigger a new build."); //No I18N
        error.append("\n"); //No I18N
        error.append("Try DB prepopulation again with new build."); //No I18N
        error.append("\n").append("\n"); //No I18N

        ConsoleOut.println("");
        ConsoleOut.println("=======================================================================");
        ConsoleOut.println(error.toString());
        ConsoleOut.println("=======================================================================");

        startupLogger.info("");
        startupLogger.severe("=======================================================================");
        startupLogger.severe("" + error.toString());
        startupLogger.severe("=======================================================================");

        // Thrown after the console and startup-log output, so the detailed text is already on
        // screen when the caller sees the short message.
        throw new Exception(ERROR_MESSAGE);

    }

    /**
     * Gathers table definitions from three dictionaries, keeps those named in the schema files,
     * and compares each with the PGSQL and then the MSSQL definition. It returns the two
     * data-dictionary error maps under the keys dd_vs_pgsql and dd_vs_mssql. pgsqlTDs, mssqlTDs
     * and dbSchemaTables must already be set by validateDBSchema.
     */
    private static Properties validateDDvsDBSchema(String opmHomeDir) throws Exception {

        // The application dictionary file; whether it exists decides below whether a failure
        // anywhere in this method stops startup or is only logged.
        File ddXml = new File(FileConstants.DATA_DICTIONARY_XML);

        logger.info("Entering :: validateDDvsDBSchema"); //No I18N
        logger.info("validateDDvsDBSchema : ddXml :: " + ddXml.getAbsolutePath()); //No I18N
        logger.info("validateDDvsDBSchema : ddXml :: " + ddXml.exists()); //No I18N

        try {
            List<TableDefinition> allTableDefnList = new ArrayList<>();

            // META-DD Tables Details
            URL metaDDURL = DataDictionary.class.getResource("conf/meta-dd.xml"); //NO I18N
            // The meta and persistence dictionaries are loaded as class-path resources next to
            // DataDictionary, while the application one is read from the file path above.
            DataDictionary metaDD = DataDictionaryParser.getDataDictionary(metaDDURL);
            allTableDefnList.addAll(metaDD.getTableDefinitions());

            // Persistence-DD Tables Details
            URL persDDURL = DataDictionary.class.getResource("conf/data-dictionary.xml"); //NO I18N
            DataDictionary persDD = DataDictionaryParser.getDataDictionary(persDDURL);
            allTableDefnList.addAll(persDD.getTableDefinitions());

            // Application DD Tables Details
            DataDictionary dd = DataDictionaryParser.getDataDictionary(ddXml.toURL());
            allTableDefnList.addAll(dd.getTableDefinitions());

            // A table defined in more than one dictionary is kept once per definition and compared
            // each time, and all its mismatches land under the same table name.
            List<TableDefinition> ddDBSchemaTDs = new ArrayList<>();
            List<String> ddDBSchemaTables = new ArrayList<>();
            for(TableDefinition tableDefinition : allTableDefnList) {

                String ddTableName = tableDefinition.getTableName();
                // The lookup ignores case because dictionary and schema files may spell the same
                // table differently; the later map lookup in compareDDvsSchema also ignores case
                // through the TreeMap comparator.
                boolean contains = dbSchemaTables.stream().anyMatch(ddTableName::equalsIgnoreCase);

                if(contains) {
                    ddDBSchemaTables.add(ddTableName);
                    ddDBSchemaTDs.add(tableDefinition);
                }
            }

            logger.info("Table count present in DataDictionary  :: " + allTableDefnList.size()); //No I18N
            logger.info("Table count present in PGSQL DatabaseSchema.conf :: " + pgsqlTDs.size()); //No I18N
            logger.info("Table count present in MSSQL DatabaseSchema.conf :: " + mssqlTDs.size()); //No I18N
            logger.info("Table count present in both DBSchema and DataDictionary :: " + ddDBSchemaTDs.size()); //No I18N
            logger.info("Tables count present in both DBSchema and DataDictionary :: " + ddDBSchemaTables); //No I18N

            logger.info(""); //No I18N
            logger.info("--------------------------------------------------------------------------------------"); //No I18N

            // Each call sets the flags per table, so PGSQL results go to the ddVsPgsql maps and
            // MSSQL results to the ddVsMssql maps, even though both calls use the same filtered
            // list.
            compareDDvsSchema(ddDBSchemaTDs, pgsqlTDs, "DataDictionary", "PGSQL"); //No I18N
            compareDDvsSchema(ddDBSchemaTDs, mssqlTDs, "DataDictionary", "MSSQL"); //No I18N
        } catch (Exception e) {
            logger.info("validateDDvsDBSchema : Logg exceptin :: " + e.getMessage()); //No I18N
            e.printStackTrace();
            // a data dictionary that is there but cannot be read fails the validation
            if(ddXml.exists()) {
                throw e;
            }
        }
        Properties returnProps = new Properties();
        returnProps.put("dd_vs_pgsql", ddVsPgsqlErrorMismatchMap); //No I18N
        returnProps.put("dd_vs_mssql", ddVsMssqlErrorMismatchMap); //No I18N

        return returnProps;
    }

    /**
     * Uses each dictionary table as the source, so descriptions read "missing in PGSQL file" or
     * "missing in MSSQL file". The printing after the loop depends on the flags left by the last
     * findDiff call, which name this comparison.
     */
    private static void compareDDvsSchema(List<TableDefinition> ddTDs, Map<String, TableDefinition> schemaTDs, String source, String destination) {

        for(TableDefinition ddTD : ddTDs) {
            String ddSchemaTableName = ddTD.getTableName();
            // schemaTDs is a case-insensitive TreeMap, so a dictionary name such as Devices finds
            // the schema entry DEVICES.
            TableDefinition dbSchemaTD = schemaTDs.get(ddSchemaTableName);

            logger.info("ddSchemaTableName from dd :: " + ddSchemaTableName + "  :: from DB schema :: " + dbSchemaTD.getTableName()); //No I18N

            findDiff(ddTD, dbSchemaTD, source, destination);
        }

        // Printing happens once, after every table, so each recorded mismatch is sorted into the
        // error map exactly once for this comparison.
        printMismatch();
        printErrorMismatch();
    }

    /**
     * Opens the two log files under the logs directory and replaces all six mismatch maps with
     * empty ones, so a new run does not see results from an earlier one.
     */
    private static void init() {

        File logFile = new File(FileConstants.LOGS_DIR + "DBSchemaDiff.log");
        File errFile = new File(FileConstants.LOGS_DIR + "DBSchemaDiff.err");

        // The debug log gets FileFormatter with date, time and level on each line; the error log
        // gets ErrFileFormatter, which writes the message alone.
        logger = getLogger("DBSchemaDiffLog", logFile.getAbsolutePath(), true);
        errLogger = getLogger("DBSchemaDiffErrLog", errFile.getAbsolutePath(), false);

        mismatchMap = new HashMap<>(); //No I18N
        errorMismatchMap = new HashMap<>(); //No I18N

        ddVsPgsqlMismatchMap = new HashMap<>(); //No I18N
        ddVsPgsqlErrorMismatchMap = new HashMap<>(); //No I18N

        ddVsMssqlMismatchMap = new HashMap<>(); //No I18N
        ddVsMssqlErrorMismatchMap = new HashMap<>(); //No I18N
    }

    /**
     * Parses both schema files, stops with an exception unless they hold the same table names,
     * then compares every table pair and returns errorMismatchMap. On success it leaves pgsqlTDs,
     * mssqlTDs and dbSchemaTables set for validateDDvsDBSchema.
     */
    private static Map<String, Properties> validateDBSchema(String opmHomeDir) throws Exception {

        String pgsqlSchemaFile = FileConstants.CONF_POSTGRESQL_DIR  + "DatabaseSchema.conf";
        String mssqlSchemaFile = FileConstants.CONF_MSSQL_DIR + "DatabaseSchema.conf";

        startupLogger.info("pgsqlSchemaFile :: " + pgsqlSchemaFile); //No I18N
        startupLogger.info("mssqlSchemaFile :: " + mssqlSchemaFile); //No I18N

        //Creating data types map to compare the datatypes between PSQL and MSSQL.
        dataTypeTemplate.setProperty("VARCHAR", "CHAR"); //NO I18N
        dataTypeTemplate.setProperty("TEXT", "CHAR"); //NO I18N
        dataTypeTemplate.setProperty("CITEXT", "CHAR"); //NO I18N
        dataTypeTemplate.setProperty("BYTEA", "SCHAR"); //NO I18N
        dataTypeTemplate.setProperty("IMAGE", "SCHAR"); //NO I18N
        dataTypeTemplate.setProperty("INT", "INTEGER"); //NO I18N
        dataTypeTemplate.setProperty("INTEGER", "INTEGER"); //NO I18N
        dataTypeTemplate.setProperty("SERIAL", "INTEGER"); //NO I18N
        dataTypeTemplate.setProperty("SMALLINT", "TINYINT"); //NO I18N
        dataTypeTemplate.setProperty("BIGINT", "BIGINT"); //NO I18N
        dataTypeTemplate.setProperty("BIGSERIAL", "BIGINT"); //NO I18N
        dataTypeTemplate.setProperty("DOUBLE", "DOUBLE"); //NO I18N
        dataTypeTemplate.setProperty("TIMESTAMP", "DATETIME"); //NO I18N

        // Both files are parsed the same way; the second argument only fills the module name on
        // each TableDefinition.
        pgsqlTDs = getTableDetailsFromDatabaseSchema(pgsqlSchemaFile, "OpManager"); //No I18N
        mssqlTDs = getTableDetailsFromDatabaseSchema(mssqlSchemaFile, "OpManager"); //No I18N

        //PROTOCOLDETAILS table is left out of the comparison.
        pgsqlTDs.remove("PROTOCOLDETAILS"); //No I18N

        //These three tables are left out of the MSSQL side of the comparison.
        mssqlTDs.remove("FEED_LOGIN_PARAMS");
        mssqlTDs.remove("FEED_PROXY_PARAMS");
        mssqlTDs.remove("FEED_URL");

        startupLogger.info("pgsql databaseschema.conf tables :: " + pgsqlTDs.size()); //No I18N
        startupLogger.info("mssql databaseschema.conf tables :: " + mssqlTDs.size()); //No I18N

        //If table count is not matching, throw exception as this schema should be done properly
        if(pgsqlTDs.size() != mssqlTDs.size()) {

            logger.info("");
            logger.info("ERROR :: Table count is not matching between PGSQL and MSSQL DatabaseSchema.conf");
            logger.info("");
            logger.info("------------------------------- PGSQL tables list ------------------------------");
            logger.info("" + pgsqlTDs.keySet());

            logger.info("------------------------------- MSSQL tables list ------------------------------");
            logger.info("" + mssqlTDs.keySet());
            logger.info("--------------------------------------------------------------------------------");

            logger.info("");
            logger.info("Please verify the mismatch. Rectify it and do prepopulation again with new build");
            logger.info("");

            ConsoleOut.println("");
            ConsoleOut.println("ERROR :: Table count is not matching between PGSQL and MSSQL DatabaseSchema.conf");
            ConsoleOut.println("");

            ConsoleOut.println("PGSQL DatabaseSchema.conf tables size :: " + pgsqlTDs.size());
            ConsoleOut.println("MSSQL DatabaseSchema.conf tables size :: " + mssqlTDs.size());
            ConsoleOut.println("");
            ConsoleOut.println("Please refer /logs/DBSchemaDiff.log for more details.");
            ConsoleOut.println("--------------------------------------------------------------------------------");
            ConsoleOut.println("");
            ConsoleOut.println("Please verify the mismatch. Rectify it and do prepopulation again with new build");
            ConsoleOut.println("");

            throw new Exception(ERROR_MESSAGE);
        }

        // With equal sizes, containment proves the two name sets are equal. Example: PGSQL {A, B}
        // and MSSQL {A, C} pass the count check with 2 and 2, but fail here because C is not a
        // PGSQL table.
        boolean containsAll = pgsqlTDs.keySet().containsAll(mssqlTDs.keySet());

        if(!containsAll) {

            logger.info("");
            logger.info("ERROR :: Few tables are not present in PGSQL and MSSQL DatabaseSchema.conf");
            logger.info("");
            logger.info("------------------------------- PGSQL tables list ------------------------------");
            logger.info("" + pgsqlTDs.keySet());

            logger.info("------------------------------- MSSQL tables list ------------------------------");
            logger.info("" + mssqlTDs.keySet());
            logger.info("--------------------------------------------------------------------------------");

            logger.info("");
            logger.info("Please verify the mismatch. Rectify it and do prepopulation again with new build");
            logger.info("");

            ConsoleOut.println("");
            ConsoleOut.println("--------------------------------------------------------------------------------");
            ConsoleOut.println("ERROR :: Few tables are not present in PGSQL and MSSQL DatabaseSchema.conf");
            ConsoleOut.println("");

            ConsoleOut.println("PGSQL DatabaseSchema.conf tables size :: " + pgsqlTDs.size());
            ConsoleOut.println("MSSQL DatabaseSchema.conf tables size :: " + mssqlTDs.size());
            ConsoleOut.println("");
            ConsoleOut.println("Please refer /logs/DBSchemaDiff.log for more details.");
            ConsoleOut.println("--------------------------------------------------------------------------------");
            ConsoleOut.println("");
            ConsoleOut.println("Please verify the mismatch. Rectify it and do prepopulation again with new build");
            ConsoleOut.println("");

            throw new Exception(ERROR_MESSAGE);
        }

        // A live view of pgsqlTDs' keys; after the checks above it names exactly the MSSQL tables
        // too.
        dbSchemaTables = pgsqlTDs.keySet();

        findDiff(pgsqlTDs, mssqlTDs);

        return errorMismatchMap;
    }


    /**
     * Walks the MSSQL tables and compares each with its PGSQL namesake, MSSQL as source, so
     * descriptions say what is missing in PGSQL. If either map is null it returns before printing;
     * otherwise mismatches are printed and sorted once after all tables.
     */
    private static void findDiff(Map<String, TableDefinition> pgsqlSchemaTDs, Map<String, TableDefinition> mssqlSchemaTDs) {

        if(pgsqlSchemaTDs == null || mssqlSchemaTDs == null) {
            return;
        }

        for(Map.Entry<String, TableDefinition> entry : mssqlSchemaTDs.entrySet()) {
            String tableName = entry.getKey();
            TableDefinition mssqlTD = entry.getValue();

            TableDefinition pgsqlTD = pgsqlSchemaTDs.get(tableName);

            if(pgsqlTD != null) {
                findDiff(mssqlTD, pgsqlTD, "MSSQL", "PGSQL"); //No I18N
            }
        }

        printMismatch();
        printErrorMismatch();
    }

    /**
     * Sets the routing flags from the two labels before any comparison, because every setMismatch
     * call below reads them. The five checks run in a fixed order and each records its own
     * mismatches, so one failing check does not stop the others. The flags stay set after return,
     * which the print methods rely on.
     */
    private static void findDiff(TableDefinition sourceTD, TableDefinition destinationTD, String source, String destination) {

        isDBSchemaDiff = "MSSQL".equalsIgnoreCase(source) && "PGSQL".equalsIgnoreCase(destination); //No I18N
        isDDvsPgsqlSchema = "DataDictionary".equalsIgnoreCase(source) && "PGSQL".equalsIgnoreCase(destination); //No I18N
        isDDvsMssqlSchema = "DataDictionary".equalsIgnoreCase(source) && "MSSQL".equalsIgnoreCase(destination); //No I18N

        logger.info("isDBSchemaDiff :: " + isDBSchemaDiff + ", isDDvsPgsqlSchema :: " + isDDvsPgsqlSchema + ", isDDvsMssqlSchema :: " + isDDvsMssqlSchema); //No I18N

        compareColumns(sourceTD, destinationTD, source, destination);
        comparePrimaryKey(sourceTD, destinationTD, source, destination);
        compareForeignKey(sourceTD, destinationTD, source, destination);
        compareUniqueKey(sourceTD, destinationTD, source, destination);
        compareIndex(sourceTD, destinationTD, source, destination);

        logger.info("--------------------------------------------------------------------------------------"); //No I18N
        logger.info("");
    }

    /**
     * Records mismatches of columns between two table definitions. Differing column counts give
     * only COLUMN_SIZE_MISMATCH and skip the per-column checks, so a table with an extra column
     * shows no datatype or length differences until the counts agree.
     */
    private static void compareColumns(
            TableDefinition sourceTD, TableDefinition destinationTD, String source, String destination) {

        if(sourceTD.getColumnNames().size() != destinationTD.getColumnNames().size()) {

            String desc = source + " : [" + sourceTD.getColumnNames().size() + "], " + destination + " : [" + destinationTD.getColumnNames().size() + "]";
            setMismatch(sourceTD.getTableName(),"COLUMN_SIZE_MISMATCH", desc);         //No I18N
            return;
        }

        List sourceCols = sourceTD.getColumnNames();
        List destinationCols = destinationTD.getColumnNames();

        logger.info("[" + sourceTD.getTableName() + "] Compare_Columns :: sourceCols :: " + sourceCols + ", destinationCols :: " + destinationCols); //No I18N

        // Only source columns are checked against the destination; with equal counts, a source
        // column missing there means the destination has a column the source lacks. The list
        // lookup uses equals, so names must match in case.
        for(Object sourceCol : sourceCols) {

            if(!destinationCols.contains(sourceCol)) {
                setMismatch(sourceTD.getTableName(), "COLUMN_MISSING", "Column Name : [" + sourceCol + "] is missing in " + destination + " DatabaseSchema.conf"); //No I18N
            } else {

                ColumnDefinition sourceColDef = sourceTD.getColumnDefinitionByName(String.valueOf(sourceCol));
                ColumnDefinition destinationColDef = destinationTD.getColumnDefinitionByName(String.valueOf(sourceCol));

                logger.info("[" + sourceTD.getTableName() + "] Compare_Columns :: Column name :: " + sourceCol + ", DataType : " + source + "  :: [" + sourceColDef.getDataType() + "], " + destination + " :: [" + destinationColDef.getDataType() + "]"); //No I18N
                if(!sourceColDef.getDataType().equalsIgnoreCase(destinationColDef.getDataType())) {
                    // Descriptions start with "Column Name : [X]" on purpose: isIgnore finds
                    // ignored columns by searching for exactly that text, so changing this format
                    // stops column entries in the ignore files from matching.
                    String desc = "Column Name : [" + sourceCol + "], " + source + " : [" + sourceColDef.getDataType() + "], " + destination + " : [" + destinationColDef.getDataType() + "]";
                    setMismatch(sourceTD.getTableName(), "COLUMN_DATATYPE_MISMATCH", desc); //No I18N
                }

                logger.info("[" + sourceTD.getTableName() + "] Compare_Columns :: Column name :: " + sourceCol + ", ColumnLength : " + source + "  :: [" + sourceColDef.getMaxLength() + "], " + destination + " :: [" + destinationColDef.getMaxLength() + "]"); //No I18N
                // Lengths are compared as ints. Example: MSSQL 100 and PGSQL 255 on NAME give
                // "Column Name : [NAME], MSSQL : [100], PGSQL : [255]" under
                // COLUMN_LENGTH_MISMATCH.
                if(sourceColDef.getMaxLength() != destinationColDef.getMaxLength()) {

                    String desc = "Column Name : [" + sourceCol + "], " + source + " : [" + sourceColDef.getMaxLength() + "], " + destination + " : [" + destinationColDef.getMaxLength() + "]"; //No I18N
                    setMismatch(sourceTD.getTableName(), "COLUMN_LENGTH_MISMATCH", desc); //No I18N
                }
            }
        }
    }

    /**
     * A null primary key means the table has none. When exactly one side lacks it, only
     * PRIMARY_KEY_MISSING is recorded, naming the side that lacks it; when both lack it nothing is
     * recorded. The column checks run only when both keys exist.
     */
    private static void comparePrimaryKey(TableDefinition sourceTD, TableDefinition destinationTD, String source, String destination){

        PrimaryKeyDefinition sourcePK = sourceTD.getPrimaryKey();
        PrimaryKeyDefinition destinationPK = destinationTD.getPrimaryKey();

        if(destinationPK != null && sourcePK == null) {
            setMismatch(sourceTD.getTableName(), "PRIMARY_KEY_MISSING","PK is missing in " + source + " file"); //No I18N
            return;
        } else if(destinationPK == null && sourcePK != null) {
            setMismatch(sourceTD.getTableName(), "PRIMARY_KEY_MISSING","PK is missing in " + destination + " file"); //No I18N
            return;
        } else if(destinationPK == null && sourcePK == null) {
            logger.info("[" + sourceTD.getTableName() + "] Compare_PK :: There is no PK for this table in both " + source + " and " + destination + " file."); //No I18N
            return;
        }

        // A count difference is recorded alone and the per-column check is skipped. With equal
        // counts, column order does not matter: only membership of each source column is tested.
        if(sourcePK.getColumnList().size() != destinationPK.getColumnList().size()) {

            String desc = source+" : ["+sourcePK.getColumnList().size()+"], "+destination+" : ["+destinationPK.getColumnList().size()+"]"; //No I18N
            setMismatch(sourceTD.getTableName(),"PRIMARY_KEY_COLUMN_SIZE_MISMATCH",desc); //No I18N
            return;
        }

        List<String> sourcePKCols = sourcePK.getColumnList();
        List<String> destinationPKCols = destinationPK.getColumnList();

        logger.info("[" + sourceTD.getTableName() + "] Compare_PK :: sourcePKCols :: " + sourcePKCols + ", destinationPKCols :: " + destinationPKCols); //No I18N

        for(String sourcePKCol : sourcePKCols) {

            if(!destinationPKCols.contains(sourcePKCol)) {
                String desc="PK Column ["+sourcePKCol+"] is missing in "+destination+" file"; //No I18N
                setMismatch(sourceTD.getTableName(),"PRIMARY_KEY_COLUMN_MISSING",desc); //No I18N
            }
        }
    }

    /**
     * Foreign keys are paired by name, so two files that name the same constraint differently
     * report it as missing. When exactly one side has none, a single FOREIGN_KEY_MISSING entry is
     * recorded; a count difference is recorded alone and ends the check.
     */
    private static void compareForeignKey(TableDefinition sourceTD, TableDefinition destinationTD, String source, String destination) {

        List sourceFKs = sourceTD.getForeignKeyList();
        List destinationFKs = destinationTD.getForeignKeyList();

        if(destinationFKs.size() > 0 && sourceFKs.size() == 0) {
            setMismatch(sourceTD.getTableName(), "FOREIGN_KEY_MISSING", "FK is missing in " + source + " file."); //No I18N
            return;
        } else if(destinationFKs.size() == 0 && sourceFKs.size() > 0) {
            setMismatch(sourceTD.getTableName(), "FOREIGN_KEY_MISSING", "FK is missing in " + destination + " file."); //No I18N
            return;
        } else if(destinationFKs.size() == 0 && sourceFKs.size() == 0) {
            logger.info("[" + sourceTD.getTableName() + "] Compare_FK :: There is no FK for this table in both " + source + " and " + destination + " file."); //No I18N
            return;
        }

        if(sourceFKs.size() != destinationFKs.size()) {

            String desc = source + " : [" + sourceFKs.size() + "], " + destination + " : [" + destinationFKs.size() + "]"; //No I18N
            setMismatch(sourceTD.getTableName(), "FOREIGN_KEY_SIZE_MISMATCH", desc); //No I18N
            return;
        }

        logger.info("[" + sourceTD.getTableName() + "] Compare_FK :: FK size : " + source + " :: [" + sourceFKs.size() +"], " + destination + " :: [" + destinationFKs.size() + "]"); //No I18N

        for(Object sourceFK : sourceFKs) {
            ForeignKeyDefinition sourceFkDefn = (ForeignKeyDefinition) sourceFK;
            // The lookup goes by the source key's name; a key with no namesake is recorded and the
            // loop moves on, since its columns, tables and constraints have nothing to be compared
            // with.
            ForeignKeyDefinition destinationFkDefn = destinationTD.getForeignKeyDefinitionByName(sourceFkDefn.getName());

            logger.info("[" + sourceTD.getTableName() + "] Compare_FK :: FK name :: [" + sourceFkDefn.getName() + "]"); //No I18N

            if(destinationFkDefn == null) {
                setMismatch(sourceTD.getTableName(), "FOREIGN_KEY_MISSING", "FK Name ["+sourceFkDefn.getName()+"] is missing in "+destination+" file."); //No I18N
                continue;
            }

            // For keys parsed from a schema file, this list only holds column pairs whose slave
            // and master columns were both found while parsing, so its size can be smaller than
            // the written column list.
            List<String> sourceFkCols = sourceFkDefn.getFkColumns();
            List<String> destinationFkCols = destinationFkDefn.getFkColumns();

            logger.info("[" + sourceTD.getTableName() + "] Compare_FK :: FK name :: [" + sourceFkDefn.getName() + "], sourceFkCols :: " + sourceFkCols + ", destinationFkCols :: " + destinationFkCols); //No I18N

            if(sourceFkCols.size() != destinationFkCols.size()) {
                String desc="FK Name ["+sourceFkDefn.getName()+"] - "+source+" : ["+sourceFkCols.size()+"], "+destination+" : ["+destinationFkCols.size()+"]"; //No I18N
                setMismatch(sourceTD.getTableName(),"FOREIGN_KEY_COLUMN_SIZE_MISMATCH",desc); //No I18N
                continue;
            }

            for(String sourceFkCol : sourceFkCols) {

                if(!destinationFkCols.contains(sourceFkCol)) {
                    String desc="FK Name ["+sourceFkDefn.getName()+"] - FK Column  ["+sourceFkCol+"] is missing in "+destination+" file.";  //No I18N
                    setMismatch(sourceTD.getTableName(),"FOREIGN_KEY_COLUMN_MISSING",desc); //No I18N

                }
            }

            logger.info("[" + sourceTD.getTableName() + "] Compare_FK :: FK name :: [" + sourceFkDefn.getName() + "], Master table - " + source + "  :: [" + sourceFkDefn.getMasterTableName() + "], " + destination + " :: [" + destinationFkDefn.getMasterTableName() + "]"); //No I18N
            if(!sourceFkDefn.getMasterTableName().equalsIgnoreCase(destinationFkDefn.getMasterTableName())) {

                String desc = "FK Name ["+sourceFkDefn.getName() + "] - " + source + " : [" + sourceFkDefn.getMasterTableName() + "], " + destination + " : [" + destinationFkDefn.getMasterTableName() + "]"; //No I18N
                setMismatch(sourceTD.getTableName(), "FOREIGN_KEY_MASTER_TABLE_MISMATCH", desc); //No I18N
            }

            logger.info("[" + sourceTD.getTableName() + "] Compare_FK :: FK name :: [" + sourceFkDefn.getName() + "], Slave table - " + source + "  :: [" + sourceFkDefn.getSlaveTableName() + "], " + destination + " :: [" + destinationFkDefn.getSlaveTableName() + "]"); //No I18N
            if(!sourceFkDefn.getSlaveTableName().equalsIgnoreCase(destinationFkDefn.getSlaveTableName())) {

                String desc = "FK Name ["+sourceFkDefn.getName() + "] - " + source + " : [" + sourceFkDefn.getSlaveTableName() + "], " + destination + " : [" + destinationFkDefn.getSlaveTableName() + "]"; //No I18N
                setMismatch(sourceTD.getTableName(), "FOREIGN_KEY_SLAVE_TABLE_MISMATCH", desc); //No I18N
            }

            logger.info("[" + sourceTD.getTableName() + "] Compare_FK :: FK name :: [" + sourceFkDefn.getName() + "], Constraints - " + source + "  :: [" + sourceFkDefn.getConstraints() + "], " + destination + " :: [" + destinationFkDefn.getConstraints() + "]"); //No I18N
            // Both values are ints; for schema-file keys, getForeignKeysFromSchema sets 1 for
            // CASCADE and 0 for NO ACTION and leaves the default of ForeignKeyDefinition
            // otherwise.
            if(sourceFkDefn.getConstraints() != destinationFkDefn.getConstraints()) {

                String desc = "FK Name ["+sourceFkDefn.getName()+"] - "+source+" : ["+sourceFkDefn.getConstraints()+"], "+destination+" : ["+destinationFkDefn.getConstraints()+"]"; //No I18N
                setMismatch(sourceTD.getTableName(),"FOREIGN_KEY_CONSTRAINT_MISMATCH",desc); //No I18N
            }
        }
    }

    /**
     * A null list means the table has no unique keys, following the same missing, size and per-key
     * order as the other key checks. Keys are paired by name, and for schema files those names
     * come from getTableDetailsFromDatabaseSchema or the CONSTRAINT clause.
     */
    private static void compareUniqueKey(TableDefinition sourceTD,TableDefinition destinationTD, String source, String destination){

        List<UniqueKeyDefinition> sourceUKs = sourceTD.getUniqueKeys();
        List<UniqueKeyDefinition> destinationUKs = destinationTD.getUniqueKeys();

        if(destinationUKs != null && sourceUKs == null) {
            setMismatch(sourceTD.getTableName(), "UNIQUE_KEY_MISSING", "UK is missing in " + source + " file."); //No I18N
            return;
        } else if(destinationUKs == null && sourceUKs != null) {
            setMismatch(sourceTD.getTableName(), "UNIQUE_KEY_MISSING", "UK is missing in " + destination + " file."); //No I18N
            return;
        } else if(destinationUKs == null && sourceUKs == null) {
            logger.info("[" + sourceTD.getTableName() + "] Compare_UK :: There is no UK for this table in both " + source + " and " + destination + " file."); //No I18N
            return;
        }

        if(sourceUKs.size() != destinationUKs.size()) {

            String desc = source + " : [" + sourceUKs.size() + "], " + destination + " : [" + destinationUKs.size() + "]"; //No I18N
            setMismatch(sourceTD.getTableName(), "UNIQUE_KEY_SIZE_MISMATCH", desc); //No I18N
            return;
        }

        for(UniqueKeyDefinition sourceUK : sourceUKs) {

            String ukName = sourceUK.getName();
            // Example: a column-level UNIQUE on table T in one file gets the name T_UK, while a
            // named constraint in the other file keeps its own name, so they do not pair and
            // UNIQUE_KEY_MISSING is recorded even when the columns agree.
            UniqueKeyDefinition destinationUk = destinationTD.getUniqueKeyDefinitionByName(ukName);

            logger.info("[" + sourceTD.getTableName() + "] Compare_UK :: UK name :: [" + ukName + "]"); //No I18N
            if(destinationUk == null) {
                setMismatch(sourceTD.getTableName(), "UNIQUE_KEY_MISSING", "Unique key for Columns " + sourceUK.getColumns() + " is missing in " + destination + " file."); //No I18N
                continue;
            }

            List<String> sourceUkCols = sourceUK.getColumns();
            List<String> destinationUkCols = destinationUk.getColumns();

            logger.info("[" + sourceTD.getTableName() + "] Compare_UK :: UK name :: [" + ukName + "], UK Columns - " + source + " : " + sourceUkCols + ", " + destination+" : "+destinationUkCols + ""); //No I18N
            for(String sourceUkCol : sourceUkCols) {

                if(!destinationUkCols.contains(sourceUkCol)) {
                    String desc="UK Name ["+ukName+"] - UK Column ["+sourceUkCol+"] is missing in "+destination+" file.";  //No I18N
                    setMismatch(sourceTD.getTableName(),"UNIQUE_KEY_COLUMN_MISSING",desc); //No I18N
                }
            }
        }
    }

    /**
     * Same structure as compareUniqueKey: null means no indexes, a count difference is recorded
     * alone, and indexes are paired by name before their columns are checked for membership.
     */
    private static void compareIndex(TableDefinition sourceTD,TableDefinition destinationTD, String source, String destination) {

        List<IndexDefinition> sourceIdxs = sourceTD.getIndexes();
        List<IndexDefinition> destinationIdxs = destinationTD.getIndexes();

        if(destinationIdxs != null && sourceIdxs == null) {
            setMismatch(sourceTD.getTableName(), "INDEX_MISSING", "Index is missing in " + source + " file."); //No I18N
            return;
        } else if(destinationIdxs == null && sourceIdxs != null) {
            setMismatch(sourceTD.getTableName(), "INDEX_MISSING", "Index is missing in " + destination + " file."); //No I18N
            return;
        } else if(destinationIdxs == null && sourceIdxs == null) {
            logger.info("[" + sourceTD.getTableName() + "] Compare_IDX :: There is no Index for this table in both " + source + " and " + destination + " file."); //No I18N
            return;
        }

        if(sourceIdxs.size() != destinationIdxs.size()) {
            String desc = source + " : [" + sourceIdxs.size() + "], " + destination + " : [" + destinationIdxs.size() + "]"; //No I18N
            setMismatch(sourceTD.getTableName(), "INDEX_SIZE_MISMATCH", desc); //No I18N
            return;
        }

        for(IndexDefinition sourceIdx : sourceIdxs) {

            String idxName = sourceIdx.getName();
            logger.info("[" + sourceTD.getTableName() + "] Compare_IDX :: Index name :: [" + idxName + "]"); //No I18N

            IndexDefinition destinationIdx = destinationTD.getIndexDefinitionByName(idxName);

            if(destinationIdx == null) {
                setMismatch(sourceTD.getTableName(), "INDEX_MISSING", "Index name [" + idxName + "] is missing in " + destination + " file."); //No I18N
                continue;
            }

            List<String> sourceIndexCols = sourceIdx.getColumns();
            List<String> destinationIndexCols = destinationIdx.getColumns();

            logger.info("[" + sourceTD.getTableName() + "] Compare_IDX :: sourceIndexCols :: [" + sourceIndexCols+ "], destinationIndexCols :: [" + destinationIndexCols + "]"); //No I18N
            for(String sourceIndexCol : sourceIndexCols) {

                if(!destinationIndexCols.contains(sourceIndexCol)) {

                    String desc = "Index Name [" + idxName + "] - Index Column [" + sourceIndexCol + "] is missing in " + destination + " file."; //No I18N
                    // Only source columns missing from the destination are reported; column order
                    // inside the index is not compared.
                    setMismatch(sourceTD.getTableName(), "INDEX_COLUMN_MISMATCH", desc); //No I18N
                }
            }
        }
    }

    /**
     * Reads a DatabaseSchema.conf file into TableDefinitions keyed by table name, ignoring case.
     * Each table comes from a block between BeginCreateSchema and EndCreateSchema lines, and a
     * line starting with CREATE INDEX adds indexes. Reading stops at the first <STATS>, <STRING>
     * or <CUSTOM_STATS> line. A missing file throws FileNotFoundException; any failure is printed
     * and rethrown, and the reader is closed in finally.
     */
    private static Map<String,TableDefinition> getTableDetailsFromDatabaseSchema(String fileName,String module) throws Exception {

        // The case-insensitive order lets table lookups, the name-set checks and dictionary
        // matching treat T1 and t1 as one table.
        Map<String,TableDefinition> tableDetailsFromConf = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        BufferedReader reader = null;

        try {
            if (!new File(fileName).exists()) {
                throw new FileNotFoundException(fileName);
            }
            reader = new BufferedReader(new FileReader(fileName));
            String line = null;
            StringTokenizer token = null;

            while ((line = reader.readLine()) != null) {

                line = line.trim();
                String str = "";
                String tableName = "";

                // Joins the block into one space-separated string and drops lines starting with #.
                // Example: lines "CREATE TABLE T1 (", "ID BIGINT NOT NULL,", "PRIMARY KEY (ID))"
                // give "BeginCreateSchema CREATE TABLE T1 ( ID BIGINT NOT NULL, PRIMARY KEY (ID))
                // ".
                if (line.equals("BeginCreateSchema")) {

                    str = str+line+" ";

                    while ((line = reader.readLine().trim()) != null) {
                        if (line.equals("EndCreateSchema")) {
                            break;
                        }
                        if (!line.startsWith("#")) {
                            str = str+line+" ";
                        }
                    }
                    if(str.toLowerCase().contains("create table")) {
                        // The offset 12 is the length of "create table", so the tokenizer starts
                        // at the table name. "T1(ID ..." with no space is cut at the bracket to
                        // "T1"; a block with no CREATE TABLE keeps the empty name.
                        token = new StringTokenizer(str.substring(str.toLowerCase().indexOf("create table")+12));

                        tableName = token.nextToken();
                        if(tableName.indexOf("(") != -1) {
                            tableName = tableName.substring(0, tableName.indexOf("("));
                        }
                    }

                    TableDefinition tableDetails = new TableDefinition();

                    tableDetails.setTableName(tableName);
                    tableDetails.setTemplate(false);
                    tableDetails.setCreateTable(true);
                    tableDetails.setModuleName(module);

                    // The text between the first opening and last closing bracket is the column
                    // list. For the block above that is " ID BIGINT NOT NULL, PRIMARY KEY (ID)".
                    String columnStr = str.substring(str.indexOf("(")+1,str.lastIndexOf(")")); //No I18N
                    //remove the double quotes if the column name is having any special Scenerio Ex. "Col-Name"
                    columnStr = columnStr.replace("\"",""); //No I18N

                    // a comma inside brackets, as in UNIQUE (A, B) or DECIMAL(10,2), does not end a column
                    String[] columnsList = columnStr.split("(?<!\\([^()]{0,1000}),");

                    // Example: "ID BIGINT, NAME VARCHAR(50), CONSTRAINT T1_UK UNIQUE (A, B)"
                    // splits into three parts, because the comma inside "(A, B" follows an
                    // unclosed bracket and is not a split point.
                    for (int i = 0;i < columnsList.length;i++) {

                        // A CONSTRAINT part holding UNIQUE becomes a unique key and the loop goes
                        // on; so unique constraints are read only while no other constraint and no
                        // table-level PRIMARY KEY has come before them.
                        if(columnsList[i].trim().toUpperCase().startsWith("CONSTRAINT") && columnsList[i].toUpperCase().contains("UNIQUE")) {
                            getUniqueKeysFromSchema(columnsList[i], tableDetails, tableName);
                        } else if(columnsList[i].trim().toUpperCase().startsWith("PRIMARY KEY") || columnsList[i].trim().toUpperCase().startsWith("CONSTRAINT")) {
                            break; // Column definitions end at the first table-level PK or constraint
                        } else {

                            // Each column part adds a column first; the checks below then look in
                            // the same part for inline UNIQUE and PRIMARY KEY markers, using the
                            // first token as the column name.
                            setColumnDetails(tableDetails, columnsList[i]);

                            token = new StringTokenizer(columnsList[i]);

                            if(token.hasMoreTokens()) {
                                String columnName = token.nextToken().trim();

                                if(columnsList[i].toUpperCase().indexOf("UNIQUE") != -1) {

                                    UniqueKeyDefinition uniqueKey = new UniqueKeyDefinition();
                                    List<UniqueKeyDefinition> ukList = tableDetails.getUniqueKeys();

                                    // Names count the keys already on the table. Example: the
                                    // first inline UNIQUE on T1 is T1_UK; with one key present the
                                    // next is T1_UK1, then T1_UK2.
                                    int ukId = ukList == null ? 0 : ukList.size();
                                    uniqueKey.setName(tableName + "_UK" + (ukId == 0 ? "" : String.valueOf(ukId)));
                                    uniqueKey.addColumn(columnName);
                                    tableDetails.addUniqueKey(uniqueKey);
                                }
                                // An inline PRIMARY KEY makes a one-column key named after the
                                // table, which also stops the table-level lookup below from
                                // running.
                                if(columnsList[i].indexOf("PRIMARY KEY") != -1) {

                                    PrimaryKeyDefinition primaryKey = new PrimaryKeyDefinition();
                                    String pkName = (tableName + "_PK");

                                    primaryKey.setName(pkName);
                                    primaryKey.addColumnName(columnName);
                                    tableDetails.setPrimaryKey(primaryKey);
                                }
                            }
                        }
                    }
                    // Falls back to the first PRIMARY KEY text anywhere in the block when no
                    // inline key was found. The offset 11 is the length of "PRIMARY KEY". Example:
                    // "PRIMARY KEY (ID, NAME))" gives columns ID and NAME.
                    if(str.indexOf("PRIMARY KEY") != -1 && tableDetails.getPrimaryKey() == null) { //No I18N

                        String pkName = tableName+"_PK"; //No I18N
                        PrimaryKeyDefinition primaryKey = new PrimaryKeyDefinition();
                        primaryKey.setName(pkName);
                        String primaryKeyStr = str.substring(str.indexOf("PRIMARY KEY")+11).trim(); //No I18N
                        if(primaryKeyStr.indexOf("(") != -1 && primaryKeyStr.indexOf(")") != -1) { //No I18N
                            primaryKeyStr = primaryKeyStr.replace("\"",""); //No I18N
                            String columns = primaryKeyStr.substring(primaryKeyStr.indexOf("(")+1,primaryKeyStr.indexOf(")")).trim(); //No I18N
                            String[] columnList=columns.split(",");

                            for (int i = 0;i < columnList.length;i++) {
                                primaryKey.addColumnName(columnList[i].trim());
                            }
                            tableDetails.setPrimaryKey(primaryKey);
                        }
                    }

                    // Stored before foreign keys are read, so a key that references this same
                    // table can find its columns in the map.
                    tableDetailsFromConf.put(tableName,tableDetails);

                    // Master columns are looked up only in tables already stored, so a referenced
                    // table must appear earlier in the file for the column pair to be added.
                    getForeignKeysFromSchema(str,tableDetails,tableName, tableDetailsFromConf);

                    // A CREATE INDEX inside the block is handled after the table is stored,
                    // because getIndexesFromSchema finds its table in the map by name.
                    if(str.toUpperCase().indexOf("CREATE INDEX") != -1) {
                        getIndexesFromSchema(str,tableDetailsFromConf);
                    }
                } else if(line.toUpperCase().startsWith("CREATE INDEX")) {
                    // A stand-alone index line refers to a table parsed from an earlier block,
                    // which must already be in the map.
                    getIndexesFromSchema(line,tableDetailsFromConf);
                } else if(line.equals("<STATS>") || line.equals("<STRING>") || line.equals("<CUSTOM_STATS>")) {
                    return tableDetailsFromConf;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            if(reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return tableDetailsFromConf;
    }

    /**
     * Parses one column part into a ColumnDefinition. Whitespace runs are folded and the text is
     * upper-cased, so the stored column name is upper case. Example: "name  nvarchar(100) not
     * null" gives NAME, keyword VARCHAR, length 100, not nullable, and the type CHAR after the
     * template lookup.
     */
    private static void setColumnDetails(TableDefinition tableDetails, String columnData) throws MetaDataException {

        columnData = columnData.trim().replaceAll("\\s+"," "); //No I18N
        String columnInfo = columnData.toUpperCase();

        StringTokenizer token = new StringTokenizer(columnInfo);

        if(token.hasMoreTokens()) {

            String columnName = token.nextToken().trim();
            String datatype = token.nextToken().trim();
            String columnLength = null;
            boolean nullable = false;
            String lengthStr = null;

            // VARCHAR is tested before CHAR because every VARCHAR type also contains CHAR. The
            // length is the first bracketed value after the keyword, so "(100) NOT NULL" yields
            // 100.
            if (datatype.contains("VARCHAR")) {
                datatype = "VARCHAR"; //No I18N
                lengthStr = columnInfo.split("VARCHAR")[1];

                Matcher m = Pattern.compile("\\((.*?)\\)").matcher(lengthStr);
                if (m.find()) {
                    columnLength = m.group(1);
                }
            } else if (datatype.contains("CHAR")) {
                datatype = "CHAR"; //No I18N
                lengthStr = columnInfo.split("CHAR")[1];

                Matcher m = Pattern.compile("\\((.*?)\\)").matcher(lengthStr);
                if (m.find()) {
                    columnLength = m.group(1);
                }
            } else if (datatype.contains("FLOAT")) {
                datatype = "FLOAT"; //No I18N
                lengthStr = columnInfo.split("FLOAT")[1];

                Matcher m = Pattern.compile("\\((.*?)\\)").matcher(lengthStr);
                if (m.find()) {
                    columnLength = m.group(1);
                }
            } else if(datatype.contains("TEXT")) {
                columnLength = String.valueOf(Integer.MAX_VALUE);
            } else if(datatype.contains("IMAGE")) {
                columnLength = String.valueOf(Integer.MAX_VALUE);
            }

            // A column counts as nullable unless the text holds NOT NULL anywhere.
            nullable = !columnInfo.contains("NOT NULL");

            if(columnLength != null) {
                columnLength = columnLength.trim();
            }

            ColumnDefinition columnDetails = new ColumnDefinition();
            columnDetails.setColumnName(columnName);

            // Types without a template entry keep the raw token, such as FLOAT or a bracketed
            // type, and must then be written the same way in both files to compare equal.
            columnDetails.setDataType(dataTypeTemplate.containsKey(datatype) ? dataTypeTemplate.getProperty(datatype) : datatype);
            columnDetails.setNullable(nullable);

            if(columnLength != null) {
                columnLength = columnLength.trim();
                // The length must be a plain integer here, since Integer.parseInt rejects any
                // other text; no length leaves the definition's own default.
                columnDetails.setMaxLength(Integer.parseInt(columnLength));
            }
            tableDetails.addColumnDefinition(columnDetails);
        }
    }
    /**
     * Builds a unique key from a CONSTRAINT part: the name is the token after CONSTRAINT, whose
     * length is the offset 10, and the columns lie between the first brackets. Example:
     * "CONSTRAINT T1_UK2 UNIQUE (A, B)" gives T1_UK2 with A and B. Failures are rethrown wrapped
     * with a parse message.
     */
    private static void getUniqueKeysFromSchema(String uniqueKeyStr, TableDefinition tableDetails, String tableName) throws Exception {

        try {
            UniqueKeyDefinition uniqueKey = new UniqueKeyDefinition();

            StringTokenizer token = new StringTokenizer(uniqueKeyStr.substring(uniqueKeyStr.indexOf("CONSTRAINT")+10));
            String key = token.nextToken();
            uniqueKey.setName(key.trim());

            //remove the double quotes if the column name is having any special Scenerio Ex. "Col-Name"
            uniqueKeyStr=uniqueKeyStr.replace("\"",""); //No I18N
            String columns = uniqueKeyStr.substring(uniqueKeyStr.indexOf("(")+1,uniqueKeyStr.indexOf(")")).trim(); //No I18N
            String[] columnList=columns.split(",");

            for (int i = 0;i < columnList.length;i++) {
                uniqueKey.addColumn(columnList[i].trim());
            }
            tableDetails.addUniqueKey(uniqueKey);

        } catch(Exception ex) {
            throw new Exception("Exception occured while getting unique keys from schema", ex);
        }
    }

    /**
     * Reads the last FOREIGN KEY clause in the text, adds it, then calls itself on the text before
     * that clause, so keys are added from last to first and the recursion stops once no FOREIGN
     * KEY remains. Any failure is rethrown wrapped.
     */
    private static void getForeignKeysFromSchema(String str, TableDefinition tableDetails, String tableName, Map<String, TableDefinition> tableDetailsFromConf) throws Exception {

        try {
            if(str.toUpperCase().lastIndexOf("FOREIGN KEY") != -1) {
                String foreignKeyStr = str;
                ForeignKeyDefinition foreignKey = new ForeignKeyDefinition();

                String fkStr = foreignKeyStr.substring(0, foreignKeyStr.toUpperCase().lastIndexOf("FOREIGN KEY")); //No I18N
                // The key's name is the token after the last CONSTRAINT before this clause; 10 is
                // the length of "CONSTRAINT" and 11 below is the length of "FOREIGN KEY".
                int indexOf = fkStr.toUpperCase().lastIndexOf("CONSTRAINT");
                StringTokenizer token = new StringTokenizer(fkStr.substring(indexOf+10));
                String key = token.nextToken();
                foreignKey.setName(key.trim());

                foreignKeyStr = foreignKeyStr.substring(indexOf);

                token = new StringTokenizer(foreignKeyStr.substring(foreignKeyStr.toUpperCase().indexOf("FOREIGN KEY")+11));

                String slaveColumns = token.nextToken().trim();
                // The token after FOREIGN KEY loses its first and last character, so "(PID)"
                // becomes "PID".
                slaveColumns = slaveColumns.substring(1, slaveColumns.length()-1);

                String fkRefStr = foreignKeyStr.substring(foreignKeyStr.toUpperCase().indexOf("REFERENCES")+10);

                token = new StringTokenizer(fkRefStr);
                String strToken = token.nextToken();
                String masterTable = "";
                // Handles both "P(ID)" and "P (ID)": without a bracket in the first token, the
                // table is that token and the columns come from the next one. Example: "REFERENCES
                // P(ID) ON DELETE CASCADE" gives table P and column ID.
                if(strToken.indexOf("(") != -1) {
                    masterTable = strToken.substring(0, strToken.indexOf("("));
                } else {
                    masterTable = strToken;
                    strToken = token.nextToken();
                }
                String masterColumns = strToken.substring(strToken.indexOf("(")+1,strToken.indexOf(")"));

                foreignKey.setMasterTableName(masterTable.trim());
                foreignKey.setSlaveTableName(tableName.trim());

                // fkRefStr runs from REFERENCES to the end of the current text, so a CASCADE later
                // in that text also sets 1; CASCADE is tested before NO ACTION.
                if(fkRefStr.toUpperCase().contains("CASCADE")) {
                    foreignKey.setConstraints(1);
                } else if(fkRefStr.toUpperCase().contains("NO ACTION")) {
                    foreignKey.setConstraints(0);
                }

                if(!slaveColumns.equals("") && !masterColumns.equals("")) {
                    String[] slaveColumnList=slaveColumns.split(",");
                    String[] masterColumnList=masterColumns.split(",");
                    // Column pairs are added only when both lists have the same length, and each
                    // pair only when both column definitions are found; otherwise the key is
                    // stored with fewer columns.
                    if(slaveColumnList.length == masterColumnList.length) {
                        for (int i = 0;i < slaveColumnList.length;i++) {

                            ColumnDefinition slaveColumnDef = tableDetails.getColumnDefinitionByName(slaveColumnList[i]);
                            TableDefinition masterTableDetails = tableDetailsFromConf.get(masterTable);

                            ColumnDefinition masterColumnDef = null;
                            if(masterTableDetails != null) {
                                masterColumnDef = masterTableDetails.getColumnDefinitionByName(masterColumnList[i]);
                            }

                            if(slaveColumnDef != null && masterColumnDef != null) {
                                ForeignKeyColumnDefinition columnDef = new ForeignKeyColumnDefinition();
                                columnDef.setLocalColumnDefinition(slaveColumnDef);
                                columnDef.setReferencedColumnDefinition(masterColumnDef);
                                foreignKey.addForeignKeyColumns(columnDef);
                            }
                        }
                    }
                }
                tableDetails.addForeignKey(foreignKey);
                getForeignKeysFromSchema(str.substring(0, str.toUpperCase().lastIndexOf("FOREIGN KEY")), tableDetails, tableName, tableDetailsFromConf); //No I18N
            }
        } catch(Exception ex) {
            throw new Exception("Exception occured while reading Foreign keys from schema",ex);
        }
    }

    /**
     * Reads the first CREATE INDEX in the text: name, then the ON word, then the table token cut
     * at any bracket, and the columns in the first brackets after it. Example: "CREATE INDEX
     * T1_IDX ON T1(NAME, ID)" gives T1_IDX on T1 with NAME and ID. It then calls itself on the
     * text after that statement, so several indexes in one block are all read.
     */
    private static void getIndexesFromSchema(String line, Map<String, TableDefinition> tableDetailsFromConf) throws Exception {

        try {
            if(line.toUpperCase().indexOf("CREATE INDEX") != -1) {

                String indexStr = line.substring(line.toUpperCase().indexOf("CREATE INDEX")+12);

                StringTokenizer token = new StringTokenizer(indexStr);
                String indexName = token.nextToken();
                token.nextToken();//consume the ON token
                String index = token.nextToken();
                String tableName = "";
                if(index.indexOf("(") != -1) {
                    tableName = index.substring(0, index.indexOf("("));
                } else {
                    tableName = index;
                }
                // The table must already be in the map, which is why indexes are only read after
                // their table is stored.
                TableDefinition tableDetails = tableDetailsFromConf.get(tableName);

                IndexDefinition indexDef = new IndexDefinition();
                indexDef.setName(indexName);

                if(indexStr.indexOf("(") != -1 && indexStr.indexOf(")") != -1) { //No I18N

                    //remove the double quotes if the column name is having any special Scenerio Ex. "Col-Name"
                    indexStr = indexStr.replace("\"",""); //No I18N
                    String columns = indexStr.substring(indexStr.indexOf("(")+1,indexStr.indexOf(")")).trim(); //No I18N
                    String[] columnList=columns.split(",");

                    for (int i = 0;i < columnList.length;i++) {
                        indexDef.addColumn(columnList[i].trim());
                    }
                }
                tableDetails.addIndex(indexDef);
                getIndexesFromSchema(line.substring(line.toUpperCase().indexOf("CREATE INDEX")+12),tableDetailsFromConf); //No I18N
            }
        } catch(Exception ex) {
            throw new Exception("Exception occured while reading indexes from schema",ex);
        }
    }

    /**
     * Parent handlers are turned off so messages go only to this file. If the file handler cannot
     * be created, the stack trace is printed and the logger comes back with no handler, so its
     * messages are dropped.
     */
    private static Logger getLogger(String logName, String logFileName, boolean debug) {
        Logger logger = null;
        try {
            logger = Logger.getLogger(logName);
            logger.setUseParentHandlers(false);
            FileHandler fileHandler = new FileHandler(logFileName);
            fileHandler.setFormatter(debug ? new FileFormatter() : new ErrFileFormatter());
            logger.addHandler(fileHandler);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return logger;
    }

    /**
     * Writes "[date]|[time]|[LEVEL] : message" with any stack trace appended; the date and time
     * are taken when the line is formatted, not from the record.
     */
    private static class FileFormatter extends Formatter {

        @Override
        public String format(LogRecord rec) {
            StringBuffer message = new StringBuffer();
            message.append("["+new SimpleDateFormat("MM-dd-yyyy").format(new Date())+"]|["+new SimpleDateFormat("HH:mm:ss:SSS").format(new Date())+"]|["+rec.getLevel().toString()+"] : ");
            message.append(formatMessage(rec));
            if(rec.getThrown() != null) {
                StringWriter sw = null;
                try {
                    sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    rec.getThrown().printStackTrace(pw);
                    pw.close();
                    message.append(sw.toString());
                    sw.close();
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
            message.append(System.getProperty("line.separator"));
            return message.toString();
        }
    }

    /**
     * Writes the formatted message and a line separator only, so the error file reads as a plain
     * report.
     */
    private static class ErrFileFormatter extends Formatter {

        @Override
        public String format(LogRecord rec) {
            StringBuffer message = new StringBuffer(formatMessage(rec));
            message.append(System.getProperty("line.separator"));
            return message.toString();
        }
    }


    /**
     * Returns the live map for the comparison the flags name, so callers can read or change it;
     * with no flag set, the fresh empty map makes the print methods do nothing.
     */
    private static Map<String, Properties> getMismatchMap() {

        if(isDBSchemaDiff) {
            return mismatchMap;
        } else if(isDDvsPgsqlSchema) {
            return ddVsPgsqlMismatchMap;
        } else if(isDDvsMssqlSchema) {
            return ddVsMssqlMismatchMap;
        }

        return new HashMap<>();
    }

    private static Map<String, Properties> getErrorMismatchMap() {

        if(isDBSchemaDiff) {
            return errorMismatchMap;
        } else if(isDDvsPgsqlSchema) {
            return ddVsPgsqlErrorMismatchMap;
        } else if(isDDvsMssqlSchema) {
            return ddVsMssqlErrorMismatchMap;
        }

        return new HashMap<>();
    }

    /**
     * Returns the table's stored Properties when present, so setMismatch adds to existing kinds;
     * otherwise it gives a new, unstored Properties that setMismatch then stores.
     */
    private static Properties getMismatch(String tableName) {

        if(isDBSchemaDiff) {

            if(mismatchMap.containsKey(tableName)) {
                return mismatchMap.get(tableName);
            }
        } else if(isDDvsPgsqlSchema) {
            if(ddVsPgsqlMismatchMap.containsKey(tableName)) {
                return ddVsPgsqlMismatchMap.get(tableName);
            }
        } else if(isDDvsMssqlSchema) {
            if(ddVsMssqlMismatchMap.containsKey(tableName)) {
                return ddVsMssqlMismatchMap.get(tableName);
            }
        }

        return new Properties();
    }

    private static Properties getErrorMismatch(String tableName) {

        if(isDBSchemaDiff) {

            if(errorMismatchMap.containsKey(tableName)) {
                return errorMismatchMap.get(tableName);
            }
        } else if(isDDvsPgsqlSchema) {
            if(ddVsPgsqlErrorMismatchMap.containsKey(tableName)) {
                return ddVsPgsqlErrorMismatchMap.get(tableName);
            }
        } else if(isDDvsMssqlSchema) {
            if(ddVsMssqlErrorMismatchMap.containsKey(tableName)) {
                return ddVsMssqlErrorMismatchMap.get(tableName);
            }
        }
        return new Properties();
    }

    /**
     * Appends one description under its kind for the table. Example: two missing columns in table
     * T give {COLUMN_MISSING=[first, second]}. Putting back the same Properties object is harmless
     * when it was already stored.
     */
    private static void setMismatch(String tableName, String mismatchName, String mismatchDescription) {

        Properties mismatchProps = getMismatch(tableName);
        List<String> mismatchDescriptions = null;

        if(mismatchProps.containsKey(mismatchName)) {
            mismatchDescriptions = (List<String>) mismatchProps.get(mismatchName);
        } else {
            mismatchDescriptions = new ArrayList<>();
        }

        mismatchDescriptions.add(mismatchDescription);
        mismatchProps.put(mismatchName, mismatchDescriptions);

        if(isDBSchemaDiff) {
            mismatchMap.put(tableName, mismatchProps);
        } else if(isDDvsPgsqlSchema) {
            ddVsPgsqlMismatchMap.put(tableName, mismatchProps);
        } else if(isDDvsMssqlSchema) {
            ddVsMssqlMismatchMap.put(tableName, mismatchProps);
        }
    }

    /**
     * Same as setMismatch but on the error maps; printMismatch calls it only for descriptions no
     * ignore entry covers.
     */
    private static void setErrorMismatch(String tableName, String mismatchName, String mismatchDescription) {

        Properties mismatchProps = getErrorMismatch(tableName);
        List<String> mismatchDescriptions = null;

        if(mismatchProps.containsKey(mismatchName)) {
            mismatchDescriptions = (List<String>) mismatchProps.get(mismatchName);
        } else {
            mismatchDescriptions = new ArrayList<>();
        }

        mismatchDescriptions.add(mismatchDescription);
        mismatchProps.put(mismatchName, mismatchDescriptions);

        if(isDBSchemaDiff) {
            errorMismatchMap.put(tableName, mismatchProps);
        } else if(isDDvsPgsqlSchema) {
            ddVsPgsqlErrorMismatchMap.put(tableName, mismatchProps);
        } else if(isDDvsMssqlSchema) {
            ddVsMssqlErrorMismatchMap.put(tableName, mismatchProps);
        }
    }

    /**
     * Loads the ignore file that matches the current comparison from the conf directory, then
     * walks every recorded mismatch and copies each description that isIgnore does not cover into
     * the error map. A missing file gives empty properties, so every mismatch becomes an error.
     */
    private static void printMismatch() {

        logger.info("isDBSchemaDiff :: " +  isDBSchemaDiff + ", isDDvsPgsqlSchema :: " + isDDvsPgsqlSchema + ", isDDvsMssqlSchema :: " + isDDvsMssqlSchema); //No I18N

        // Starts at the MSSQL vs PGSQL file name, so with no flag set that file is still loaded.
        String fileName = "dbschema_ignore_tables.properties";

        if(isDBSchemaDiff) {
            fileName = "dbschema_ignore_tables.properties";
        } else if(isDDvsPgsqlSchema) {
            fileName = "dd_vs_pgsqldbschema_ignore_tables.properties";
        } else if(isDDvsMssqlSchema) {
            fileName = "dd_vs_mssqldbschema_ignore_tables.properties";
        }

        logger.info("Ignore properties file name :: " + fileName); //No I18N
        Properties ignoreProps = loadProperties(FileConstants.CONF_DIR + fileName);
        logger.info("ignoreProps :: " + ignoreProps); //No I18N

        Map<String, Properties> mismatchMap = getMismatchMap();

        if(mismatchMap.size() > 0) {

            logger.info("");
            logger.info("##############################################################################################");

            if(isDBSchemaDiff) {
                logger.info("######################## MSSQL vs PGSQL DatabaseSchema.conf ##################################");
            } else if(isDDvsPgsqlSchema) {
                logger.info("#################### DataDictionary vs PGSQL DatabaseSchema.conf #############################");
            } else if(isDDvsMssqlSchema) {
                logger.info("#################### DataDictionary vs MSSQL DatabaseSchema.conf #############################");
            }

            logger.info("##############################################################################################");
            logger.info("");

            Set<Map.Entry<String, Properties>> entrySet = mismatchMap.entrySet();
            for(Map.Entry<String, Properties> entry : entrySet) {
                String tableName = entry.getKey();
                logger.info("Table name : [" + tableName + "]"); //No I18N

                Properties mismatchProps = entry.getValue();
                Set<Object> mismatchNames = mismatchProps.keySet();

                for(Object mismatchName : mismatchNames) {

                    logger.info("\t" + mismatchName); //No I18N

                    List<String> mismatchDescriptions = (List<String>) mismatchProps.get(String.valueOf(mismatchName));

                    for(String mismatchDescription : mismatchDescriptions) {

                        boolean ignore = isIgnore(ignoreProps, tableName, String.valueOf(mismatchName), mismatchDescription);

                        if(ignore) {
                            logger.info("\t\t" + mismatchDescription + ", This CAN BE IGNORED"); //No I18N
                        } else {
                            logger.severe("\t\t" + mismatchDescription + ", This CANNOT BE IGNORED"); //No I18N
                            setErrorMismatch(tableName, String.valueOf(mismatchName), mismatchDescription);
                        }
                    }
                }

                logger.info("=================================================================================");
            }

            logger.info("");
            logger.info("##############################################################################################");
            logger.info("");
        }
    }

    /**
     * Writes the current comparison's error map to the error log, grouped by table and kind;
     * nothing is written when it is empty.
     */
    private static void printErrorMismatch() {

        Map<String, Properties> errorMismatchMap = getErrorMismatchMap();

        if(errorMismatchMap.size() > 0) {
            errLogger.severe("");
            errLogger.severe("##############################################################################################");

            if(isDBSchemaDiff) {
                errLogger.severe("######################## MSSQL vs PGSQL DatabaseSchema.conf ##################################");
            } else if(isDDvsPgsqlSchema) {
                errLogger.severe("#################### DataDictionary vs PGSQL DatabaseSchema.conf #############################");
            } else if(isDDvsMssqlSchema) {
                errLogger.severe("#################### DataDictionary vs MSSQL DatabaseSchema.conf #############################");
            }

            errLogger.severe("##############################################################################################");
            errLogger.severe("");

            Set<Map.Entry<String, Properties>> entrySet = errorMismatchMap.entrySet();

            for(Map.Entry<String, Properties> entry : entrySet) {
                String tableName = entry.getKey();
                errLogger.severe("Table name : [" + tableName + "]"); //No I18N

                Properties mismatchProps = entry.getValue();
                Set<Object> mismatchNames = mismatchProps.keySet();

                for(Object mismatchName : mismatchNames) {

                    errLogger.severe("\t" + mismatchName); //No I18N

                    List<String> mismatchDescriptions = (List<String>) mismatchProps.get(String.valueOf(mismatchName));

                    for(String mismatchDescription : mismatchDescriptions) {
                        errLogger.severe("\t\t" + mismatchDescription);                         //No I18N
                    }
                }
                errLogger.severe("=================================================================================");
            }

            errLogger.severe("");
            errLogger.severe("##############################################################################################");
            errLogger.severe("");
        }
    }

    /**
     * Decides whether one description is covered by the ignore file. Values are comma lists, not
     * trimmed, so no spaces may follow the commas. For column kinds, entries look like
     * TABLE[COL1;COL2]; for every other kind, an entry is just a table name, matched ignoring
     * case.
     */
    private static boolean isIgnore(Properties ignoreProps, String tableName, String mismatchName, String mismatchDescription) {

        if(ignoreProps == null || ignoreProps.size() == 0) {
            return false;
        }

        if(!ignoreProps.containsKey(mismatchName)) {
            return false;
        }

        List<String> ignoreTables = Arrays.asList(ignoreProps.getProperty(mismatchName,"").split(","));

        // Example: COLUMN_LENGTH_MISMATCH=T1[NAME;DESCR] ignores "Column Name : [NAME], MSSQL :
        // [100], PGSQL : [255]" for table T1, because the text contains "Column Name : [NAME]";
        // that column match is case-sensitive.
        if("COLUMN_MISSING".equalsIgnoreCase(mismatchName) || "COLUMN_DATATYPE_MISMATCH".equalsIgnoreCase(mismatchName) || "COLUMN_LENGTH_MISMATCH".equalsIgnoreCase(mismatchName)) { //No I18N

            for(String ignoreTableString : ignoreTables) {
                String ignoreTable =  ignoreTableString.split("\\[")[0];

                if(ignoreTable.equalsIgnoreCase(tableName)) {

                    String columnsString = ignoreTableString.substring(ignoreTableString.indexOf("[")+1, ignoreTableString.indexOf("]"));
                    List<String> ignoreColumns = Arrays.asList(columnsString.split(";"));

                    for(String ignoreColumn : ignoreColumns) {
                        if(mismatchDescription.contains("Column Name : [" + ignoreColumn + "]")) { //No I18N
                            return true;
                        }
                    }
                }
            }
        } else {

            boolean contains = ignoreTables.stream().anyMatch(tableName::equalsIgnoreCase);
            return contains;
        }

        return false;
    }

    /**
     * Returns the file's properties, or empty ones when the file is missing or cannot be read, so
     * callers always get a non-null object.
     */
    private static Properties loadProperties(String fileName) {
        Properties props = new Properties();
        File propsFile = new File(fileName);
        if(propsFile.exists()) {

            logger.info("loadProperties :: [" + propsFile.getAbsolutePath() + "] exists."); //NO I18N

         // try-with-resources closes the stream even when loading fails; the failure is only
         // printed and the properties loaded so far are returned.
         try(FileInputStream fs = new FileInputStream(propsFile);){
            props.load(fs);
         }catch(Exception e){
            e.printStackTrace();
         }
        } else {

            startupLogger.info("loadProperties :: [" + propsFile.getAbsolutePath() + "] does not exists."); //NO I18N
            logger.severe("loadProperties :: [" + propsFile.getAbsolutePath() + "] does not exists."); //NO I18N
        }
        return props;
    }
}
