/*
 * Holds the device's key pair, reading each key string from a KeyStore on first use and caching it
 * in a field. A new pair is made with RSACoder and written to the store only when both keys are
 * absent. Signing, verifying and the four encrypt and decrypt operations pass the cached key
 * strings to RSACoder.
 */
package evdeto.safehome.yunos.com;

import homesafe.yunos.com.RSACoder;

import java.util.Map;

public class SimpleEvdeTo implements EvdeTo {
	private KeyStore ks;
	private String publicKey;
	private String privateKey;
	
	public SimpleEvdeTo(KeyStore ksImpl) {
		ks = ksImpl;
	}
	
	public void SetKeyStore(KeyStore ksImpl) {
			ks = ksImpl;
	}
	
	/**
	 * Both keys must be null or empty as read through the getters, which also load them from the
	 * store. If either holds text, it throws and keeps the existing pair.
	 */
	public void InitKey() throws Exception {
		if((GetPrivateKey() == null || GetPrivateKey().isEmpty()) 
			&& (GetPublicKey() == null || GetPublicKey().isEmpty())) {
			
			Map<String, Object>  keyMap = RSACoder.initKey();			
			publicKey = RSACoder.getPublicKey(keyMap);
			privateKey = RSACoder.getPrivateKey(keyMap);
			
			ks.Store(publicKey, privateKey);
		} else {
			throw new Exception("Key Exist");
		}
	}

	/**
	 * The store gets empty strings, so a later getter loads and caches "" and InitKey then treats
	 * both keys as absent.
	 */
	public void ClearKey() {
		publicKey = null;
		privateKey = null;
		ks.Store("", "");
	}

	public String GetPublicKey() {
		if(publicKey == null)
			publicKey = ks.LoadPubKey();
		return publicKey;
	}
	
	public String GetPrivateKey() {
		if(privateKey == null)
			privateKey = ks.LoadPriKey();
		return privateKey;
	}

	/**
	 * Reads the cached field, not the getter, so a key is present only after InitKey or
	 * GetPrivateKey has run; the methods below do the same.
	 */
	public String Sign(byte[] Data) throws Exception {
		return RSACoder.sign(Data, this.privateKey);
	}
	
	public boolean Verify(byte[] Data, String sign) throws Exception {
		return RSACoder.verify(Data, this.publicKey, sign);
	}
	
	public byte[] DecryptByPrivateKey(byte[] data) throws Exception {
		return RSACoder.decryptByPrivateKey(data, privateKey);
	}
	
	public byte[] DecryptByPublicKey(byte[] data) throws Exception {
		return RSACoder.decryptByPublicKey(data, publicKey);
	}
	
	public byte[] EncryptByPublicKey(byte[] data) throws Exception {
		return RSACoder.encryptByPublicKey(data, publicKey);
	}
	
	public byte[] EncryptByPrivateKey(byte[] data) throws Exception {
		return RSACoder.encryptByPrivateKey(data, privateKey);
	}
}
