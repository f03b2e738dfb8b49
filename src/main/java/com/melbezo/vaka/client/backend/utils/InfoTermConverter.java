/*
 * Converts API-side info-terminal display data into the database-layer InfoDisplayData. It copies
 * the scalar fields, clones the start and stop times, and builds a DbUriFile for each of the two
 * URIs. A null input yields null at each level.
 */
package com.melbezo.vaka.client.backend.utils;

import com.melbezo.vaka.client.api.data.InfoTermDisplayData;
import com.melbezo.vaka.client.api.data.VakaUri;

import pico.comm.SystemContext;
import pico.db.DbUriFile;
import pico.db.InfoDisplayData;
import pico.types.DateTime;

public class InfoTermConverter
{
    public static InfoDisplayData createIDD_fromVapiToDb(InfoTermDisplayData iTDD,
                                                         SystemContext systemContext)
    {
        InfoDisplayData idd = null;
        if( iTDD != null ) {
            idd = new InfoDisplayData(systemContext);
            idd.setFullScreen( iTDD.getFullScreen() );
            if( iTDD.getStartTime() != null )
                idd.setStartTime( (DateTime) iTDD.getStartTime().clone() );
            if( iTDD.getStopTime() != null )
                idd.setStopTime( (DateTime) iTDD.getStopTime().clone() );
            idd.setViewTime( iTDD.getViewTime() );
            idd.setUriFile1( createUriFile(iTDD.getUri1(), systemContext) );
            idd.setUriFile2( createUriFile(iTDD.getUri2(), systemContext) );
        }
        return idd;
    }

    private static DbUriFile createUriFile(VakaUri vakaUri, SystemContext systemContext)
    {
        DbUriFile dbUriFile = null;
        if( vakaUri != null ) {
            dbUriFile = new DbUriFile(systemContext);
            dbUriFile.setRecordNumber( vakaUri.getId() );
            // An id of -1 still yields a DbUriFile with record number -1, but with no name,
            // source, type or web access set.
            if( vakaUri.getId() != -1 ) {
                dbUriFile.setDisplayName( vakaUri.getDisplayName() );
                dbUriFile.setSource( vakaUri.getSource() );
                // The URI data type is stored as its numeric value from getValue.
                dbUriFile.setUriDataType( vakaUri.getUriDataType().getValue() );
                dbUriFile.setWebAccess( vakaUri.getWebAccess() );
            }
        }
        return dbUriFile;
    }
}
