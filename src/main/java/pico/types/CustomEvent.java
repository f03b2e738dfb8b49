package pico.types;

/**
 * A custom event and its data.
 */
public interface CustomEvent {
	
	/**
	 * The sequence ID of this event.
	 */
	long getSequenceId();
	
	/**
	 * The record pointer of this event.
	 */
	long getRecordPointer();
	
	/**
	 * The sub second ID.
	 */
	byte getSubSecondId();
	
	/**
	 * The CCNode of this event.
	 */
	int getCcnode();

	/**
	 * The type of this event.
	 */
	int getEventType();
	
	/**
	 * A security token for this event.
	 */
	SecurityToken getToken();
	
	/**
	 * The time at which this event occurred.
	 */
	DateTime getTimeStamp();
	
	/**
	 * The local time at which this event occurred.
	 */
	DateTime getLocalTime();
	
	/**
	 * A printable String of the full source name.
	 */
	String getFullSourceName();
	
	/**
	 * The text representation of the user of this event.
	 */
	String getUserName();
		
	/**
	 * The method of this event.
	 */
	int getMethod();
	
	/**
	 * No range is fixed for this value. Like getMethod and getEventType, it is passed on as a
	 * plain int.
	 */
	int getOperationShow();
	
	/**
	 * Some custom events do not have a textual reference.
	 */
	boolean hasText();
	
	/**
	 * The text representation for the current event.
	 */
	String getText();
		
	/**
	 * If this event was defined as an alarm or not.
	 */
	boolean getDefinedAsAlarm();
	
	/**
	 * The source address of this event.
	 */
	int getSourceAddress();
	
	/**
	 * The user associated with this event.
	 */
	int getUser();
	
	/**
	 * The primary data of this event.
	 */
	long getPrimaryData();
}
