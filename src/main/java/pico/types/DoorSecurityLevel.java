/*
 * Defines the door security levels and pairs each numeric level with a translated label and with
 * an attribute bit word saying what hardware the level depends on. The parallel ids and texts
 * arrays feed the inherited listing and label lookup. slAttribMap drives canCombine, the
 * isStaticUnlocked, requiresKeypad and requiresReader tests, and the filtered getObjects(int),
 * which drops levels whose attributes collide with the caller's exclusion flags. Level 0
 * (undefined) appears in neither table. The static tests treat it as needing nothing, while any
 * other unlisted value makes them throw IllegalArgumentException.
 */
package pico.types;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import pico.i18n.Localizer;
import pico.i18n.TranslationEnum;
import pico.utils.FlagsHelper;

public class DoorSecurityLevel extends IdObject {
    /**
     * The FLAG_* values are exclusion bits for getObjects(int), and each is tested against the
     * ATTRIB_* words below, so their bits must stay aligned with the bits those words contain.
     */
    public static final int FLAG_NONE = 0;
    public static final int FLAG_EXCLUDE_REQUIRES_TERMINAL = 2;  // Exclude all levels that need any terminal
    public static final int FLAG_EXCLUDE_REQUIRES_KEYPAD = 4;  // Exclude all elevated security that require keypad
    public static final int FLAG_EXCLUDE_PERSONALCODE = 8; // Exclude if no personal code reader is attached
    private static final int FLAG_EXCLUDE_GROUPCODE = 16; // Exclude if no groupcode definition exists
    public static final int FLAG_EXCLUDE_REQUIRES_READER = 32; // Exclude all card reader based levels


    /**
     * These words are cumulative bit sets, not single bits: TERMINAL 2, KEYPAD 2|4 = 6,
     * PERSONALCODE 2|4|8 = 14, READER 2|32 = 34. Every hardware-bound word carries the terminal
     * bit, and the code-entry words carry the keypad bit, so one exclusion flag can remove a whole
     * family of levels.
     */
    private static final int ATTRIB_NONE = 0;
    private static final int ATTRIB_REQUIRES_TERMINAL = 2;
    private static final int ATTRIB_REQUIRES_KEYPAD = ATTRIB_REQUIRES_TERMINAL + 4;
    private static final int ATTRIB_PERSONALCODE = ATTRIB_REQUIRES_KEYPAD + 8;
    /**
     * 14 + 8 carries out of bit 8 into bit 16, giving 22 = 2|4|16, so this word lacks the
     * personal-code bit and is matched by FLAG_EXCLUDE_GROUPCODE instead.
     */
    private static final int ATTRIB_GROUPCODE = ATTRIB_PERSONALCODE + 8;
    private static final int ATTRIB_REQUIRES_READER = ATTRIB_REQUIRES_TERMINAL + 32;


    /**
     * 256 lies outside every FLAG_* bit, so no exclusion flag can remove the level carrying it,
     * and in the map only SECURITYLEVEL_UNLOCKED does.
     */
    private static final int ATTRIB_STATIC_UNLOCKED = 256;

    /**
     * Value 2 is not used, and 0 is absent from both ids and slAttribMap.
     */
    public static final int SECURITYLEVEL_UNDEFINED = 0;
    public static final int SECURITYLEVEL_UNLOCKED = 1;
    public static final int SECURITYLEVEL_GROUPCODE = 3;
    public static final int SECURITYLEVEL_GROUPCODE_BISTABLE = 4;
    public static final int SECURITYLEVEL_CARD = 5;
    public static final int SECURITYLEVEL_CARD_BISTABLE = 6;
    public static final int SECURITYLEVEL_CARD_ELEVATED_PIN = 7;
    public static final int SECURITYLEVEL_CARD_ELEVATED_PIN_BISTABLE = 8;
    public static final int SECURITYLEVEL_PERSONAL_CODE = 9;
    public static final int SECURITYLEVEL_PERSONAL_CODE_BISTABLE = 10;
    public static final int SECURITYLEVEL_CARD_AND_PIN = 11;
    public static final int SECURITYLEVEL_CARD_AND_PIN_BISTABLE = 12;
    public static final int SECURITYLEVEL_4_EYES_CARD = 13;
    public static final int SECURITYLEVEL_4_EYES_CARD_AND_PIN = 14;
    public static final int SECURITYLEVEL_LOCKED = 15;
    public static final int SECURITYLEVEL_DISABLED = 16;

