/*
 * Runs DBSchemaDiff.main on small PGSQL and MSSQL DatabaseSchema.conf files, with an optional
 * data-dictionary.xml and an optional ignore properties file, all under conf/ of the working
 * directory. Any files already at those paths, and the logs, are moved into a temporary folder
 * first and moved back afterwards. diff() writes the inputs, runs main, and closes the named
 * loggers' handlers. It then stores the .log text in the log field and returns the .err text. Each
 * test changes one schema file to raise a mismatch kind, then adds an ignore entry to clear it.
 */
package com.adventnet.start.checks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DBSchemaDiffTest {

    /**
     * HOPS' type is left open, so each dialect can supply its own integer type name.
     */
    private static final String NETWORKS = "BeginCreateSchema\nCREATE TABLE Networks (\nID BIGINT NOT NULL,\nNAME VARCHAR(100) NOT NULL,\nHOPS %s,\nPRIMARY KEY (ID)\n)\nEndCreateSchema\n";
    /**
     * The slots are the unique-key name, the foreign key's ON DELETE clause and the indexed
     * column; changing any one of them makes MSSQL differ from PGSQL.
     */
    private static final String DEVICES = "BeginCreateSchema\nCREATE TABLE Devices (\nID BIGINT NOT NULL,\nNETID BIGINT,\nNAME VARCHAR(50),\n"
            + "CONSTRAINT %s UNIQUE (NAME),\nPRIMARY KEY (ID),\nCONSTRAINT Devices_FK FOREIGN KEY (NETID) REFERENCES Networks(ID) %s\n)\n"
            + "CREATE INDEX Devices_IDX ON Devices(%s)\nEndCreateSchema\n";
    /**
     * The two dialects differ only in HOPS' type name (INTEGER vs INT), and
     * matchingFilesGiveNoErrors shows that this alone gives no error.
     */
    private static final String PGSQL = String.format(NETWORKS, "INTEGER") + String.format(DEVICES, "Devices_UK", "ON DELETE CASCADE", "NAME");
    private static final String MSSQL = String.format(NETWORKS, "INT") + String.format(DEVICES, "Devices_UK", "ON DELETE CASCADE", "NAME");
    /**
     * Describes the same two tables; the single slot adds extra Networks columns.
     */
    private static final String DD = "<data-dictionary>\n<table name=\"Networks\"><column name=\"ID\" data-type=\"BIGINT\"/>"
            + "<column name=\"NAME\" data-type=\"CHAR\" max-size=\"100\"/><column name=\"HOPS\" data-type=\"INTEGER\"/>%s<primary-key columns=\"ID\"/></table>\n"
            + "<table name=\"Devices\"><column name=\"ID\" data-type=\"BIGINT\"/><column name=\"NETID\" data-type=\"BIGINT\"/>"
            + "<column name=\"NAME\" data-type=\"CHAR\" max-size=\"50\"/><primary-key columns=\"ID\"/>"
            + "<foreign-key name=\"Devices_FK\" master-table=\"Networks\" columns=\"NETID\" master-columns=\"ID\" on-delete=\"CASCADE\"/>"
            + "<unique-key name=\"Devices_UK\" columns=\"NAME\"/><index name=\"Devices_IDX\" columns=\"NAME\"/></table>\n</data-dictionary>\n";

    /**
     * The index of each entry names its saved copy, and each file comes before its enclosing
     * conf/pgsql or conf/mssql folder.
     */
    private File[] written = { new File("conf/pgsql/DatabaseSchema.conf"), new File("conf/mssql/DatabaseSchema.conf"),
            new File("conf/data-dictionary.xml"), new File("conf/dbschema_ignore_tables.properties"),
            new File("logs/DBSchemaDiff.log"), new File("logs/DBSchemaDiff.err"), new File("logs/DBSchemaDiff.log.lck"),
            new File("logs/DBSchemaDiff.err.lck"), new File("conf/pgsql"), new File("conf/mssql") };
    private String log;

    @Rule
    public TemporaryFolder earlier = new TemporaryFolder();

    /** The home's own schema files and logs are kept aside while the test writes its own. */
    @Before
    public void keepEarlierFilesAside() throws Exception {
        // Reverse order moves conf/mssql and conf/pgsql first, carrying their schema files along,
        // so those files no longer exist when their own entries come up.
        for (int i = written.length - 1; i >= 0; i--) {
            if (written[i].exists()) {
                Files.move(written[i].toPath(), new File(earlier.getRoot(), "" + i).toPath());
            }
        }
    }

    @After
    public void removeWhatWasWritten() throws Exception {
        for (int i = 0; i < written.length; i++) {
            // Forward order deletes the schema files before their folders, since File.delete
            // leaves a non-empty folder in place.
            written[i].delete();
        }
        // Each saved copy goes back to the path at its index; this includes whole schema folders.
        for (int i = 0; i < written.length; i++) {
            File kept = new File(earlier.getRoot(), "" + i);
            if (kept.exists()) {
                Files.move(kept.toPath(), written[i].toPath());
            }
        }
    }

    /** Runs DBSchemaDiff.main on the files; answers the .err file (the .log goes to this.log). */
    private String diff(String pgsql, String mssql, String dd, String ignore) throws Exception {
        // mkdirs is needed because keepEarlierFilesAside may have moved these folders away.
        new File("conf/pgsql").mkdirs();
        new File("conf/mssql").mkdirs();
        Files.writeString(written[0].toPath(), pgsql);
        Files.writeString(written[1].toPath(), mssql);
        // A null dictionary or ignore file is simply not written, so main runs without it.
        if (dd != null) {
            Files.writeString(written[2].toPath(), dd);
        }
        if (ignore != null) {
            Files.writeString(written[3].toPath(), ignore);
        }
        try {
            // "." makes main treat the working directory as the home.
            DBSchemaDiff.main(new String[] { "." });
        } finally {
            // each run of main opens its log files anew, as a JVM of its own would
            for (String name : new String[] { "DBSchemaDiffLog", "DBSchemaDiffErrLog" }) {
                // Closing the handlers also releases the .lck files, which the cleanup then
                // deletes.
                for (Handler h : Logger.getLogger(name).getHandlers()) {
                    h.close();
                    Logger.getLogger(name).removeHandler(h);
                }
            }
            // The log is read in finally, so it is captured even when main throws, as
            // tableInOneSchemaFileOnlyIsReportedAndThrows requires.
            log = Files.readString(written[4].toPath());
        }
        return Files.readString(written[5].toPath());
    }

    @Test
    public void matchingFilesGiveNoErrors() throws Exception {
        // Matching schema files and dictionary give an empty error file, and the log reports 2
        // shared tables.
        assertEquals("", diff(PGSQL, MSSQL, String.format(DD, ""), null));
        assertTrue(log.contains("Table count present in both DBSchema and DataDictionary :: 2"));
        assertFalse(log.contains("CANNOT BE IGNORED"));
    }

    @Test
    public void lengthMismatchIsAnErrorUnlessIgnored() throws Exception {
        // Only MSSQL's Networks.NAME changes, to length 60 against PGSQL's 100.
        String mssql = MSSQL.replace("NAME VARCHAR(100)", "NAME NVARCHAR(60)");
        String err = diff(PGSQL, mssql, null, null);
        assertTrue(err, err.contains("MSSQL vs PGSQL DatabaseSchema.conf"));
        assertTrue(err, err.contains("Table name : [Networks]"));
        assertTrue(err, err.contains("COLUMN_LENGTH_MISMATCH"));
        assertTrue(err, err.contains("Column Name : [NAME], MSSQL : [60], PGSQL : [100]"));
        assertTrue(log.contains("Column Name : [NAME], MSSQL : [60], PGSQL : [100], This CANNOT BE IGNORED"));

        // An ignore line gives the mismatch kind, then tables separated by ',' with their columns
        // in brackets separated by ';'; Networks[NAME] turns the error into a logged CAN BE
        // IGNORED note.
        assertEquals("", diff(PGSQL, mssql, null, "COLUMN_LENGTH_MISMATCH=Devices[ID],Networks[HOPS;NAME]\n"));
        assertTrue(log.contains("Column Name : [NAME], MSSQL : [60], PGSQL : [100], This CAN BE IGNORED"));
    }

    @Test
    public void keysAndIndexesThatDiffer() throws Exception {
        // In MSSQL's Devices this renames the unique key, drops ON DELETE CASCADE, and indexes
        // NETID instead of NAME.
        String mssql = String.format(NETWORKS, "INT") + String.format(DEVICES, "Devices_NAME_UK", "", "NETID");
        String err = diff(PGSQL, mssql, null, null);
        assertTrue(err, err.contains("FOREIGN_KEY_CONSTRAINT_MISMATCH"));
        // The foreign-key line shows 0 for MSSQL, which lacks ON DELETE CASCADE, and 1 for PGSQL,
        // which has it.
        assertTrue(err, err.contains("FK Name [Devices_FK] - MSSQL : [0], PGSQL : [1]"));
        assertTrue(err, err.contains("Unique key for Columns [NAME] is missing in PGSQL file."));
        assertTrue(err, err.contains("Index Name [Devices_IDX] - Index Column [NETID] is missing in PGSQL file."));
        // No column-level mismatch is reported, since the columns themselves are equal.
        assertFalse(err, err.contains("\tCOLUMN_"));

        // Entries without brackets cover the whole table; the UNIQUE_KEY_MISSING entry is in
        // lowercase and still clears the Devices error.
        assertEquals("", diff(PGSQL, mssql, null, "FOREIGN_KEY_CONSTRAINT_MISMATCH=Devices\nUNIQUE_KEY_MISSING=devices\nINDEX_COLUMN_MISMATCH=Devices\n"));
    }

    @Test
    public void multiColumnUniqueKeyAndTypeWithPrecisionAreRead() throws Exception {
        String prices = "BeginCreateSchema\nCREATE TABLE Prices (\nID BIGINT NOT NULL,\nNAME VARCHAR(50),\nPRICE DECIMAL(10,2),\n"
                + "CONSTRAINT Prices_UK UNIQUE (NAME, PRICE),\nPRIMARY KEY (ID)\n)\nEndCreateSchema\n";
        assertEquals("", diff(prices, prices, null, null));
        // The comma inside DECIMAL(10,2) does not split the column list, which reads as three
        // columns.
        assertTrue(log, log.contains("[Prices] Compare_Columns :: sourceCols :: [ID, NAME, PRICE]"));

        String err = diff(prices, prices.replace("(NAME, PRICE)", "(NAME, ID)"), null, null);
        // Swapping PRICE for ID in MSSQL's key is reported against column ID.
        assertTrue(err, err.contains("UK Name [Prices_UK] - UK Column [ID] is missing in PGSQL file."));
    }

    @Test
    public void dictionaryColumnMissingFromSchemaFiles() throws Exception {
        // DESCRIPTION gives the dictionary 4 Networks columns against 3 in each schema file; both
        // schema files are reported against the dictionary, and since they still agree with each
        // other, no MSSQL vs PGSQL section appears.
        String err = diff(PGSQL, MSSQL, String.format(DD, "<column name=\"DESCRIPTION\" data-type=\"CHAR\" max-size=\"200\"/>"), null);
        assertTrue(err, err.contains("DataDictionary vs PGSQL DatabaseSchema.conf"));
        assertTrue(err, err.contains("DataDictionary : [4], PGSQL : [3]"));
        assertTrue(err, err.contains("DataDictionary : [4], MSSQL : [3]"));
        assertFalse(err, err.contains("MSSQL vs PGSQL"));
    }

    @Test
    public void tableInOneSchemaFileOnlyIsReportedAndThrows() throws Exception {
        try {
            // MSSQL holds only Networks; main throws its fixed message, and the log lists both
            // Devices and Networks.
            diff(PGSQL, String.format(NETWORKS, "INT"), null, null);
            fail();
        } catch (Exception e) {
            assertEquals("Unable to start service. Please refer /logs/DBSchemaDiff.err and  /logs/DBSchemaDiff.log", e.getMessage());
        }
        assertTrue(log.contains("ERROR :: Table count is not matching between PGSQL and MSSQL DatabaseSchema.conf"));
        assertTrue(log.contains("[Devices, Networks]"));
    }
}
