/*
 * Receives the Session after its login name changes, called from a separate thread.
 */
package pico.services;

public interface SessionListener {
    public void onUserChanged(Session s);
}
