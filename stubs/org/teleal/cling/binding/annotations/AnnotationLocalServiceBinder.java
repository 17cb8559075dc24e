/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.binding.annotations.AnnotationLocalServiceBinder for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.binding.annotations;

import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.UDAServiceType;

/** Makes the local service of an implementation class; its type is named after the class. */
public class AnnotationLocalServiceBinder {
    /**
     * This reads no annotations, unlike Cling: the type and id come from the class name with
     * "Service" removed.
     */
    public LocalService read(Class<?> clazz) {
        String type = clazz.getSimpleName().replace("Service", "");
        if (type.isEmpty()) {
            type = clazz.getSimpleName();
        }
        return new LocalService(new UDAServiceType(type), new ServiceId("upnp-org", type));
    }
}