    /**
     * Order here is listing order and also the position index used by getDoorSecurityLevel; texts
     * must follow the same order, so that texts[i] labels ids[i].
     */
    private static final int[] ids ={
            SECURITYLEVEL_UNLOCKED,
            SECURITYLEVEL_GROUPCODE,
            SECURITYLEVEL_GROUPCODE_BISTABLE,
            SECURITYLEVEL_CARD,
            SECURITYLEVEL_CARD_BISTABLE,
            SECURITYLEVEL_CARD_ELEVATED_PIN,
            SECURITYLEVEL_CARD_ELEVATED_PIN_BISTABLE,
            SECURITYLEVEL_PERSONAL_CODE,
            SECURITYLEVEL_PERSONAL_CODE_BISTABLE,
            SECURITYLEVEL_CARD_AND_PIN,
            SECURITYLEVEL_CARD_AND_PIN_BISTABLE,
            SECURITYLEVEL_4_EYES_CARD,
            SECURITYLEVEL_4_EYES_CARD_AND_PIN,
            SECURITYLEVEL_LOCKED,
            SECURITYLEVEL_DISABLED
    };

    /**
     * getNative gives the English label, while toString passes the constant's name and the
     * constant itself to Localizer.translate.
     */
    private enum I18NStrings implements TranslationEnum {
        STR_SECURITYLEVEL_UNLOCKED("Unlocked"),
        STR_SECURITYLEVEL_GROUPCODE("Group Code"),
        STR_SECURITYLEVEL_GROUPCODE_BISTABLE("Group Code Bistable"),
        STR_SECURITYLEVEL_CARD("Card"),
        STR_SECURITYLEVEL_CARD_BISTABLE("Card Bistable"),
        STR_SECURITYLEVEL_CARD_PIN_1TIME("Card + Elevated PIN"),
        STR_SECURITYLEVEL_CARD_PIN_1TIME_BISTABLE("Card + Elevated PIN Bistable"),
        STR_SECURITYLEVEL_PERSONAL_CODE("Personal Code"),
        STR_SECURITYLEVEL_PERSONAL_CODE_BISTABLE("Personal Code Bistable"),
        STR_SECURITYLEVEL_CARD_AND_PIN("Card + PIN"),
        STR_SECURITYLEVEL_CARD_AND_PIN_BISTABLE("Card + PIN Bistable"),
        STR_SECURITYLEVEL_4_EYES_CARD("4 Eyes Card"),
        STR_SECURITYLEVEL_4_EYES_CARD_AND_PIN("4 Eyes Card + PIN"),
        STR_SECURITYLEVEL_LOCKED("Locked"),
        STR_SECURITYLEVEL_DISABLED("Disabled")
        ;

        private final String value;

        I18NStrings(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return Localizer.translate(this.name(), this);
        }

        @Override
        public String getNative() {
            return value;
        }
    }

    /**
     * Filled once at class initialization, so the labels stay in whatever language Localizer
     * returned then.
     */
    private static final String[] texts = {
            I18NStrings.STR_SECURITYLEVEL_UNLOCKED.toString(),
            I18NStrings.STR_SECURITYLEVEL_GROUPCODE.toString(),
            I18NStrings.STR_SECURITYLEVEL_GROUPCODE_BISTABLE.toString(),
            I18NStrings.STR_SECURITYLEVEL_CARD.toString(),
            I18NStrings.STR_SECURITYLEVEL_CARD_BISTABLE.toString(),
            I18NStrings.STR_SECURITYLEVEL_CARD_PIN_1TIME.toString(),
            I18NStrings.STR_SECURITYLEVEL_CARD_PIN_1TIME_BISTABLE.toString(),
            I18NStrings.STR_SECURITYLEVEL_PERSONAL_CODE.toString(),
            I18NStrings.STR_SECURITYLEVEL_PERSONAL_CODE_BISTABLE.toString(),
            I18NStrings.STR_SECURITYLEVEL_CARD_AND_PIN.toString(),
            I18NStrings.STR_SECURITYLEVEL_CARD_AND_PIN_BISTABLE.toString(),
            I18NStrings.STR_SECURITYLEVEL_4_EYES_CARD.toString(),
            I18NStrings.STR_SECURITYLEVEL_4_EYES_CARD_AND_PIN.toString(),
            I18NStrings.STR_SECURITYLEVEL_LOCKED.toString(),
            I18NStrings.STR_SECURITYLEVEL_DISABLED.toString()
    };

