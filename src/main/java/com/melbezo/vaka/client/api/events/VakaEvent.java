/*
 * Wraps a stored DbEvent record as a typed event for client code. At construction the raw numeric
 * event type is decoded once into a VakaEventType constant; each constant carries its numeric id
 * and one VakaEventTypeCategory, and createTypeFromId maps an id back to its constant. Because the
 * constructor calls createTypeFromId, a DbEvent whose type id has no matching case cannot be
 * wrapped at all; the IllegalArgumentException reaches the caller. Apart from the type, every
 * getter reads the wrapped DbEvent on each call. getTimeStamp converts the stamp to milliseconds,
 * and getTokenType translates the record's token kind into SecurityToken.TokenType. Subclasses
 * reach the record through the protected event field.
 */
package com.melbezo.vaka.client.api.events;

import com.melbezo.vaka.client.api.data.SecurityToken;

import pico.types.DbEvent;

/**
 * Abstract, so instances exist only through subclasses; each instance pairs one DbEvent with the
 * VakaEventType decoded from it, and that type stays fixed for the life of the object.
 */
public abstract class VakaEvent {

    // ========== Enum: VakaEventType ==========
    public static enum VakaEventType {
        /**
         * Each constant is built from a category and the numeric id used in DbEvent records.
         * Declaration order is not id order, so ordinal() must never be used in place of getId();
         * for example ACCESS_DENIED_ALARM_STATE_CHANGED is first declared but has id 77. The
         * category comes from the constructor argument, not from the name prefix:
         * ACCESS_PREREQUISITE_CARD_4EYES and ENTRY_PHONE_OPEN_DOOR are ACCESS_GRANTED,
         * SET_PIN_FAILED is ACCESS_DENIED, so filter with getCategory(). Ids 16 and 22 have no
         * constant. A new constant also needs a matching case in createTypeFromId, or its id will
         * be rejected there.
         */
        ACCESS_DENIED_ALARM_STATE_CHANGED(VakaEventTypeCategory.ACCESS_DENIED, 77),
        ACCESS_DENIED_BLACKLISTED_CARD(VakaEventTypeCategory.ACCESS_DENIED, 23),
        ACCESS_DENIED_CARD_INVALIDATED(VakaEventTypeCategory.ACCESS_DENIED, 89),
        ACCESS_DENIED_DISABLED_CARD(VakaEventTypeCategory.ACCESS_DENIED, 21),
        ACCESS_DENIED_EXPIRED_BY_DATE(VakaEventTypeCategory.ACCESS_DENIED, 24),
        ACCESS_DENIED_EXPIRED_PERSONAL_ENTRIES(VakaEventTypeCategory.ACCESS_DENIED, 25),
        ACCESS_DENIED_GROUP_CODE_UNAUTHORIZED_DOOR(VakaEventTypeCategory.ACCESS_DENIED, 33),
        ACCESS_DENIED_GROUP_CODE_WRONG_SECURITY_LEVEL(VakaEventTypeCategory.ACCESS_DENIED, 34),
        ACCESS_DENIED_GROUP_CODE_WRONG_TIMEZONE(VakaEventTypeCategory.ACCESS_DENIED, 32),
        ACCESS_DENIED_INVALID_COUNTER_VAL(VakaEventTypeCategory.ACCESS_DENIED, 95),
        ACCESS_DENIED_PERSONAL_CODE_UNAUTHORIZED_DOOR(VakaEventTypeCategory.ACCESS_DENIED, 26),
        ACCESS_DENIED_PERSONAL_CODE_WRONG_SECURITYLEVEL(VakaEventTypeCategory.ACCESS_DENIED, 28),
        ACCESS_DENIED_PERSONAL_CODE_WRONG_TIMEZONE(VakaEventTypeCategory.ACCESS_DENIED, 27),
        ACCESS_DENIED_POSTAL_IR_UNKNOWN_IRCODE(VakaEventTypeCategory.ACCESS_DENIED, 80),
        ACCESS_DENIED_POSTAL_IR_WRONG_SECURITYLEVEL(VakaEventTypeCategory.ACCESS_DENIED, 78),
        ACCESS_DENIED_POSTAL_IR_WRONG_TIMEZONE(VakaEventTypeCategory.ACCESS_DENIED, 79),
        ACCESS_DENIED_REGISTRATED_CARD_UNAUTHORIZED_DOOR(VakaEventTypeCategory.ACCESS_DENIED, 30),
        ACCESS_DENIED_REGISTRATED_CARD_WRONG_SECURITYLEVEL(VakaEventTypeCategory.ACCESS_DENIED, 31),
        ACCESS_DENIED_REGISTRATED_CARD_WRONG_TIMEZONE(VakaEventTypeCategory.ACCESS_DENIED, 29),
        ACCESS_DENIED_REGISTERED_RADIO_TAG_UNDEFINED_BUTTON(VakaEventTypeCategory.ACCESS_DENIED, 90),
        ACCESS_DENIED_UNKNOWN_CARD(VakaEventTypeCategory.ACCESS_DENIED, 20),
        ACCESS_DENIED_USER_PIN_UNSET(VakaEventTypeCategory.ACCESS_DENIED, 36),
        ACCESS_DENIED_ZONE_FULL(VakaEventTypeCategory.ACCESS_DENIED, 106),
        ACCESS_GRANTED_CARD(VakaEventTypeCategory.ACCESS_GRANTED, 9),
        ACCESS_GRANTED_CARD_4EYES(VakaEventTypeCategory.ACCESS_GRANTED, 13),
        ACCESS_GRANTED_CARD_BISTABLE(VakaEventTypeCategory.ACCESS_GRANTED, 17),
        ACCESS_GRANTED_CARD_PIN(VakaEventTypeCategory.ACCESS_GRANTED, 10),
        ACCESS_GRANTED_CARD_PIN_4EYES(VakaEventTypeCategory.ACCESS_GRANTED, 14),
        ACCESS_GRANTED_CARD_PIN_BISTABLE(VakaEventTypeCategory.ACCESS_GRANTED, 18),
        ACCESS_GRANTED_EGRESS_BUTTON(VakaEventTypeCategory.ACCESS_GRANTED, 15),
        ACCESS_GRANTED_GROUP_CODE(VakaEventTypeCategory.ACCESS_GRANTED, 8),
        ACCESS_GRANTED_GROUP_CODE_BISTABLE(VakaEventTypeCategory.ACCESS_GRANTED, 19),
        ACCESS_GRANTED_INCOMING_CALL_PERSONAL_CODE(VakaEventTypeCategory.ACCESS_GRANTED, 88),
        ACCESS_GRANTED_PERSONAL_CODE(VakaEventTypeCategory.ACCESS_GRANTED, 11),
        ACCESS_GRANTED_POSTAL_IR(VakaEventTypeCategory.ACCESS_GRANTED, 81),
        ACCESS_GRANTED_TEMPORARY_GROUP_CODE(VakaEventTypeCategory.ACCESS_GRANTED, 35),
        ACCESS_PREREQUISITE_CARD_4EYES(VakaEventTypeCategory.ACCESS_GRANTED, 12),
        ALARM_ACTIVATED(VakaEventTypeCategory.ALARM, 69),
        ALARM_ACTIVATED_ALARM_CENTRAL_ACK(VakaEventTypeCategory.ALARM, 54),
        ALARM_ACTIVATED_FROM_MAP(VakaEventTypeCategory.ALARM, 56),
        ALARM_ACTIVATION_ABORTED(VakaEventTypeCategory.ALARM, 51),
        ALARM_ACTIVATION_ABORTED_EGRESS(VakaEventTypeCategory.ALARM, 52),
        ALARM_ACTIVATION_FAILED(VakaEventTypeCategory.ALARM, 53),
        ALARM_ACTIVATION_STARTED(VakaEventTypeCategory.ALARM, 50),
        ALARM_DEACTIVATE_ACK_FAILED(VakaEventTypeCategory.ALARM, 73),
        ALARM_DEACTIVATED(VakaEventTypeCategory.ALARM, 55),
        ALARM_DEACTIVATED_ALARM_CENTRAL_ACK(VakaEventTypeCategory.ALARM, 85),
        ALARM_DEACTIVATED_FROM_MAP(VakaEventTypeCategory.ALARM, 57),
        ALARM_DATABASE_ERROR(VakaEventTypeCategory.ALARM, 105),
        ALERT_ACKNOWLEDGE(VakaEventTypeCategory.SYSTEM, 38),
        EVENT_BUFFER_OVER_RUN(VakaEventTypeCategory.SYSTEM, 65),
        B60_RESTARTED(VakaEventTypeCategory.SYSTEM, 91),
        DOOR_CLOSED(VakaEventTypeCategory.DOOR, 5),
        DOOR_CONTROLLER_DCIP_COMMSTART(VakaEventTypeCategory.SYSTEM, 67),
        DOOR_CONTROLLER_DCIP_COMMSTOP(VakaEventTypeCategory.SYSTEM, 68),
        DOOR_CONTROLLER_STARTED(VakaEventTypeCategory.SYSTEM, 66),
        ENTRYPHONE_ERROR(VakaEventTypeCategory.SYSTEM, 104),
        TIMEZONE_CHANGED(VakaEventTypeCategory.SYSTEM, 108),
        DYNDNS_UPDATED(VakaEventTypeCategory.SYSTEM, 109),
        CLOCK_SYNC_SUCCESSFUL(VakaEventTypeCategory.SYSTEM, 110),
        CLOCK_SYNC_FAILED(VakaEventTypeCategory.SYSTEM, 111),
        DOOR_DID_NOT_LOCK(VakaEventTypeCategory.DOOR, 1),
        DOOR_FORCED_OPEN(VakaEventTypeCategory.DOOR, 3),
        DOOR_HELD_OPEN(VakaEventTypeCategory.DOOR, 2),
        DOOR_LOCKED(VakaEventTypeCategory.DOOR, 4),
        DOOR_MECHANICALLY_UNLOCKED(VakaEventTypeCategory.DOOR, 6),
        DOOR_NEVER_OPENED(VakaEventTypeCategory.DOOR, 7),
        DOOR_REMOTE_OPEN_PC(VakaEventTypeCategory.DOOR_CONTROL, 47),
        DOOR_SET_BISTABLE_CLOSE_PC(VakaEventTypeCategory.DOOR_CONTROL, 46),
        DOOR_SET_BISTABLE_CLOSE_TERMINAL(VakaEventTypeCategory.DOOR_CONTROL, 44),
        DOOR_SET_BISTABLE_OPEN_PC(VakaEventTypeCategory.DOOR_CONTROL, 45),
        DOOR_SET_BISTABLE_OPEN_TERMINAL(VakaEventTypeCategory.DOOR_CONTROL, 43),
        DOOR_SET_CLOSE_CARD(VakaEventTypeCategory.DOOR_CONTROL, 40),
        DOOR_SET_CLOSE_CARD_PIN(VakaEventTypeCategory.DOOR_CONTROL, 41),
        DOOR_SET_CLOSE_GROUP_CODE(VakaEventTypeCategory.DOOR_CONTROL, 42),
        DOOR_SET_TEMP_GROUP_CODE_TERMINAL(VakaEventTypeCategory.DOOR_CONTROL, 48),
        DOOR_TERMINAL_COMMSTART(VakaEventTypeCategory.SYSTEM, 71),
        DOOR_TERMINAL_COMMSTOP(VakaEventTypeCategory.SYSTEM, 72),
        DOOR_TERMINAL_STARTED(VakaEventTypeCategory.SYSTEM, 70),
        APB_VIOLATION_CLEARED(VakaEventTypeCategory.SYSTEM, 107),
        DOOR_UNSET_TEMP_GROUP_CODE_TERMINAL(VakaEventTypeCategory.DOOR_CONTROL, 49),
        DOOR_SECURITYLEVEL_RESET_TERMINAL(VakaEventTypeCategory.DOOR_CONTROL, 103),
        ENTRY_PHONE_ACCESS_GRANTED(VakaEventTypeCategory.ACCESS_GRANTED, 84),
        DOOR_SOUND_UPDATED(VakaEventTypeCategory.SYSTEM, 92),
        DOOR_SOUND_UPDATE_FAILED(VakaEventTypeCategory.SYSTEM, 93),
        DOOR_NO_SOUND_FILE(VakaEventTypeCategory.SYSTEM, 94),
        DYNDNS_FAILED(VakaEventTypeCategory.SYSTEM, 102),
        ENTRY_PHONE_CALL_RESULT(VakaEventTypeCategory.DOOR, 83),
        ENTRY_PHONE_INCOMING_CALL(VakaEventTypeCategory.DOOR, 82),
        ENTRY_PHONE_OPEN_DOOR(VakaEventTypeCategory.ACCESS_GRANTED, 86),
        MODULE_RESET(VakaEventTypeCategory.SYSTEM, 87),
        LOCK_WARNING(VakaEventTypeCategory.DOOR, 75),
        OPERATION(VakaEventTypeCategory.DOOR, 37),
        RESERVATION_USED(VakaEventTypeCategory.RESERVATION, 96),
        EMAIL(VakaEventTypeCategory.RESERVATION, 97),
        RESERVATION_NEVER_USED(VakaEventTypeCategory.RESERVATION, 98),
        RESERVATION_BOOKED(VakaEventTypeCategory.RESERVATION, 99),
        RESERVATION_UNBOOKED(VakaEventTypeCategory.RESERVATION, 100),
        RESERVATION_DELETED_ON_ERROR(VakaEventTypeCategory.RESERVATION, 101),
        SET_PIN_FAILED(VakaEventTypeCategory.ACCESS_DENIED, 39),
        SYSTEM_DAP_ENTER_COMM(VakaEventTypeCategory.SYSTEM, 63),
        SYSTEM_DAP_LEAVE_COMM(VakaEventTypeCategory.SYSTEM, 64),
        SYSTEM_LOGIN_DENIED(VakaEventTypeCategory.SYSTEM, 60),
        SYSTEM_LOGIN_GRANTED(VakaEventTypeCategory.SYSTEM, 59),
        SYSTEM_LOGIN_HACK_ATTACK(VakaEventTypeCategory.SYSTEM, 62),
        SYSTEM_LOGOUT(VakaEventTypeCategory.SYSTEM, 61),
        SYSTEM_TIME_CHANGE(VakaEventTypeCategory.SYSTEM, 58),
        TAMPER_EVENT(VakaEventTypeCategory.DOOR, 74),
        USER_DURESS(VakaEventTypeCategory.ACCESS_GRANTED, 76),
        CLEAR_ZONE_PERSONS(VakaEventTypeCategory.SYSTEM, 112),
        HIGH_MEM_USAGE(VakaEventTypeCategory.SYSTEM, 113),
        DOOR_UNLOCK_FAILED(VakaEventTypeCategory.DOOR, 114),
        DB_BACKUP_DONE(VakaEventTypeCategory.SYSTEM, 115),
        DB_BACKUP_FAILED(VakaEventTypeCategory.SYSTEM, 116),
        ACCESS_GRANTED_PERSONAL_CODE_BISTABLE(VakaEventTypeCategory.ACCESS_GRANTED, 117),
        DOOR_SET_CLOSE_PERSONAL_CODE(VakaEventTypeCategory.DOOR_CONTROL, 118),
        LOCK_DOWN(VakaEventTypeCategory.SYSTEM, 119),
        EMERGENCY_OPEN(VakaEventTypeCategory.SYSTEM, 120),
        POWER_STATUS(VakaEventTypeCategory.SYSTEM, 121),
        DOOR_SET_CLOSE_EXT_IN(VakaEventTypeCategory.DOOR_CONTROL, 122);
        
