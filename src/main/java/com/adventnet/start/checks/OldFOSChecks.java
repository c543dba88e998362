/*
 * Reports that the failover peer cannot be reached. A caller sets the public reachabilityError
 * flag before invoke runs. invoke then records error code 1 and sets status 1. setValues uses the
 * code to build messages naming the peer and local roles and the peer's URL from the failover
 * details.
 */
package com.adventnet.start.checks;

import com.adventnet.nms.util.FailOverUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.start.opm.StartupHandlerUtil;

import java.text.MessageFormat;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OldFOSChecks extends StartupChecks {

	private static final Logger LOGGER = Logger.getLogger("STARTUPLOG");

	public boolean reachabilityError=false;
	private int errorCode=0; 

	@Override
	public void invoke() throws Exception{
		if(reachabilityError){
			errorCode=1;
			setStatus(1);
		}
	}	

	@Override
	public void setValues() {
		super.setValues();
		LOGGER.log(Level.INFO, "OldFOSChecks.setValues() :: errorCode :: " + errorCode);
		// On a primary server the peer is "secondary" and the master is "primary", and the reverse
		// holds on a secondary.
		String peerRole = (StartupHandlerUtil.getInstance().isPrimaryServer())?"secondary":"primary";
		String masterRole = (StartupHandlerUtil.getInstance().isPrimaryServer())?"primary":"secondary";
		String peerServer = NmsUtil.GetString("webclient.audit.mickey.fos."+peerRole);
		String masterServer = NmsUtil.GetString("webclient.audit.mickey.fos."+masterRole);
		
		// Null when the failover details could not be read.
		String peerURL = formPeerURL();
		// Only code 1 sets messages, so code 0 leaves them unchanged.
		switch(errorCode) {
			case 1:
			    setErrorMessage(MessageFormat.format(NmsUtil.GetString("webclient.start.fos.notreachable.msg"),peerServer,peerURL));
			    setSolutionDetails(MessageFormat.format(NmsUtil.GetString("webclient.start.fos.notreachable.solution"),peerServer,masterServer));
				break;
		}  
	}

	private String formPeerURL() {
		String url = null;
		Properties failOverDetails;
		try {
			failOverDetails = FailOverUtil.getFailoverDetails();
			String peerServer = (StartupHandlerUtil.getInstance().isPrimaryServer())?"Secondary Server":"Primary Server";
			Properties peerServerDetails = (Properties) failOverDetails.get(peerServer);
			String hostName = peerServerDetails.getProperty("Host");
			String protocol = peerServerDetails.getProperty("Protocol");
			String port = peerServerDetails.getProperty("Port");
			url = protocol + "://" + hostName +":"+ port;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	
}
