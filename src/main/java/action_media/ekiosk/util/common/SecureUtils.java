/*
 * Hashes strings into text digests: MD5 as lowercase hex and SHA-1 as Base64.
 */
package action_media.ekiosk.util.common;

import action_media.ekiosk.util.logging.Log;

import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecureUtils {

	/**
	 * Hashes the text's bytes in the platform default charset and returns 32 lowercase hex digits,
	 * or null when MD5 is unavailable.
	 */
	public static String GetMd5Hash(final String text)
	{
		MessageDigest md;
		try 
		{
			md = MessageDigest.getInstance("MD5");
			byte[] md5hash;
			md.update(text.getBytes());
			md5hash = md.digest();
			
			StringBuffer hexString = new StringBuffer();
	        for (int i=0; i<md5hash.length; i++) 
	        {
	            // The & binds first, then OR-ing 0x100 forces three hex digits so substring(1,3)
	            // keeps a leading zero: byte 0x0A becomes 0x10A, then "10a", then "0a".
	            hexString.append(Integer.toHexString(0xFF & md5hash[i] | 0x100).substring(1,3));
	        }
	        return hexString.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			Log.e("Secure Utils", "Error MD5 compute");
		}
		return null;
	}
	
	/**
	 * Encodes the text as ASCII before hashing, then returns the 20-byte SHA-1 digest as Base64.
	 */
	public static String GetSha1Hash(final String text)
	{
        MessageDigest md = null;
        try 
        {
            md = MessageDigest.getInstance("SHA-1");
        } 
        catch(NoSuchAlgorithmException e) 
        {
        	Log.e("Secure Utils", "Error initializing SHA1 message digest");
        }
        try 
        {
			md.update(text.getBytes("ASCII"));
		} 
        catch (UnsupportedEncodingException e) 
        {
			e.printStackTrace();
		}
        byte[] sha1hash = md.digest();
        String result = null;
        try 
        {
			result = convertToBase64(sha1hash);
		} 
        catch (IOException e)
        {
			e.printStackTrace();
		}
        return result;
	}
	
    private static String convertToBase64(byte[] data) throws java.io.IOException 
    {
        StringBuffer sb = new StringBuffer();
        // Base64.DEFAULT wraps lines and ends the output with a newline, so a 20-byte digest gives
        // 28 characters plus a trailing newline.
        String base64 = Base64.encodeToString(data, 0, data.length, Base64.DEFAULT);
        sb.append(base64);
        return sb.toString();
    }
}
