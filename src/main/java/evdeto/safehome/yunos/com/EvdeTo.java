/*
 * The operations mirror RSACoder's static methods, but no call takes a key: the implementation
 * holds the pair that InitKey makes and ClearKey drops.
 */
package evdeto.safehome.yunos.com;

/**
 * One RSA key pair of this device and the operations on it: make or clear the pair, read the
 * keys (Base64), sign and verify, encrypt and decrypt with either key.
 */
public interface EvdeTo {
	void SetKeyStore(KeyStore ksImpl);
	void InitKey() throws Exception;
	void ClearKey();
	String GetPublicKey();
	String GetPrivateKey();
	String Sign(byte[] Data) throws Exception;
	boolean Verify(byte[] Data, String sign) throws Exception;
	byte[] DecryptByPrivateKey(byte[] data) throws Exception;
	byte[] DecryptByPublicKey(byte[] data) throws Exception;
	byte[] EncryptByPublicKey(byte[] data) throws Exception;
	byte[] EncryptByPrivateKey(byte[] data) throws Exception;
}
