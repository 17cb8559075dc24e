/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.support.lastchange.LastChangeParser for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.support.lastchange;

import java.util.List;

/** Turns the text of a LastChange event into its values, per instance. */
public abstract class LastChangeParser {
    /** The variable class of a name, or null when the name is not one of the service's. */
    protected abstract Class<? extends EventedValue> getEventedVariable(String name);

    /** Makes the evented value of that class from its text. */
    protected abstract EventedValue createValue(Class<? extends EventedValue> type, String text) throws Exception;

    /**
     * Reads {@code <InstanceID val="n"><Name val="..."/>...</InstanceID>} elements; unknown names
     * are skipped.
     */
    public java.util.Map<Long, List<EventedValue>> parse(String xml) throws Exception {
        java.util.Map<Long, List<EventedValue>> result = new java.util.LinkedHashMap<Long, List<EventedValue>>();
        // Instances and variables are found with regular expressions, so only this exact layout of
        // elements and val attributes is read, and the result is a map keyed by instance ID; Cling
        // instead parses the XML with a SAX parser and returns an Event.
        java.util.regex.Matcher inst = java.util.regex.Pattern
                .compile("<InstanceID\\s+val=\"(\\d+)\"\\s*>(.*?)</InstanceID>", java.util.regex.Pattern.DOTALL)
                .matcher(xml);
        boolean any = false;
        while (inst.find()) {
            any = true;
            List<EventedValue> values = new java.util.ArrayList<EventedValue>();
            java.util.regex.Matcher var = java.util.regex.Pattern
                    .compile("<(\\w+)\\s+val=\"([^\"]*)\"\\s*/>").matcher(inst.group(2));
            while (var.find()) {
                Class<? extends EventedValue> type = getEventedVariable(var.group(1));
                if (type != null) {
                    values.add(createValue(type, unescape(var.group(2))));
                }
            }
            result.put(Long.parseLong(inst.group(1)), values);
        }
        if (!any) {
            throw new IllegalArgumentException("no InstanceID in LastChange: " + xml);
        }
        return result;
    }

    public static String escape(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static String unescape(String s) {
        return s.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }
}
