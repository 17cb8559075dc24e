/* Stand-in for the mtop SDK's callback types (stubs/). */
package mtopsdk.mtop.common;

public interface MtopCallback {
    /**
     * Hears the end of an asynchronous request, on a worker thread; context is what the request
     * carried through MtopBuilder.reqContext.
     */
    interface MtopFinishListener extends MtopListener {
        void onFinished(MtopFinishEvent event, Object context);
    }
}
