/*
 * Keeps the key pair in memory only; both values are null until Store is called.
 */
package evdeto.safehome.yunos.com;

public class SimpleKeyStore  implements KeyStore {
	private String privateKey;
	private String publicKey;
	
	public void Store(String PubKey, String PriKey) {
		this.publicKey = PubKey;
		this.privateKey = PriKey;
	}

	public String LoadPubKey() {
		return publicKey;
	}

	public String LoadPriKey() {
		return privateKey;
	}

}
