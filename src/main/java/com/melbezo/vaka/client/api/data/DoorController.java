package com.melbezo.vaka.client.api.data;

/**
 * A representation of a door controller device. Door controller
 * is a computer which controls the physical electric locks,
 * motorlocks etc. connected to the building. 
 */
public interface DoorController extends NameAndId {
	
	public AlarmRelayFunction getAlarmRelayFunction();
	
	public AuxRelayFunction getAuxRelayFunction();
	
	public boolean getDelayedDoorOpenerOnEgress();
	
	public boolean getDoorContactNC();
	
	public int getDoorOpenerDelayTime();
	
	public boolean getEgressAbortsAAWT();
	
	public boolean getEgressImpulseTriggered();
	
	public boolean getExplicitSecurityLevels();
	
	public int getHeldOpenWarningTime();
	
	public boolean getLockContactNC();
	
	public boolean getLockOnSecondsEdge();
	
	public boolean getMotorlockLockOnAAWTStart();
	/**
	*	If this is true, MotorLock will remain locked after an AAWT time. 
	*	After first valid access, it will be temporary unlocked for "prolonged unlock time"
	*	and then locked again.
	*/
	public boolean getMotorlockStaysLockedUntilFirstAccess();
	
	public int getOpenTime();
	
	public PoEOutputVoltage getPoEOutputVoltage ();
	
	public int getProlongedUnlockTime();
	
	public TimeControl getScheduleEgressActivateDoorOpener();
	
	public TimeControl getScheduleEgressEnabled();
	
	public TimeControl getScheduleEgressProlongedUnlockTime();
	
	/**
	 * There is one schedule for each IRChannel.
	 */
	public TimeControl getScheduleIRCodeEnabled(IRChannel channel);
	
	public TimeControl getScheduleMotorlockLocked();
	
	public TimeControl getScheduleRegistrationEnabled();
	
	public TimeControl getScheduleTerminalBacklightEnabled();
	
	public boolean getSpokenMessagesOnEgress();
	
	public int getTamperSensivityA();
	
	public int getTamperSensivityB();
	
	public DoorTerminal getTerminal(DoorTerminalAddress address);
	
	/**
	 * Reports what kind of module occupies the slot. The getAudioModule, getRelayModule and
	 * getRfModule methods each take the same slot key.
	 */
	public ModuleType getModuleType(ModuleSlot slot);
	
	public AudioModule getAudioModule(ModuleSlot slot);
	
	public RelayModule getRelayModule(ModuleSlot slot);
	
	public RfModule getRfModule(ModuleSlot slot);
	
	public int getTimeSchedule();
	
	public int getUnlockTime();
	
	/**
	 * Gets the volume setting for alarm pre warning.
	 * @return Current volume settings for the alarm pre warning.
	 */
	public Volume getVolumeAlarmPreWarning ();
	
	/**
	 * Gets the volume setting for alert.
	 * @return Current volume settings for the alert.
	 */
	public Volume getVolumeAlert ();
	
	/**
	 * Gets the volume setting for key press.
	 * @return  Current volume settings for the key press.
	 */
	public Volume getVolumeKeyPress ();
	
	/**
	 * Gets the volume setting for speech.
	 * @return Current volume settings for the speech. 
	 */
	public Volume getVolumeSpeech ();
	
	/**
	 * Gets the volume setting for warning.
	 * @return Current volume settings for the warning.
	 */
	public Volume getVolumeWarning ();
	
	/**
	* Gets the volume setting for entry phone.
	* @return Current volume settings for the entry phone.
	*/
	public Volume getEntryPhoneVolume();

	/**
	* Gets the volume setting for alarm messages.
	* @return Current volume settings for the alarm messages.
	*/
	public Volume getAlarmMessagesVolume();
	
	/**
	 * Gets the location ID of this controller. Location ID is an address-like
	 * value which tells the physical location of this controller.
	 * 
	 * @return The location ID of this controller.
	 */
	public int getLocationId ();
	
	/**
	 * Reports whether a terminal is present at the given address. getTerminal takes the same
	 * address key.
	 */
	public boolean hasTerminal(DoorTerminalAddress address);
	
	public boolean isDoorContactConnected();
	
	public boolean isLockContactConnected();
	
	public boolean isMotorlockConnected();
	
	public void setAlarmRelayFunction(AlarmRelayFunction alarmRelayFunction);
	
	public void setAllowCaretakerControl(boolean allowCaretakerControl);
	
