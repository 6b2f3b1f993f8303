package info;

import java.util.Map;

/**
 * InfoProvider implementation used to generate Map (name, value pair) from a particular concern (location details, sensory data, etc).
 */
public interface InfoProvider  {
    public Map info();

    /**
     * Keys for the info() map. Trackers look values up by these constants, not by strings.
     */
    enum InfoType {
        UUID,
        CURRENT_LAT,
        CURRENT_LNG
    }

}
