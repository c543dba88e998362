/*
 * Decides whether the installed license lets the server start, and turns a failure into
 * user-facing error and solution text. invoke asks the startup handler first and falls back to
 * validating the license file through the license libraries. It records the outcome in userError
 * and errorCode. setValues reads those two fields to choose messages, so it must run after invoke.
 */
package com.adventnet.start.checks;

import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.tools.prevalent.CMDClass;
import com.adventnet.tools.prevalent.LUtil;
import com.adventnet.tools.prevalent.Validation;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LicenseCheck extends StartupChecks {
    
    private static final Logger LOGGER = Logger.getLogger("STARTUPLOG"); //NO I18N
	
    /**
     * Set when the license file lists no user or validation throws; read by setValues alongside
     * errorCode.
     */
    private boolean userError = false;
	/**
	 * Holds the license library's error code after full validation; it stays null on success or
	 * when the quick check passes.
	 */
	private String errorCode = null;
	
	private boolean isProbeServer = false;
	
	protected void invoke() throws Exception {
		// A failed license records status 1; a valid one leaves the status untouched.
		if(!isValidLicense()) {
			setStatus(1);
			return ;
		}
	}
	
    private boolean  isValidLicense()throws Exception{
		// When the quick check passes, the product type is set and the license file is never read,
		// so both failure fields keep their defaults.
		if(startupHandlerUtil.isValidLicense()){
			NmsUtil.setProductType();
			return true;
		}
		try{
			CMDClass cmd=new CMDClass(); 
			Validation valid = Validation.getInstance();
			LUtil.setISMP(true);
			System.setProperty("IsWeb","true");
			// An empty or missing user list cannot be validated, so it is treated the same as a
			// user error.
			Vector userList=cmd.getUserList(FileConstants.ADVENTNETLICENSE_XML);
			if(userList == null || userList.size() == 0) {
				userError = true;
				LOGGER.log(Level.INFO, "LicenseCheck.isValidLicense() :: License validation failed :: UserList Size is 0");
				return false;
			}
			// Only the first listed user is validated against the license file.
			String user = (String)(String)userList.elementAt(0);
			valid.doValidation(NmsUtil.AIM_ROOT+File.separator, user,FileConstants.ADVENTNETLICENSE_XML, false);
			// Validation reports through LUtil rather than a return value, and a null code means
			// the license passed.
			errorCode=LUtil.getErrorCode(); 
			if(errorCode == null) {
				return true;
			}
			LOGGER.log(Level.INFO, "LicenseCheck.isValidLicense() :: License validation failed :: "+errorCode);
			return false;
		}catch(Exception e){
			LOGGER.log(Level.INFO, "LicenseCheck.isValidLicense() :: Error occured.", e);
			// A license that cannot be validated blocks startup
			userError = true;
			return false;
		}
	}
    
    /**
     * Used only inside solution text, so a resolution failure falls back to a fixed bin path
     * picked by the serverRole property; an unset property yields the last default.
     */
    private String getBinDir() {
		try {
			return new File(FileConstants.BIN_DIR).getCanonicalPath();
		} catch (IOException e) {
			String serverRoleImplName = NmsUtil.loadInterfacesList().getProperty("serverRole", "");
			if (serverRoleImplName.equals("com.me.opmanager.extranet.remote.operations.server.noc.InitializeCentral")) {
				return "/OpManagerCentral/bin";
			} else if (serverRoleImplName.equals("com.me.opmanager.extranet.remote.operations.probe.InitializeProbe")) {
				return "/OpManagerProbe/bin";
			} else {
				return "/OpManager/bin";
			}
		}
	}
    
    @Override
    public void setValues() {
    	super.setValues();
    	String serverRoleImplName = NmsUtil.loadInterfacesList().getProperty("serverRole", "");
        isProbeServer = serverRoleImplName.equals("com.me.opmanager.extranet.remote.operations.probe.InitializeProbe");
    	// Central role with a user error and neither license file on disk gets the expired-license
    	// text with the bin path.
    	if (serverRoleImplName.equals("com.me.opmanager.extranet.remote.operations.server.noc.InitializeCentral") && userError && !(new File(FileConstants.STANDARDEVALUATION_XML)).exists() && !(new File(FileConstants.ADVENTNETLICENSE_XML)).exists()) {
    		setErrorMessage(NmsUtil.GetString("UnableToStartMessage_license_expired"));
    		setSolutionDetails(MessageFormat.format(NmsUtil.GetString("SolutionDetails_license_expired"), getProduct(), getBinDir()));
		} else if (isProbeServer && userError && !(new File(FileConstants.STANDARDEVALUATION_XML)).exists() && !(new File(FileConstants.ADVENTNETLICENSE_XML)).exists()) {
			setErrorMessage(NmsUtil.GetString("UnableToStartMessage_license_expired"));
			setSolutionDetails(MessageFormat.format(NmsUtil.GetString("webclient.start.probe.license.expired.solution")
					, getProduct()) + NmsUtil.GetString("SolutionDetails_Probe_license_failed"));
    	} else if(userError || "ERROR CODE : 488".equals(errorCode)) { //NO I18N
			setSolutionHeading(NmsUtil.GetString("SolutionHeading_invalid_license"));
			setErrorMessage(NmsUtil.GetString("UnableToStartMessage_invalid_license"));
			setSolutionDetails(MessageFormat.format(NmsUtil.GetString("SolutionDetails_invalid_license"), getProduct(), getBinDir()));
		    if(isProbeServer) {
		    	setSolutionDetails(MessageFormat.format(NmsUtil.GetString("webclient.start.probe.license.expired.solution")
			    		, getProduct()) + NmsUtil.GetString("SolutionDetails_Probe_license_failed"));
			}
		}
		else if("ERROR CODE : 512".equalsIgnoreCase(errorCode)) { //NO I18N
			setErrorMessage(NmsUtil.GetString("UnableToStartMessage_license_expired"));
			setSolutionDetails(MessageFormat.format(NmsUtil.GetString("SolutionDetails_license_expired"), getProduct(), getBinDir()));
		    if(isProbeServer) {
		    	setSolutionDetails(MessageFormat.format(NmsUtil.GetString("webclient.start.probe.license.expired.solution")
			    		, getProduct()) + NmsUtil.GetString("SolutionDetails_Probe_license_failed"));
			}
		}
		else if(errorCode != null){
			setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_license_validation_failed"), errorCode));
			setContactSupportMsg(MessageFormat.format(NmsUtil.GetString("ContactSupportMsg_General"), logsUploadLink));
			if(isProbeServer) {
				setSolutionDetails(MessageFormat.format(NmsUtil.GetString("webclient.start.probe.license.expired.solution")
		    		, getProduct()) + NmsUtil.GetString("SolutionDetails_Probe_license_failed"));
			}
		}
    }
}
