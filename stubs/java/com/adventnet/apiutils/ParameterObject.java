// Stand-in for the AdventNet bean runtime's ParameterObject (not served by any registry): keeps a bean's
// parameters and tells its listeners when they are set.
package com.adventnet.apiutils;

import java.util.Properties;
import java.util.Vector;

public class ParameterObject {

    private Properties parameters = new Properties();
    private Vector listeners = new Vector();

    public Object getParameter(String key) {
        return parameters.getProperty(key);
    }

    public void setParameters(Properties props) {
        parameters.putAll(props);
        for (int i = 0; i < listeners.size(); i++) {
            ((ParameterChangeListener) listeners.elementAt(i)).parameterChanged(this);
        }
    }

    public void addParameterChangeListener(ParameterChangeListener listener) {
        listeners.addElement(listener);
    }

    public void removeParameterChangeListener(ParameterChangeListener listener) {
        listeners.removeElement(listener);
    }
}
