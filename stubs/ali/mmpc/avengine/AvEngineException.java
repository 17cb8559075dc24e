/* Stand-in for the audio/video engine's error (stubs/). */
package ali.mmpc.avengine;

public class AvEngineException extends Exception {
    public AvEngineException(String msg) {
        super(msg);
    }
}
