package com.soldaria.midp.util;

import com.soldaria.android.utils.Ln;
import com.soldaria.midp.CogConnector;
import com.soldaria.midp.CogFileConnection;
import com.soldaria.midp.CogFilePointerData;
import com.soldaria.midp.ServiceProperties;
import com.soldaria.midp.utildisplayable.ExifReader;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
	public static final int NO_SCALE = -1; 
	public final static long kKilobytesMegabyte = 1024;
	public final static long kBytesPerKilobyte = kKilobytesMegabyte+1;
	public final static long kBytesPerMegabyte = kBytesPerKilobyte * kKilobytesMegabyte;
	public static final String FILE_SEPARATOR = 
		(System.getProperty("file.separator")!= null) 
		? System.getProperty("file.separator") : "/"; // if we cant find it, revert to default
	private static CogFileConnection fileConn = null;
private static String url="";
private static int fileConnMode = 0;

	public static synchronized long getFileSize(String url){
		long result = 0;
		try{
			// Goes through the shared cached connection rather than opening its own. A missing
			// file or any error yields 0.
			checkConnection(url, 0);
			
			if(fileConn.exists())
				return fileConn.fileSize();
		}catch (Exception e) {}	
				
		return result;
		
	}
	
	public static byte[] readFileContent(String url){
		CogFileConnection cfc = null;
		InputStream bis = null;
		byte[] out=null;
		try{
			cfc = (CogFileConnection) CogConnector.open(url, 0);
			bis = cfc.openInputStream();
			// The buffer is sized from the reported file size. The content is returned only if one
			// read fills it completely, otherwise null.
			byte[] data = new byte[(int)cfc.fileSize()];
			if(bis.read(data,0,data.length)==data.length)
				out = data;
		}
		catch (Exception e) {
			return null;
		}
		finally{
			if (bis != null){try{bis.close();}catch(Exception e){}}
			if (cfc != null){try{cfc.close();}catch(Exception e){}}
			
		}
		return out;
	}
	
	public static boolean deleteDirectory(String path) {
		return deleteDirectory(new File(path));
	}
	
    public static boolean deleteDirectory(File path) {
         if(path.exists()) {
           File[] files = path.listFiles();
           // Subdirectories are emptied first so that the final delete of the directory can
           // succeed. Failures on single entries are ignored; only the top delete's result is
           // returned.
           for(int i=0; i<files.length; i++) {
              if(files[i].isDirectory()) {
                 deleteDirectory(files[i]);
              }
             else {
               files[i].delete();
              }
              }            
         }
         return(path.delete());
       }
    
	public static synchronized void deleteFileContent(String url){
		CogFileConnection cfc = null;
		try{
			cfc = (CogFileConnection) CogConnector.open(url);
			cfc.delete();
		} catch (Exception e) {} 
		finally{
			if (cfc != null){try{cfc.close();}catch(Exception e){}}
		}
	}
	
	/**
	 * Keeps one shared open connection for all callers. It is reopened only when the url changes,
	 * or when the mode changes and the cached mode is nonzero. A connection cached with mode 0 is
	 * reused for any mode, and the old one is closed before the new one is opened.
	 */
	public static synchronized CogFileConnection checkConnection(String url, int mode) throws IOException{
		if(!url.equals(FileUtil.url) || 
				(mode != fileConnMode && fileConnMode != 0)){
			FileUtil.url = url;
			if(fileConn != null){
				try{
					fileConn.close();}catch(Exception e){}
				fileConn = null;
			}
			fileConn = (CogFileConnection) CogConnector.open(url, mode);
			fileConnMode = mode;
		}
		return fileConn;
	}
	
	/**
	 * mkDir creates a directory; a thumbnail directory is first tried as hidden (not respected by some file managers)
	 * @param url
	 * @throws IOException
	 */
	public static synchronized void mkDir(String url)throws IOException {
		// we have to ensure that this root directory exists mo matter what. 
		if(url.endsWith("cogthumb/")){	        
	        // If any Throwable occurs, the directory is created visible instead. A directory that
	        // already exists by then keeps its state.
	        try{
	        	mkDir(url,true);
	        }
	        catch (Throwable e) {
	        	mkDir(url,false);
			}
		}
		else
			mkDir(url,false);
	}
	
	/**
	 * Creates the dir if it does not exist yet and sets its hidden flag; an existing dir is left unchanged
	 * @param url
	 * @throws IOException
	 */
	public static synchronized void mkDir(String url, boolean assumeHidden)throws IOException {
		CogFileConnection  cfc = (CogFileConnection) CogConnector.open(url);
		if(!cfc.exists()){
			cfc.mkdir();
			cfc.setHidden(assumeHidden);
		}
		cfc.close();
	}
	
	
	/**
	 * Checks whether the space left on storage url after offset is below (100 - percent) percent of the total size
	 * @param url
	 * @param offset
	 * @param percent
	 */
	public static synchronized boolean hasAvailable(String url, long offset, int percent){
		CogFileConnection cfc = null;
		boolean result = false;
		try{
			cfc = (CogFileConnection)CogConnector.open(url, 0);
			// Multiplied by 100 to stay in integer arithmetic. For example, total 1000, available
			// 300, offset 100, percent 50 gives 20000 < 50000, so true. Any error gives false.
			if(100*(cfc.availableSize()-offset) < (100-percent)*cfc.totalSize())
				result = true;
		}
		catch (Exception e) {}
		finally{
			if (cfc != null){
				try{cfc.close();}catch (Exception e) {}
			}
		}
		return result;
	}
	
	public static synchronized String saveFileContent(byte[] content, String url){
		DataOutputStream dos = null;
		CogFileConnection cfc = null;
		try{
			cfc = (CogFileConnection) CogConnector.open(url);
			// The old file is removed and recreated so that no earlier bytes stay past the new
			// content. Returns the connection URL, or null on any failure.
			if(cfc.exists())
				cfc.delete();
			cfc.create();
			cfc.setHidden(false);
			dos = cfc.openDataOutputStream();
			dos.write(content);
			dos.flush();
			return cfc.getURL();
		}
		catch (Exception e) {
			return null;
		}
		finally{
			if(dos != null){ try{dos.close();}catch(Exception e){}}
			if(cfc != null){try{cfc.close();}catch(Exception e){}}
		}
	}
	
	public static boolean dirExists(String dir){
		boolean result = false;
		try{
			CogFileConnection cfc = (CogFileConnection) CogConnector.open(dir, CogConnector.READ);
			result = cfc.exists();
			cfc.close();
		}
		catch (Throwable e) {}
		return result;
	}
	
	public static boolean fileExists(CogFilePointerData cfpd){
		// Null pointer data, or a null path or name, counts as existing. A failure to open or
		// close counts as missing.
		boolean result = true;
		if(cfpd != null){
			if(cfpd.getPath() != null && cfpd.getName() != null){
				CogFileConnection cfc = null;
				try{
					cfc = (CogFileConnection) CogConnector.open(cfpd.getPath() + cfpd.getName(), 0);
					result = cfc.exists(); 
				}
				catch (Exception e) {result = false;}
				finally{
					if (cfc != null){
						try{cfc.close();}catch(Exception e){result = false;}
					}
				}
			}
		}
		return result;
	}
	
	public static String replaceExtension(String oldName, String newExt){
		int dotPos = oldName.lastIndexOf('.');
		// newExt must carry its own dot. Only the last dot is replaced: "a.b.txt" with ".jpg"
		// gives "a.b.jpg", and "a" gives "a.jpg".
		String base = (dotPos != -1) ? oldName.substring(0, dotPos) : oldName;
		return base + newExt;
	}
	
	public static boolean checkFileSize(long size){
		int fs = ServiceProperties.getInstance().getResInteger("sizelimit");
		// Both bounds are exclusive, so a size of 0 or one equal to the limit is rejected.
		return (size > 0 && size < fs)? true : false;	
	}

	public static final long getTimeStamp(String fUrl){
		CogFileConnection cfc = null;
		long ts = -1;
		// The match is case-sensitive, so "jpeg" in lower case or "Jpg" takes the
		// modification-time path.
		boolean isJpg = fUrl.endsWith("jpg") || fUrl.endsWith("JPG") || fUrl.endsWith("JPEG");
		try{
        		cfc = (CogFileConnection) CogConnector.open(fUrl, CogConnector.READ);
			if (isJpg){
			// prefer the exif date, fall back to the file's modification time
			ts = ExifReader.quickReadDate(cfc);
			// An exif date of 0 is treated as absent.
			ts = (ts == 0)?cfc.lastModified():ts;
			}
			else{
				ts = cfc.lastModified();
			}
		}
		catch(Exception e){ Ln.w(e, "Error getting timestamp for file %s", fUrl); }
		finally{
			if (cfc != null){try{cfc.close();}catch(Exception e2){}}
		}
		return ts;
	}

    /**
     * Returns the time stamp stored as a long at the start of the file. 
     * @param fUrl
     * @return Date time or -1 if error.
     */
    public static long readRawImageDate(String fUrl){
        long ts = -1;
        CogFileConnection file = null;
        try{
        		file = (CogFileConnection) CogConnector.open(fUrl, 0);
        		DataInputStream dis = file.openDataInputStream();
        		// The date is the first 8 bytes, read as a big-endian long.
        		ts = dis.readLong();
        		dis.close();
            	file.close();
        }
        catch(Exception e){
        	if (file != null) try{file.close();}catch(Exception e1){};
        	ts = -1;
        }
        return ts;
    }
    
    
    /**
     * Returns the MD5 hash of at most the first MAX_HASH_SIZE bytes of a file. 
     * @param filePath
     * @return the hash, or null if the file could not be read.
     */
    private static final int MAX_HASH_SIZE=1048576;
    /**
     * Only the first MAX_HASH_SIZE bytes (1 MiB) are hashed, so files with the same first 1 MiB
     * get the same hash.
     */
    public static String hashFile(String filePath){
    		byte[] bytes = fileToByteArray(new File(filePath), MAX_HASH_SIZE);
    		return (bytes == null) ? null : Util.MD5_Hash(bytes);
    }
    
    /**
     * Convert a file to a byte array. 
     * @param file
     * @param maxSize
     * @return byte array of the file.
     */
    public static byte[] fileToByteArray(File file, int maxSize){
    		byte[] buf = null;
    		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			int fileSize = fis.available();
			// A maxSize of zero or below means no limit. For example, available 3000 and maxSize
			// 1024 gives a 1024 byte buffer. An empty file reads -1, so the result is null.
			buf = new byte[ (maxSize <= 0 || maxSize >= fileSize)? fileSize : maxSize];
			if(fis.read(buf)<=0)
				buf=null;
		} catch (Exception e) {
			e.printStackTrace();
			buf = null;
		}
		finally{
			if (fis != null){
				try{fis.close();
				}catch(Exception e){}
			}
		}
		return buf;
    }

}
