/*
 * Runs the failover-cluster startup checks and turns the first failure into error and solution
 * text. invoke walks the checks in a fixed order and stores a numeric code in errorCode, which
 * setValues later maps to messages. setErrorCode lets other code inject further codes that only
 * setValues handles. When the virtual IP answers a ping, invokeWatchDog starts a timer that
 * restarts the service once the other node shows up. The build numbers are static fields:
 * isBuildNumberMismatch writes them and setValues reads them.
 */
package com.adventnet.start.checks;

import com.adventnet.me.itom.framework.fos.ITOMFosDbUtil;
import com.adventnet.me.itom.framework.fos.ITOMFosUtil;
import com.adventnet.me.opmanager.server.util.LicenseUtil;
import com.adventnet.me.opmanager.server.util.OpmCommonUtil;
import com.adventnet.nms.admin.ShutDownServer;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.fos.IPHandler;
import com.adventnet.start.opm.StartupHandlerUtil;
import com.me.opmanager.extranet.utils.server.NmsWrapperUtil;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MickeyFosChecks extends StartupChecks {

    private static final Logger LOGGER = Logger.getLogger("STARTUPLOG"); //NO I18N
    /**
     * Zero means no failure; invoke sets 1 to 8, and setErrorCode can set any value, including
     * 1001, 1002 and 1004.
     */
    private int errorCode = 0;
    private String peerOpmFolderPath = null;
    private String sharedFolder = null;
    private ITOMFosUtil itomFosUtil;
    private Timer watchDog = null;
    /**
     * Static, so a later instance's build check overwrites the values an earlier instance will
     * print.
     */
    private static String buildNumberInFile = null;
    private static String buildNumberInDB = null;

    public MickeyFosChecks() {
        itomFosUtil = ITOMFosUtil.getInstance();
    }

    @Override
    protected void invoke() throws Exception {
        // Checks run in order and the first failure wins, so at most one code is stored per run.
        if (!isFOSComponentAvailable()) {
            errorCode = 7;
            setStatus(1);
            return;
        }
        if (!isCentralPrimaryAlive()) {
            errorCode = 8;
            setStatus(1);
            return;
        }
        peerOpmFolderPath = itomFosUtil.getPeerOpmFolderPath();

        // A secondary that cannot write the peer folder fails only while the peer IP answers a
        // ping; an unreachable peer lets startup go on.
        if (itomFosUtil.isSecondaryActivated() && (!itomFosUtil.checkFolderWriteAccess(peerOpmFolderPath) && IPHandler.ping(itomFosUtil.getPeerIP()))) {
            errorCode = 1;
            setStatus(1);
            return;
        }

        sharedFolder = itomFosUtil.getSharedFolder();
        // A configured shared folder must be remote; with no shared folder the remote and access
        // checks are all skipped.
        if (sharedFolder != null && !itomFosUtil.isRemote(sharedFolder)) {
            errorCode = 2;
            setStatus(1);
            return;
        }

        if (sharedFolder != null) {
            Properties accessResult = itomFosUtil.checkFolderAccess(sharedFolder);

            // Read access is tested before write access, so a folder with neither reports code 3.
            if (!Boolean.valueOf((Boolean) accessResult.get("hasReadAccess"))) { //NO Ldap
                errorCode = 3;
                setStatus(1);
                return;
            }

            if (!Boolean.valueOf((Boolean) accessResult.get("hasWriteAccess"))) { //NO Ldap
                errorCode = 4;
                setStatus(1);
                return;
            }
        }

        if (isBuildNumberMismatch()) {
            errorCode = 5;
            setStatus(1);
            return;
        }
            // Only runs when a virtual IP is enabled and set; a reachable address stops startup
            // with code 6, which also arms the watchdog.
            if(itomFosUtil.isVirtualIpEnabled() && itomFosUtil.getVirtualIP() != null) {
        	if(isVirtualIpPingable()) {
        		errorCode = 6;
        		setStatus(1);
        		return;
        	}
            }
    }

    /**
     * Does nothing unless the stored code is 6, so it must be called after invoke.
     */
    public void invokeWatchDog(){
    	if(errorCode != 6) {
    		LOGGER.log(Level.INFO, "MickeyFosChecks.invokeWatchDog() : "
    				+ "Skipping watch dog since errorCode is :: " + errorCode);
    		return;
    	}
    	watchDog = new Timer();
    	int defaultIntervalInMins = 1;
    	try {
    		String intervalInMins = StartupHandlerUtil.getInstance().getStartupProperties().getProperty("FOS_VIRTUAL_IP_WATCHDOG_INTERVAL_IN_MIN", "");
    		// An empty property keeps one minute, and a value that does not parse is swallowed by
    		// the empty catch, which also keeps one minute.
    		defaultIntervalInMins = "".equals(intervalInMins) ? defaultIntervalInMins : Integer.parseInt(intervalInMins);
    	}catch(Exception ex) {}
    	LOGGER.log(Level.INFO, "MickeyFosChecks.invokeWatchDog() : "
    			+ "defaultIntervalInMins :: " + defaultIntervalInMins);
    	// Minutes become milliseconds, so 5 gives 5 * 60 * 1000 = 300000; the first run waits one
    	// interval and then repeats at that rate.
    	long interval = defaultIntervalInMins * 60 * 1000;
    	watchDog.scheduleAtFixedRate(new FOSVirtualIPWatchDog(), interval, interval);
    	LOGGER.log(Level.INFO, "MickeyFosChecks.invokeWatchDog() : "
    			+ "invoked ");
    }

    private boolean isCentralPrimaryAlive() {
        // Only a central standby needs a serving node IP in the database; every other setup passes
        // this check.
        if (Boolean.valueOf(itomFosUtil.getFosConfProps().getProperty("fos.central.standby", "false"))) { //NO Ldap
            return ITOMFosDbUtil.getServingNodeIP() != null;
        }
        return true;
    }

    private boolean isFOSComponentAvailable() {
        // A primary trusts its own license add-on. A standby asks the other node when the database
        // knows its IP, and reads its own license otherwise.
        if (StartupHandlerUtil.getInstance().isPrimaryServer()) {
            boolean isComponentAvailable = LicenseUtil.getInstance().isAddonEnabled("FailOver");
            LOGGER.log(Level.INFO, "MickeyFosChecks.isFOSComponentAvailable() :: FOS Component in PrimaryServer license :: " + isComponentAvailable);
            return isComponentAvailable;
        }
        String otherNodeIP = null;
        try {
            otherNodeIP = ITOMFosDbUtil.getOtherNodeIP(true);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "MickeyFosChecks.isFOSComponentAvailable()  :: Error occured.", e);
        }
        if (otherNodeIP != null) {
            String[] params = new String[]{"operation=getfailover"};
            InputStream stream = null;
            try {
                stream = itomFosUtil.sendRequest(true, params);
                // The reply is parsed with Boolean.valueOf, so any text other than a
                // case-insensitive true counts as unavailable.
                boolean isComponentAvailable = Boolean.valueOf(itomFosUtil.readResponse(stream));
                LOGGER.log(Level.INFO, "MickeyFosChecks.isFOSComponentAvailable() :: fosComponent in Primary license :: " + isComponentAvailable);
                return isComponentAvailable;
            } catch (Exception e) {
                LOGGER.log(Level.INFO, "MickeyFosChecks.isFOSComponentAvailable() :: Unable to check fos component from primary server, so check in local license..", e);
                // A failed request falls back to the local license, and the finally block still
                // closes the stream.
                return checkFosComponentLocallyWhilePrimaryDown();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        LOGGER.log(Level.INFO, "MickeyFosChecks.isFOSComponentAvailable()  :: Error occured.", e);
                    }
                }
            }
        }
        return checkFosComponentLocallyWhilePrimaryDown();
    }

    private boolean checkFosComponentLocallyWhilePrimaryDown() {
        String fosDisabledInPrimary = itomFosUtil.getFosParamsValueFromDB("FOS_LICENSE_DISABLED");
        LOGGER.log(Level.INFO, "MickeyFosChecks.checkFosComponentWhilePrimaryDown() :: check db entry : [FOS_LICENSE_DISABLED] :: " + fosDisabledInPrimary);
        // Any stored value for this parameter denies the component before the local license is
        // consulted.
        if (fosDisabledInPrimary != null) {
            LOGGER.log(Level.INFO, "MickeyFosChecks.checkFosComponentWhilePrimaryDown() :: If fos disabled licence applied via primary. ");
            return false;
        }
        boolean isComponentAvailable = LicenseUtil.getInstance().isAddonEnabled("FailOver");
        LOGGER.log(Level.INFO, "MickeyFosChecks.checkFosComponentWhilePrimaryDown() :: FOS Component in local standby license :: " + isComponentAvailable);
        return isComponentAvailable;
    }

    private boolean isVirtualIpPingable() {
    	try {
			String otherNodeIP = ITOMFosDbUtil.getOtherNodeIP(true);
			// A known other node makes this report not pingable, so invoke does not fail with code
			// 6.
			if(otherNodeIP != null) {
				return false;
			}
			return itomFosUtil.isIPAddressPingable(itomFosUtil.getVirtualIP());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "MickeyFosChecks.isVirtualIpPingable() error occurred.", e);
		}
        return true;
    }
    
    private boolean isBuildNumberMismatch() {
        buildNumberInFile = NmsWrapperUtil.getBuildNumber();
        buildNumberInDB = OpmCommonUtil.getInstance().getBuildDetailsFromDB().getProperty("CURRENT_BUILD_VERSION");
        LOGGER.log(Level.INFO, "MickeyFosChecks.isBuildNumberMismatchWithPrimary() :: buildNumberInFile  :: " + buildNumberInFile + " :: buildNumberInDB  :: " + buildNumberInDB);
        // Only two known values that differ count, e.g. file "100" and database "101"; a missing
        // value on either side passes.
        if (buildNumberInFile != null && buildNumberInDB != null && !buildNumberInFile.equals(buildNumberInDB)) {
            return true;
        }
        return false;
    }

    @Override
    public void setValues() {
        super.setValues();
        LOGGER.log(Level.INFO, "MickeyFosChecks.setValues() :: errorCode :: " + errorCode);
        boolean isPrimaryServer = StartupHandlerUtil.getInstance().isPrimaryServer();
        switch (errorCode) {
            case 1:
                String role;
                // The role in the message key is the peer's, so a primary builds keys with
                // secondary.
                role = (StartupHandlerUtil.getInstance().isPrimaryServer()) ? "secondary" : "primary"; //NO I18N
                LOGGER.log(Level.INFO, "MickeyFosChecks.setValues() :: peerOpmFolderPath :: " + peerOpmFolderPath);
                setErrorMessage(MessageFormat.format(NmsUtil.GetString("webclient.start.fos." + role + ".opmfolder.permission.msg"), peerOpmFolderPath)); //NO I18N
                setSolutionDetails(MessageFormat.format(NmsUtil.GetString("webclient.start.fos." + role + ".opmfolder.permission.solution"), productDisplayName, peerOpmFolderPath)); //NO I18N
                break;
            // A non-remote shared folder gets only an error message, with no solution details.
            case 2:
                setErrorMessage(MessageFormat.format(NmsUtil.GetString("webclient.start.fos.remote.sharedfolder.remote.msg"), itomFosUtil.getSharedFolder())); //NO I18N
                break;
            case 3:
                setErrorMessage(MessageFormat.format(NmsUtil.GetString("webclient.start.fos.access.sharedfolder.msg"), itomFosUtil.getSharedFolder())); //NO I18N
                setSolutionDetails(MessageFormat.format(NmsUtil.GetString("webclient.start.fos.permission.sharedfolder.solution"), productDisplayName)); //NO I18N
                break;
            case 4:
                setErrorMessage(MessageFormat.format(NmsUtil.GetString("webclient.start.fos.permission.sharedfolder.msg"), itomFosUtil.getSharedFolder())); //NO I18N
                setSolutionDetails(MessageFormat.format(NmsUtil.GetString("webclient.start.fos.permission.sharedfolder.solution"), productDisplayName)); //NO I18N
                break;
            case 5:
                // A primary shows both build numbers; a standby gets the product name and solution
                // details instead.
                if (isPrimaryServer) {
                    setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_buildnumber_mismatch"), product, buildNumberInFile, buildNumberInDB));
                } else {
                    setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_buildnumber_mismatch_standby"), product));
                    setSolutionDetails(MessageFormat.format(NmsUtil.GetString("SolutionDetails_buildnumber_mismatch_standby"), productDisplayName));
                }
                break;
            // Code 6 from invoke and code 1001 from setErrorCode share the virtual IP clash texts.
            case 6:
            case 1001:
	            setErrorMessage(MessageFormat.format(NmsUtil.GetString("webclient.start.fos.vip.bind.clash.msg")
	            		,itomFosUtil.getVirtualIP()));
	            setSolutionDetails(MessageFormat.format(NmsUtil.GetString("webclient.start.fos.vip.bind.clash.solution")
	            		,productDisplayName));
                break;
            case 7:
                setErrorMessage(NmsUtil.GetString("webclient.start.fos.license.msg"));
                // The quote link for the add-on is shown only on non-primary servers.
                if (!StartupHandlerUtil.getInstance().isPrimaryServer()) {
                    setSolutionDetails(MessageFormat.format(NmsUtil.GetString("webclient.start.fos.license.solution"), startupHandlerUtil.getFosAddonGetQuoteLink(), productDisplayName));
                }
                break;
            case 8:
                setErrorMessage(MessageFormat.format(NmsUtil.GetString("webclient.start.fos.central.primary.down.msg"), productDisplayName, itomFosUtil.getFosHostName(true)));
                setSolutionDetails(MessageFormat.format(NmsUtil.GetString("webclient.start.fos.central.primary.down.solution"), productDisplayName));
                break;
            // Codes 1002 and 1004 come only from setErrorCode; 1004 sets no solution details, and
            // codes with no case set nothing here.
            case 1002:
	            setErrorMessage(MessageFormat.format(NmsUtil.GetString("webclient.start.fos.vip.bind.error.msg")
	            		,itomFosUtil.getVirtualIP()));
	            setSolutionDetails(MessageFormat.format(NmsUtil.GetString("webclient.start.fos.vip.bind.error.solution")
	            		,productDisplayName));
            	break;
            case 1004:
	            setErrorMessage(MessageFormat.format(NmsUtil.GetString("webclient.start.fos.vip.bind.ifdown.msg")
	            		,itomFosUtil.getVirtualIP()));
	            break;
        }
    }

    /**
     * Lets callers outside invoke store codes, including ones invoke never sets, before setValues
     * runs.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
    
	/**
	 * Inner class so it can cancel the enclosing instance's watchDog timer.
	 */
	class FOSVirtualIPWatchDog extends TimerTask {

		@Override
		public void run() {
			if (isOtherNodeAlive()) {
				LOGGER.log(Level.INFO, "FOSVirtualIPWatchDog.isOtherNodeAlive() : "
						+ "Other node is Alive. Hence restarting current service "
						+ "so it can go to Standby mode.");
				// The timer is cancelled before the restart so no further run fires while the
				// service goes down.
				watchDog.cancel();
				ShutDownServer.restartService();
			}
		}

		private boolean isOtherNodeAlive() {
			String otherNodeIP = null;
			try {
				otherNodeIP = ITOMFosDbUtil.getOtherNodeIP(true);

				LOGGER.log(Level.INFO,
						"FOSVirtualIPWatchDog.isOtherNodeAlive() : otherNodeIP :: "
								+ otherNodeIP);
			} catch (Exception e) {
				// A lookup failure is only printed and leaves the IP null, so that tick counts the
				// other node as down and the timer keeps running.
				e.printStackTrace();
			}
			if (otherNodeIP != null) {
				LOGGER.log(Level.INFO,
						"FOSVirtualIPWatchDog.isOtherNodeAlive() : Returning true since "
								+ "otherNodeIP is :: " + otherNodeIP);
				return true;
			} else {
				LOGGER.log(Level.INFO,
						"FOSVirtualIPWatchDog.isOtherNodeAlive() : Returning false since "
								+ "otherNodeIP is :: " + otherNodeIP);
			}
			return false;
		}
	}
}
