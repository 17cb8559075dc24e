/*
 * The type and description are fixed at construction. Only the data slot changes afterwards,
 * through setData, so a listener reading getData sees null when nothing was attached.
 */
package ali.mmpc.interfaces;

/**
 * Something that happened to a conference, told to the listeners of the event publisher: its
 * type, a description and, for an incoming call, the caller.
 */
public class ConferenceEvent {
    public enum ConferenceEventType {
        INCOMING_CALL,
        PEER_HUNG_UP,
        REMOTE_NO_CAMERA,
        REMOTE_CAMERA_OPENFAILED,
    }

    private final ConferenceEventType type;
    private final String description;
    /**
     * Untyped payload holding whatever setData last stored, and null until then.
     */
    private Object data;

    public ConferenceEvent(ConferenceEventType type, String description) {
        this.type = type;
        this.description = description;
    }

    public ConferenceEventType getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ConferenceEvent{" + type + ", " + description + "}";
    }
}