        /**
         * Coarse grouping used to classify the event, fixed per constant by its declaration.
         */
        private final VakaEventTypeCategory category;
        /**
         * Numeric event type code as carried by DbEvent.getEventType(); the same value that
         * createTypeFromId accepts as input.
         */
        private final int id;
        
        /**
         * Decodes a raw event type id by an explicit switch rather than searching the constants by
         * their id field, so each case must be kept in step with the id written in the matching
         * constant's declaration. For every constant t, createTypeFromId(t.getId()) returns t; for
         * example 47 returns DOOR_REMOTE_OPEN_PC, whose getId() is 47. Java rejects duplicate case
         * labels, so no id can map to two constants. Ids without a case, such as 0, 16, 22,
         * negative numbers or anything above 122, fall through to the exception below.
         */
        public static VakaEventType createTypeFromId(int eventTypeId) {
            switch (eventTypeId) {
                case 1:
                    return VakaEvent.VakaEventType.DOOR_DID_NOT_LOCK;
                case 2:
                    return VakaEvent.VakaEventType.DOOR_HELD_OPEN;
                case 3:
                    return VakaEvent.VakaEventType.DOOR_FORCED_OPEN;
                case 4:
                    return VakaEvent.VakaEventType.DOOR_LOCKED;
                case 5:
                    return VakaEvent.VakaEventType.DOOR_CLOSED;
                case 6:
                    return VakaEvent.VakaEventType.DOOR_MECHANICALLY_UNLOCKED;
                case 7:
                    return VakaEvent.VakaEventType.DOOR_NEVER_OPENED;
                case 8:
                    return VakaEvent.VakaEventType.ACCESS_GRANTED_GROUP_CODE;
                case 9:
                    return VakaEvent.VakaEventType.ACCESS_GRANTED_CARD;
                case 10:
                    return VakaEvent.VakaEventType.ACCESS_GRANTED_CARD_PIN;
                case 11:
                    return VakaEvent.VakaEventType.ACCESS_GRANTED_PERSONAL_CODE;
                case 12:
                    return VakaEvent.VakaEventType.ACCESS_PREREQUISITE_CARD_4EYES;
                case 13:
                    return VakaEvent.VakaEventType.ACCESS_GRANTED_CARD_4EYES;
                case 14:
                    return VakaEvent.VakaEventType.ACCESS_GRANTED_CARD_PIN_4EYES;
                case 15:
                    return VakaEvent.VakaEventType.ACCESS_GRANTED_EGRESS_BUTTON;
                case 17:
                    return VakaEvent.VakaEventType.ACCESS_GRANTED_CARD_BISTABLE;
                case 18:
                    return VakaEvent.VakaEventType.ACCESS_GRANTED_CARD_PIN_BISTABLE;
                case 19:
                    return VakaEvent.VakaEventType.ACCESS_GRANTED_GROUP_CODE_BISTABLE;
                case 20:
                    return VakaEvent.VakaEventType.ACCESS_DENIED_UNKNOWN_CARD;
                case 21:
                    return VakaEvent.VakaEventType.ACCESS_DENIED_DISABLED_CARD;
                case 23:
                    return VakaEvent.VakaEventType.ACCESS_DENIED_BLACKLISTED_CARD;
                case 24:
                    return VakaEvent.VakaEventType.ACCESS_DENIED_EXPIRED_BY_DATE;
                case 25:
                    return VakaEvent.VakaEventType.ACCESS_DENIED_EXPIRED_PERSONAL_ENTRIES;
                case 26:
                    return VakaEvent.VakaEventType.ACCESS_DENIED_PERSONAL_CODE_UNAUTHORIZED_DOOR;
                case 27:
                    return VakaEvent.VakaEventType.ACCESS_DENIED_PERSONAL_CODE_WRONG_TIMEZONE;
                case 28:
                    return VakaEvent.VakaEventType.ACCESS_DENIED_PERSONAL_CODE_WRONG_SECURITYLEVEL;
                case 29:
                    return VakaEvent.VakaEventType.ACCESS_DENIED_REGISTRATED_CARD_WRONG_TIMEZONE;
                case 30:
                    return VakaEvent.VakaEventType.ACCESS_DENIED_REGISTRATED_CARD_UNAUTHORIZED_DOOR;
                case 31:
                    return VakaEvent.VakaEventType.ACCESS_DENIED_REGISTRATED_CARD_WRONG_SECURITYLEVEL;
                case 32:
                    return VakaEvent.VakaEventType.ACCESS_DENIED_GROUP_CODE_WRONG_TIMEZONE;
                case 33:
                    return VakaEvent.VakaEventType.ACCESS_DENIED_GROUP_CODE_UNAUTHORIZED_DOOR;
                case 34:
                    return VakaEvent.VakaEventType.ACCESS_DENIED_GROUP_CODE_WRONG_SECURITY_LEVEL;
                case 35:
                    return VakaEvent.VakaEventType.ACCESS_GRANTED_TEMPORARY_GROUP_CODE;
                case 36:
                    return VakaEvent.VakaEventType.ACCESS_DENIED_USER_PIN_UNSET;
                case 37:
                    return VakaEvent.VakaEventType.OPERATION;
                case 38:
                    return VakaEvent.VakaEventType.ALERT_ACKNOWLEDGE;
                case 39:
                    return VakaEvent.VakaEventType.SET_PIN_FAILED;
                case 40:
                    return VakaEvent.VakaEventType.DOOR_SET_CLOSE_CARD;
                case 41:
                    return VakaEvent.VakaEventType.DOOR_SET_CLOSE_CARD_PIN;
                case 42:
                    return VakaEvent.VakaEventType.DOOR_SET_CLOSE_GROUP_CODE;
                case 43:
                    return VakaEvent.VakaEventType.DOOR_SET_BISTABLE_OPEN_TERMINAL;
                case 44:
                    return VakaEvent.VakaEventType.DOOR_SET_BISTABLE_CLOSE_TERMINAL;
                case 45:
                    return VakaEvent.VakaEventType.DOOR_SET_BISTABLE_OPEN_PC;
                case 46:
                    return VakaEvent.VakaEventType.DOOR_SET_BISTABLE_CLOSE_PC;
                case 47:
                    return VakaEvent.VakaEventType.DOOR_REMOTE_OPEN_PC;
                case 48:
                    return VakaEvent.VakaEventType.DOOR_SET_TEMP_GROUP_CODE_TERMINAL;
                case 49:
                    return VakaEvent.VakaEventType.DOOR_UNSET_TEMP_GROUP_CODE_TERMINAL;
                case 50:
                    return VakaEvent.VakaEventType.ALARM_ACTIVATION_STARTED;
                case 51:
                    return VakaEvent.VakaEventType.ALARM_ACTIVATION_ABORTED;
                case 52:
                    return VakaEvent.VakaEventType.ALARM_ACTIVATION_ABORTED_EGRESS;
                case 53:
                    return VakaEvent.VakaEventType.ALARM_ACTIVATION_FAILED;
                case 54:
                    return VakaEvent.VakaEventType.ALARM_ACTIVATED_ALARM_CENTRAL_ACK;
                case 55:
                    return VakaEvent.VakaEventType.ALARM_DEACTIVATED;
                case 56:
                    return VakaEvent.VakaEventType.ALARM_ACTIVATED_FROM_MAP;
                case 57:
                    return VakaEvent.VakaEventType.ALARM_DEACTIVATED_FROM_MAP;
                case 58:
                    return VakaEvent.VakaEventType.SYSTEM_TIME_CHANGE;
                case 59:
                    return VakaEvent.VakaEventType.SYSTEM_LOGIN_GRANTED;
                case 60:
                    return VakaEvent.VakaEventType.SYSTEM_LOGIN_DENIED;
                case 61:
                    return VakaEvent.VakaEventType.SYSTEM_LOGOUT;
                case 62:
                    return VakaEvent.VakaEventType.SYSTEM_LOGIN_HACK_ATTACK;
                case 63:
                    return VakaEvent.VakaEventType.SYSTEM_DAP_ENTER_COMM;
                case 64:
                    return VakaEvent.VakaEventType.SYSTEM_DAP_LEAVE_COMM;
                case 65:
                    return VakaEvent.VakaEventType.EVENT_BUFFER_OVER_RUN;
                case 66:
                    return VakaEvent.VakaEventType.DOOR_CONTROLLER_STARTED;
                case 67:
                    return VakaEvent.VakaEventType.DOOR_CONTROLLER_DCIP_COMMSTART;
                case 68:
                    return VakaEvent.VakaEventType.DOOR_CONTROLLER_DCIP_COMMSTOP;
                case 69:
                    return VakaEvent.VakaEventType.ALARM_ACTIVATED;
                case 70:
                    return VakaEvent.VakaEventType.DOOR_TERMINAL_STARTED;
                case 71:
                    return VakaEvent.VakaEventType.DOOR_TERMINAL_COMMSTART;
                case 72:
                    return VakaEvent.VakaEventType.DOOR_TERMINAL_COMMSTOP;
                case 73:
                    return VakaEvent.VakaEventType.ALARM_DEACTIVATE_ACK_FAILED;
                case 74:
                    return VakaEvent.VakaEventType.TAMPER_EVENT;
                case 75:
                    return VakaEvent.VakaEventType.LOCK_WARNING;
                case 76:
                    return VakaEvent.VakaEventType.USER_DURESS;
                case 77:
                    return VakaEvent.VakaEventType.ACCESS_DENIED_ALARM_STATE_CHANGED;
                case 78:
                    return VakaEvent.VakaEventType.ACCESS_DENIED_POSTAL_IR_WRONG_SECURITYLEVEL;
                case 79:
                    return VakaEvent.VakaEventType.ACCESS_DENIED_POSTAL_IR_WRONG_TIMEZONE;
                case 80:
                    return VakaEvent.VakaEventType.ACCESS_DENIED_POSTAL_IR_UNKNOWN_IRCODE;
                case 81:
                    return VakaEvent.VakaEventType.ACCESS_GRANTED_POSTAL_IR;
                case 82:
                    return VakaEvent.VakaEventType.ENTRY_PHONE_INCOMING_CALL;
                case 83:
                    return VakaEvent.VakaEventType.ENTRY_PHONE_CALL_RESULT;
                case 84:
                    return VakaEvent.VakaEventType.ENTRY_PHONE_ACCESS_GRANTED;
                case 85:
                    return VakaEvent.VakaEventType.ALARM_DEACTIVATED_ALARM_CENTRAL_ACK;
                case 86:
                    return VakaEvent.VakaEventType.ENTRY_PHONE_OPEN_DOOR;
                case 87:
                    return VakaEvent.VakaEventType.MODULE_RESET;
                case 88:
                    return VakaEvent.VakaEventType.ACCESS_GRANTED_INCOMING_CALL_PERSONAL_CODE;
                case 89:
                    return VakaEvent.VakaEventType.ACCESS_DENIED_CARD_INVALIDATED;
                case 90:
                    return VakaEvent.VakaEventType.ACCESS_DENIED_REGISTERED_RADIO_TAG_UNDEFINED_BUTTON;
                case 91:
                    return VakaEvent.VakaEventType.B60_RESTARTED;
                case 92:
                    return VakaEvent.VakaEventType.DOOR_SOUND_UPDATED;
                case 93:
                    return VakaEvent.VakaEventType.DOOR_SOUND_UPDATE_FAILED;
                case 94:
                    return VakaEvent.VakaEventType.DOOR_NO_SOUND_FILE;
                case 95:
                    return VakaEvent.VakaEventType.ACCESS_DENIED_INVALID_COUNTER_VAL;
                case 96:
                    return VakaEvent.VakaEventType.RESERVATION_USED;
                case 97:
                    return VakaEvent.VakaEventType.EMAIL;
                case 98:
                    return VakaEvent.VakaEventType.RESERVATION_NEVER_USED;
                case 99:
                    return VakaEvent.VakaEventType.RESERVATION_BOOKED;
                case 100:
                    return VakaEvent.VakaEventType.RESERVATION_UNBOOKED;
                case 101:
                    return VakaEvent.VakaEventType.RESERVATION_DELETED_ON_ERROR;
                case 102:
                    return VakaEvent.VakaEventType.DYNDNS_FAILED;
                case 103:
                    return VakaEvent.VakaEventType.DOOR_SECURITYLEVEL_RESET_TERMINAL;
                case 104:
                    return VakaEvent.VakaEventType.ENTRYPHONE_ERROR;
                case 105:
                    return VakaEvent.VakaEventType.ALARM_DATABASE_ERROR;
                case 106:
                    return VakaEvent.VakaEventType.ACCESS_DENIED_ZONE_FULL;
                case 107:
                    return VakaEvent.VakaEventType.APB_VIOLATION_CLEARED;
                case 108:
                    return VakaEvent.VakaEventType.TIMEZONE_CHANGED;
                case 109:
                    return VakaEvent.VakaEventType.DYNDNS_UPDATED;
                case 110:
                    return VakaEvent.VakaEventType.CLOCK_SYNC_SUCCESSFUL;
                case 111:
                    return VakaEvent.VakaEventType.CLOCK_SYNC_FAILED;
                case 112:
                    return VakaEvent.VakaEventType.CLEAR_ZONE_PERSONS;
                case 113:
                    return VakaEvent.VakaEventType.HIGH_MEM_USAGE;
                case 114:
                    return VakaEvent.VakaEventType.DOOR_UNLOCK_FAILED;
                case 115:
                    return VakaEvent.VakaEventType.DB_BACKUP_DONE;
                case 116:
                    return VakaEvent.VakaEventType.DB_BACKUP_FAILED;
                case 117:
                    return VakaEvent.VakaEventType.ACCESS_GRANTED_PERSONAL_CODE_BISTABLE;
                case 118:
                    return VakaEvent.VakaEventType.DOOR_SET_CLOSE_PERSONAL_CODE;
                case 119:
                    return VakaEvent.VakaEventType.LOCK_DOWN;
                case 120:
                    return VakaEvent.VakaEventType.EMERGENCY_OPEN;
                case 121:
                    return VakaEvent.VakaEventType.POWER_STATUS;
                case 122:
                    return VakaEvent.VakaEventType.DOOR_SET_CLOSE_EXT_IN;
            }
            // Reached only when no case matched, because each case returns. The message carries
            // the rejected id, so callers can see which record had an unmapped type.
            throw new IllegalArgumentException("Parameter " + eventTypeId + " is not a legal event type");
        }
        
