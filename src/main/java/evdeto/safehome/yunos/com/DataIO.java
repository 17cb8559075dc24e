package evdeto.safehome.yunos.com;

// Data Store
interface DataIO {
	// Entry Name is a 'String'
	void Store(String EntryName, String EntryValue);
	String Load(String EntryName);
}
