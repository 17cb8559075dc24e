/* Stand-in for the mtop SDK's listener marker (stubs/). */
package mtopsdk.mtop.common;

public interface MtopListener {
}
