package pico.comm;

/**
 * Classes that allows provider key used for data encryption/decryption.
 *
 */

public interface EncryptionKeyProvider
{
    /**
     * Returns the key to be used for data encryption/decryption.
     *
     * @return the encryption key
     */
    public byte [] getKey();

    /**
     * Returns size of this encryption key
     *
     * @return the encryption key size in bytes
     */
    public int getKeySize();

    /**
     * Set new encryption key to use for data encryption/decryption.
     *
     * @param key -- the new encryption key to use for data encryption/decryption
     */
    public void setKey(byte [] key);
}
