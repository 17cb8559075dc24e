/* Stand-in for the mtop SDK's finish event (stubs/): carries the response. */
package mtopsdk.mtop.common;

import mtopsdk.mtop.domain.MtopResponse;

public class MtopFinishEvent {
    private final MtopResponse mResponse;

    public MtopFinishEvent(MtopResponse response) {
        mResponse = response;
    }

    public MtopResponse getMtopResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "MtopFinishEvent [" + mResponse + "]";
    }
}
