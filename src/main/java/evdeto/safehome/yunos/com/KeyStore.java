/*
 * Persists and returns one public and one private key string.
 */
package evdeto.safehome.yunos.com;

public interface KeyStore {
	void Store(String PubKey, String PriKey);
	String LoadPubKey();
	String LoadPriKey();
}