    // Security level -> attributes it needs
    private final static HashMap<Integer, Integer> slAttribMap = new HashMap<>();

    static {
        // Card levels that also need PIN entry combine the words as 34|6 = 38. LOCKED and DISABLED
        // get 0, which no exclusion flag can match, so they are never filtered out.
        slAttribMap.put(SECURITYLEVEL_UNLOCKED, ATTRIB_STATIC_UNLOCKED);
        slAttribMap.put(SECURITYLEVEL_GROUPCODE, ATTRIB_GROUPCODE);
        slAttribMap.put(SECURITYLEVEL_GROUPCODE_BISTABLE, ATTRIB_GROUPCODE);
        slAttribMap.put(SECURITYLEVEL_CARD, ATTRIB_REQUIRES_READER);
        slAttribMap.put(SECURITYLEVEL_CARD_BISTABLE, ATTRIB_REQUIRES_READER);
        slAttribMap.put(SECURITYLEVEL_CARD_ELEVATED_PIN, ATTRIB_REQUIRES_READER | ATTRIB_REQUIRES_KEYPAD);
        slAttribMap.put(SECURITYLEVEL_CARD_ELEVATED_PIN_BISTABLE, ATTRIB_REQUIRES_READER | ATTRIB_REQUIRES_KEYPAD);
        slAttribMap.put(SECURITYLEVEL_PERSONAL_CODE, ATTRIB_PERSONALCODE);
        slAttribMap.put(SECURITYLEVEL_PERSONAL_CODE_BISTABLE, ATTRIB_PERSONALCODE);
        slAttribMap.put(SECURITYLEVEL_CARD_AND_PIN, ATTRIB_REQUIRES_READER | ATTRIB_REQUIRES_KEYPAD);
        slAttribMap.put(SECURITYLEVEL_CARD_AND_PIN_BISTABLE, ATTRIB_REQUIRES_READER | ATTRIB_REQUIRES_KEYPAD);
        slAttribMap.put(SECURITYLEVEL_4_EYES_CARD, ATTRIB_REQUIRES_READER);
        slAttribMap.put(SECURITYLEVEL_4_EYES_CARD_AND_PIN, ATTRIB_REQUIRES_READER | ATTRIB_REQUIRES_KEYPAD);
        slAttribMap.put(SECURITYLEVEL_LOCKED, ATTRIB_NONE);
        slAttribMap.put(SECURITYLEVEL_DISABLED, ATTRIB_NONE);
    }

    public DoorSecurityLevel() {
    }

    /**
     * getObjects(int) uses this id-only form to build the probe that it passes to List.remove.
     */
    public DoorSecurityLevel(int id) {
        super(id);
    }

    /**
     * Used when copying listed entries, so that each copy keeps its label.
     */
    private DoorSecurityLevel(int id, String text) {
        super(id, text);
    }


    /**
     * Returns false only when both levels are defined and exactly one of them is UNLOCKED. For
     * example, (UNLOCKED, CARD) gives false, (UNLOCKED, UNLOCKED) gives true, (CARD, LOCKED) gives
     * true and (UNDEFINED, UNLOCKED) gives true.
     */
    public static boolean canCombine(int levelA, int levelB) {
        Integer attribA = slAttribMap.get(levelA);
        Integer attribB = slAttribMap.get(levelB);
        // UNDEFINED has no map entry, so get returned null; overriding it before the null check
        // keeps 0 valid, while values such as 2 or 17 still throw.
        if (levelA==SECURITYLEVEL_UNDEFINED)
            attribA = ATTRIB_NONE;
        if (levelB==SECURITYLEVEL_UNDEFINED)
            attribB = ATTRIB_NONE;
        if (attribA == null || attribB == null)
            throw new IllegalArgumentException();
        if (levelA != SECURITYLEVEL_UNDEFINED && levelB != SECURITYLEVEL_UNDEFINED) {
            if (((FlagsHelper.isFlagSet(attribA, ATTRIB_STATIC_UNLOCKED)) && !FlagsHelper.isFlagSet(attribB, ATTRIB_STATIC_UNLOCKED)) ||
                    (FlagsHelper.isFlagSet(attribB, ATTRIB_STATIC_UNLOCKED) && !FlagsHelper.isFlagSet(attribA, ATTRIB_STATIC_UNLOCKED)))
                return false;
        }
        return true;
    }


