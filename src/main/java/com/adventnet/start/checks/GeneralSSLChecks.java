/*
 * When HTTPS is enabled, checks that a keystore file exists at the path the certificate manager
 * reports. If the file is missing, it sets the server role, generates self-signed certificates and
 * sets "https" to "Enable" in the startup properties. Status 1 is set only when that lookup or
 * generation throws, and setValues then gives keystore-missing texts formatted with the product
 * display name.
 */
package com.adventnet.start.checks;

import com.adventnet.me.opmanager.certificate.OPMCertificateManager;
import com.adventnet.me.opmanager.server.util.OpmStartupUtil;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GeneralSSLChecks extends StartupChecks{



    private static final Logger LOGGER = Logger.getLogger("STARTUPLOG");

    public GeneralSSLChecks(){
        super();
    }

    @Override
    protected void invoke() throws Exception {
        if (!NmsUtil.isHttpsEnabled()) {
            return;
        }
        // Both branches of the helper return true, so this is reached only when an exception was
        // swallowed inside it.
        if(!iskeystoreFilePopulated()){
            setStatus(1);
        }
    }
 
    private boolean iskeystoreFilePopulated(){
        boolean isstoreFileSet=false;
        try{
        	boolean isFreshStart=NmsUtil.isFreshStart();

        	String keyStoreFilePath=OPMCertificateManager.getInstance().getKeyStorePath();
        	File itomKeyStore = new File(keyStoreFilePath);
        	boolean isKeyFileExist=itomKeyStore.exists();
        	
        	LOGGER.log(Level.INFO,"GeneralSSLChecks.iskeystoreFilePopulated() :: isFreshStart  :: "+isFreshStart+" :: iskeyStoreFileExist  :: "+isKeyFileExist);
        	
        	
            if(isKeyFileExist){
            	isstoreFileSet=true;
            }
            else{
            	
            	LOGGER.log(Level.INFO,"GeneralSSLChecks.iskeystoreFilePopulated() :: keystore file not available. Generating keystore with self signed certificate now.");
            	// The server role is set before certificate generation and before the startup
            	// property update, in that order.
            	initializeServerRole();
            	OPMCertificateManager.getInstance().generateSelfSignedCerts();
				OpmStartupUtil.getInstance().updateOpManagerStartupProps("https", "Enable");

            	// Reached only if generation and the property update both completed without
            	// throwing.
            	isstoreFileSet=true;
            }

        }catch(Exception e){
            // The exception is not rethrown, so the method returns false and invoke sets status 1.
            e.printStackTrace();
        }
        return isstoreFileSet;
    }

    @Override
    public void setValues() {
        super.setValues();
        setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_keystore_missing"), productDisplayName));
        setSolutionDetails(MessageFormat.format(NmsUtil.GetString("SolutionDetails_keystore_missing"), productDisplayName));
    }
    
    /**
     * Maps the serverRole entry of the interfaces list to a role number: the probe initializer
     * gives 2, the central initializer gives 1, and anything else gives 0. A missing entry yields
     * null from getProperty, both equals calls fail, and the role becomes 0.
     */
    private void initializeServerRole() {
          Properties properties = NmsUtil.loadInterfacesList();
          String serverRoleImpl = properties.getProperty("serverRole");
          if ("com.me.opmanager.extranet.remote.operations.probe.InitializeProbe".equals(serverRoleImpl)) {
              LOGGER.info("GeneralSSLChecks ServerRole :::: Probe");
              NmsUtil.setServerRole(2);
          } else if ("com.me.opmanager.extranet.remote.operations.server.noc.InitializeCentral".equals(serverRoleImpl)) {
              LOGGER.info("GeneralSSLChecks ServerRole :::: Central");
              NmsUtil.setServerRole(1);
          } else {
              LOGGER.info("GeneralSSLChecks ServerRole :::: StandAlone");
              NmsUtil.setServerRole(0);
          }

      
  }

}
