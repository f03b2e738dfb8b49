/*
 * Routes the amplify setting for an alarm zone to side A or side B of a database module. The side
 * is chosen by comparing the zone id with the two zone ids given at construction.
 */
package com.melbezo.vaka.client.backend.data;

import com.melbezo.vaka.client.api.data.AudioModule;

import pico.db.DbModule;

/**
 * Implementation of {@code AudioModule} for VAKA Backend.
 *
 */
public class AudioModuleImpl implements AudioModule {

    private final DbModule module;

    private final int zoneAId;
    private final boolean isSameZone;
    private final int zoneBId;



    public AudioModuleImpl( DbModule module, int zoneAId, int zoneBId ) {
        this.module = module;

        this.zoneAId = zoneAId;
        // When both zones have the same id, setAmplify writes both sides, and getAmplify reads
        // side A, because the zone A test comes first.
        this.isSameZone = zoneAId == zoneBId;
        this.zoneBId = zoneBId;
    }




    @Override
    public void setAmplify( int alarmZoneId, boolean value ) {
        if( alarmZoneId == this.zoneAId ) {
            module.setAmplifySideA( value );
            if( isSameZone )
                module.setAmplifySideB( value );
        } else if( alarmZoneId == this.zoneBId )
            module.setAmplifySideB( value );
        else
            throw new IllegalArgumentException( "Door does not have alarmzone with id: " + alarmZoneId );
    }



    @Override
    public boolean getAmplify( int alarmZoneId ) {
        if( alarmZoneId == this.zoneAId )
            return module.getAmplifySideA();
        else if( alarmZoneId == this.zoneBId )
            return module.getAmplifySideB();
        else
            throw new IllegalArgumentException( "Door does not have alarmzone with id: " + alarmZoneId );
    }

}
