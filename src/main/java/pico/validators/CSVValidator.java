/*
 * Checks CSV content row by row and stops at the first bad row by throwing a ValidationException.
 * Input can come as a File, an open FileInputStream, a String or already split rows. Each path
 * narrows to validate(String[]), which turns rows into cell lists with CSVUtils.extractCells and
 * hands them to validate(List<List<String>>), which runs validateLine on each. validateLine needs
 * at least MIN_COLUMNS cells and checks eight fixed columns plus up to three optional ones with
 * the per-field validate methods. MIN_COLUMNS is a mutable static, so a change through
 * setMinColumns affects every instance.
 */
package pico.validators;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import pico.data.ValidationException;
import pico.data.Validator;
import pico.i18n.Localizer;
import pico.i18n.TranslationEnum;
import pico.utils.CSVUtils;
import pico.utils.DebugHelper;

public class CSVValidator extends Validator<String[]> {

    /**
     * Minimum cell count per row checked in validateLine; being static and not final, one value is
     * shared by all instances.
     */
    public static int MIN_COLUMNS = 8;
    
    /**
     * Changes MIN_COLUMNS for every CSVValidator; validateLine still reads cells 0 to 7 by index,
     * so rows must keep having at least those.
     */
    public static void setMinColumns(int newValue)
    {
        MIN_COLUMNS = newValue;
    }
    
    /**
     * Cell indices of the fixed columns; each equals the ordinal of the matching Columns constant
     * and the literal index read in validateLine.
     */
    public static final int COLUMN_NAME = 0;
    public static final int COLUMN_IDENTITY_TYPE = 1;
    public static final int COLUMN_IDENTITY_NUMBER = 2;
    public static final int COLUMN_PIN = 3;
    public static final int COLUMN_VALIDITY_START = 4;
    public static final int COLUMN_VALIDITY_END = 5;
    public static final int COLUMN_ACCESS_GROUPS = 6;
    public static final int COLUMN_STATUS = 7;
    public static final int COLUMN_ORGANISATION_GROUPS = 8;
    public static final int COLUMN_PHONE_NUMBER = 9;
    public static final int COLUMN_SPEED_DIAL = 10;

    /**
     * Column order including three free fields past index 10; validateLine reads no cell beyond
     * index 10, so the free fields are not checked here.
     */
    public static enum Columns {

        COLUMN_NAME, COLUMN_IDENTITY_TYPE, COLUMN_IDENTITY_NUMBER, COLUMN_PIN, COLUMN_VALIDITY_START, COLUMN_VALIDITY_END, COLUMN_ACCESS_GROUPS, COLUMN_STATUS, COLUMN_ORGANISATION_GROUPS, COLUMN_PHONE_NUMBER, COLUMN_SPEED_DIAL, COLUMN_FREE_FIELD1, COLUMN_FREE_FIELD2, COLUMN_FREE_FIELD3
    };

    /**
     * Patterns accepted by validateDateTime, tried in this order: minutes first, then with
     * seconds.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";
    public static final String DATE_FORMAT_WITH_SECONDS = "yyyy-MM-dd HH:mm:ss";

    /**
     * Messages for the exceptions thrown below. toString asks Localizer for a translation keyed by
     * the constant name, and getNative gives the built-in text; entries with %s or %d are filled
     * in with String.format where they are thrown.
     */
    private static enum I18NStrings implements TranslationEnum {

