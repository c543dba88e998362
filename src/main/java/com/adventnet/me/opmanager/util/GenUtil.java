package com.adventnet.me.opmanager.util;

import java.io.Closeable;

public class GenUtil {

	/** Closes the stream, ignoring null and errors. */
	public static void close(Closeable stream) {
		if (stream != null) {
			try {
				// Any exception from close is swallowed, so a caller's finally block never throws
				// from here.
				stream.close();
			} catch (Exception e) {
			}
		}
	}
}