	public void setAllowRemoteControl(boolean allowRemoteControl);
	
	public void setAuxRelayFunction(AuxRelayFunction auxRelayFunction);
	
	public void setDelayedDoorOpenerOnEgress(boolean delayedDoorOpenerOnEgress);
	
	public void setDoorContactConnected(boolean doorContactConnected);
	
	public void setDoorContactNC(boolean doorContactNC);

	public void setDoorOpenerDelayTime(int doorOpenerDelayTime);
	
	public void setEgressAbortsAAWT(boolean egressAbortsAAWT);
	
	public void setEgressImpulseTriggered(boolean egressImpulseTriggered);
	
	public void setExplicitSecurityLevels(boolean explicitSecurityLevels);
	
	public void setHeldOpenWarningTime(int heldOpenWarningTime);
	
	public void setLockContactConnected(boolean lockContactConnected);
	
	public void setLockContactNC(boolean lockContactNC);
	
	public void setLockOnSecondsEdge(boolean lockOnSecondsEdge);
	
	public void setMotorlockConnected(boolean motorlockConnected);
	
	public void setMotorlockLockOnAAWTStart(boolean motorlockLockOnAAWTStart);
	
	public void setMotorlockStaysLockedUntilFirstAccess(boolean motorlockStaysLockedUntilFirstAccess);
	
	public void setOpenTime(int openTime);
	
	public void setPoEOutputVoltage (PoEOutputVoltage voltage);
	
	public void setProlongedUnlockTime(int prolongedUnlockTime);
	
	public void setSpokenMessagesOnEgress(boolean spokenMessagesOnEgress);
	
	public void setTamperSensivityA(int tamperSensivityA);
	
	public void setTamperSensivityB(int tamperSensivityB);
	
	public void setTimeSchedule(int timeSchedule);
	
	public void setUnlockTime(int unlockTime);
	
	/**
	 * Sets the volume setting for alarm pre warning.
	 */
	public void setVolumeAlarmPreWarning (Volume volume);
	
	/**
	 * Sets the volume setting for alert.
	 */
	public void setVolumeAlert (Volume volume);
	
	/**
	 * Sets the volume setting for key press.
	 */
	public void setVolumeKeyPress (Volume volume);
	
	/**
	 * Sets the volume setting for speech.
	 */
	public void setVolumeSpeech (Volume volume);
	
	/**
	 * Sets the volume setting for warning.
	 */
	public void setVolumeWarning (Volume volume);
	
	/**
	* Sets the volume setting for entry phone.
	*/
	public void setEntryPhoneVolume (Volume volume);
	
	/**
	* Sets the volume setting for alarm messages.
	*/
	public void setAlarmMessagesVolume(Volume volume);
	
	/**
	 * Sets the location ID of this controller. See the getter method {@link #getLocationId()}
	 * for more.
	 * 
	 * @see #getLocationId()
	 */
	public DoorController setLocationId (int remoteControlId);
	
	/**
	 * getValue gives 0 for Slot_A and 1 for Slot_B. create rejects every other code with
	 * IllegalArgumentException.
	 */
	public enum ModuleSlot {
		
		Slot_A(0),
		Slot_B(1);
		
		/**
		 * Unknown codes throw here rather than mapping to a fallback constant, so input must be
		 * checked before conversion.
		 */
		public static ModuleSlot create(int value) {
			switch (value) {
			case 0: return Slot_A;
			case 1: return Slot_B;
			default: throw new IllegalArgumentException("Parameter is not a legal ModuleType type");
			}
		}
		
		private ModuleSlot(int value) {
			m_value = value;
		}
		
		public int getValue() { return m_value; }
		
		private final int m_value;
	}
	
	/**
	 * Codes 0, 1 and 2 name module kinds, and 15 is None. create rejects the gap 3 to 14 and every
	 * other code.
	 */
	public enum ModuleType {
		// Constants
		Relay(0),
		Audio(1),
		Rf(2),
		None(15);
		
		public static ModuleType create(int value) {
			switch (value) {
			case 0: return Relay;
			case 1: return Audio;
			case 2: return Rf;
			case 15: return None;
			default: throw new IllegalArgumentException("Parameter is not a legal ModuleType type");
			}
		}
		
		private ModuleType(int value) {
			m_value = value;
		}
		
		public int getValue() { return m_value; }
		
		private final int m_value;
	}
	
