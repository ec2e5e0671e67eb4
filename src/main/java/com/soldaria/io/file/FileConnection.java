package com.soldaria.io.file;

import com.soldaria.android.utils.Ln;
import com.soldaria.io.Connection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.util.Enumeration;
import java.util.Vector;

import lombok.SneakyThrows;

/**
 * A File Connection reflects a connection to the underlying filesystem. All
 * paths are assumed to be abosulte paths.
 * 
 */
public class FileConnection implements Connection {
	/**
	 * Only a path is held and no stream stays open, which is why close() has nothing to release.
	 */
	private File file;

	/**
	 * Creates a new file connection
	 * 
	 * @param path
	 *            the underlying path of the file
	 */
	@SneakyThrows
	public FileConnection(String path) {
		try {
			// new File does not touch the filesystem, so a missing file is no error here. A null
			// path throws, and that is rethrown as IOException through @SneakyThrows.
			file = new File(path);
		} catch (Exception e) {
			Ln.e(e, "Error opening file " + path + ": " + e);
			throw new IOException(e.toString());
		}
	}

	/**
	 * Does nothing. Keeping in symmetry with J2ME
	 */
	@Override
	public void close() {
		// No underlying streams so nothing to do
	}

	/**
	 * Returns whether the file can be read
	 */
	public boolean canRead() {
		return file.canRead();
	}

	/**
	 * Returns whether the file can be written
	 */
	public boolean canWrite() {
		return file.canWrite();
	}

	/**
	 * Creates the underlying file
	 * 
	 * @throws IOException
	 *             on error
	 */
	public void create() throws IOException {
		// createNewFile returns false when the file already exists. That result is dropped, so an
		// existing file is left untouched without error.
		file.createNewFile();
	}

	/**
	 * Deletes the underlying file. An exception is not thrown if it cannot be
	 * deleted.
	 */
	public void delete() {
		file.delete();
	}

	/**
	 * Return whether the file exists
	 */
	public boolean exists() {
		return file.exists();
	}

	/**
	 * Returns the file size in bytes
	 */
	public long fileSize() {
		// File.length gives 0 for a missing file.
		return file.length();
	}

	/**
	 * Returns the available size in bytes
	 * 
	 * @NOTE, this function does not yet work properly, always returns
	 *        totalSize()
	 */
	public long availableSize() {
		return totalSize();
	}

	/**
	 * Returns the path the file connection was initialised with
	 */
	public String getPath() {
		return file.getPath();
	}

	/**
	 * Returns the name of the underlying file
	 */
	public String getName() {
		return file.getName();
	}

	/**
	 * Returns the full path and name of the file
	 */
	public String getURL() {
		// This is a plain absolute path, not a file: URL. A relative path is resolved against the
		// working directory.
		return file.getAbsolutePath();
	}

	/**
	 * Returns whether the file is a directory
	 */
	public boolean isDirectory() {
		return file.isDirectory();
	}

	/**
	 * Returns whether the file is hidden
	 */
	public boolean isHidden() {
		return file.isHidden();
	}

	/**
	 * Returns the date when the file was last modified in milliseconds
	 */
	public long lastModified() {
		return file.lastModified();
	}

	/**
	 * Lists the contents of the directory, filtered using the filter supplied
	 * 
	 * @NOTE: filter does nothing currently
	 * @NOTE: hidden files are always shown even if requested not to on android
	 */
	public Enumeration<String> list(String filter, boolean includeHidden) {
		// list() returns null when the path is not a directory or cannot be read, and that null is
		// passed on. An empty directory gives an empty enumeration instead.
		String[] files = file.list();
		if (files != null) {
			Vector<String> fileNames = new Vector<String>(files.length);
			for (String name : files) {
				fileNames.addElement(name);
			}
			return fileNames.elements();
		}
		return null;
	}

	/**
	 * Lists the contents of the directory
	 * 
	 * @NOTE: hidden files are always shown on android
	 */
	public Enumeration<String> list() {
		return list("*", false);
	}

	/**
	 * Creates the directory represented by the file connection
	 */
	public void mkdir() {
		// mkdirs also creates missing parent directories. Failure is not reported.
		file.mkdirs();
	}

	/**
	 * Opens the file returning a stream to input data
	 * 
	 * @return a stream to the data requested
	 * @throws FileNotFoundException
	 *             if the file does not exist
	 */
	public DataInputStream openDataInputStream() throws FileNotFoundException {
		return new DataInputStream(openInputStream());
	}

	/**
	 * Opens the file returning a stream to output data
	 * 
	 * @return a stream to the data requested
	 * @throws FileNotFoundException
	 *             if the file cannot be opened
	 */
	public DataOutputStream openDataOutputStream()
			throws FileNotFoundException {
		return new DataOutputStream(openOutputStream());
	}

	/**
	 * Opens the file for input streaming
	 * 
	 * @return a stream to the data requested
	 * @throws FileNotFoundException
	 *             if the file does not exist
	 */
	public InputStream openInputStream() throws FileNotFoundException {
		// This also throws FileNotFoundException when the path is a directory.
		return new FileInputStream(file);
	}

	/**
	 * Opens the file for output streaming with the offset specified
	 * 
	 * @param offset
	 *            the offset at which to stream
	 * @return a stream to the data requested
	 * @throws IOException
	 *             if the file cannot be opened
	 */
	public OutputStream openOutputStream(long offset) throws IOException {
		// "rw" creates a missing file and keeps existing content, unlike openOutputStream(), which
		// empties it. A position past the end extends the file on the first write.
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		FileChannel fc = raf.getChannel();
		fc.position(offset);
		return Channels.newOutputStream(fc);
	}

	/**
	 * Opens the file for output streaming
	 * 
	 * @return a stream to the data requested
	 * @throws FileNotFoundException
	 *             if the file cannot be opened
	 */
	public OutputStream openOutputStream() throws FileNotFoundException {
		// FileOutputStream creates the file if absent and cuts an existing file to zero length.
		return new FileOutputStream(file);
	}

	/**
	 * Renames the underlying file
	 * 
	 * @param newName
	 *            new name for the file
	 */
	public void rename(String newName) {
		// The file stays in its directory and only the last name changes: /sdcard/a.txt renamed to
		// "b.txt" becomes /sdcard/b.txt. This object still refers to the old path afterwards.
		String newPath = file.getParent() + File.separator + newName;

		// renameTo runs while the message is being built, so the rename happens even with debug
		// logging off. Its result is only logged.
		Ln.d("file renamed to " + newName + " result: "
				+ file.renameTo(new File(newPath)));
	}

	/**
	 * Sets whether the file is hidden or not
	 * 
	 * @NOTE: Does nothing on android
	 */
	public void setHidden(boolean hidden) {

	}

	/**
	 * Truncates the underlying file
	 */
	public void truncate(long byteOffset) throws IOException {
		// append mode keeps the existing content so it can be cut at byteOffset
		FileOutputStream fos = new FileOutputStream(file, true);
		FileChannel fc = fos.getChannel();
		// truncate only shrinks. When byteOffset is at or beyond the current size, the file stays
		// as it is.
		fc.truncate(byteOffset);
		fc.close();
	}

	/**
	 * Returns the size in bytes of the filesystem returned by the file
	 * connection
	 * 
	 * @NOTE: stub - returns 1e9 bytes
	 */
	public long totalSize() {
		return 1000000000;
	}
}
