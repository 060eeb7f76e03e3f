/* Stand-in for the MFS100 SDK's device info. */
package com.mantra.mfs100;

public class DeviceInfo {
    private final String model;

    DeviceInfo(String model) {
        this.model = model;
    }

    public String Model() {
        return model;
    }
}
