package com.soldaria.io.file;

import java.util.Enumeration;

/**
 * The file system registry contains references to file systems. However,
 * android does not use any roots. Hence stimply return null since all paths are
 * considered absolute
 */

public class FileSystemRegistry {
	/**
	 * Callers get null, not an empty enumeration, so they must check before iterating.
	 */
	public static Enumeration listRoots() {
		return null;
	}
}
