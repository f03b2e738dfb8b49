package pico.db;

/**
 * Marks a group of database changes. The records are stored as they are written, so a
 * transaction is a token that stays active until it is committed or rolled back.
 */
public class Transaction {

    private boolean active = true;

    public void commit() {
        active = false;
    }

    public void rollback() {
        active = false;
    }

    public boolean isActive() {
        return active;
    }
}
