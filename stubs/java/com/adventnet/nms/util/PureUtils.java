// Stand-in for the Web NMS platform's PureUtils: the product's home, the working directory.
package com.adventnet.nms.util;

import java.io.File;

public class PureUtils {

    public static String rootDir = "." + File.separator;
}
