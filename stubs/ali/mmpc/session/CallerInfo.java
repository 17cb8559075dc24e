/* Stand-in for the conferencing engine's caller record (stubs/). */
package ali.mmpc.session;

import ali.mmpc.interfaces.ConferenceClientType;

public class CallerInfo {
    private String id;
    private ConferenceClientType type = ConferenceClientType.UnKnown;

    public CallerInfo() {
    }

    public CallerInfo(String id, ConferenceClientType type) {
        this.id = id;
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(ConferenceClientType type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public ConferenceClientType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "CallerInfo{" + id + "," + type + "}";
    }
}
