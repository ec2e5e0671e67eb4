/*
 * Declares a file-system connection built on Connection. It covers queries on the target's name,
 * path, URL, type, visibility, permissions, sizes and modification time, and operations that
 * create, delete, rename, truncate or make a directory. It also lists entries, with an optional
 * filter and a switch for hidden files, and opens plain or Data input and output streams. close is
 * redeclared without a throws clause, so callers holding this type need not handle a checked
 * exception when closing.
 */
package com.soldaria.midp;

import com.soldaria.io.Connection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public interface CogFileConnection extends Connection
{

    public String getName();
    public String getPath();
    public String getURL();
    public boolean isDirectory();
    public void create() throws IOException;
    public void delete();
    public void rename(String newName);
    public boolean isHidden();
    public void setHidden(boolean hidden);
    public long totalSize();
    public long availableSize();
    public long fileSize();
    public long lastModified();        
    public void truncate(long size) throws IOException;
    public boolean canRead();
    public boolean canWrite();
    public boolean exists();
    public void mkdir();
    public Enumeration list();
    public Enumeration list(String filter, boolean includeHidden);
    public DataInputStream openDataInputStream() throws FileNotFoundException;
    public InputStream openInputStream() throws FileNotFoundException;
    public DataOutputStream openDataOutputStream() throws FileNotFoundException;
    public OutputStream openOutputStream() throws FileNotFoundException;
    public OutputStream openOutputStream(long size) throws IOException;
    @Override
    public void close();
}
