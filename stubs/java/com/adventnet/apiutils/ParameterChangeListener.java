// Stand-in for the AdventNet bean runtime's ParameterChangeListener (not served by any registry).
package com.adventnet.apiutils;

public interface ParameterChangeListener {

    public void parameterChanged(ParameterObject po);
}
