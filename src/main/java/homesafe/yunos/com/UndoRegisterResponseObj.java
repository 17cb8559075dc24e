/*
 * Commit response type for undoing a registration, with nothing beyond docid and the common
 * fields.
 */
package homesafe.yunos.com;

public class UndoRegisterResponseObj extends CommitResponseObj {
}
