/*
 * Adapts a FileConnection from Connector to the CogFileConnection interface. Every interface
 * method forwards its call unchanged to the connection opened in the constructor. The static mkDir
 * helper goes through CogConnector instead: it creates a directory if it is missing and closes the
 * connection afterwards.
 */
package com.soldaria.midp;

import com.soldaria.io.Connector;
import com.soldaria.io.file.FileConnection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public class FCFileConnection implements CogFileConnection {
	/**
	 * Opened once in the constructor and used by every method; nothing reopens it after close.
	 */
	private FileConnection fileConnection = null;
	
	public FCFileConnection(String url, int mode) {
		// url must be one that Connector opens as a FileConnection, or the cast throws
		// ClassCastException; mode is passed through as given.
		fileConnection = (FileConnection) Connector.open(url, mode);
	}

	@Override
	public void close() {
		fileConnection.close();
	}

	@Override
	public boolean canRead() {
		return fileConnection.canRead();
	}

	@Override
	public boolean canWrite() {
		return fileConnection.canWrite();
	}

	@Override
	public void create() throws IOException {
		fileConnection.create();
	}

	@Override
	public void delete() {
		fileConnection.delete();
	}

	@Override
	public boolean exists() {
		return fileConnection.exists();
	}

	@Override
	public long fileSize() {
		return fileConnection.fileSize();
	}

	@Override
	public long availableSize() {
		return fileConnection.availableSize();
	}

	@Override
	public String getPath() {
		return fileConnection.getPath();
	}

	@Override
	public String getName() {
		return fileConnection.getName();
	}

	@Override
	public String getURL() {
		return fileConnection.getURL();
	}

	@Override
	public boolean isDirectory() {
		return fileConnection.isDirectory();
	}

	@Override
	public boolean isHidden() {
		return fileConnection.isHidden();
	}

	@Override
	public long lastModified() {
		return fileConnection.lastModified();
	}

	@Override
	public Enumeration<String> list(String filter, boolean includeHidden) {
		return fileConnection.list(filter, includeHidden);
	}

	@Override
	public Enumeration<String> list() {
		return fileConnection.list();
	}

	@Override
	public void mkdir() {
		fileConnection.mkdir();
	}

	@Override
	public DataInputStream openDataInputStream() throws FileNotFoundException {
		return fileConnection.openDataInputStream();
	}

	@Override
	public DataOutputStream openDataOutputStream() throws FileNotFoundException {
		return fileConnection.openDataOutputStream();
	}

	@Override
	public InputStream openInputStream() throws FileNotFoundException {
		return fileConnection.openInputStream();
	}

	@Override
	public OutputStream openOutputStream(long len) throws IOException {
		return fileConnection.openOutputStream(len);
	}

	@Override
	public OutputStream openOutputStream() throws FileNotFoundException {
		return fileConnection.openOutputStream();
	}

	@Override
	public void rename(String newName) {
		fileConnection.rename(newName);
	}

	@Override
	public void setHidden(boolean hidden) {
		fileConnection.setHidden(hidden);
	}

	@Override
	public void truncate(long byteOffset) throws IOException {
		fileConnection.truncate(byteOffset);
	}

	@Override
	public long totalSize() {
		return fileConnection.totalSize();
	}
	
	/**
	 * Synchronized on the class, so two threads cannot both see the directory missing and both
	 * create it. The hidden flag is applied only to a newly made directory, so an existing one
	 * keeps its current visibility.
	 */
	public synchronized static void mkDir(String path, boolean hideDir) throws IOException {
		// CogConnector.open must return a CogFileConnection for path, or the cast fails.
		CogFileConnection fcDir = (CogFileConnection) CogConnector.open(path);
		if (!fcDir.exists()) {
			fcDir.mkdir();
			fcDir.setHidden(hideDir);
		}
		fcDir.close();
	}
}
