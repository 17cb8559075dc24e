/*
 * Stand-in for an offline package's manifest (maker's SDK): the JS APIs it may call.
 */
package android.taobao.windvane.packageapp.zipapp.data;

public class ManifestInfo {
    public String apis = "*";
}
