/*
 * Turns a stored event record (DbEvent) into the matching typed VakaEvent subclass, chosen only by
 * the record's integer event type. The one method reads that type once, picks a single constructor
 * in a switch, and hands it the whole record, so each subclass decides which parts of the record
 * it uses. The class has no fields, so calls share no state, can come in any order, and each call
 * builds a new object. Type codes with no case end in an IllegalArgumentException rather than a
 * null or a generic event, and that includes 16 and 22, which lie inside the covered range.
 */
package com.melbezo.vaka.client.backend.services.event;

import com.melbezo.vaka.client.api.events.VakaEvent;
import com.melbezo.vaka.client.api.events.types.accessdenied.EventAccessDeniedAlarmStateChanged;
import com.melbezo.vaka.client.api.events.types.accessdenied.EventAccessDeniedBlacklistedCard;
import com.melbezo.vaka.client.api.events.types.accessdenied.EventAccessDeniedCardInvalidated;
import com.melbezo.vaka.client.api.events.types.accessdenied.EventAccessDeniedDisabledCard;
import com.melbezo.vaka.client.api.events.types.accessdenied.EventAccessDeniedExpiredByDate;
import com.melbezo.vaka.client.api.events.types.accessdenied.EventAccessDeniedExpiredPersonalEntries;
import com.melbezo.vaka.client.api.events.types.accessdenied.EventAccessDeniedGroupCodeUnauthorizedDoor;
import com.melbezo.vaka.client.api.events.types.accessdenied.EventAccessDeniedGroupCodeWrongSecurityLevel;
import com.melbezo.vaka.client.api.events.types.accessdenied.EventAccessDeniedGroupCodeWrongTimeZone;
import com.melbezo.vaka.client.api.events.types.accessdenied.EventAccessDeniedInvalidCounterVal;
import com.melbezo.vaka.client.api.events.types.accessdenied.EventAccessDeniedPersonalCodeUnauthorizedDoor;
import com.melbezo.vaka.client.api.events.types.accessdenied.EventAccessDeniedPersonalCodeWrongSecurityLevel;
import com.melbezo.vaka.client.api.events.types.accessdenied.EventAccessDeniedPersonalCodeWrongTimeZone;
import com.melbezo.vaka.client.api.events.types.accessdenied.EventAccessDeniedPostalIRUnknownIRCode;
import com.melbezo.vaka.client.api.events.types.accessdenied.EventAccessDeniedPostalIRWrongSecurityLevel;
import com.melbezo.vaka.client.api.events.types.accessdenied.EventAccessDeniedPostalIRWrongTimeZone;
import com.melbezo.vaka.client.api.events.types.accessdenied.EventAccessDeniedRegisteredRadioTagUndefinedButton;
import com.melbezo.vaka.client.api.events.types.accessdenied.EventAccessDeniedRegistratedCardUnauthorizedDoor;
import com.melbezo.vaka.client.api.events.types.accessdenied.EventAccessDeniedRegistratedCardWrongSecurityLevel;
import com.melbezo.vaka.client.api.events.types.accessdenied.EventAccessDeniedRegistratedCardWrongTimeZone;
import com.melbezo.vaka.client.api.events.types.accessdenied.EventAccessDeniedUnknownCard;
import com.melbezo.vaka.client.api.events.types.accessdenied.EventAccessDeniedUserPinUnset;
import com.melbezo.vaka.client.api.events.types.accessdenied.EventAccessDeniedZoneFull;
import com.melbezo.vaka.client.api.events.types.accessdenied.EventSetPinFailed;
import com.melbezo.vaka.client.api.events.types.accessgranted.EventAccessGrantedCard;
import com.melbezo.vaka.client.api.events.types.accessgranted.EventAccessGrantedCard4Eyes;
import com.melbezo.vaka.client.api.events.types.accessgranted.EventAccessGrantedCardBistable;
import com.melbezo.vaka.client.api.events.types.accessgranted.EventAccessGrantedCardPin;
import com.melbezo.vaka.client.api.events.types.accessgranted.EventAccessGrantedCardPin4Eyes;
import com.melbezo.vaka.client.api.events.types.accessgranted.EventAccessGrantedCardPinBistable;
import com.melbezo.vaka.client.api.events.types.accessgranted.EventAccessGrantedEgressButton;
import com.melbezo.vaka.client.api.events.types.accessgranted.EventAccessGrantedGroupCode;
import com.melbezo.vaka.client.api.events.types.accessgranted.EventAccessGrantedGroupCodeBistable;
import com.melbezo.vaka.client.api.events.types.accessgranted.EventAccessGrantedIncomingCallPersonalCode;
import com.melbezo.vaka.client.api.events.types.accessgranted.EventAccessGrantedPersonalCode;
import com.melbezo.vaka.client.api.events.types.accessgranted.EventAccessGrantedPersonalCodeBistable;
import com.melbezo.vaka.client.api.events.types.accessgranted.EventAccessGrantedPostalIR;
import com.melbezo.vaka.client.api.events.types.accessgranted.EventAccessGrantedTemporaryGroupCode;
import com.melbezo.vaka.client.api.events.types.accessgranted.EventAccessPrerequisiteCard4Eyes;
import com.melbezo.vaka.client.api.events.types.accessgranted.EventEntryPhoneAccessGranted;
import com.melbezo.vaka.client.api.events.types.accessgranted.EventUserDuress;
import com.melbezo.vaka.client.api.events.types.alarm.EventAlarmActivated;
import com.melbezo.vaka.client.api.events.types.alarm.EventAlarmActivatedAlarmCentralAck;
import com.melbezo.vaka.client.api.events.types.alarm.EventAlarmActivatedFromMap;
import com.melbezo.vaka.client.api.events.types.alarm.EventAlarmActivationAborted;
import com.melbezo.vaka.client.api.events.types.alarm.EventAlarmActivationAbortedEgress;
import com.melbezo.vaka.client.api.events.types.alarm.EventAlarmActivationFailed;
import com.melbezo.vaka.client.api.events.types.alarm.EventAlarmActivationStarted;
import com.melbezo.vaka.client.api.events.types.alarm.EventAlarmDatabaseError;
import com.melbezo.vaka.client.api.events.types.alarm.EventAlarmDeactivateAckFailed;
import com.melbezo.vaka.client.api.events.types.alarm.EventAlarmDeactivated;
import com.melbezo.vaka.client.api.events.types.alarm.EventAlarmDeactivatedAlarmCentralAck;
import com.melbezo.vaka.client.api.events.types.alarm.EventAlarmDeactivatedFromMap;
import com.melbezo.vaka.client.api.events.types.door.EventDoorClosed;
import com.melbezo.vaka.client.api.events.types.door.EventDoorDidNotLock;
import com.melbezo.vaka.client.api.events.types.door.EventDoorForcedOpen;
import com.melbezo.vaka.client.api.events.types.door.EventDoorHeldOpen;
import com.melbezo.vaka.client.api.events.types.door.EventDoorLocked;
import com.melbezo.vaka.client.api.events.types.door.EventDoorMechanicallyUnlocked;
import com.melbezo.vaka.client.api.events.types.door.EventDoorNeverOpened;
import com.melbezo.vaka.client.api.events.types.door.EventDoorUnlockFailed;
import com.melbezo.vaka.client.api.events.types.door.EventEntryPhoneCallResult;
import com.melbezo.vaka.client.api.events.types.door.EventEntryPhoneIncomingCall;
import com.melbezo.vaka.client.api.events.types.door.EventEntryPhoneOpenDoor;
import com.melbezo.vaka.client.api.events.types.door.EventLockWarning;
import com.melbezo.vaka.client.api.events.types.door.EventModuleReset;
import com.melbezo.vaka.client.api.events.types.door.EventOperation;
import com.melbezo.vaka.client.api.events.types.door.EventTamperEvent;
import com.melbezo.vaka.client.api.events.types.doorcontrol.EventDoorRemoteOpenPC;
import com.melbezo.vaka.client.api.events.types.doorcontrol.EventDoorSecurityLevelResetTerminal;
import com.melbezo.vaka.client.api.events.types.doorcontrol.EventDoorSetBistableClosePC;
import com.melbezo.vaka.client.api.events.types.doorcontrol.EventDoorSetBistableCloseTerminal;
import com.melbezo.vaka.client.api.events.types.doorcontrol.EventDoorSetBistableOpenPC;
import com.melbezo.vaka.client.api.events.types.doorcontrol.EventDoorSetBistableOpenTerminal;
import com.melbezo.vaka.client.api.events.types.doorcontrol.EventDoorSetCloseCard;
import com.melbezo.vaka.client.api.events.types.doorcontrol.EventDoorSetCloseCardPin;
import com.melbezo.vaka.client.api.events.types.doorcontrol.EventDoorSetCloseExtIn;
import com.melbezo.vaka.client.api.events.types.doorcontrol.EventDoorSetCloseGroupCode;
import com.melbezo.vaka.client.api.events.types.doorcontrol.EventDoorSetClosePersonalCode;
import com.melbezo.vaka.client.api.events.types.doorcontrol.EventDoorSetTempGroupCodeTerminal;
import com.melbezo.vaka.client.api.events.types.doorcontrol.EventDoorUnsetTempGroupCodeTerminal;
import com.melbezo.vaka.client.api.events.types.reservation.EventEmail;
import com.melbezo.vaka.client.api.events.types.reservation.EventReservationBooked;
import com.melbezo.vaka.client.api.events.types.reservation.EventReservationDeletedOnError;
import com.melbezo.vaka.client.api.events.types.reservation.EventReservationNeverUsed;
import com.melbezo.vaka.client.api.events.types.reservation.EventReservationUnbooked;
import com.melbezo.vaka.client.api.events.types.reservation.EventReservationUsed;
import com.melbezo.vaka.client.api.events.types.system.EventAlertAcknowledge;
import com.melbezo.vaka.client.api.events.types.system.EventApbViolationCleared;
import com.melbezo.vaka.client.api.events.types.system.EventB60Restarted;
import com.melbezo.vaka.client.api.events.types.system.EventClearZonePersons;
import com.melbezo.vaka.client.api.events.types.system.EventClockSyncFailed;
import com.melbezo.vaka.client.api.events.types.system.EventClockSyncSuccessful;
import com.melbezo.vaka.client.api.events.types.system.EventDBBackupDone;
import com.melbezo.vaka.client.api.events.types.system.EventDBBackupFailed;
import com.melbezo.vaka.client.api.events.types.system.EventDoorControllerDcipCommstart;
import com.melbezo.vaka.client.api.events.types.system.EventDoorControllerDcipCommstop;
import com.melbezo.vaka.client.api.events.types.system.EventDoorControllerStarted;
import com.melbezo.vaka.client.api.events.types.system.EventDoorNoSoundFile;
import com.melbezo.vaka.client.api.events.types.system.EventDoorSoundUpdateFailed;
import com.melbezo.vaka.client.api.events.types.system.EventDoorSoundUpdated;
import com.melbezo.vaka.client.api.events.types.system.EventDoorTerminalCommstart;
import com.melbezo.vaka.client.api.events.types.system.EventDoorTerminalCommstop;
import com.melbezo.vaka.client.api.events.types.system.EventDoorTerminalStarted;
import com.melbezo.vaka.client.api.events.types.system.EventDynDnsFailed;
import com.melbezo.vaka.client.api.events.types.system.EventDyndnsUpdated;
import com.melbezo.vaka.client.api.events.types.system.EventEmergencyOpen;
import com.melbezo.vaka.client.api.events.types.system.EventEntryPhoneError;
import com.melbezo.vaka.client.api.events.types.system.EventEventBufferOverRun;
import com.melbezo.vaka.client.api.events.types.system.EventHighMemUsage;
import com.melbezo.vaka.client.api.events.types.system.EventLockDown;
import com.melbezo.vaka.client.api.events.types.system.EventPowerStatus;
import com.melbezo.vaka.client.api.events.types.system.EventSystemDapEnterComm;
import com.melbezo.vaka.client.api.events.types.system.EventSystemDapLeaveComm;
import com.melbezo.vaka.client.api.events.types.system.EventSystemLoginDenied;
import com.melbezo.vaka.client.api.events.types.system.EventSystemLoginGranted;
import com.melbezo.vaka.client.api.events.types.system.EventSystemLoginHackAttack;
import com.melbezo.vaka.client.api.events.types.system.EventSystemLogout;
import com.melbezo.vaka.client.api.events.types.system.EventSystemTimeChange;
import com.melbezo.vaka.client.api.events.types.system.EventTimezoneChanged;