    /**
     * Lists the 15 entries of ids with their labels; UNDEFINED is not included.
     */
    @Override
    public IdObject[] getObjects() {
        return getObjects(ids, texts);
    }

    /**
     * Copies the full listing into new DoorSecurityLevel objects, so the removals below work on a
     * private list.
     */
    public List<DoorSecurityLevel> getObjects(int flags) {
        List<IdObject> all = new ArrayList<>(Arrays.asList(getObjects()));
        List<DoorSecurityLevel> result = all.
                stream().
                map(x -> new DoorSecurityLevel(x.getId(), x.getText())).
                collect(Collectors.toList());

        int usedflags = flags;
        // Group-code levels are excluded unless the caller passes FLAG_EXCLUDE_PERSONALCODE. For
        // example, flags == FLAG_NONE becomes 16, so both group-code levels are dropped and the
        // loop still runs. setFlag is applied to flags, which still equals usedflags at this
        // point.
        if (!FlagsHelper.isAnyFlagSet(usedflags, FLAG_EXCLUDE_PERSONALCODE))
            usedflags = FlagsHelper.setFlag(flags, FLAG_EXCLUDE_GROUPCODE);
        if (usedflags != FLAG_NONE) {
            // Iterating the map while removing from the separate result list avoids
            // concurrent-modification errors. For example, 32 (exclude reader) plus the added 16
            // gives 48: the eight card levels (34 or 38) and both group-code levels (22) go,
            // leaving UNLOCKED, the two personal-code levels, LOCKED and DISABLED.
            Iterator<Integer> iter = slAttribMap.keySet().iterator();
            while (iter.hasNext()) {
                int sl = iter.next();
                int attrib = slAttribMap.get(sl);
                // Removal goes through List.remove, which matches the probe by equals as IdObject
                // defines it and removes only the first match.
                if (FlagsHelper.isAnyFlagSet(attrib, usedflags))
                    result.remove(new DoorSecurityLevel(sl));
            }
        }
        return result;
    }

    /**
     * id is a position in ids, not a level value: 0 gives UNLOCKED (1), 3 gives CARD (5), and
     * anything outside 0..14 throws ArrayIndexOutOfBoundsException.
     */
    public static DoorSecurityLevel getDoorSecurityLevel(int id) {
        return new DoorSecurityLevel(ids[id], lookupText(ids[id], ids, texts));
    }

    /**
     * Unlike getDoorSecurityLevel, this takes a level value and searches the parallel arrays for
     * it.
     */
    @Override
    public String getText(int id) {
        return lookupText(id, this.ids, this.texts);
    }

    /**
     * Returns true only for SECURITYLEVEL_UNLOCKED, the one level whose word holds 256.
     */
    public static boolean isStaticUnlocked(int seclevel) {
        if (seclevel == DoorSecurityLevel.SECURITYLEVEL_UNDEFINED)
            return false;
        Integer attrib = slAttribMap.get(seclevel);
        if (attrib == null)
            throw new IllegalArgumentException();
        return FlagsHelper.isFlagSet(attrib, ATTRIB_STATIC_UNLOCKED);
    }

    /**
     * The keypad word 6 is contained in 38, 14 and 22. The reader-only word 34 shares only the
     * terminal bit 2 with it.
     */
    public static boolean requiresKeypad(int seclevel) {
        if (seclevel == DoorSecurityLevel.SECURITYLEVEL_UNDEFINED)
            return false;
        Integer attrib = slAttribMap.get(seclevel);
        if (attrib == null)
            throw new IllegalArgumentException();
        return FlagsHelper.isFlagSet(attrib, ATTRIB_REQUIRES_KEYPAD);
    }

    /**
     * The reader word 34 is contained only in the card words 34 and 38; 14 and 22 share just bit 2
     * with it.
     */
    public static boolean requiresReader(int seclevel) {
        if (seclevel == DoorSecurityLevel.SECURITYLEVEL_UNDEFINED)
            return false;
        Integer attrib = slAttribMap.get(seclevel);
        if (attrib == null)
            throw new IllegalArgumentException();
        return FlagsHelper.isFlagSet(attrib, ATTRIB_REQUIRES_READER);
    }
}
