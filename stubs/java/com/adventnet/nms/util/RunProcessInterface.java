// Stand-in for the Web NMS platform's RunProcessInterface (a server module): only the member this project calls.
package com.adventnet.nms.util;

public interface RunProcessInterface {

    public boolean isInitialized();
}
