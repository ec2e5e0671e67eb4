/*
 * Computes MD5 digests either as a 32-character lowercase hex string of a string's default-charset
 * bytes or as raw bytes; both methods return null if the digest cannot be made.
 */
package com.soldaria.midp;

import com.soldaria.android.utils.Ln;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CogHash
{		                
        public static String getMd5Hash(String message)
        {
      
                String ret=null;
                MessageDigest md;
                try {
                      md = MessageDigest.getInstance("MD5");          
                      byte[] messageDigest = md.digest(message.getBytes());
                    
                      BigInteger number = new BigInteger(1,messageDigest);
                      ret=number.toString(16);
                     
                      // BigInteger drops leading zero digits, so a digest starting with byte 0x0f
                      // yields 31 digits and gets one "0" prefixed.
                      while (ret.length() < 32)
                           ret = "0" + ret;
                  }
                  catch (NoSuchAlgorithmException e) {
                         Ln.e(e);
                  }
                return ret;
        }
        
        public static byte[] getMd5Hash(byte[] data)
        {
            byte[] ret=null;
            try
            {
                MessageDigest md = MessageDigest.getInstance("MD5");
                ret=md.digest(data);
            }
            catch (Throwable th)
            {
                Ln.e(th);
            }
            return ret;
        }
}
