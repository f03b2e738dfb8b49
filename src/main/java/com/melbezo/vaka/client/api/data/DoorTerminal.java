/*
 * Reads and sets a door terminal's name and its security level, kept separately for each schedule
 * time type.
 */
package com.melbezo.vaka.client.api.data;

public interface DoorTerminal {
	
	public String getName();
	
	public SecurityLevel getSecurityLevel(TimeSchedule.TimeType timeType);
	
	public void setName(String name);
	
	public void setSecurityLevel(TimeSchedule.TimeType timeType, SecurityLevel securityLevel);

}
