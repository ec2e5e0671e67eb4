package com.soldaria.midp;

import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;
import com.soldaria.io.Connection;
import com.soldaria.io.Connector;
import com.soldaria.io.file.FileSystemRegistry;

import java.io.IOException;
import java.util.Enumeration;

public class CogConnector {

  public static final boolean USE_FS_ON_RS = false;
  public static final boolean USE_RS = false;

  public static final String THUMB_DIR = "cogthumb/";
  /**
   * All three mode constants are 0, so open(url) passes mode 0, the same mode clearFiles passes.
   */
  public static int READ = 0;
  public static int WRITE = 0;
  public static int READ_WRITE = 0;
  /**
   * Cache fields filled by the matching lookup methods; since they are public and non-final,
   * setting one directly overrides the configuration lookup.
   */
  public static String dbInitDir = null;
  public static String initDir = null;
  public static String thumbInitDir = null;
  public static String initVideoDir = null;
  public static String externalInitDir = null;
  public static String externalVideoDir = null;

  public synchronized static Connection open(String url) throws IOException {
    return open(url, READ_WRITE);
  }

  public synchronized static Connection open(String url, int mode) throws IOException {

    Connection connection = null;

    if (url != null && url.length() < 5) {
      Ln.e("Open connection to invalid URL " + url);
      throw new IllegalArgumentException("Invalid Address");
    }

    if (url.startsWith("file://") || url.startsWith("/")) {

    	if (url.startsWith("file://") && System.getProperty("microedition.io.file.FileConnection.version") == null) {
            String msg = "Couldn't open file from system %s";
            Ln.w(msg, url);
            throw new IOException("Couldn't open file system");
        }

      connection = new FCFileConnection(url, mode);
    } else if (url.startsWith("http")) {
      // HTTP CONNECTION
      connection = new CogHttpConnectionImp(url, mode);
    } else {

      connection = Connector.open(url, mode);
    }

    return connection;
  }

  public synchronized static Connection open(String url, int mode, boolean timeouts)
      throws IOException {
    return open(url, mode);
  }

  public static boolean isMemoryCard(String url) {

    url = "" + url.toLowerCase(Utils.getClientLocale());
    String initDirLC = ("" + CogConnector.initDir()).toLowerCase(Utils
        .getClientLocale());
    String initVideoLC = ("" + CogConnector.videoInitDir())
        .toLowerCase(Utils.getClientLocale());

    if (!url.startsWith(initDirLC) && !url.startsWith(initVideoLC)) {
      return true;
    }

    return false;
  }

  /**
   * Falls back to initDir, and keeps that value once initDir yields one; while initDir is null the
   * fallback is tried again on each call.
   */
  public static String thumbInitDir() {
    if (thumbInitDir == null) {
      thumbInitDir = initDir();
    }
    return thumbInitDir;
  }

  /**
   * Reads Dev_InitDir from the service configuration. A missing value logs a warning and returns
   * null, and the lookup is retried on the next call.
   */
  public static String initDir() {
    if (initDir == null) {
      initDir = CRE.service.getProperty("Dev_InitDir");
      if (initDir == null) {
        Ln
            .w("Missing mandatory"
                + " config property Dev_InitDir - Some images will not be shown");
      } else {
        return initDir;
      }
    }
    return initDir;
  }


  public static String externalInitDir() {
	  return CogConnector.externalInitDir(true);
  }

  public static String externalInitDir(boolean checkRoot) {

	  if (CogConnector.externalInitDir == null) {

		  CogConnector.externalInitDir = CRE.service.getProperty("Dev_ExInitDir");

		  if (CogConnector.externalInitDir != null) {
			  Ln.d("external initDir is not null = " + CogConnector.externalInitDir);
			  return CogConnector.externalInitDir;
		  }
		  CogConnector.externalInitDir = "file:///e:/";
	  }

	  String externalInitDir;

	  try {
		  if (CogConnector.externalInitDir != null && checkRoot){
			  Enumeration roots = FileSystemRegistry.listRoots();
			  String next;

			  while (roots.hasMoreElements()) {
				  next = "file:///" + (String) roots.nextElement();
				  if (next != null && CogConnector.externalInitDir.startsWith(next)) {
					  return CogConnector.externalInitDir;
				  }
			  }
			  externalInitDir = null;
		  } else {
			  externalInitDir = CogConnector.externalInitDir;
		  }

	  } catch (Exception e) {
		  Ln.e(e, "externalInitDir", e);
		  externalInitDir = null;
	  }

	  return externalInitDir;
  }

  /**
   * Returns Dev_VidInitDir, kept once found; null while it is not configured.
   */
  public static String videoInitDir() {

    if (initVideoDir == null) {
      initVideoDir = CRE.service.getProperty("Dev_VidInitDir");
      if (initVideoDir == null) {
        return initVideoDir;
      }
    }

    return initVideoDir;
  }

  /**
   * Prefers the external root without the mounted-root check, and falls back to initDir when that
   * root is null.
   */
  public static String storageLocation() {
    String exDir = externalInitDir(false);
    return exDir == null ? initDir() : exDir;
  }

  /**
   * Resolution order is Dev_DBInitDir, then the fileconn.dir.photos system property, then initDir;
   * the value reached is cached.
   */
  public static String dbInitDir() {

    if (dbInitDir == null) {
      dbInitDir = CRE.service.getProperty("Dev_DBInitDir");

      if (dbInitDir == null) {
        dbInitDir = System.getProperty("fileconn.dir.photos");
      } else {
        return dbInitDir;
      }

      if (dbInitDir == null) {
        dbInitDir = CogConnector.initDir();
      } else {
        return dbInitDir;
      }
    }

    return CogConnector.dbInitDir;
  }

  public static boolean isNewSE() {
    return CogConnector.initDir().startsWith("file:///c:/camera/");
  }

  /**
   * Opens the database directory and deletes each listed child whose name, with a slash appended,
   * ends in cogthumb/; e.g. a child listed as cogthumb matches. The cast requires open to return a
   * CogFileConnection. Errors from open propagate, while errors on close are only logged.
   */
  public static void clearFiles() throws IOException {

    CogFileConnection in = null;
    Enumeration allFiles;

    try {
      in = (CogFileConnection) CogConnector.open(dbInitDir(), 0);

      if (in != null && in.exists()) {
        allFiles = in.list("*", true);

        while (allFiles.hasMoreElements()) {
          String child = (String) allFiles.nextElement() + "/";
          if (child.endsWith(CogConnector.THUMB_DIR))
            CogConnector.delete(in.getURL() + child);
        }
      }

    }

    finally {

      try {
        if (in != null)
          in.close();
      } catch (Exception ie) {
        Ln.e(ie, "clearFiles()");
      }
    }
  }

  /**
   * Depth-first delete: a directory's children are deleted before the directory itself. A failure
   * is logged and ends work on that URL only, so the caller's loop goes on with the next sibling.
   */
  private static void delete(String url) {

    Enumeration allFiles;
    CogFileConnection cog = null;

    try {
      cog = (CogFileConnection) CogConnector.open(url);

      if (cog.isDirectory()) {
        allFiles = cog.list("*", true);
        while (allFiles.hasMoreElements()) {
          Object child = allFiles.nextElement();
          CogConnector.delete(cog.getURL() + child);
        }
      }

      cog.delete();
    }

    catch (Exception e) {
      Ln.e(e, "delete(" + url + ")");
    }

    finally {
      try {
        if (cog != null) {
          cog.close();
        }
      } catch (Exception ie) {
        Ln.e(ie, "delete(" + url + ")");
      }
    }
  }
}