	/**
	 * Constants are declared in reverse code order, so ordinal() differs from getValue(). For
	 * example, Bypass has ordinal 0 but value 2. Persist getValue(), never ordinal().
	 */
	public enum AlarmRelayFunction {
		Bypass(2),
		Control(1),
		None(0);
		
		public static AlarmRelayFunction create(int value) {
			switch (value) {
			case 0: return None;
			case 1: return Control;
			case 2: return Bypass;
			default: throw new IllegalArgumentException("Parameter is not a legal AlarmRelayFunction type");
			}
		}
		
		private AlarmRelayFunction(int value) {
			m_value = value;
		}
		public int getValue() { return m_value; }
		
		private final int m_value;
	}
	
	/**
	 * Declaration order does not follow the codes. GlobalAlert has ordinal 1 but value 3, so only
	 * getValue() is the stored code.
	 */
	public enum AuxRelayFunction {
		DoorOpener(1),
		GlobalAlert(3),
		LocalAlert(2),
		None(0);
		
		public static AuxRelayFunction create(int value) {
			switch (value) {
			case 0: return None;
			case 1: return DoorOpener;
			case 2: return LocalAlert;
			case 3: return GlobalAlert;
			default: throw new IllegalArgumentException("Parameter is not a legal AuxRelayFunction type");
			}
		}
		
		private AuxRelayFunction(int value) {
			m_value = value;
		}
		public int getValue() { return m_value; }
		
		private final int m_value;
	}

	/**
	 * Here ordinal() equals getValue(), from Mute at 0 up to Volume_5 at 5. create rejects any
	 * value outside 0 to 5.
	 */
	public enum Volume {
		Mute(0),
		Volume_1(1),
		Volume_2(2),
		Volume_3(3),
		Volume_4(4),
		Volume_5(5);

		public static Volume create(int value) {
			switch (value) {
			case 0: return Mute;
			case 1: return Volume_1;
			case 2: return Volume_2;
			case 3: return Volume_3;
			case 4: return Volume_4;
			case 5: return Volume_5;
			default: throw new IllegalArgumentException("Parameter is not a legal Volume value");
			}
		}

		private Volume(int value) {
			m_value = value;
		}
		public int getValue() { return m_value; }

		private final int m_value;
	}
	
	/**
	 * Each address has a value (0 or 1) and a separate flag number (15 for A, 10 for B). create
	 * accepts only the value.
	 */
	public static enum DoorTerminalAddress {
		
		Address_A(0, 15),
		Address_B(1, 10);
		
		public static DoorTerminalAddress create (int value) {
			switch (value) {
			case 0: return Address_A;
			case 1: return Address_B;
			default:
				throw new IllegalArgumentException("Parameter is not a legal DoorTerminalAddress type");
			}
		}
		
		private DoorTerminalAddress(int address, int flag) {
			this.value = address;
			this.flag = flag;
		}
		
		public int getValue () {
			return this.value;
		}
		
		public int getFlag () {
			return this.flag;
		}
		
		private final int value;
		private final int flag;
	}
	
	/**
	 * Values are zero-based: Channel_n has value n - 1, so Channel_1 is 0 and Channel_6 is 5.
	 */
	public static enum IRChannel {
		Channel_1(0),
		Channel_2(1),
		Channel_3(2),
		Channel_4(3),
		Channel_5(4),
		Channel_6(5);

		public static IRChannel create(int value) {
			switch (value) {
			case 0: return Channel_1;
			case 1: return Channel_2;
			case 2: return Channel_3;
			case 3: return Channel_4;
			case 4: return Channel_5;
			case 5: return Channel_6;
			default: throw new IllegalArgumentException("Parameter is not a legal IRChannel");
			}
		}

		private IRChannel(int value) {
			m_value = value;
		}
		public int getValue() { return m_value; }

		private final int m_value;
	}
	
	/**
	 * The value is a 0/1 code, not the voltage. Voltage_24.getValue() returns 1.
	 */
	public static enum PoEOutputVoltage {
		Voltage_12(0),
		Voltage_24(1);

		public static PoEOutputVoltage create(int value) {
			switch (value) {
			case 0: return Voltage_12;
			case 1: return Voltage_24;
			default: throw new IllegalArgumentException("Parameter is not a legal PoEOutputVoltage value");
			}
		}

		private PoEOutputVoltage(int value) {
			m_value = value;
		}
		public int getValue() { return m_value; }

		private final int m_value;
	}
	
}