        STR_FILE_IS_NULL("File could not be opened (Possibly because of permissions)"),
        STR_DATA_IS_EMPTY("Got empty data"),
        STR_DATA_IS_NULL("Could not read data"),
        STR_FILE_IS_NOT_FILE_OBJ("File could not be opened (Possibly because of permissions)"),
        STR_FILE_IS_NOT_FILE("The file specified is not a file (A directory maybe?)"),
        STR_CANT_READ_FILE("Can't read file '%s'"),
        STR_FILE_DOES_NOT_EXIST("File '%s' does not exist"),
        STR_ENCODING_NOT_SUPPORTED("Encoding not supported on this system"),
        STR_IOEXCEPTION("IOException: %s"),
        STR_NULL_FROM_VALIDATION("Could not validate file because of an unknown problem"),
        STR_EMPTY_FROM_VALIDATION("Got empty data from the validation engine"),
        STR_DATA_INVALID_LENGTH("Invalid length of data (%d)"),
        STR_NOT_ENOUGH_COLUMNS("Row doesn't contain enough columns (%d)"),
        STR_VALIDATION_ERROR_NAME("Could not validate name '%s'"),
        STR_VALIDATION_ERROR_IDTYPE("Could not validate identity type '%s'"),
        STR_VALIDATION_ERROR_IDNUM("Could not validate identity number '%s'"),
        STR_VALIDATION_ERROR_PIN("Could not validate pin '%s'"),
        STR_VALIDATION_ERROR_START_DATE("Could not validate start date '%s'"),
        STR_VALIDATION_ERROR_END_DATE("Could not validate end date '%s'"),
        STR_VALIDATION_ERROR_ACCESS_GROUPS("Could not validate access groups '%s'"),
        STR_VALIDATION_ERROR_STATUS("Could not validate status '%s'"),
        STR_VALIDATION_ERROR_ORG_GROUPS("Could not validate organisation groups '%s'"),
        STR_VALIDATION_ERROR_PHONE_NUMBER("Could not validate phone number '%s'"),
        STR_VALIDATION_ERROR_SPEED_DIAL("Could not validate speed dial number '%s'");

        private final String value;

        I18NStrings(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return Localizer.translate(name(), this);
        }

        @Override
        public String getNative() {
            return this.value;
        }
    }

    /**
     * Used for identity type and status: one or more single digits, each optionally preceded by a
     * pipe, so "1|2" and "12" match but "1||2" and a trailing "|" do not.
     */
    public static final Pattern IDENTITY_TYPE_REGEX = Pattern.compile("^(\\|?\\d)+$");
    /**
     * Digit runs separated by single pipes with an optional leading pipe, e.g. "123|45" or "|7";
     * an empty run such as "1||2" fails.
     */
    public static final Pattern IDENTITY_NUMBER_REGEX = Pattern.compile("^\\|?\\d+(\\|\\d+)*$");
    public static final Pattern PIN_REGEX = Pattern.compile("^\\d{4}$");
    public static final Pattern STATUS_REGEX = Pattern.compile("^(\\|?\\d)+$");
    public static final Pattern PHONE_NUMBER_REGEX = Pattern.compile("^\\d+$");
    /**
     * Optional spaces, an optional B, spaces or zeros, then digits; validateSpeedDialNumber only
     * reaches it after Integer.parseInt succeeded, which already excludes spaces and B.
     */
    public static final Pattern SPEED_DIAL_REGEX = Pattern.compile("^\\s*B?[\\s0]*?(\\d*?)\\s*$");
        
    /**
     * Null is rejected with code 0 and an empty string with code 1 before the text is split into
     * rows.
     */
    public void validate(String data) throws ValidationException {

        if (data == null) {

            throw new ValidationException(0, getClass().getName() + "." + DebugHelper.getCurrentMethodName(), I18NStrings.STR_DATA_IS_NULL.toString());

        }

        if (data.isEmpty()) {

            throw new ValidationException(1, getClass().getName() + "." + DebugHelper.getCurrentMethodName(), I18NStrings.STR_DATA_IS_EMPTY.toString());

        }

        // trim drops leading blank lines that would otherwise become an empty first row, which
        // validate(String[]) skips.
        validate(data.trim().split(CSVUtils.NEWLINE_REGEX));

    }

