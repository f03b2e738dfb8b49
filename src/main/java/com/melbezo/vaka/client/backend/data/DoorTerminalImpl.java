/*
 * Holds one terminal's security level per time group as bytes indexed by TimeType value,
 * converting to and from SecurityLevel on each get and set.
 */
package com.melbezo.vaka.client.backend.data;

import com.melbezo.vaka.client.api.data.DoorTerminal;
import com.melbezo.vaka.client.api.data.SecurityLevel;
import com.melbezo.vaka.client.api.data.TimeSchedule;

import pico.services.Session;

public class DoorTerminalImpl extends ACObject implements DoorTerminal {

    byte[] timeGroupSecurityLevel;

    public DoorTerminalImpl(Session s) {
        super(-1, 8, s);
        // One byte per time group; a TimeType value outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        timeGroupSecurityLevel = new byte[3];
    }

    @Override
    public SecurityLevel getSecurityLevel(TimeSchedule.TimeType timeGroup) {
        return SecurityLevel.create(timeGroupSecurityLevel[timeGroup.getValue()]);
    }

    @Override
    public void setSecurityLevel(TimeSchedule.TimeType timeGroup, SecurityLevel level) {
        timeGroupSecurityLevel[timeGroup.getValue()] = (byte) level.getValue();
    }
}
