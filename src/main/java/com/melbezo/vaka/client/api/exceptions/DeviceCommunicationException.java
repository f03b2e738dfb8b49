/*
 * Checked IOException subtype holding only a message, declared by UploadService device operations.
 */
package com.melbezo.vaka.client.api.exceptions;

import java.io.IOException;

public class DeviceCommunicationException extends IOException{

    public DeviceCommunicationException(String msg) {
        super(msg);
    }
}
