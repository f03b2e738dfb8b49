/*
 * Rejects a VakaUri whose display name or source breaks the DbUriFile limits, reporting the
 * failing field name and a Reason through ValidationException.
 */
package com.melbezo.vaka.client.backend.validators;

import com.melbezo.vaka.client.api.data.VakaUri;
import com.melbezo.vaka.client.backend.services.ServiceBackend;

import pico.db.DBException;
import pico.db.DbUriFile;

/**
 * Checks the display name (present, at most MAX_URI_DISPLAYNAME_LEN characters) and the source
 * (at most MAX_URI_SOURCE_LEN characters). The first failure stops the rest.
 */
public class VakaUriValidator extends ValidatorWithAccessToServices<VakaUri> {

    /**
     * The ServiceBackend is handed to the base class only.
     */
    public VakaUriValidator(ServiceBackend sb) {
        super(sb);
    }

    @Override
    public void validate(VakaUri vakaUri) throws ValidationException, DBException {

        // Null and empty both fail as INVALID_VALUE, which is why the next length check can call
        // length() without a null test.
        if (vakaUri.getDisplayName() == null || vakaUri.getDisplayName().isEmpty())
            throw new ValidationException(ValidationException.Reason.INVALID_VALUE, "DisplayName", "VakaUri must have a display name");

        if (vakaUri.getDisplayName().length() > DbUriFile.MAX_URI_DISPLAYNAME_LEN)
            throw new ValidationException(ValidationException.Reason.INVALID_LENGTH, "DisplayName", "Display name can be at most " + DbUriFile.MAX_URI_DISPLAYNAME_LEN + " characters long.");

        // A null source passes; a source one character longer than MAX_URI_SOURCE_LEN fails as
        // INVALID_LENGTH on field Source.
        if (vakaUri.getSource() != null && vakaUri.getSource().length() > DbUriFile.MAX_URI_SOURCE_LEN)
            throw new ValidationException(ValidationException.Reason.INVALID_LENGTH, "Source", "Source can be at most " + DbUriFile.MAX_URI_SOURCE_LEN + " characters long.");
    }

}
