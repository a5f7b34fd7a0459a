/*
 * Carries the parameters for one service request: a ServiceType, a township string, an extra
 * string and the flags preferTownshipBeforePosition and positionEnabled. Every field can be
 * changed through its setter after construction. The class is Serializable, so its field types
 * must stay serializable for an instance to be written out.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.russmedia.com.newsportalapps_v3.activities.UtilsService;

import java.io.Serializable;

public class ServiceParams implements Serializable{

    private UtilsService.ServiceType serviceType;
    /**
     * Either string may be null; nothing in this class checks them.
     */
    private String township, extra;
    private boolean preferTownshipBeforePosition, positionEnabled;

    /**
     * Stores all arguments exactly as given, with no validation or defaults.
     */
    public ServiceParams(UtilsService.ServiceType serviceType, String township, String extra,
                         boolean preferTownshipBeforePosition, boolean positionEnabled) {
        this.serviceType = serviceType;
        this.township = township;
        this.extra = extra;
        this.preferTownshipBeforePosition = preferTownshipBeforePosition;
        this.positionEnabled = positionEnabled;
    }

    public boolean isPositionEnabled() {
        return positionEnabled;
    }

    public void setPositionEnabled(boolean positionEnabled) {
        this.positionEnabled = positionEnabled;
    }

    public UtilsService.ServiceType getServiceType() {
        return serviceType;
    }

    public void setServiceType(UtilsService.ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public String getTownship() {
        return township;
    }

    public void setTownship(String township) {
        this.township = township;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Boolean getter named without an is or get prefix, unlike isPositionEnabled.
     */
    public boolean preferTownshipBeforePosition() {
        return preferTownshipBeforePosition;
    }

    public void setPreferTownshipBeforePosition(boolean preferTownshipBeforePosition) {
        this.preferTownshipBeforePosition = preferTownshipBeforePosition;
    }
}
