package com.melbezo.vaka.client.api.data;

/**
 * Represents a domain in VAKA. A domain can for example be
 * an AccessGroup or a Place such as a door controller.
 *
 */
public interface VakaDomain extends NameAndId  {
        
        /**
         * Returned as a plain int with no setter here, not as another VakaDomain.
         */
        public int getDomainMaster(); 
}
