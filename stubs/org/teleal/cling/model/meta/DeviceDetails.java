/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.model.meta.DeviceDetails for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.model.meta;

public class DeviceDetails {
    private final String friendlyName;
    private final ManufacturerDetails manufacturerDetails;
    private final ModelDetails modelDetails;

    public DeviceDetails(String friendlyName) {
        this(friendlyName, null, null);
    }

    public DeviceDetails(String friendlyName, ManufacturerDetails manufacturerDetails, ModelDetails modelDetails) {
        this.friendlyName = friendlyName;
        this.manufacturerDetails = manufacturerDetails;
        this.modelDetails = modelDetails;
    }

    public String getFriendlyName() { return friendlyName; }
    public ManufacturerDetails getManufacturerDetails() { return manufacturerDetails; }
    public ModelDetails getModelDetails() { return modelDetails; }
}