import pico.types.DbEvent;

/**
 * With no fields and no declared constructor, the class has only the implicit no-argument
 * constructor, and every instance behaves the same as any other.
 */
public class VakaEventFactory {

    /**
     * Returns a new event object for dbEvent and never returns null, because every path either
     * returns a constructor result or throws. The caller must pass a non-null record: the type is
     * read through a method call on it, so a null reference fails there with a
     * NullPointerException before any case is tried.
     */
    public VakaEvent createVakaEvent(DbEvent dbEvent) {
        // The type is read once into a local, so the switch compares one int value; the record
        // itself is not inspected again here, only passed on unchanged.
        int type = dbEvent.getEventType();
        // Cases run in ascending code order from 1 to 122, but the resulting classes come from
        // mixed packages along the way, so neighbouring codes do not imply the same category. For
        // example, 37 yields EventOperation from the door package while 38 yields
        // EventAlertAcknowledge from the system package.
        switch (type) {
            // Codes 1 to 7 all map to door package classes.
            case 1:
                // Each case passes the same dbEvent reference to its constructor; what the
                // subclass keeps from it is decided in that class, not here.
                return new EventDoorDidNotLock(dbEvent);
            case 2:
                return new EventDoorHeldOpen(dbEvent);
            case 3:
                return new EventDoorForcedOpen(dbEvent);
            case 4:
                return new EventDoorLocked(dbEvent);
            case 5:
                return new EventDoorClosed(dbEvent);
            case 6:
                return new EventDoorMechanicallyUnlocked(dbEvent);
            case 7:
                return new EventDoorNeverOpened(dbEvent);
            // Codes 8 to 15 map to classes from the access-granted package, ending with the egress
            // button grant at 15.
            case 8:
                return new EventAccessGrantedGroupCode(dbEvent);
            case 9:
                return new EventAccessGrantedCard(dbEvent);
            case 10:
                return new EventAccessGrantedCardPin(dbEvent);
            case 11:
                return new EventAccessGrantedPersonalCode(dbEvent);
            // Code 12 maps to EventAccessPrerequisiteCard4Eyes, a different class from 13's
            // EventAccessGrantedCard4Eyes and 14's EventAccessGrantedCardPin4Eyes, so each of the
            // three 4Eyes codes produces its own type.
            case 12:
                return new EventAccessPrerequisiteCard4Eyes(dbEvent);
            case 13:
                return new EventAccessGrantedCard4Eyes(dbEvent);
            case 14:
                return new EventAccessGrantedCardPin4Eyes(dbEvent);
            case 15:
                return new EventAccessGrantedEgressButton(dbEvent);
            // There is no case 16. A record whose type is 16 matches no label, goes to default and
            // throws, even though 15 and 17 both map to classes.
            case 17:
                return new EventAccessGrantedCardBistable(dbEvent);
            case 18:
                return new EventAccessGrantedCardPinBistable(dbEvent);
            case 19:
                return new EventAccessGrantedGroupCodeBistable(dbEvent);
            // Codes 20, 21 and 23 to 34 map to access-denied package classes.
            case 20:
                return new EventAccessDeniedUnknownCard(dbEvent);
            case 21:
                return new EventAccessDeniedDisabledCard(dbEvent);
            // Case 22 is absent, so the denial codes jump from 21 to 23, and a record of type 22
            // throws like any unknown code.
            case 23:
                return new EventAccessDeniedBlacklistedCard(dbEvent);
            case 24:
                return new EventAccessDeniedExpiredByDate(dbEvent);
            case 25:
                return new EventAccessDeniedExpiredPersonalEntries(dbEvent);
            // Codes 26 to 34 come in three blocks of three, for personal code, Registrated card
            // and group code, but the order inside the blocks differs. The personal code block
            // lists unauthorized door first (26), while the card and group code blocks list wrong
            // time zone first (29 and 32). Wrong security level is last in all three.
            case 26:
                return new EventAccessDeniedPersonalCodeUnauthorizedDoor(dbEvent);
            case 27:
                return new EventAccessDeniedPersonalCodeWrongTimeZone(dbEvent);
            case 28:
                return new EventAccessDeniedPersonalCodeWrongSecurityLevel(dbEvent);
            case 29:
                return new EventAccessDeniedRegistratedCardWrongTimeZone(dbEvent);
            case 30:
                return new EventAccessDeniedRegistratedCardUnauthorizedDoor(dbEvent);
            case 31:
                return new EventAccessDeniedRegistratedCardWrongSecurityLevel(dbEvent);
            case 32:
                return new EventAccessDeniedGroupCodeWrongTimeZone(dbEvent);
            case 33:
                return new EventAccessDeniedGroupCodeUnauthorizedDoor(dbEvent);
            case 34:
                return new EventAccessDeniedGroupCodeWrongSecurityLevel(dbEvent);
            // Code 35 sits among the denial codes but maps to an access-granted class; code 36
            // goes back to the access-denied package.
            case 35:
                return new EventAccessGrantedTemporaryGroupCode(dbEvent);
            case 36:
                return new EventAccessDeniedUserPinUnset(dbEvent);
            case 37:
                return new EventOperation(dbEvent);
            case 38:
                return new EventAlertAcknowledge(dbEvent);
            // Code 39 yields EventSetPinFailed, which is imported from the access-denied package
            // even though its name does not say so.
            case 39:
                return new EventSetPinFailed(dbEvent);
            // Codes 40 to 49 all map to doorcontrol package classes: set-close, bistable open and
            // close, remote open, and the temporary group code set and unset.
            case 40:
                return new EventDoorSetCloseCard(dbEvent);
            case 41:
                return new EventDoorSetCloseCardPin(dbEvent);
            case 42:
                return new EventDoorSetCloseGroupCode(dbEvent);
            case 43:
                return new EventDoorSetBistableOpenTerminal(dbEvent);
            case 44:
                return new EventDoorSetBistableCloseTerminal(dbEvent);
            case 45:
                return new EventDoorSetBistableOpenPC(dbEvent);
            case 46:
                return new EventDoorSetBistableClosePC(dbEvent);
            case 47:
                return new EventDoorRemoteOpenPC(dbEvent);
            case 48:
                return new EventDoorSetTempGroupCodeTerminal(dbEvent);
            case 49:
                return new EventDoorUnsetTempGroupCodeTerminal(dbEvent);
            // Codes 50 to 57 map to alarm package classes. The plain activated type is not in this
            // run: it is code 69, and the deactivate ack failure is 73.
            case 50:
                return new EventAlarmActivationStarted(dbEvent);
            case 51:
                return new EventAlarmActivationAborted(dbEvent);
            case 52:
                return new EventAlarmActivationAbortedEgress(dbEvent);
            case 53:
                return new EventAlarmActivationFailed(dbEvent);
            case 54:
                return new EventAlarmActivatedAlarmCentralAck(dbEvent);
            case 55:
                return new EventAlarmDeactivated(dbEvent);
            case 56:
                return new EventAlarmActivatedFromMap(dbEvent);
            case 57:
                return new EventAlarmDeactivatedFromMap(dbEvent);
            // Codes 58 to 68 all map to system package classes: time change, login granted, denied
            // and hack attack, logout, Dap enter and leave, buffer overrun, and door controller
            // start with Dcip comm start and stop.
            case 58:
                return new EventSystemTimeChange(dbEvent);
            case 59:
                return new EventSystemLoginGranted(dbEvent);
            case 60:
                return new EventSystemLoginDenied(dbEvent);
            case 61:
                return new EventSystemLogout(dbEvent);
            case 62:
                return new EventSystemLoginHackAttack(dbEvent);
            case 63:
                return new EventSystemDapEnterComm(dbEvent);
            case 64:
                return new EventSystemDapLeaveComm(dbEvent);
            case 65:
                return new EventEventBufferOverRun(dbEvent);
            case 66:
                return new EventDoorControllerStarted(dbEvent);
            case 67:
                return new EventDoorControllerDcipCommstart(dbEvent);
            case 68:
                return new EventDoorControllerDcipCommstop(dbEvent);
            // Code 69 returns EventAlarmActivated from the alarm package between system codes, so
            // alarm types cannot be found by assuming contiguous numbers.
            case 69:
                return new EventAlarmActivated(dbEvent);
            case 70:
                return new EventDoorTerminalStarted(dbEvent);
            case 71:
                return new EventDoorTerminalCommstart(dbEvent);
            case 72:
                return new EventDoorTerminalCommstop(dbEvent);
            // Code 73 is the alarm package's EventAlarmDeactivateAckFailed; 74 and 75 then switch
            // to door package classes.
            case 73:
                return new EventAlarmDeactivateAckFailed(dbEvent);
            case 74:
                return new EventTamperEvent(dbEvent);
            case 75:
                return new EventLockWarning(dbEvent);
            // Code 76 yields EventUserDuress, imported from the access-granted package, and 77
            // yields an access-denied class.
            case 76:
                return new EventUserDuress(dbEvent);
            case 77:
                return new EventAccessDeniedAlarmStateChanged(dbEvent);
            // Codes 78 to 80 are the PostalIR denials, and 81 is the matching PostalIR grant.
            case 78:
                return new EventAccessDeniedPostalIRWrongSecurityLevel(dbEvent);
            case 79:
                return new EventAccessDeniedPostalIRWrongTimeZone(dbEvent);
            case 80:
                return new EventAccessDeniedPostalIRUnknownIRCode(dbEvent);
            case 81:
                return new EventAccessGrantedPostalIR(dbEvent);
            // Codes 82, 83 and 86 are entry phone types from the door package, and 84 is one from
            // the access-granted package; the entry phone error at 104 is a system class.
            case 82:
                return new EventEntryPhoneIncomingCall(dbEvent);
            case 83:
                return new EventEntryPhoneCallResult(dbEvent);
            case 84:
                return new EventEntryPhoneAccessGranted(dbEvent);
            // Code 85 pairs with 54: both are AlarmCentralAck classes, one for deactivation and
            // one for activation, but their codes are far apart.
            case 85:
                return new EventAlarmDeactivatedAlarmCentralAck(dbEvent);
            case 86:
                return new EventEntryPhoneOpenDoor(dbEvent);
            case 87:
                return new EventModuleReset(dbEvent);
            case 88:
                return new EventAccessGrantedIncomingCallPersonalCode(dbEvent);
            case 89:
                return new EventAccessDeniedCardInvalidated(dbEvent);
            case 90:
                return new EventAccessDeniedRegisteredRadioTagUndefinedButton(dbEvent);
            case 91:
                return new EventB60Restarted(dbEvent);
            // Codes 92 to 94 are door sound types, all from the system package despite the Door
            // prefix.
            case 92:
                return new EventDoorSoundUpdated(dbEvent);
            case 93:
                return new EventDoorSoundUpdateFailed(dbEvent);
            case 94:
                return new EventDoorNoSoundFile(dbEvent);
            case 95:
                return new EventAccessDeniedInvalidCounterVal(dbEvent);
            // Codes 96 to 101 all map to the reservation package; EventEmail at 97 lives there
            // too.
            case 96:
                return new EventReservationUsed(dbEvent);
            case 97:
                return new EventEmail(dbEvent);
            case 98:
                return new EventReservationNeverUsed(dbEvent);
            case 99:
                return new EventReservationBooked(dbEvent);
            case 100:
                return new EventReservationUnbooked(dbEvent);
            case 101:
                return new EventReservationDeletedOnError(dbEvent);
            // From 102 to 107 the packages alternate: system, doorcontrol, system, alarm,
            // access-denied, then system again.
            case 102:
                return new EventDynDnsFailed(dbEvent);
            case 103:
                return new EventDoorSecurityLevelResetTerminal(dbEvent);
            case 104:
                return new EventEntryPhoneError(dbEvent);
            case 105:
                return new EventAlarmDatabaseError(dbEvent);
            case 106:
                return new EventAccessDeniedZoneFull(dbEvent);
            case 107:
                return new EventApbViolationCleared(dbEvent);
            // Codes 108 to 113 all map to system package classes.
            case 108:
                return new EventTimezoneChanged(dbEvent);
            case 109:
                return new EventDyndnsUpdated(dbEvent);
            case 110:
                return new EventClockSyncSuccessful(dbEvent);
            case 111:
                return new EventClockSyncFailed(dbEvent);
            case 112:
                return new EventClearZonePersons(dbEvent);
            case 113:
                return new EventHighMemUsage(dbEvent);
            // Code 114 maps back to the door package; 115 and 116 are the system package's
            // database backup outcomes.
            case 114:
                return new EventDoorUnlockFailed(dbEvent);
            case 115:
                return new EventDBBackupDone(dbEvent);
            case 116:
                return new EventDBBackupFailed(dbEvent);
            // The personal code bistable grant and set-close types sit at 117 and 118, far from
            // the card and group code equivalents at 17 to 19 and 40 to 42.
            case 117:
                return new EventAccessGrantedPersonalCodeBistable(dbEvent);
            case 118:
                return new EventDoorSetClosePersonalCode(dbEvent);
            // Codes 119 to 121 are system package classes.
            case 119:
                return new EventLockDown(dbEvent);
            case 120:
                return new EventEmergencyOpen(dbEvent);
            case 121:
                return new EventPowerStatus(dbEvent);
            // Code 122, a doorcontrol class, is the highest code handled; any larger value, such
            // as 123, reaches default.
            case 122:
                return new EventDoorSetCloseExtIn(dbEvent);
            // Reached for 0, for negative codes, for 16 and 22, and for anything above 122. For
            // example, a record with type 22 matches no label, so control lands here and the
            // method throws instead of returning. A new type code is rejected here until a case is
            // added for it.
            default:

                // The message does not include the offending code, so a caller that needs it for
                // logging must read getEventType itself. The exception is unchecked, so callers
                // are not forced to handle it, and it propagates out of this method unless caught.
                throw new IllegalArgumentException("Parameter is not a legal event type");
        }
    }
}
