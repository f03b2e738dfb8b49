/*
 * Implemented by events that carry their own SecurityToken, which getSecurityToken returns.
 */
package com.melbezo.vaka.client.api.events.typeinterfaces;

import com.melbezo.vaka.client.api.data.SecurityToken;

public interface HasExplicitSecurityToken {

    SecurityToken getSecurityToken();

}
