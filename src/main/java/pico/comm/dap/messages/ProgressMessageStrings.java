/*
 * Turns a progress status code into display text. Most texts are built from localized enum
 * strings, with a fixed "Failed: " prefix in front of each failure reason. The node address
 * appears only in the node-offline text. Codes the switch does not list fall through to
 * "ERROR_UNDEFINED".
 */
package pico.comm.dap.messages;

import pico.i18n.Localizer;
import pico.i18n.TranslationEnum;

public class ProgressMessageStrings {
    /**
     * Each constant holds its native text. toString asks Localizer for the translation and uses
     * the constant's name as the key.
     */
    public enum I18NStrings implements TranslationEnum {
        STR_FAIL("Failed"),
        STR_NODE_OFFLINE("Node offline"),
        STR_NO_FIRMWARE("No firmware"),
        STR_FILE_ERROR("File Error"),
        STR_COMMIT("Commit"),
        STR_UPLOAD("Upload"),
        STR_UPLOADING_SOUND("Busy downloading language files"),
        STR_UPLOADING("Uploading…"),
        STR_RESTARTING("Restarting…"),
        STR_UNPACKING("Unpacking…"),
        STR_UPGRADING_DB("Upgrading database…"),
        STR_CREATING_BACKUP("Creating Backup"),
        STR_RESTORING_BACKUP("Restoring Backup"),
        STR_COMPLETED("Completed"),
        STR_UPLOAD_COMPLETED("Upload Completed");
        
        private final String value;

        private I18NStrings(String _value) {
            value = _value;
        }

        @Override
        public String toString() {
            return Localizer.translate(name(), this);
        }

        @Override
        public String getNative() {
            return value;
        }
    }
    
    /**
     * Example: status 1 with address "N1" gives "Failed: Node offline:N1" when untranslated. Note
     * there is no space after the second colon.
     */
    public static String getStatusMessage(int status, String address) {
        switch(status){
            case ProgressMessage.PROGRESS_STATUS_FAIL_UNKNOWN:
                // This literal does not go through Localizer, so it is never translated.
                return "Unknown Error";
            case ProgressMessage.PROGRESS_STATUS_FAIL_NODE_OFFLINE:
                return I18NStrings.STR_FAIL.toString() + ": " + I18NStrings.STR_NODE_OFFLINE.toString() + ":" + address;
            // A cancelled job returns empty text, as does OK_UNKNOWN below.
            case ProgressMessage.PROGRESS_STATUS_FAIL_CANCELED:
                return "";
            case ProgressMessage.PROGRESS_STATUS_FAIL_COMMIT_FAILURE:
                return I18NStrings.STR_FAIL.toString() + ": " + I18NStrings.STR_COMMIT.toString();
            case ProgressMessage.PROGRESS_STATUS_FAIL_UPLOAD_SOUND:
                return I18NStrings.STR_FAIL.toString() + ": " + I18NStrings.STR_UPLOADING_SOUND.toString();
            case ProgressMessage.PROGRESS_STATUS_FAIL_UPLOAD_FAILURE:
                return I18NStrings.STR_FAIL.toString() + ": " + I18NStrings.STR_UPLOAD.toString();
            case ProgressMessage.PROGRESS_STATUS_FAIL_NO_FW:
                return I18NStrings.STR_FAIL.toString() + ": " + I18NStrings.STR_NO_FIRMWARE.toString();
            case ProgressMessage.PROGRESS_STATUS_FAIL_FILE_ERROR:
                return I18NStrings.STR_FAIL.toString() + ": " + I18NStrings.STR_FILE_ERROR.toString();
            case ProgressMessage.PROGRESS_STATUS_OK_UNKNOWN:
                return "";
            case ProgressMessage.PROGRESS_STATUS_OK_UPLOADING:
                return I18NStrings.STR_UPLOADING.toString();
            // The committing code is shown with the "Restarting…" text, not a commit text.
            case ProgressMessage.PROGRESS_STATUS_OK_COMMITTING:
                return I18NStrings.STR_RESTARTING.toString();
            case ProgressMessage.PROGRESS_STATUS_OK_UNPACKING:
                return I18NStrings.STR_UNPACKING.toString();
            case ProgressMessage.PROGRESS_STATUS_OK_UPGRADING_DB:
                return I18NStrings.STR_UPGRADING_DB.toString();
            case ProgressMessage.PROGRESS_STATUS_OK_CREATING_BACKUP:
                return I18NStrings.STR_CREATING_BACKUP.toString();
            case ProgressMessage.PROGRESS_STATUS_OK_RESTORING_BACKUP:
                return I18NStrings.STR_RESTORING_BACKUP.toString();
            case ProgressMessage.PROGRESS_STATUS_OK_DONE:
                return I18NStrings.STR_COMPLETED.toString();
            case ProgressMessage.PROGRESS_STATUS_OK_UPLOAD_DONE:
                return I18NStrings.STR_UPLOAD_COMPLETED.toString();
            // Reached by RESTORE_ERROR (8), WAIT_TO_COMMIT (36), INVALID (255) and any other
            // unlisted value.
            default:
                return "ERROR_UNDEFINED";
        }
    }
}