        // ========== Enum Constructor ==========
        private VakaEventType(VakaEventTypeCategory category, int eventTypeId) {
            // Runs once per constant when the enum is first loaded; the category and id are final
            // and never change afterwards.
            this.category = category;
            this.id = eventTypeId;
        }
        // ========== Enum Getters ==========
        public VakaEventTypeCategory getCategory() {
            return this.category;
        }
        /**
         * Returns the raw id. Use it rather than ordinal() when writing or comparing against
         * DbEvent type values, since the two differ.
         */
        public int getId() {
            return this.id;
        }

    }

    // ========== Enum: VakaEventTypeCategory ==========
    public static enum VakaEventTypeCategory {
        /**
         * Seven groups, and each one is used by at least one VakaEventType constant. A type
         * belongs to exactly one group. ALARM here names the event type's group and is separate
         * from getDefinedAsAlarm(), which the record reports per event.
         */
        ACCESS_DENIED,
        ACCESS_GRANTED,
        ALARM,
        DOOR,
        DOOR_CONTROL,
        SYSTEM,
        RESERVATION;
    }

    // ========== Class Attributes ==========
    /** The underlying DbEvent; it has no public access,
     * the getter methods give access to it.
     */
    protected DbEvent event;
    /**
     * Decoded once in the constructor and final, so getEventType() never repeats the switch. It is
     * not recomputed if a subclass later assigns a different record to event, so the type then
     * reflects the record given at construction.
     */
    private final VakaEventType eventType;

