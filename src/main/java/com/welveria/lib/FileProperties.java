/*
 * Keeps a flat JSON map of properties in one file whose whole content is AES256Cipher-encoded
 * text. The constructor reads the file, decodes it and parses it into prJson. A missing or empty
 * file gives an empty map. getProperty reads only that in-memory map, while setProperty updates
 * the map and then rewrites the entire file. Read, decode and parse errors are only printed, so
 * prJson keeps its previous value, which is empty on a fresh instance.
 */
package com.welveria.lib;

import cryptoUtil.AES256Cipher;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class FileProperties {

	private String fileName;
	/**
	 * Initialised empty so the getters still work when loading stops early.
	 */
	private JSONObject prJson = new JSONObject();
	
	public FileProperties(String _fileName, FileInputStream nowIS, afterInput doClass) 
	{
		
		fileName = _fileName;
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(fileName);
		} catch (FileNotFoundException e1) {
			fin = null;
			e1.printStackTrace();
		}
        // A missing file is not treated as an error: the map stays empty and nothing is read.
        if(fin==null)
        {
        	prJson = new JSONObject();
        	return;
        }
        
        
	    try {
			BufferedReader bufferReader = new BufferedReader(new InputStreamReader(fin));
			String resultContents = "";
			String temp;
			// readLine strips line breaks, so an encoded file spread over several lines is joined
			// into one string before it is decoded.
			while((temp = bufferReader.readLine()) != null)
			{
			   resultContents += temp;
			}
        	
			// An empty file becomes "{}" instead of being passed to the decoder, giving an empty
			// map.
			if(resultContents.equals("")==false)
			{
	        	AES256Cipher.getInstance();
				resultContents = AES256Cipher.AES_Decode(resultContents);
			}
        	else
        	{
        		resultContents = "{}";
        	}
        	
        	JSONParser jsonParser = new JSONParser();
            prJson = (JSONObject) jsonParser.parse(resultContents);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} finally {
			try {
				// fin cannot be null here because the null case returned before the try.
				fin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		
		
	}

	/**
	 * A missing key gives ""; any other value goes through String.valueOf, so a stored number 5
	 * comes back as "5".
	 */
	public String getProperty(String tag)
	{
		Object ret = prJson.get(tag);
		if( ret == null )
			ret = "";
		else
			ret = String.valueOf(ret);
		return (String) ret;
	}

	/**
	 * defaultValue is returned only when the key is absent or mapped to null; stored values are
	 * cast, not converted as in the one-argument form.
	 */
	public String getProperty(String tag, String defaultValue)
	{
		Object ret = prJson.get(tag);
		if( ret == null )
			ret = defaultValue;
		return (String) ret;
	}
	/**
	 * The map is changed in memory first, so the new value stays readable even if encoding or
	 * writing fails, since those errors are only printed. Each call re-encodes and overwrites the
	 * whole file.
	 */
	public void setProperty(String tag, String value)
	{
		prJson.put(tag, value);
		FileOutputStream nowOS = null;
		try 
		{
			
			AES256Cipher.getInstance();
			String tempText = AES256Cipher.AES_Encode(prJson.toString());
			// Uses the default charset, the same one the default InputStreamReader uses when the
			// file is read back.
			byte[] bytes = tempText.getBytes();
			nowOS = new FileOutputStream(fileName);
			nowOS.write(bytes);
			// Forces the written bytes to the storage device before the stream is closed.
			nowOS.getFD().sync();
			nowOS.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (nowOS != null)
					nowOS.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	public interface afterInput
	{
        FileOutputStream foo();
	}
	/**
	 * Replaces prJson with the decoded contents of the given stream; unlike the constructor, it
	 * does not turn empty input into "{}" and does not close the stream.
	 */
	public void foo(FileInputStream nowIS)
	{
	    BufferedReader bufferReader;
	    try {
			bufferReader = new BufferedReader(new InputStreamReader(nowIS));
			String resultContents = "";
			String temp;
			while((temp = bufferReader.readLine()) != null)
			{
			   resultContents += temp;
			}
			
			AES256Cipher.getInstance();
			resultContents = AES256Cipher.AES_Decode(resultContents);
        	JSONParser jsonParser = new JSONParser();
            prJson = (JSONObject) jsonParser.parse(resultContents);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		
		
	}
}
