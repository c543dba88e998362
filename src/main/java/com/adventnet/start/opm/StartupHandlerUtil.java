/*
 * Holds process-wide startup state in one lazily created instance. Construction loads the startup
 * properties file, detects the OS, the primary or failover role, whether startup checks run, the
 * database type and crash-halt system properties, and the certificate-store passwords. Other
 * startup code then reads flags from that properties object and records new ones, each write going
 * through updateProperties followed by a reload of the file. Failure markers such as module
 * errors, license and DB connection state live in plain fields. The class also sends failure
 * emails from mail settings copied into the properties, and provides helpers to back up, edit and
 * delete files.
 */
package com.adventnet.start.opm;

import com.adventnet.me.itom.framework.FrameworkUtil;
import com.adventnet.me.itom.framework.ITOMSecurityUtil;
import com.adventnet.me.opmanager.server.util.ExePpmCommonUtil;
import com.adventnet.me.opmanager.server.util.OpmPAMImpl;
import com.adventnet.me.opmanager.util.GenUtil;
import com.adventnet.nms.admin.ShutDownServer;
import com.adventnet.nms.smtp.SmtpMailer;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.opm.util.DBParamsParser;
import com.adventnet.persistence.fos.FOS;
import com.adventnet.start.checks.StartupLogUtil;
import com.me.tools.zcutil.METrack;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

public class StartupHandlerUtil {

	/**
	 * Set only by getInstance and null until its first call.
	 */
	public static StartupHandlerUtil startupHandlerUtil = null;
	private static final Logger LOGGER = Logger.getLogger("STARTUPLOG");

	private boolean isWindows;
	private boolean isPrimaryServer = true;
	private boolean checksEnabled = true;
	private boolean mickeyFailure = false;
	/**
	 * Stays 0 until setFileCorruptionErrorCode is called.
	 */
	private int fileErrorCode = 0;
	private boolean holdOn = false;
	private boolean isValidLicense = true;
	private boolean isPgsql = false, isMssql = false;
	private Properties startupProperties = null;
	private DBParamsParser dbParamsParser = null;
	/**
	 * A comma-joined list of codes, null until setModuleFailureErrors first adds one.
	 */
	private String moduleFailureErrorCode = null;
	private boolean isDBConnectionFailure = false;

	/**
	 * Synchronized, so concurrent first calls build one instance; construction reads files and
	 * sets JVM system properties, which should happen once.
	 */
	public static synchronized StartupHandlerUtil getInstance() {
		if (startupHandlerUtil == null) {
			startupHandlerUtil = new StartupHandlerUtil();
		}
		return startupHandlerUtil;
	}

	private StartupHandlerUtil() {
		// Must run first because setChecksEnabled reads startupProperties; a missing file gives an
		// empty Properties, so checks default to enabled.
		setStartupProperties(
			loadProperties(StartupConstants.STARTUP_PROPERTIES));
		setWindows();
		loadCertificateStoreProps();
		setPrimaryServer(isPrimaryOpManagerServer());
		setChecksEnabled();
		// The parser must be loaded before setDBCrashHanlder, setPgsql and setMssql, which each
		// return early or false when it is null; false reuses the parser instance without
		// rereading the file.
		loadDBParamsParser(false);
		setDBCrashHanlder();
		setPgsql();
		setMssql();
	}

	/**
	 * Callers usually pass getStartupProperties() itself after editing it; after a successful
	 * write the held object is replaced by a fresh load of the file.
	 */
	public void updateStartupProperties(Properties startupProperties) {
		// the file is read back only once written, so a failed write keeps the changes made in memory
		if(updateProperties(startupProperties, StartupConstants.STARTUP_PROPERTIES)) {
			setStartupProperties(
				loadProperties(StartupConstants.STARTUP_PROPERTIES));
		}
	}
	
	/**
	 * Changes only the in-memory copy; the value reaches the file only when a later call writes
	 * the properties.
	 */
	public void setLocalStartupProperties(String propName, String propValue) {
		startupProperties.setProperty(propName, propValue);
	}
	
	/**
	 * Returns early when the key is absent, so removing an unknown flag does not rewrite the file.
	 */
	public void removeStartupProperties(String propName) {
		if(startupProperties.getProperty(propName) == null) {
			return;
		}
		List<String> propToRemove = new ArrayList<String>();
		propToRemove.add(propName);
		removeStartupProperties(propToRemove);
	}

	/**
	 * Removes each listed key that exists and writes the file once, only if at least one key was
	 * removed; e.g. with A present and B absent, A is removed, one write happens, and the log
	 * lists both A and B.
	 */
	private void removeStartupProperties(List<String> propToRemove) {
		try {
			boolean removed = false;
			for(String key : propToRemove) {
				if(startupProperties.getProperty(key) != null) {
					startupProperties.remove(key);
					removed = true;
				}
			}
			if(removed) {
				updateStartupProperties(startupProperties);
				LOGGER.log(Level.INFO, "StarupHandlerUtil.removeStartupProperties() ::removed flags :"+propToRemove);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites confFileName with the given properties and returns false on any failure, which
	 * tells callers to skip reloading; store is given no comment, so only the timestamp line that
	 * Properties.store always writes heads the file.
	 */
	public boolean updateProperties(Properties updatedProps, String confFileName) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(confFileName);
			updatedProps.store(fos, null);
			return true;
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "StartupHandlerUtil.storeProperties() :: Error occured.", e);
			return false;
		} finally {
			try {
				if(fos != null) {
					fos.close();
				}
			} catch (Exception ex) {
				LOGGER.log(Level.INFO, "StartupHandlerUtil.storeProperties() close FOS :: Error occured.", ex);
			}
		}
	}

