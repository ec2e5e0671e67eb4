/*
 * Describes a file attached to an object property (cog type 9): its id, size, name, URL, path,
 * MIME type and a flag saying whether the file content follows. Instances are built directly,
 * copied, parsed from an XML Element, read from a DataInputStream or refreshed from an Android
 * Cursor. The Element and stream paths end in init, which rewrites paths containing "$" to a local
 * thumbnail location. toXML writes the Element form back, optionally prefixing the name with a
 * hash of the local file, and toByteArray produces a Java-serialized copy. isEqualTo and
 * hasDefaultContent compare the fields against another pointer or against the static defaults.
 */
package com.soldaria.midp;

import android.database.Cursor;

import com.soldaria.midp.util.FileUtil;
import com.soldaria.midp.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class CogFilePointerData extends CogPropertyData implements Serializable
{
    static final long serialVersionUID = Util.getSUID(CogFilePointerData.class);

    public static final String SHOZU_FEED_DIRECTORY = "ShoZu Feed Data/";
    public static final String SHOZU_ICONS_DIRECTORY = "drawable/";

    private String path;
    private String url;
    private String mime;
    private String name;
    private long size;
    private long fileID;

    /**
     * Values of fileFollowsFlag; fileFollowesFlag returns true only for FILE_FOLLOWS, so 0 or any
     * other value reads as not following.
     */
    public static final long FILE_FOLLOWS          = 1;
    public static final long FILE_DOESNT_FOLLOW    = 2;

    /**
     * Stays 0 when built through the single stctype constructor, which does not set it.
     */
    private long fileFollowsFlag;
    /**
     * Defaults assigned by the single stctype constructor and compared against by
     * hasDefaultContent; the flag is not part of that check.
     */
    private static String DEFAULT_PATH = null;
    private static String DEFAULT_URL = null;
    private static String DEFAULT_MIME = null;
    private static String DEFAULT_NAME = null;
    private static long DEFAULT_FILE_ID = 0L;
    private static long DEFAULT_SIZE = 0L;

    /**
     * When true, toXML sends the name prefixed with a hash of the file at path+name, and
     * hashString caches that result after the first toXML call.
     */
    boolean useHashForName = false;
    String hashString;

    /**
     * Set by callers and read back through isQueuedForDownload; it is not written by toXML nor
     * compared by isEqualTo.
     */
    private boolean queueForDownload = false;


    /**
     * Copies the flag and all six data fields from filePointer, which must be non-null, but not
     * useHashForName, hashString or queueForDownload, which keep their defaults.
     */
    public CogFilePointerData(int stctype, CogFilePointerData filePointer)
    {
        super(stctype);
        // 9 is the cog type of a file pointer
        setCogType(9L);

        this.fileFollowsFlag = filePointer.fileFollowsFlag;
        this.path = filePointer.getPath();
        this.url = filePointer.getUrl();
        this.mime = filePointer.getMime();
        this.name = filePointer.getName();
        this.size = filePointer.getSize();
        this.fileID = filePointer.getFileID();

    }

    /**
     * Uses the static defaults for the data fields and leaves fileFollowsFlag at 0, so
     * fileFollowesFlag is false.
     */
    public CogFilePointerData(long stctype)
    {
        super(stctype);
        setCogType(9L);

        this.path = DEFAULT_PATH;
        this.url = DEFAULT_URL;
        this.mime = DEFAULT_MIME;
        this.name = DEFAULT_NAME;
        this.fileID = DEFAULT_FILE_ID;
        this.size = DEFAULT_SIZE;
    }

    /**
     * url and mime are not set here and stay null.
     */
    public CogFilePointerData(long stctype, long fileFollowsFlag, String path, String name, long size, long fileID)
    {
        super(stctype);
        setCogType(9L);

        this.fileFollowsFlag = fileFollowsFlag;
        this.path = path;
        this.name = name;
        this.size = size;
        this.fileID = fileID;
    }

    public CogFilePointerData(Element element)
    {
        super(element.getFirstChild("id").getNumber());            
        Element filePointerElem = element.getFirstChild("file");
        this.fileID = filePointerElem.getFirstChild("fileid").getNumber();

        this.size = filePointerElem.getFirstChild("size").getNumber();
        this.name = filePointerElem.getFirstChild("name").getB64EncodedString();
        this.url = filePointerElem.getFirstChild("url").getB64EncodedString();
        this.path = filePointerElem.getFirstChild("path").getB64EncodedString();
        // icons under res:///dests/ live in the drawable subdirectory
        if(this.path != null && this.path.equals("res:///dests/"))
        {
            this.path+=SHOZU_ICONS_DIRECTORY;
        }
        this.mime = filePointerElem.getFirstChild("mime").getB64EncodedString();
        this.fileFollowsFlag = filePointerElem.getFirstChild("filefollows").getNumber();

        setCogType(9L);

        // init runs only after every field is set because it reads path, name and fileID.
        init();
    }

    /**
     * The stream must supply, in this order, the property id, fileID and size as longs, then name,
     * url, path and mime as modified UTF-8 strings, then the flag as a long; an early end of
     * stream raises an IOException.
     */
    public CogFilePointerData(DataInputStream dis) throws IOException
    {
        super(dis.readLong());

            this.fileID = dis.readLong();
            this.size = dis.readLong();
            this.name = dis.readUTF();
            this.url = dis.readUTF();
            this.path = dis.readUTF();
            this.mime = dis.readUTF();
            this.fileFollowsFlag = dis.readLong();

        setCogType(9L);

        init();
    }
    
    public CogFilePointerData(long stctype, long fileFollowsFlag, String path, String name, long size, long fileID, boolean useHash)
    {
        this(stctype,fileFollowsFlag,path,name,size,fileID);
        this.useHashForName=useHash;        
    }
    
    public CogFilePointerData(long stctype, boolean useHash)
    {
        this(stctype);
        this.useHashForName=useHash;
    }

    /**
     * Uses -1 as the stctype; createProperty() builds blank instances through this constructor.
     */
    public CogFilePointerData()
    {
        this(-1L);
    }

    @Override
    public CogPropertyData createProperty()
    {
        return new CogFilePointerData();
    }

    @Override
    public CogPropertyData createProperty(Element elem)
    {
        return new CogFilePointerData(elem);
    }

    /**
     * Any failure while reading, including end of stream, is swallowed and null is returned, so
     * callers must check for null.
     */
    @Override
    public CogPropertyData createProperty(DataInputStream dis)
    {
        CogPropertyData ret = null;
        
        try
        {
            ret = new CogFilePointerData(dis);
        }
        catch(Exception e)
        {
            
        }
        return ret;
    }

    /**
     * Only paths containing "$" are rewritten. The name becomes fileID plus the extension from the
     * first dot in the name, defaulting to ".jpg", and the path becomes the storage location plus
     * "cogthumb/". For example, fileID 42 with name "img.large.png" gives "42.large.png", and name
     * "img" gives "42.jpg". A null path skips everything, and a non-null path with "$" needs a
     * non-null name.
     */
    private void init()
    {
        if(this.path != null)
        {
            if(this.path.indexOf("$") > -1)
            {
                int idx = this.name.indexOf('.');
                String fileExt = idx > -1 ? this.name.substring(idx) : ".jpg";
                this.name = this.fileID + fileExt;

                int pathHash = path.hashCode();
                pathHash = pathHash < 0 ? pathHash * -1 : pathHash;
                this.path = CogConnector.storageLocation() + "cogthumb/";
            }
        }
    }

    /**
     * Overwrites the data fields from the cursor's current row, using the same column names as the
     * XML children; unlike the Element and stream constructors it does not call init, so "$" paths
     * are kept.
     */
    public void updatePointerData(Cursor dataCursor)
    {
            this.fileID = dataCursor.getLong(dataCursor.getColumnIndex("fileid"));

            this.size = dataCursor.getLong(dataCursor.getColumnIndex("size"));
            this.name = dataCursor.getString(dataCursor.getColumnIndex("name"));
            this.url = dataCursor.getString(dataCursor.getColumnIndex("url"));
            this.path = dataCursor.getString(dataCursor.getColumnIndex("path"));
            this.mime = dataCursor.getString(dataCursor.getColumnIndex("mime"));
            this.fileFollowsFlag = dataCursor.getLong(dataCursor.getColumnIndex("filefollows"));

        setCogType(9L);
    }

    public long getFileID()
    {
        return fileID;
    }

    public String getName()
    {
        return name;
    }

    public String getPath()
    {
        return path;
    }

    public long getSize()
    {
        return size;
    }

    public String getUrl()
    {
        return url;
    }

    public boolean fileFollowesFlag()
    {
        return (fileFollowsFlag == FILE_FOLLOWS);
    }
    public void setMime(String mime){
        this.mime = mime;
    }
    public void setFileID(long fileID){
        this.fileID=fileID;
    }
    public void setName(String name){
        this.name=name;
    }
    public void setPath(String path){
        this.path=path;
    }
    public void setSize(long size){
        this.size=size;
    }
    public void setUrl(String url){
        this.url=url;
    }
    public void setQueueForDownload(boolean queueForDownload)
    {
        this.queueForDownload=queueForDownload;
    }
    public void setFileFollowesFlag(long flag) 
    {
        this.fileFollowsFlag=flag;
    }
  
    public String getMime()
    {
        return mime;
    }

    public boolean isQueuedForDownload()
    {
        return queueForDownload;
    }

    /**
     * Builds the "property" element that the Element constructor parses: numeric children carry
     * the id, file id, size and flag, and the string fields go through the two-argument Element
     * constructor.
     */
    @Override
    public Element toXML()
    {
        Element propElement = new Element("property");
        propElement.addChild(new Element("id", null, getPropertyID(), null));
        Element fileElement = new Element("file");
        fileElement.addChild(new Element("fileid", null, fileID, null));
        fileElement.addChild(new Element("size", null, size, null));
        if (useHashForName){
            // The hash is computed once and cached, so later changes to path or name do not change
            // the sent name, and a null hash leaves just the name. For example, hash "ab12" and
            // name "x.jpg" send "ab12x.jpg".
            if (hashString==null) {
                String hash=FileUtil.hashFile(path+name);
                if (hash==null) hash="";
                hashString=hash+name;
            }
            fileElement.addChild(new Element("name",hashString));
        }
        else{
            fileElement.addChild(new Element("name",name));
        }
    
        fileElement.addChild(new Element("url",url));
        fileElement.addChild(new Element("path",path));
        fileElement.addChild(new Element("mime",mime));
        fileElement.addChild(new Element("filefollows", null, fileFollowsFlag, null));
        propElement.addChild(fileElement);
        return propElement;
    }

    /**
     * A file pointer never counts as null, whatever its fields hold.
     */
    @Override
    public boolean isNull(boolean ignoreCheckStrings)
    {
        return false;
    }
    
    @Override
    public String toString(){
        return "FilePointer[path="+getPath()+";name="+getName()+";fileFollows="+fileFollowsFlag+"]";
    }
    
    /**
     * Serializes the whole object with Java serialization, including the hash cache and the
     * download flag; an IOException yields null.
     */
    @Override
    public byte[] toByteArray(){
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        byte[] ret=null;
        try{
            ObjectOutputStream oos=new ObjectOutputStream(baos);
            oos.writeObject(this);
            oos.flush();
            oos.close();            
            baos.flush();
            ret=baos.toByteArray();
            baos.close();
        }
        catch(IOException ioe){}
        return ret;
    }

    /**
     * Compares fileID, size and the four strings only after the superclass check passes; the flag,
     * the hash settings and the download flag are ignored.
     */
    @Override
    public boolean isEqualTo(CogPropertyData other)
    {
        boolean ret = false;
        if(super.isEqualTo(other))
        {
            CogFilePointerData otherFP = (CogFilePointerData)other;
            if(((this.fileID == otherFP.fileID)) && (this.size == otherFP.size) &&
               areStringFieldsTheSame(this.path, otherFP.path) &&
               areStringFieldsTheSame(this.url, otherFP.url) &&
               areStringFieldsTheSame(this.mime, otherFP.mime) &&
               areStringFieldsTheSame(this.name, otherFP.name))
            {
                ret = true;
            }
        }
        return ret;
    }
    
    /**
     * True only when the four strings, the id and the size all equal the static defaults (null
     * strings, zero numbers); fileFollowsFlag is not checked.
     */
    @Override
    public boolean hasDefaultContent()
    {
        return(utility_areStringFieldsTheSame(DEFAULT_PATH, path) &&
               utility_areStringFieldsTheSame(DEFAULT_URL, url) &&
               utility_areStringFieldsTheSame(DEFAULT_MIME, mime) &&
               utility_areStringFieldsTheSame(DEFAULT_NAME, name) &&
               DEFAULT_FILE_ID == fileID &&
               DEFAULT_SIZE == size);
    }
}
