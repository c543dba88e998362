/*
 * Holds a probe or collector server back when a probe status has been stored, for distributed FWA
 * or NFA enterprise edition. invoke sets status 1 for any non-null status. setValues picks the
 * message by status, "0" for a connection down and "1" for a deleted probe, and embeds the central
 * server URL. invokeWatchDog starts, for status "0" only, a thread that polls the central server
 * every ten minutes. Once it is reachable, the thread deletes the stored status, releases the
 * hold, shuts down the check handler and exits the JVM with code 10.
 */
package com.adventnet.start.checks;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.la.enterprise.FwaEEFosUtil;
import com.adventnet.la.enterprise.FwaEEProperties;
import com.adventnet.la.enterprise.startup.StartUPUtil;
import com.adventnet.la.util.ProductBundle;
import com.adventnet.nfaee.healthcheck.CollectorUtil;
import com.adventnet.nfaee.util.NFAEEConstants;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.start.opm.StartupHandlerUtil;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ModuleEEStartupChecks extends StartupChecks{

    private static final Logger LOGGER = Logger.getLogger("STARTUPLOG");
    /**
     * Static, so it is shared by all instances, and each constructor overwrites it. It is true
     * when either utility reports a collector server.
     */
    private static boolean isProbe=false;
    
    public ModuleEEStartupChecks(){
        super();
    	isProbe=StartUPUtil.getInstance().isCollectorServer()||NFAEEUtil.getInstance().isCollectorServer();

    }

    @Override
    protected void invoke() throws Exception {
       	// Called before the distribution flag is read on the next line.
       	NmsUtil.setProductType();
        // Returns unless the edition is distributed FWA or NFA enterprise and this server is a
        // probe.
        if(!(NmsUtil.isFWADistributed || NFAEEUtil.getInstance().isEnterpriseEdition()) || !isProbe){
            return;
        }
        
        
        String status = FwaEEProperties.getInstance().getProbeStatus();
        LOGGER.info("ModuleEEStartupCheck status :::"+status);
        // Any non-null value counts, not only "0" or "1".
        if(status!=null)
        setStatus(1);
    }

    @Override
    public void setValues() {
        super.setValues();
        String centralUrl = null;
        FwaEEProperties eeProp = FwaEEProperties.getInstance();
        String status = eeProp.getProbeStatus();
        if(NmsUtil.isFWADistributed) {
            centralUrl = eeProp.getCentralProto()+"://"+eeProp.getCentralServer()+":"+eeProp.getCentralPort();
        }
        
        // When both editions apply, this URL replaces the FWA one.
        if(NFAEEUtil.getInstance().isEnterpriseEdition()) {
            try {
            		NFAEEUtil.getInstance().loadServerInfo();

                } catch (Exception ex) {
                	LOGGER.info("ModuleEEStartupChecks:: Exception occurred in setValues NFAEE.");

                    ex.printStackTrace();

                }
                // Built even when loadServerInfo failed, from whatever values the constants
                // currently hold.
                centralUrl = (NFAEEConstants.isHttp ? "http://" : "https://") + NFAEEConstants.serverIP + ":" +  NFAEEConstants.httpsPort;
        }
        // A switch on a null String throws NullPointerException, so this needs a non-null status.
        switch(status) {
            case "0" :
                setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_Connectiondown_15days"),centralUrl));
                setSolutionDetails(NmsUtil.GetString("SolutionDetails__Connectiondown_15days"));
                break;
            case "1" :
                setErrorMessage(MessageFormat.format(ProductBundle.getInstance().getString("FwaEEStartup_ProbeDel_Msg"),centralUrl));
                setSolutionDetails(ProductBundle.getInstance().getString("FwaEEStartup_ProbeDel_Solution_Msg"));
                break;
            // Other status values leave the messages unchanged here.
            default:
                break;
        }
    }

    @Override
    public void invokeWatchDog() {
        String status = FwaEEProperties.getInstance().getProbeStatus();
        // Only status "0" (connection down) starts the watchdog. A null status throws here.
        if (status.equals("0")) {
            LOGGER.info("ModuleEEStartupChecks:: starting watch dog");
            Thread watchDogThread = new Thread(watchDogRunnable);
            watchDogThread.start();
        }
    }

    /**
     * Loops until the central server is reachable. An exit on success ends the JVM, so the final
     * log line is reached only if exit returns.
     */
    Runnable watchDogRunnable = () -> {
        boolean isCentralUp = false;
        while (!isCentralUp) {
            try {
                isCentralUp = checkCentralStatus();
                LOGGER.log(Level.INFO, "ModuleEEStartupChecks:: Watch dog started :: is Central rechable ? {0}", isCentralUp);
                if(isCentralUp) {
                    // The hold is cleared and the handler shut down before exiting.
                    StartupHandlerUtil.getInstance().setHoldOn(false);
                    StartupCheckHandler.getInstance().shutDown();
                    LOGGER.info("Restarting");
                    System.exit(10);
                }
                else {
                    LOGGER.log(Level.INFO, "ModuleEEStartupChecks:: Watch dog started :: Central is down :: ");
                    // 600000 ms is ten minutes between checks.
                    Thread.sleep(600000);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // a failed check waits as long as a down central server before it is tried again
                try {
                    Thread.sleep(600000);
                } catch (InterruptedException ie) {
                }
            }
        }
        LOGGER.info("ModuleEEStartupChecks:: Stopping watch dog");
    };

    /**
     * The FWA check runs first, and the NFA collector check runs only if that one fails. On either
     * success, the PROBE_STATUS row is deleted from System_Properties before true is returned. A
     * delete that throws propagates, and the watchdog retries after its sleep.
     */
    private boolean checkCentralStatus() throws Exception{
    	if(NmsUtil.isFWADistributed && FwaEEFosUtil.getInstance().checkCentralStatus()) {
    		Criteria criteria = new Criteria(new Column("System_Properties", "PARAMETER"), "PROBE_STATUS", 0);
			DataAccess.delete("System_Properties", criteria);
			LOGGER.info("ModuleEEStartupChecks:: Entry deleted");
			return true;

        }
    	if(NFAEEUtil.getInstance().isEnterpriseEdition() && CollectorUtil.getInstance().checkCSStatus()) {
    		Criteria criteria = new Criteria(new Column("System_Properties", "PARAMETER"), "PROBE_STATUS", 0);
			DataAccess.delete("System_Properties", criteria);
			LOGGER.info("ModuleEEStartupChecks:: Entry deleted");
			return true;
    	}
    	return false;
    }

    	
}
