/*
 * Encrypts the value of the m_param parameter in outgoing request strings and decrypts response
 * text. It uses DES in CBC mode with PKCS7 padding and Base64 text. The key and IV come from the
 * native library loaded in the static block, fetched once per instance by the constructor. hasKey
 * reports whether a string exactly equals one of three API URLs from UrlConstants. read rewrites
 * only the parameter, and readRemote decrypts a whole response.
 */
package com.valvato.app.sammydress.natives;

import android.util.Base64;

import com.valvato.app.sammydress.config.UrlConstants;
import com.valvato.library.callback.CacheStore;
import com.valvato.library.util.log.Logger;

import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityImpl implements CacheStore {
	private final String paramTag="&m_param=";
	private final int paramTagLength=paramTag.length();
	/**
	 * keys[0] is the DES key and keys[1] the CBC IV, as used by both encrypt and decrypt.
	 */
	private final byte[][] keys;
	private final ArrayList<String> whitelist=new ArrayList<>();
	static{
		// Runs when the class is initialized, so the native library is loaded before the
		// constructor calls encryptKey.
		System.loadLibrary("Encrypt");
	}
	public SecurityImpl(){
		keys=encryptKey();
		whitelist.add(UrlConstants.userApiUrl);
		whitelist.add(UrlConstants.cartApiUrl);
		whitelist.add(UrlConstants.patchApiUrl);
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public boolean hasKey(String key) {
		boolean result=whitelist==null;//列表为null则始终为true
		if(whitelist!=null){
			// Matching uses exact string equality, so a URL with an extra query string or a
			// trailing slash does not match.
			for (String item:whitelist){
				if(item.equals(key)){
					result=true;
					break;
				}
			}
		}
		return result;
	}

	@Override
	public String read(String json) throws Exception {
		if(json.contains(paramTag)){
			Logger.debug("EncodeJsonInterceptor>>>>>>json="+json);
			int startIndex=json.indexOf(paramTag);
			int endIndex=json.length();
			// Searching from startIndex + 1 skips the tag's own leading '&' and finds the start of
			// the next parameter, if any.
			int nextIndex=json.indexOf("&", startIndex + 1);
			Logger.debug("startIndex:"+startIndex+",endIndex:"+endIndex+",nextIndex:"+nextIndex);
			endIndex=(nextIndex!=-1?nextIndex:endIndex);
			Logger.debug("startIndex:" + startIndex + ",endIndex:" + endIndex + ",nextIndex:" + nextIndex);
			// Example: for "a=1&m_param=xyz&b=2", startIndex is 3, endIndex is 15 and paramValue
			// is "xyz". Only the first occurrence of the tag is handled.
			String paramValue=json.substring(startIndex+paramTagLength,endIndex);
			Logger.debug("EncodeJsonInterceptor>>>>>>paramValue=" + paramValue);
			String encrypted=encrypt(paramValue);
			Logger.debug("EncodeJsonInterceptor>>>>>>paramValue=" + encrypted);
			StringBuilder sb=new StringBuilder(json);
			// The whole "&m_param=xyz" segment is removed and re-added at the end, so the example
			// becomes "a=1&b=2&m_param=<encrypted>": the parameter always moves last.
			sb.delete(startIndex,endIndex);
			Logger.debug("EncodeJsonInterceptor>>>>>>sb="+sb);
			sb.append(paramTag);
			sb.append(encrypted);
			json=sb.toString();
			Logger.debug("EncodeJsonInterceptor>>>>>>sb=" + sb);
		}
		return json;
	}

	@Override
	public String readRemote(String remote) throws Exception {
		return decrypt(remote);
	}

	private String encrypt(String value) throws Exception{
		IvParameterSpec iv = new IvParameterSpec(keys[1]);
		SecretKeySpec skeySpec = new SecretKeySpec(keys[0], "DES");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS7Padding");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
		// getBytes uses the platform default charset, UTF-8 on Android, matching the new
		// String(original) in decrypt.
		byte[] encrypted = cipher.doFinal(value.getBytes());
		// NO_WRAP keeps the Base64 output on one line with no line breaks.
		String param = new String(Base64.encode(encrypted,Base64.NO_WRAP), Charset.forName("UTF-8"));
		return param;
	}

	private String decrypt(String value) throws Exception{
		// Input must be Base64 text; input that is malformed or was not made with the same key and
		// IV makes decode or doFinal throw to the caller.
		byte[] enBytes= Base64.decode(value,Base64.NO_WRAP);
		IvParameterSpec iv = new IvParameterSpec(keys[1]);
		SecretKeySpec skeySpec = new SecretKeySpec(keys[0], "DES");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS7Padding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
		byte[] original = cipher.doFinal(enBytes);
		String originalString = new String(original);
		return originalString;
	}
	private native static byte[][] encryptKey();
}
