/*
 * Marker type with no members, so implementing it adds no methods.
 */
package com.melbezo.vaka.client.api.data;

public interface RelayModule {
}
