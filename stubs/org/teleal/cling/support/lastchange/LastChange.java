/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.support.lastchange.LastChange for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.support.lastchange;

import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

import java.util.List;
import java.util.Map;

/** The values of one LastChange event, per instance id. */
public class LastChange {
    private final Map<Long, List<EventedValue>> values;

    public LastChange(LastChangeParser parser, String xml) throws Exception {
        this.values = parser.parse(xml);
    }

    /** The instance ids the event has values for. */
    public UnsignedIntegerFourBytes[] getInstanceIDs() {
        UnsignedIntegerFourBytes[] ids = new UnsignedIntegerFourBytes[values.size()];
        int i = 0;
        for (Long id : values.keySet()) {
            ids[i++] = new UnsignedIntegerFourBytes(id);
        }
        return ids;
    }

    /** The value of that class for the instance, or null when the event has none. */
    @SuppressWarnings("unchecked")
    public <EV extends EventedValue> EV getEventedValue(UnsignedIntegerFourBytes instanceID, Class<EV> type) {
        List<EventedValue> list = values.get(instanceID.getValue());
        if (list != null) {
            for (EventedValue v : list) {
                if (type.isInstance(v)) {
                    return (EV) v;
                }
            }
        }
        return null;
    }

    public <EV extends EventedValue> EV getEventedValue(int instanceID, Class<EV> type) {
        return getEventedValue(new UnsignedIntegerFourBytes(instanceID), type);
    }
}