    /**
     * The path is checked before opening: null gives code 0, a directory or a missing path fails
     * isFile with code 1, and an unreadable file gives code 1 with its absolute path in the
     * message.
     */
    public void validate(File file) throws ValidationException {

        if (file == null) {

            throw new ValidationException(0, getClass().getName() + "." + DebugHelper.getCurrentMethodName(), I18NStrings.STR_FILE_IS_NULL.toString());

        }

        if (!file.isFile()) {

            throw new ValidationException(1, getClass().getName() + "." + DebugHelper.getCurrentMethodName(), I18NStrings.STR_FILE_IS_NOT_FILE.toString());

        }

        if (!file.canRead()) {

            throw new ValidationException(1, getClass().getName() + "." + DebugHelper.getCurrentMethodName(), String.format(I18NStrings.STR_CANT_READ_FILE.toString(), file.getAbsolutePath()));

        }

        // try-with-resources closes the stream after validate(FileInputStream) returns or throws.
        try (FileInputStream fStream = new FileInputStream(file)) {
            
            validate(fStream);
            
        } catch (FileNotFoundException ex) {

            Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getMessage(), ex.getMessage());

            // The open can still fail after the checks above, e.g. if the file disappears in
            // between; that case is reported as code 1 with the path.
            throw new ValidationException(1, getClass().getName() + "." + DebugHelper.getCurrentMethodName(), String.format(I18NStrings.STR_FILE_DOES_NOT_EXIST.toString(), file.getAbsolutePath()));

        } catch (IOException ex) {

            Logger.getLogger(CSVValidator.class.getName()).log(Level.SEVERE, null, ex);

        }

    }
    
    /**
     * Reads the whole stream as CSVUtils.ENCODING text into memory, trims it and splits it into
     * rows. Closing the Reader at the end of the try also closes the given stream. An unsupported
     * encoding gives code 7, and any other read error gives code 1 with the exception message.
     */
    public void validate(FileInputStream inputstream) throws ValidationException
    {
        String strData = null;

        try (Reader in = new InputStreamReader(inputstream, CSVUtils.ENCODING)) {

            // 1024 * 1024 = 1,048,576 chars per read. Reading continues until the end of the stream.
            char[] data = new char[1024 * 1024];
            StringBuilder content = new StringBuilder();
            int count;

            // read returns -1 only at end of stream and may fill fewer chars than the buffer
            // holds, so only the first count chars are appended each time.
            while ((count = in.read(data)) != -1) {
                content.append(data, 0, count);
            }

            // trim removes every leading and trailing char up to U+0020.
            strData = content.toString().trim();

            validate(strData.split(CSVUtils.NEWLINE_REGEX));

        } catch (UnsupportedEncodingException ex) {

            throw new ValidationException(7, getClass().getName() + "." + DebugHelper.getCurrentMethodName(), I18NStrings.STR_ENCODING_NOT_SUPPORTED.toString());

        } catch (IOException ex) {

            throw new ValidationException(1, getClass().getName() + "." + DebugHelper.getCurrentMethodName(), String.format(I18NStrings.STR_IOEXCEPTION.toString(), ex.getMessage()));

        }
    }

    /**
     * At least one row is needed, so input whose rows all yielded no cells fails with code 1 and
     * size 0 in the message. Rows are checked in order and the first failure ends the loop.
     */
    public void validate(List<List<String>> data) throws ValidationException {

        if (data.size() < 1) {

            throw new ValidationException(1, getClass().getName() + "." + DebugHelper.getCurrentMethodName(), String.format(I18NStrings.STR_DATA_INVALID_LENGTH.toString(), data.size()));

        }

        for (List<String> line : data) {

            validateLine(line);

        }

    }

    /**
     * Each raw row becomes a cell list; rows for which extractCells gives null or no cells are
     * dropped rather than failing.
     */
    @Override
    public void validate(String[] data) throws ValidationException {

        List<List<String>> extractedLines = new ArrayList<>();

        for (String row : data) {

            List<String> extractedColumns = CSVUtils.extractCells(row);

            //Skip rows that did not yield any columns
            if ((extractedColumns == null) || extractedColumns.isEmpty()) {
                continue;
            }

            //Add extracted columns to our list
            extractedLines.add(extractedColumns);
        }

        validate(extractedLines);
    }

    /*
     Do not use for the validation of a complete CSV doc.
     */
    public boolean validateLine(List<String> line) throws ValidationException {

        // A null row returns false instead of throwing; validate(List) ignores the result, so only
        // exceptions stop a document. Any other row ends in true or a code 4 exception.
        if (line == null) {
            return false;
        }

        // The message carries the actual count; with the default of 8, a 7-cell row reports (7).
        if (line.size() < MIN_COLUMNS) {

            throw new ValidationException(4, getClass().getName() + "." + DebugHelper.getCurrentMethodName(), String.format(I18NStrings.STR_NOT_ENOUGH_COLUMNS.toString(), line.size()));

        }

        // Cells 0 to 7 are read without a guard and rely on the size check above to stay in range.
        String name = line.get(0);
        String identitytype = line.get(1);
        String identitynumber = line.get(2);
        String pin = line.get(3);
        String validityStart = line.get(4);
        String validityEnd = line.get(5);
        String accessGroups = line.get(6);
        String status = line.get(7);

        //The following columns may or may not be available
        String organisationgroups = null;
        String phonenbr = null;
        String speeddial = null;

        // Reads stop at the first missing index: a 9-cell row sets only organisationgroups, and
        // phonenbr and speeddial stay null, which skips their checks below.
        try {
            organisationgroups = line.get(8);
            phonenbr = line.get(9);
            speeddial = line.get(10);
        } catch (IndexOutOfBoundsException e) {
            //missing optional columns stay null
        }

        // Checks run in column order; the first failing one throws code 4 with the raw cell value
        // in the message, and later columns are not examined.
        if (!validateName(name)) {

            throw new ValidationException(4, getClass().getName() + "." + DebugHelper.getCurrentMethodName(), String.format(I18NStrings.STR_VALIDATION_ERROR_NAME.toString(), name));

        }

        if (!validateIdentityType(identitytype)) {

            throw new ValidationException(4, getClass().getName() + "." + DebugHelper.getCurrentMethodName(), String.format(I18NStrings.STR_VALIDATION_ERROR_IDTYPE.toString(), identitytype));

        }

        if (!validateIdentityNumber(identitynumber)) {

            throw new ValidationException(4, getClass().getName() + "." + DebugHelper.getCurrentMethodName(), String.format(I18NStrings.STR_VALIDATION_ERROR_IDNUM.toString(), identitynumber));

        }

        if (!validatePIN(pin)) {

            throw new ValidationException(4, getClass().getName() + "." + DebugHelper.getCurrentMethodName(), String.format(I18NStrings.STR_VALIDATION_ERROR_PIN.toString(), pin));

        }

        if (!validateStartDate(validityStart)) {

            throw new ValidationException(4, getClass().getName() + "." + DebugHelper.getCurrentMethodName(), String.format(I18NStrings.STR_VALIDATION_ERROR_START_DATE.toString(), validityStart));

        }

        if (!validateEndDate(validityEnd)) {

            throw new ValidationException(4, getClass().getName() + "." + DebugHelper.getCurrentMethodName(), String.format(I18NStrings.STR_VALIDATION_ERROR_END_DATE.toString(), validityEnd));

        }
        
        if (!validateAccessGroups(accessGroups)) {

            throw new ValidationException(4, getClass().getName() + "." + DebugHelper.getCurrentMethodName(), String.format(I18NStrings.STR_VALIDATION_ERROR_ACCESS_GROUPS.toString(), accessGroups));

        }

        if (!validateStatus(status)) {

            throw new ValidationException(4, getClass().getName() + "." + DebugHelper.getCurrentMethodName(), String.format(I18NStrings.STR_VALIDATION_ERROR_STATUS.toString(), status));

        }

        //The next columns may or may not be available
        if (organisationgroups != null && !validateOrganisationGroups(organisationgroups)) {

            throw new ValidationException(4, getClass().getName() + "." + DebugHelper.getCurrentMethodName(), String.format(I18NStrings.STR_VALIDATION_ERROR_ORG_GROUPS.toString(), organisationgroups));

        }

        if (phonenbr != null && !validatePhoneNumber(phonenbr)) {

            throw new ValidationException(4, getClass().getName() + "." + DebugHelper.getCurrentMethodName(), String.format(I18NStrings.STR_VALIDATION_ERROR_PHONE_NUMBER.toString(), phonenbr));

        }

        if (speeddial != null && !validateSpeedDialNumber(speeddial)) {

            throw new ValidationException(4, getClass().getName() + "." + DebugHelper.getCurrentMethodName(), String.format(I18NStrings.STR_VALIDATION_ERROR_SPEED_DIAL.toString(), speeddial));

        }

        return true;

    }

    /**
     * Null fails, empty passes only when canBeEmpty is true, and any other text passes,
     * whitespace-only included.
     */
    public boolean validateString(String str, boolean canBeEmpty) {
        if (str == null) {
            return false;
        }
        if (str.isEmpty()) {
            return canBeEmpty;
        }
        return true;
    }

    /**
     * A new SimpleDateFormat is made per call because instances are not thread-safe. Formats
     * are strict, and the whole text must match the pattern.
     */
    public boolean validateDateTime(String datetime) {
        // Null fails, and empty or "*" passes without parsing. Otherwise the minutes pattern is
        // tried first and, on ParseException, the seconds pattern. For a value with seconds, the
        // first parse consumes 16 of 19 chars, the index check in parseStrict throws, and the
        // second pattern then consumes all 19.
        if (datetime == null) {
            return false;
        }
        if (datetime.isEmpty() || datetime.equals("*")) {
            return true;
        }
        try {
            parseStrict(datetime, DATE_FORMAT);
            return true;
        } catch (java.text.ParseException ex) {
            try {
                parseStrict(datetime, DATE_FORMAT_WITH_SECONDS);
                return true;
            } catch (ParseException ex2) {
                return false;
            }
        }
    }

    /**
     * Throws ParseException unless the pattern parses and consumes the whole text. parse with a
     * ParsePosition returns null on failure instead of throwing and stops where the pattern ends,
     * so the index check is what rejects trailing text.
     */
    private static void parseStrict(String text, String pattern) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        // Wall-clock times are checked in UTC, which has no daylight-saving gap.
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        ParsePosition pos = new ParsePosition(0);
        if (format.parse(text, pos) == null || pos.getIndex() != text.length()) {
            throw new ParseException(text, pos.getIndex());
        }
    }

    public boolean validateName(String name) {
        return validateString(name, false);
    }

    /**
     * Null fails and empty passes; any other value must match IDENTITY_TYPE_REGEX as a whole.
     */
    public boolean validateIdentityType(String identitytype) {
        if (identitytype == null) {
            return false;
        }
        if (identitytype.isEmpty()) {
            return true;
        }
        return IDENTITY_TYPE_REGEX.matcher(identitytype).matches();
    }

    /**
     * Null fails and empty passes; any other value must match IDENTITY_NUMBER_REGEX as a whole.
     */
    public boolean validateIdentityNumber(String identitynbr) {
        if (identitynbr == null) {
            return false;
        }
        if (identitynbr.isEmpty()) {
            return true;
        }
        return IDENTITY_NUMBER_REGEX.matcher(identitynbr).matches();
    }

    /**
     * More than four chars fails before parsing, and empty passes. Integer.parseInt accepts a
     * sign, so the sign and regex checks follow: "-123" parses to -123 and fails, "+123" parses to
     * 123 but fails the four-digit regex, and "0042" passes.
     */
    public boolean validatePIN(String pin) {
        if (pin == null) {
            return false;
        }

        if (pin.length() > 4) {
            return false;
        }

        if (pin.isEmpty()) {
            return true;
        }

        try {
            int realpin = Integer.parseInt(pin);
            if (realpin >= 0) {
                return PIN_REGEX.matcher(pin).matches();
            }
            
            return false;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    /**
     * Each date is checked on its own; no ordering between start and end is enforced here.
     */
    public boolean validateStartDate(String strdate) {
        return validateDateTime(strdate);
    }

    public boolean validateEndDate(String strdate) {
        return validateDateTime(strdate);
    }

    /**
     * Any non-null value passes, empty included; the group list is not parsed.
     */
    public boolean validateAccessGroups(String accessgroups) {
        return validateString(accessgroups, true);
    }

    /**
     * Same rule as identity type: null fails, empty passes, otherwise STATUS_REGEX must match.
     */
    public boolean validateStatus(String status) {
        if (status == null) {
            return false;
        }
        if (status.isEmpty()) {
            return true;
        }
        return STATUS_REGEX.matcher(status).matches();
    }

    public boolean validateOrganisationGroups(String organisationGroups) {
        return validateString(organisationGroups, true);
    }

    /**
     * Empty passes. The value must parse as a long above zero, so "0" fails. Anything past
     * 9223372036854775807 throws NumberFormatException and returns false.
     */
    public boolean validatePhoneNumber(String phonenbr) {
        if (phonenbr == null) {
            return false;
        }
        if (phonenbr.isEmpty()) {
            return true;
        }

        // Long.parseLong accepts a leading sign that the digit-only regex then rejects: "+49"
        // parses to 49 but fails, and "00" parses to 0 and fails the sign check.
        try {
            long realPhoneNumber = Long.parseLong(phonenbr);
            if(realPhoneNumber > 0)
            {
                return PHONE_NUMBER_REGEX.matcher(phonenbr).matches();
            }
            
            return false;            
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    public boolean validateSpeedDialNumber(String speeddial) {
        if (speeddial == null) {
            return false;
        }
        if (speeddial.isEmpty()) {
            return true;
        }

        // Integer.parseInt caps the value at 2147483647. "007" parses to 7 and matches the regex,
        // while "+7" parses to 7 but fails it.
        try {
            int realSpeedDial = Integer.parseInt(speeddial);
            if(realSpeedDial > 0)
            {
                return SPEED_DIAL_REGEX.matcher(speeddial).matches();
            }

            return false;
        } catch (NumberFormatException ex) {
            return false;
        }
    }
}