	/**
	 * Never returns null: a missing or unreadable file gives an empty Properties, so callers can
	 * call getProperty directly; keys parsed before a read error stay in the result.
	 */
	public static Properties loadProperties(String fileName) {
		Properties props = new Properties();
		File propsFile = new File(fileName);
		if (propsFile.exists()) {
			try (FileInputStream fs = new FileInputStream(propsFile)) {
					props.load(fs);
			} catch (Exception e) {
				LOGGER.log(Level.INFO, "StartupHandlerUtil.loadProperties() :: Error occured.", e);
				e.printStackTrace();
			}
		}
		return props;
	}

	/**
	 * Maintenance mode is signalled only by the presence of the maintenance HTML file.
	 */
	public boolean isMaintenanceModeActive() {
		return new File(StartupConstants.MAINTENANCE_HTML_FILE).exists();
	}

	public void removeMaintenanceHtmlFile() {
		try {
			File htmlFile = new File(StartupConstants.MAINTENANCE_HTML_FILE);
			if (htmlFile.exists()) {
				Files.delete(htmlFile.toPath());
				LOGGER.log(Level.FINE, "StartupHandlerUtil.removeMaintenanceHtmlFile() :: deleted Maintenance html file");
			}
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "StartupHandlerUtil.removeMaintenanceHtmlFile() :: Error occured.", e);
		}
	}

	/**
	 * refresh additionally rereads the conf file into the shared parser so an edited file takes
	 * effect; if getInstance throws, the previously held parser (or null) is kept.
	 */
	public void loadDBParamsParser(boolean refresh) {
		try {
			dbParamsParser = DBParamsParser.getInstance(new File(FileConstants.DBPARAMS_CONF));
			if (refresh) {
				dbParamsParser.refreshDBParams(new File(FileConstants.DBPARAMS_CONF));
			}
			setDbParamsParser(dbParamsParser);
		} catch (Exception ex) {
			LOGGER.log(Level.INFO, "StartupHandlerUtil.getDatabaseParams() FileReader Exception trying to get database parameters :" + ex);
		}
	}

	/**
	 * Takes the entry under key 1 of the shared mail server map as the primary server and copies
	 * it into the startup properties; a null or empty map leaves them unchanged.
	 */
	public void updateMailServerSettings() {
		try {
			Map mailServerDetails = NmsUtil.mailServerDetailsHash;
			if(mailServerDetails ==  null || mailServerDetails.isEmpty()) {
				return;
			}
			Properties priMailServer = (Properties) mailServerDetails.get(1);
			saveMailSettingsInStartupProperties(priMailServer);
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "StartupHandlerUtil.updateMailServerSettings() :: "
				+ "Failed to update Mail Server settings for Startup failure notifications.", e);
		}
	}

	/**
	 * Used for plain-text settings, so the password is always encrypted before saving.
	 */
	private void saveMailSettingsInStartupProperties(Properties priMailServer) {
		saveMailSettingsInStartupProperties(priMailServer, true);
	}
	
	/**
	 * Username, from and to default to empty, but name, port, SSL, TLS and timeout have no
	 * default, and Properties.setProperty throws NullPointerException on a null value, so those
	 * source keys must be present.
	 */
	public void saveMailSettingsInStartupProperties(Properties priMailServer, boolean doEncryption) {
		Properties startupProperties = getStartupProperties();
		startupProperties.setProperty("MAIL_SERVER_NAME", priMailServer.getProperty("mailservername"));
		startupProperties.setProperty("MAIL_SERVER_PORT", priMailServer.getProperty("mailserverport"));
		startupProperties.setProperty("MAIL_SERVER_USERNAME", priMailServer.getProperty("mailusername", ""));
		String encryptedPswd = "";
		// An empty or missing password is stored as empty without calling the encryptor; with
		// doEncryption false the value is stored as given.
		if(!"".equals(priMailServer.getProperty("mailpassword", ""))) {
			encryptedPswd = doEncryption ? new OpmPAMImpl().encryptdecryptPassword(priMailServer.getProperty("mailpassword"), "encrypt")
								: priMailServer.getProperty("mailpassword");
		}
		startupProperties.setProperty("MAIL_SERVER_PSWD", encryptedPswd);
		startupProperties.setProperty("MAIL_SERVER_FROMID", priMailServer.getProperty("fromemailid", ""));
		startupProperties.setProperty("MAIL_SERVER_TOID", priMailServer.getProperty("emailid", ""));
		startupProperties.setProperty("MAIL_SERVER_SSL", priMailServer.getProperty("securemode"));
		startupProperties.setProperty("MAIL_SERVER_TLS", priMailServer.getProperty("tlsMode"));
		startupProperties.setProperty("MAIL_SERVER_TIMEOUT", priMailServer.getProperty("timeout"));
		updateStartupProperties(startupProperties);
		LOGGER.log(Level.INFO, "StartupHandlerUtil.saveMailSettingsInStartupProperties() :: Updated Mail Server settings in props");
	}

	/**
	 * Returns null when no server name is stored, so callers must check before calling sendEmail.
	 */
	public Properties getMailProperties() {
		Properties startupProperties = StartupHandlerUtil.getInstance().getStartupProperties();
		String mailServer = startupProperties.getProperty("MAIL_SERVER_NAME", "");
		if("".equals(mailServer)) {
			LOGGER.log(Level.INFO, "StartupHandlerUtil.getMailProperties() :: "
					+ "No Mail Server Settings available for Startup failure notifications.");
			return null;
		}
		Properties mailProperties = new Properties();
		
		mailProperties.setProperty("host", startupProperties.getProperty("MAIL_SERVER_NAME"));
		mailProperties.setProperty("port", startupProperties.getProperty("MAIL_SERVER_PORT"));
		mailProperties.setProperty("username", startupProperties.getProperty("MAIL_SERVER_USERNAME"));
		
		String decryptedPswd = "";
		// Mirrors the save side: only a non-empty stored value is decrypted, and an empty one
		// stays empty.
		if(!"".equals(startupProperties.getProperty("MAIL_SERVER_PSWD", ""))) {
			decryptedPswd = new OpmPAMImpl().encryptdecryptPassword(startupProperties.getProperty("MAIL_SERVER_PSWD"), "decrypt");
		}
		mailProperties.setProperty("password", decryptedPswd);
		mailProperties.setProperty("from", startupProperties.getProperty("MAIL_SERVER_FROMID"));
		mailProperties.setProperty("to", startupProperties.getProperty("MAIL_SERVER_TOID"));
		mailProperties.setProperty("isSSL", startupProperties.getProperty("MAIL_SERVER_SSL"));
		mailProperties.setProperty("isTLS", startupProperties.getProperty("MAIL_SERVER_TLS"));
		mailProperties.setProperty("timeout", startupProperties.getProperty("MAIL_SERVER_TIMEOUT"));
		
		return mailProperties;
	}

	/**
	 * Authenticates only when both username and password are non-empty, otherwise passes null
	 * credentials; the to value is split on commas, so "a@x,b@x" gives two recipients. Failures
	 * are logged, not rethrown, and the mailer is closed either way.
	 */
	public void sendEmail(Properties mailProperties, String subject, String mailContent) {
		SmtpMailer mailer=null;
		try {
			if(!"".equals(mailProperties.getProperty("username")) && !"".equals(mailProperties.getProperty("password"))) {
				mailer = new SmtpMailer(mailProperties.getProperty("host"), mailProperties.getProperty("from"), mailProperties.getProperty("to").split(","),
						subject, null, mailProperties.getProperty("username"), mailProperties.getProperty("password"), 
						mailProperties.getProperty("port"), Boolean.valueOf(mailProperties.getProperty("isSSL")), Boolean.valueOf(mailProperties.getProperty("isTLS")));
			} else {
				mailer = new SmtpMailer(mailProperties.getProperty("host"), mailProperties.getProperty("from"), mailProperties.getProperty("to").split(","), 
					subject, null, null, null, 
					mailProperties.getProperty("port"), Boolean.valueOf(mailProperties.getProperty("isSSL")), Boolean.valueOf(mailProperties.getProperty("isTLS")));
			}
			mailer.sendMessage(null, mailContent, "HTML");
			LOGGER.log(Level.INFO, "StartupHandlerUtil.sendEmail() :: Startup Failure Email Notification sent.");
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "StartupHandlerUtil.sendEmail() :: Startup Failure Email Notification failed. Please check primary mail server settings.", e);
		} finally {
			try {
				if(mailer != null) {
					mailer.close(); 
				}
			} catch (IOException e) {
				LOGGER.log(Level.INFO, "StartupHandlerUtil.sendEmail() :: Error in mailer.close()");
			}
		}
	}
	
	
	/**
	 * With failover enabled, this server is primary when fos.primary.server equals its ipaddr
	 * ignoring case; otherwise it is primary unless PRIMARYSERVER_PROPERTIES exists. Any error,
	 * including a missing fos.primary.server key, falls back to that file check.
	 */
	private boolean isPrimaryOpManagerServer() {
		boolean isPrimary = false;
		try {
			if (FOS.isEnabled()) {
				LOGGER.log(Level.INFO, "StartupHandlerUtil.isPrimaryOpManagerServer() :: Mickey FOS has been enabled.");
				Properties itomFosConfProps = loadProperties(FileConstants.ITOM_FOS_CONF);
				isPrimary = itomFosConfProps.getProperty("fos.primary.server").equalsIgnoreCase(itomFosConfProps.getProperty("ipaddr"));
			} else {
				LOGGER.log(Level.INFO, "StartupHandlerUtil.isPrimaryOpManagerServer() :: Mickey FOS is not enabled.");
				isPrimary = !new File(FileConstants.PRIMARYSERVER_PROPERTIES).exists();
			}
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "StartupHandlerUtil.isPrimaryOpManagerServer() :: Error occurred.", e);
			isPrimary = !new File(FileConstants.PRIMARYSERVER_PROPERTIES).exists();
		}
		LOGGER.log(Level.INFO, "StartupHandlerUtil.isPrimaryOpManagerServer() : " + isPrimary);
		return isPrimary;
	}
	
	public void redirectMaintenanceHtml(HttpServletResponse response) throws IOException {
		response.sendRedirect("/html/maintenance.html");
	}

	public void redirectFosHtml(HttpServletResponse response) throws IOException{
		response.sendRedirect("/html/fos.html");
	}
	/**
	 * type "0" reads the data-size key and "1" the transaction-log key; any other type, an empty
	 * value or an unparsable number gives 10. Example: SQL_LOG_SIZE_IN_MB=512 with type "1"
	 * returns 512.0.
	 */
	public double getSQLTransactionOrDataLimitInMB(String type){
		double defaultMB = 10;
		try {
			String dataMinSizeStr = startupProperties.getProperty("SQL_DATA_SIZE_IN_MB","");
			String transactionMinSizeStr = startupProperties.getProperty("SQL_LOG_SIZE_IN_MB","");
			if("0".equals(type)) {
				return "".equals(dataMinSizeStr) ? defaultMB : Double.parseDouble(dataMinSizeStr);
			}
			else if("1".equals(type)) {
				return "".equals(transactionMinSizeStr) ? defaultMB : Double.parseDouble(transactionMinSizeStr);
			}
		}catch(Exception e) { 
			return defaultMB;
		}
		return defaultMB;
	}
	
	/**
	 * An empty or non-numeric value gives 1024; e.g. "2048" returns 2048, while "2.5" fails
	 * Long.parseLong and gives 1024.
	 */
	public long getSQLDiskSpaceLimitInMB(){
		long defaultMB = 1024; // 1GB
		try {
			String sqlDiskSizeStr = startupProperties.getProperty("SQL_DISK_SPACE_IN_MB","");
			return "".equals(sqlDiskSizeStr) ? defaultMB : Long.parseLong(sqlDiskSizeStr);
		}catch(Exception e) { 
			return defaultMB;
		}
	}
	/**
	 * An empty or non-integer value gives 1; e.g. "5" returns 5 and "1.5" returns 1.
	 */
	public int getDBWatchDogRetryIntervalInMins(){
		int defaultIntervalInMins = 1;
		try {
			String intervalInMins = startupProperties.getProperty("DB_WATCHDOG_INTERVAL_IN_MIN","");
			return "".equals(intervalInMins) ? defaultIntervalInMins : Integer.parseInt(intervalInMins);
		}catch(Exception e) { 
			return defaultIntervalInMins;
		}
	}
	
	

	/**
	 * Replaces every literal occurrence of searchStr, not a regex, using the platform charset, and
	 * overwrites destination. Nothing happens when either file is missing. IOExceptions are
	 * rethrown wrapped.
	 */
	public void replace(String sourceFilePath, String destinationFilePath, String searchStr, String replaceStr) throws IOException {
		try {
			
			File source = new File(sourceFilePath);
			File destination = new File(destinationFilePath);
			
			if(!source.exists() || !destination.exists()) {
				LOGGER.log(Level.INFO, "StartupHandlerUtil.replace() :: either source or destination file does not exists ");
				return;
			}
			
			byte[] allBytes = Files.readAllBytes(source.toPath());
			String content = new String(allBytes);
			
			// Opening the stream truncates destination, which is why the whole source is read into
			// memory first; this lets source and destination be the same path.
			try(FileOutputStream fos = new FileOutputStream(destination);
					OutputStreamWriter osw = new OutputStreamWriter(fos);
					BufferedWriter writer = new BufferedWriter(osw)) {
					content = content.replace(searchStr, replaceStr);
					writer.write(content);
			}
			LOGGER.log(Level.INFO, "StartupHandlerUtil.replace() :: Successfully replaced [" + searchStr + "] with [" + replaceStr + "] in the file [" + destinationFilePath + "]");
		}catch(IOException e) {
			throw new IOException(e);
		}
	}
	
	/**
	 * The backup path is sourceFilePath plus "." plus the extension, default bkp, so server.xml
	 * becomes server.xml.bkp. With ignoreIfExists an existing backup is kept; otherwise it is
	 * replaced. Errors are only logged.
	 */
	public void backupFile(String sourceFilePath, String fileExtension, boolean ignoreIfExists) {
		try {
			
			LOGGER.info("Entering into :: StartupHandlerUtil.backupFile() sourceFilePath :: "+sourceFilePath + " ignoreIfExists :"+ignoreIfExists+"  fileExtension :: "+fileExtension);
			File sourceFile = new File(sourceFilePath);
			
			if(!sourceFile.exists()) {
				LOGGER.info("Entering into :: StartupHandlerUtil.backupFile() sourceFile does not exists. Unable to backup");
				return;
			}
			Path source = sourceFile.toPath();
			
			if(fileExtension == null) {
				fileExtension = "bkp";
			}
			
			File bkpFile = new File(sourceFilePath+"."+fileExtension);
			
			if(ignoreIfExists && bkpFile.exists()) {
				LOGGER.info("Entering into :: StartupHandlerUtil.backupFile() Backup file exists already.");
				return;
			}
			
			Path target = bkpFile.toPath();
			
			Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
			LOGGER.info("StartupHandlerUtil.backupFile() File backup done :: "+target);
		}catch(Exception e) {
			LOGGER.info("StartupHandlerUtil.backupFile() Unable to take backup of :: "+sourceFilePath);
		}
	}
	
	/**
	 * Skipped when checks are off or no parser is loaded. check.dbcrash.delay becomes "30" when
	 * reconnection is disabled, else the parser's reconnection timeout; the log line always shows
	 * the timeout, even when "30" is used.
	 */
	private void setDBCrashHanlder() {
		if(!isChecksEnabled()){
			LOGGER.info("StartupHandlerUtil.setDBCrashHanlder() :: Skipping DBCrashhandler since startup checks are disabled");
			return;
		}
		if(getDbParamsParser() == null){
			LOGGER.info("StartupHandlerUtil.setDBCrashHanlder() :: Skipping DBCrashhandler since the database params could not be read");
			return;
		}
		String dbreconnection_timeout = String.valueOf(getDbParamsParser().getDbReconnectionTimeout());
		System.setProperty("haltjvm.on.dbcrash", "true");
		System.setProperty("abnormal.exitcode", "10");
		System.setProperty("check.dbcrash.delay", !getDbParamsParser().isDbReconnectionEnabled()
				? "30" : dbreconnection_timeout);
		LOGGER.info("StartupHandlerUtil.setDBCrashHanlder() invoked. settings dbreconnection_timeout to :: " + dbreconnection_timeout);
	}
	
	/**
	 * Runs netstat -anob from the install root, takes the PID of the first line whose
	 * local-address column contains ":" plus port, and maps it to an image name through tasklist.
	 * Returns null when nothing matches or any step throws.
	 */
	public String getEXENameFromPort(int port) {
		String processsID = null;
		String exeName = null;
		BufferedReader in = null;		 
		Process process = null;
		try{
			File filepath = new File(PureUtils.rootDir);
			List<String> command = new ArrayList<String>();

			command.add(FileConstants.WIN_SYS_ROOT+"netstat");
			command.add("-anob");
			ProcessBuilder processBuilder = new ProcessBuilder(command);
			processBuilder.directory(filepath);
			process = processBuilder.start();	
			in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String outputLine=null;
			String outputArray[]=null;
			String portValue = ":"+port;		 
			if(in != null) {
			while ((outputLine = in.readLine()) != null) {
				if(!outputLine.contains(portValue)) {
					continue;
				}		
				// In netstat's line layout the leading indent yields an empty first element after
				// the split, so index 2 is the local address and index 5 the PID.
				outputArray = outputLine.split("\\s+");
				if(outputArray[2].contains(portValue)) {
					processsID = outputArray[5];
					break;
				}
			}
			exeName = getExeNameFromPID(processsID);
		}
		}catch (Exception e) {
			//ignore
		}finally {
			GenUtil.close(in);
			if(process != null) {
				// Destroying the process also ends netstat when reading stopped early at the first
				// match.
				process.destroy();
			}
		}
		return exeName;
	 }
	
	/**
	 * Returns the first column of the first tasklist line whose second whitespace-separated column
	 * equals the trimmed PID, or null when none matches.
	 */
	private String getExeNameFromPID(String pid) {
		 String exeName = null; 
		 BufferedReader input = null;			 
		 Process process = null;
		 try{		
			File filepath = new File(PureUtils.rootDir);
			List<String> command = new ArrayList<String>();			 
			command.add(FileConstants.WIN_SYS_ROOT+"tasklist.exe");	
			ProcessBuilder processBuilder = new ProcessBuilder(command);
			processBuilder.directory(filepath);
			process = processBuilder.start();	
			input = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = input.readLine()) != null) {
				if(!line.contains(pid.trim())) {
					continue;
				}
				String[] array = line.split("\\s+");
				if(array[1].equals(pid.trim())){
					exeName= array[0].trim();	
					break;
				}
			}
			input.close();
			}
		catch (Exception e) {
			//ignore
		}
		finally {
			GenUtil.close(input);
			if(process != null) {
				process.destroy();
			}
		}
		return exeName;
	}
		 
	/**
	 * Flags are tested in order and the first match wins; the isOPM branch also requires product
	 * context 1 or 2. When no flag matches, the default store page is returned.
	 */
	public String getFosAddonGetQuoteLink(){
		String link = "https://store.vendor.example/opmanager/";
		if(FrameworkUtil.isOPM && (FrameworkUtil.getProductContext() == 1 || FrameworkUtil.getProductContext() == 2 )){
			link = "https://store.vendor.example/opmanager/enterprise-per.html";
		}
		else if(FrameworkUtil.isOPMPLUS ){
			link = "https://store.vendor.example/opmanager/opmanager-plus.html";
		}
		else if(FrameworkUtil.isNCM ){
			link = "https://store.vendor.example/network-configuration-manager/";
		}
		else if(FrameworkUtil.isOpUtils ){
			link = "https://store.vendor.example/oputils";
		}
		else if(FrameworkUtil.isFWA){
			link = "https://store.vendor.example/firewall";
		}
		else if(FrameworkUtil.isNetFlow){
			link = "https://store.vendor.example/netflow";
		}
		return link;
	}

	/**
	 * Clears all listed handled-failure and corruption flags with at most one file write, then
	 * records a successful start in the startup action log only if that log file already exists.
	 */
	public void resetAllFlags() {
		try {
			
			List<String> propToRemove = new ArrayList<String>();
			propToRemove.add("HANDLED_PGSQL_FAILURE");
			propToRemove.add("HANDLED_MODULE_FAILURE");
			propToRemove.add("SERVER_XML_CORRUPTED");
			propToRemove.add("SERVER_PARAMS_CORRUPTED");
			propToRemove.add("NOC_SERVER_DETATILS_XML_CORRUPTED");
			propToRemove.add("HANDLED_MSSQL_FAILURE");
			propToRemove.add("PG_VERSION_MISSING");
			propToRemove.add("PG_CONF_MISSING");
			propToRemove.add("PSQL_FILE_CORRUPTED");
			propToRemove.add("LOGGING_PARAMETERS_CONF_CORRUPTED");
			propToRemove.add("COMMUNICATIONINFO_XML_CORRUPTED");
			propToRemove.add("SMARTUPDATEMANAGER_XML_CORRUPTED");
			propToRemove.add("DOWNLOAD_DO_CORRUPTED");
			removeStartupProperties(propToRemove);
			File startupLogFile = new File(FileConstants.STARTUP_LOGACTION_FILE);
			if (startupLogFile.exists()) {
				StartupLogUtil.getInstance().writeStartupAction("StarupHandlerUtil.resetAllFlags() :: Server started successfully");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getStartupPropValue(String propName) {
		return startupProperties.getProperty(propName);
	}
	
	/**
	 * Any stored value, even "false", counts as performed; on an error it returns true, so callers
	 * treat the action as done.
	 */
	public boolean isActionAlreadyPerformed(String propertyName) {
		try {
			String value = getStartupPropValue(propertyName);
			StartupLogUtil.getInstance().writeStartupAction("StartupHandlerUtil.isActionAlreadyPerformed() :: "+ propertyName + "=" +value, true);
			return value != null;
		} catch (Exception ex) {
			ex.printStackTrace();
			return true;
		}
	}
	
	/**
	 * The flag is written before restarting, so after the restart
	 * isActionAlreadyPerformed(errorCode) returns true for this code.
	 */
	public void updateHandleErrorPropAndRestart(String errorCode) {
		try {
			updateHandleErrorProp(errorCode);
			StartupLogUtil.getInstance().writeStartupAction("StartupHandlerUtil.updateHandleErrorPropAndRestart() :: STARTUP FAILURE Calling RESTART SERVER", true);
			ShutDownServer.restartService();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void updateHandleErrorProp(String errorCode) {
		try {
			startupProperties.setProperty(errorCode, "true");
			updateStartupProperties(startupProperties);
			StartupLogUtil.getInstance().writeStartupAction("StartupHandlerUtil.updateHandleErrorProp() ::  Action task handled, "+errorCode+" prop updated as true.",true);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean isWindows() {
		return isWindows;
	}

	private void setWindows() {
		// Matches any os.name containing "windows" in any case, using an English locale so the
		// lowercasing does not depend on the default locale.
		this.isWindows = System.getProperty("os.name").trim().toLowerCase(Locale.ENGLISH).indexOf("windows") >= 0;
	}

	public boolean isPrimaryServer() {
		return isPrimaryServer;
	}

	private void setPrimaryServer(boolean isPrimaryServer) {
		this.isPrimaryServer = isPrimaryServer;
	}

	public Properties getStartupProperties() {
		return startupProperties;
	}

	private void setStartupProperties(Properties startupProperties) {
		this.startupProperties = startupProperties;
	}

	public boolean isChecksEnabled() {
		return checksEnabled;
	}

	private void setChecksEnabled() {
		// Boolean.valueOf accepts only "true" in any case; any other value, e.g. "yes", disables
		// the checks.
		checksEnabled = Boolean.valueOf(startupProperties.getProperty("ENABLE_STARTUP_CHECKS", "true"));
	}
	
	public boolean isMickeyFailure() {
		return mickeyFailure;
	}

	public void setMickeyFailure(boolean mickeyFailure) {
		this.mickeyFailure = mickeyFailure;
	}
	
	public void setFileCorruptionErrorCode(int errorCode) {
		this.fileErrorCode = errorCode;
	}

	public int getFileCorruptionErrorCode() {
		return this.fileErrorCode;
	}
	

	public boolean isValidLicense() {
		return isValidLicense;
	}

	public void setValidLicense(boolean isValidLicense) {
		this.isValidLicense = isValidLicense;
	}
	
	public boolean isHoldOn() {
		return holdOn;
	}

	public void setHoldOn(boolean holdOn) {
		this.holdOn = holdOn;
	}
	
	public DBParamsParser getDbParamsParser() {
		return dbParamsParser;
	}

	private void setDbParamsParser(DBParamsParser dbParamsParser) {
		this.dbParamsParser = dbParamsParser;
	}

	public boolean isPgsql() {
		return isPgsql;
	}

	private void setPgsql() {
		// A null parser makes both isPgsql and isMssql false.
		isPgsql = getDbParamsParser() != null && "POSTGRESQL".equalsIgnoreCase(getDbParamsParser().getDatabaseName());
	}
	
	public boolean isMssql() {
		return isMssql;
	}

	private void setMssql() {
		isMssql = getDbParamsParser() != null && "MSSQL".equalsIgnoreCase(getDbParamsParser().getDatabaseName());
	}
	
	public boolean isDBConnectionFailure() {
		return isDBConnectionFailure;
	}

	public void setDBConnectionFailure(boolean isDBConnectionFailure) {
		this.isDBConnectionFailure = isDBConnectionFailure;
	}

	/**
	 * Appends to the running list, so adding "E1" and then "E2" gives "E1,E2".
	 */
	public void setModuleFailureErrors(String key, String newError) {
		if(moduleFailureErrorCode == null) {
			moduleFailureErrorCode = newError;
		} else {
			moduleFailureErrorCode += "," + newError;
		}
		LOGGER.log(Level.INFO, "StartupHandlerUtil :: setModuleFailureErrors() :: MODULE_FAILURE_ERRORS :" + moduleFailureErrorCode);
	}
	
	public String getModuleFailureErrors() {
		return moduleFailureErrorCode;
	}
	
	public void deleteStartupLogActionFile() {
		try {
			File file = new File(FileConstants.STARTUP_LOGACTION_FILE);
			if (file.exists()) {
				file.delete();
				LOGGER.log(Level.INFO,"StartupHandlerUtil.deleteStartupLogActionFile() :: Delete Startup related Logs");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * When the restoration marker file exists, MSSQL setups save config props to the database; the
	 * finally block deletes the marker whether or not that step succeeded, so it runs once per
	 * restoration.
	 */
	public void saveConfigPropsAfterRestoration() {
		boolean isFileExists = false;
		String restoreFile = FileConstants.RESTORATIONPROPS_FILE;
		try {
			if (new File(restoreFile).exists()) {
				isFileExists = true;
				if(isMssql) {
					LOGGER.log(Level.INFO, "StartupHandlerUtil.saveConfigPropsAfterRestoration :: Saving Config props in DB");
					ExePpmCommonUtil.getInstance().checkAndsaveConfigPropsInDB();
				}
			} 
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (isFileExists) {
					new File(restoreFile).delete();
					LOGGER.log(Level.INFO, "StartupHandlerUtil.saveConfigPropsAfterRestoration :: Deleted isDBRestored.txt file");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * A delete that fails is scheduled again with deleteOnExit; the PostgreSQL params backup is
	 * removed only when isPgsql is set.
	 */
	public void cleanDBMigrationConfFiles() {
		boolean isDeleted = false;
		try {
			LOGGER.log(Level.INFO, "StartupHandlerUtil.cleanDBMigrationConfFiles() ::");
			File itomDBMigrationPropsfile = new File(FileConstants.ITOM_DBMIGRATIONPROPS_FILE);
			if (itomDBMigrationPropsfile.exists()) {
				isDeleted = itomDBMigrationPropsfile.delete();
				LOGGER.log(Level.INFO, "StartupHandlerUtil.cleanDBMigrationConfFiles() :: isDeleted ITOMDBMigration.properties :: {0}", isDeleted);
				if (!isDeleted) {
					LOGGER.log(Level.INFO, "StartupHandlerUtil.cleanDBMigrationConfFiles() :: Going to delete ITOMDBMigration.properties file on exit");
					itomDBMigrationPropsfile.deleteOnExit();
				}
			}
			if(isPgsql) {
				LOGGER.log(Level.INFO, "StartupHandlerUtil.cleanDBMigrationConfFiles :: isPgsql :: true");
				File bkpDBParams = new File(FileConstants.DBPARAMS_CONF_POSTGRES_BKP);
				if(bkpDBParams.exists()) {
					isDeleted = bkpDBParams.delete();
					LOGGER.log(Level.INFO, "StartupHandlerUtil.cleanDBMigrationConfFiles() :: isDeleted database_params_dbconfig.conf.bkp :: {0}", isDeleted);
					if (!isDeleted) {
						LOGGER.log(Level.INFO, "StartupHandlerUtil.cleanDBMigrationConfFiles() :: Going to delete database_params_dbconfig.conf.bkp file on exit");
						bkpDBParams.deleteOnExit();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	

	/**
	 * Sends two values from the ppm details file, with missing ones as N/A, as one map string. In
	 * finally the file is renamed to ppmDetails_pushed.properties even when sending failed, so it
	 * is sent at most once.
	 */
	@Deprecated
	public void updateMETrackData() {
		File ppmDetails = new File(PureUtils.rootDir+File.separator+"Patch"+File.separator+"Postgres_10_10_Migration_Backup"+File.separator+"ppmDetails.properties");

		Map<String, Object> meTrackDataMap = new HashMap<>();
		try{
			LOGGER.log(Level.INFO, "StartupHandlerUtil.updateMETrackData() : Going to update details in Postgres Migration details in METrackData if present");
			if(ppmDetails.exists()) {
				LOGGER.log(Level.INFO, "StartupHandlerUtil.updateMETrackData() : Going to fetch Postgres Migration PPM data for METrack from {0}", ppmDetails.getAbsolutePath());
				Properties ppmProps = loadProperties(ppmDetails.getAbsolutePath());
				meTrackDataMap.put("ppmtotaltime", ppmProps.getProperty("metrack_ppmtotaltime", "N/A"));
				meTrackDataMap.put("oldpgdatafoldersize", ppmProps.getProperty("metrack_oldpgdatafolsize","N/A"));
				Properties meTrackDataProps = new Properties();
				meTrackDataProps.setProperty("PgSQL_Upgrade_Details", meTrackDataMap.toString());
				LOGGER.log(Level.INFO, "StartupHandlerUtil.updateMETrackData() : Going to push Postgres Migration data to METrack");
				METrack.updateRecord(meTrackDataProps, "input_OPMUpgradeData", null);
				LOGGER.log(Level.INFO, "StartupHandlerUtil.updateMETrackData() : Postgres Migration METrack data pushed successfully");
			} else {
				LOGGER.log(Level.INFO, "StartupHandlerUtil.updateMETrackData() : Postgres Migration METrack data not present. Hence skipping");
			}
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "StartupHandlerUtil.updateMETrackData() : Exception occured while trying to send Postgres Migration data for METrack", e);
		} finally {
			if(ppmDetails.exists()) {
				File destPpmDetails = new File(PureUtils.rootDir+File.separator+"Patch"+File.separator+"Postgres_10_10_Migration_Backup"+File.separator+"ppmDetails_pushed.properties");
				try {
					LOGGER.log(Level.INFO, "StartupHandlerUtil.updateMETrackData() : Going to rename the file [ {0} ] as [ {1} ]", new Object[]{ppmDetails.getAbsolutePath(), destPpmDetails.getAbsolutePath()});
					Files.move(ppmDetails.toPath(), destPpmDetails.toPath(), StandardCopyOption.REPLACE_EXISTING);
				} catch (Exception e) {
					LOGGER.log(Level.INFO, "StartupHandlerUtil.updateMETrackData() : Exception occured while trying to rename the file", e);
				}
			}
		}

	}

	/**
	 * On first start it generates a random password for each store, sets it as the system
	 * property, and saves it encrypted with a fresh key as ciphertext_key. Later starts load and
	 * decrypt the saved values. An entry whose generation or decryption gives null sets no system
	 * property.
	 */
	private void loadCertificateStoreProps() {
		List<String> certificateStoreList = Arrays.asList("javax.net.ssl.trustStorePassword", "javax.net.ssl.keyStorePassword");
		File itomCertificateStoreFile = new File(FileConstants.ITOM_CERTIFICATE_STORE_PROPS);
		Properties itomCertificateStoreProps = new Properties();

		if(!itomCertificateStoreFile.exists()) {
			for(String certificateStore: certificateStoreList) {
				String plainKey = ITOMSecurityUtil.getInstance().getSecureRandomKey();
				if(plainKey != null) {
					String encryptionKey =  ITOMSecurityUtil.getInstance().getBase64RandomKey();
					String encryptedText =  ITOMSecurityUtil.getInstance().encryptWithKey(encryptionKey,plainKey);
					itomCertificateStoreProps.put(certificateStore, encryptedText+"_"+encryptionKey);
					System.setProperty(certificateStore, plainKey);
				}
			}
			storeFile(itomCertificateStoreFile,itomCertificateStoreProps,"ITOM Certificate Store Details - Fresh start values");
		}
		else {
			itomCertificateStoreProps = loadProperties(FileConstants.ITOM_CERTIFICATE_STORE_PROPS);
			for(String certificateStore: certificateStoreList) {
				String valueStr = itomCertificateStoreProps.getProperty(certificateStore);
				if(valueStr != null) {
					// Values were saved as ciphertext_key, so index 0 holds the ciphertext and
					// index 1 the key.
					String[] value = valueStr.split("_");
					String decryptionKey = value[1];
					String cipherText = value[0];
					String plainKey  = ITOMSecurityUtil.getInstance().decryptWithKey(decryptionKey,cipherText);
					if(plainKey != null) {
						System.setProperty(certificateStore, plainKey);
					}
				}
			}
		}
	}

	
	/**
	 * Like updateProperties but writes a header comment, and it only prints errors and reports
	 * nothing back to the caller.
	 */
	private void storeFile(File propsFile,Properties props, String commentStr){
		FileOutputStream fout = null;
		try{
			fout = new FileOutputStream(propsFile);
			props.store(fout,commentStr);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			try{
				if(fout != null){
					fout.close();
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
