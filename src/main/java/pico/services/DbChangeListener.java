/*
 * Callback receiving the file type and record number of a changed database record.
 */
package pico.services;

public interface DbChangeListener {
    public void onDbObjectChanged(int fileType, int recordNumber);
}
