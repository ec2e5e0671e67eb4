/*
 * Opens a file through CogConnector, reads all of it into memory and hands the bytes to the XML
 * parser with this object as the element listener, which answers false for every element.
 */
package com.soldaria.midp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class CogObjectsStorer implements Listener {
    private String xmlFile;

    public CogObjectsStorer(String xmlFile) {
        this();
        this.xmlFile = xmlFile;
    }

    public CogObjectsStorer() {
    }

    public void store() throws Exception {
        CogFileConnection fileConnection = null;
        InputStream is = null;
        try {
            XML parser = new XML();
            parser.setUTrans(Protocol.utrans);

            fileConnection = (CogFileConnection) CogConnector.open(xmlFile);

            is = fileConnection.openInputStream();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int length;
            // Copies the stream in 1024-byte chunks until read returns -1 at end of stream.
            while ((length = is.read(data, 0, data.length)) > -1) {
                bos.write(data, 0, length);
            }

            byte[] byteArray = bos.toByteArray();

            parser.parseDoc(byteArray, this);
        } finally {
            // Each close sits in its own try, so a failure closing the stream still lets the
            // connection close.
            try { is.close(); } catch (Exception e) { e.printStackTrace(); }
            try { fileConnection.close(); } catch (Exception e) { e.printStackTrace(); }
        }

    }

    @Override
    public boolean processed(Element root) {
        return false;
    }
}