    // ========== Class Constructor ==========
    public VakaEvent(DbEvent event) {
        // Stored first and then read on the next line; a null DbEvent makes event.getEventType()
        // throw NullPointerException, so callers must pass a record.
        this.event = event;
        // If the record's type id has no case in createTypeFromId, the IllegalArgumentException
        // leaves the constructor and no VakaEvent is created; subclasses inherit this, so wrapping
        // can fail for records with unmapped ids.
        this.eventType = VakaEvent.VakaEventType.createTypeFromId(event.getEventType());
    }

    // ========== Public Class Methods ==========
    /**
     * This field is applicable for all event types.
     * @return The Vaka Event Type as an enum
     */
    public VakaEventType getEventType() {
        // Returns the cached value from construction; unlike the getters below, it does not read
        // the DbEvent again.
        return this.eventType;
    }

    public int getLocalTimeOffset() {
        // This and the following plain getters forward to the wrapped record on every call and
        // keep no copy, so their results follow whatever the DbEvent returns at that moment.
        return event.getLocalTimeOffset();
    }

    public long getSequenceId() {
        // Passes the record's long sequence value through unchanged; this class does no ordering
        // or comparison with it.
        return event.getSequenceId();
    }
    
    public int getSourceAddress() {
        return event.getSourceAddress();
    }

    public String getSourceName() {
        return event.getSourceName();
    }

    /**
     * Returned as a Java byte, so the value is signed and lies between -128 and 127; callers that
     * need it as an unsigned count must mask it with 0xFF themselves.
     */
    public byte getSubSecondId() {
        return event.getSubSecondId();
    }

    public String getText() {
        // Returned as the record gives it; hasText() reports whether the record holds text, so
        // check it before relying on this value.
        return event.getText();
    }

    /**
     * @return The time stamp in milliseconds
     */
    public long getTimeStamp() {
        // The record's timestamp object is converted with asMilliSeconds(). No local time offset
        // is applied here; getLocalTimeOffset() is exposed separately and callers that want a
        // local time must combine the two themselves.
        return event.getTimeStamp().asMilliSeconds();
    }

    public boolean hasText() {
        return event.hasText();
    }

    public boolean getDefinedAsAlarm() {
        // Read from the record per event, independent of the VakaEventTypeCategory of
        // getEventType(); an event outside the ALARM category can still report true here if the
        // record says so.
        return event.getDefinedAsAlarm();
    }

    public int getOperation() {
        // Returns the record's getOperationShow() value; the public name drops the "Show" part, so
        // search for that method when tracing where the number comes from.
        return event.getOperationShow();
    }

    public int getSubSourceAddress() {
        // Companion to getSourceAddress(), passed through from the same record without any
        // combination or range check.
        return event.getSubSourceAddress();
    }
    
    /**
     * @return The SecurityToken type, or null if not available
     */
    public SecurityToken.TokenType getTokenType() {
        // No token on the record yields null before the switch is reached, so the switch never
        // runs on a missing token.
        if (event.getToken() == null) {
            return null;
        }
        // Translates the record's token kind into the client enum. CodeKey is the one kind that
        // changes name, becoming ProximityTag; PersonalCode, Rf and Mifare map to the constants of
        // the same name. Any other kind reaches default and yields null. A null result therefore
        // means either that the record has no token or that its kind has no mapping here, and
        // callers cannot tell these two cases apart from the return value alone.
        switch (event.getToken().getTokenType()) {
            case CodeKey:
                return SecurityToken.TokenType.ProximityTag;
            case PersonalCode:
                return SecurityToken.TokenType.PersonalCode;
            case Rf:
                return SecurityToken.TokenType.Rf;
            case Mifare:
                return SecurityToken.TokenType.Mifare;
            default:
                return null;
        }
    }
}
