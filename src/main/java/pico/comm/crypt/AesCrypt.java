package pico.comm.crypt;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import pico.comm.EncryptionKeyProvider;

public final class AesCrypt implements EncryptionKeyProvider 
{

    /** The initial vector used for AES no padding approach. */
    private static final byte[] ivdata = { 126, 8, 24, -120, -125, -85, 110, -109, -126, 34, 79, 11, -91, -25, 60, -72 };

    /** The size (in bits) of the AES encryption key. */
    private static final int CRYPT_KEY_BIT_SIZE = 128;
    
    /** The size (in bytes) of the AES encryption key. */
    private static final int CRYPT_KEY_BYTE_SIZE = 16;

    /** The cryptography algorithm package name. */
    private static final String ALGORITHM_NAME = "AES";

    /** The complete string describing the algorithm transformation. */
    private static final String ALGORITHM_TRANFORMATION_NAME = "AES/CBC/Nopadding";
    
    /** Byte array holding the crypto encryption key. */
    private static final byte[] cryptKey = new byte[CRYPT_KEY_BYTE_SIZE];


   @Override
   public byte[] getKey() 
   {
       // Allocate the result array.
       byte[] result = new byte[CRYPT_KEY_BYTE_SIZE];
       
       // Obtain the live cryptoKey object and copy all data before letting go of the object.
       synchronized (cryptKey) {
           System.arraycopy(cryptKey, 0, result, 0, CRYPT_KEY_BYTE_SIZE);
       }

       // Return the result.
       return result;
   }
   
   @Override
   public int getKeySize() 
   {
       return CRYPT_KEY_BIT_SIZE;
   }
    
    /**
     * Encrypt a message using the system's local crypt key.
     * 
     * @param plain Byte array containing the plain-text message.
     * @return Byte array containing the cipher-text message.
     * @throws GeneralSecurityException If the encryption fails.
     */
    public byte[] messageEncrypt(byte[] plain) throws GeneralSecurityException 
    {
    	
        // Room for the random salt plus the plain text.
        int crylen = CRYPT_KEY_BYTE_SIZE + plain.length;
        
        // Ajust for divisibility by the encryption key size (to allow for NoPadding). 
        if (crylen % CRYPT_KEY_BYTE_SIZE != 0) 
        {
            int pad = CRYPT_KEY_BYTE_SIZE - (crylen % CRYPT_KEY_BYTE_SIZE);
            crylen += pad;
        }
        
        // Create a byte array with the correct size. 
        byte[] cry = new byte[crylen];

        // Create a random number for salting.
        SecureRandom random = new SecureRandom();
        byte[] randomBytes = new byte[CRYPT_KEY_BYTE_SIZE];
        random.nextBytes(randomBytes);
        
        // Copy the salt to the front of the plain-text array.
        System.arraycopy(randomBytes, 0, cry, 0, CRYPT_KEY_BYTE_SIZE);
        System.arraycopy(plain, 0, cry, CRYPT_KEY_BYTE_SIZE, plain.length);
        
        // Set the initial vector for the AES encryption.
        AlgorithmParameterSpec paramSpec = new IvParameterSpec(ivdata);

        byte[] result;
        
        /*  Set exclusive lock on cryptKey, to avoid someone replacing it 
        while we are using it.*/
        synchronized(cryptKey){
        	// Initialize the crypto key to the correct size.
        	SecretKeySpec keySpec = new SecretKeySpec(cryptKey, ALGORITHM_NAME);
        	
        	// Build the encryptor using the predefined algorithm and key.
        	Cipher cipher = Cipher.getInstance(ALGORITHM_TRANFORMATION_NAME);
        	cipher.init(Cipher.ENCRYPT_MODE, keySpec, paramSpec);
        	
        	// Encrypt the cry byte array.
        	result = cipher.doFinal(cry);
        }
        // Return an array containing the cipher-text.
        return result;
    }

    /**
     * Decrypt a message using the system's local crypt key.
     * 
     * @param crypt Byte array containing the cipher-text message.
     * @return Byte array containing the plain-text message.
     * @throws GeneralSecurityException If the message length is invalid or the decryption fails.
     */
    public byte[] messageDecrypt(byte[] crypt) throws GeneralSecurityException 
    {							
        // Fail if the array byte size is not divisible by the encryption key size.
        final int crylen = crypt.length;
        if (crylen % CRYPT_KEY_BYTE_SIZE != 0) 
        {
            throw new IllegalBlockSizeException(String.format("Message length to decrypt %d is not multiple of %d",
                    crylen, CRYPT_KEY_BYTE_SIZE));
        }
        
        // Set the initial vector for the AES encryption.
        AlgorithmParameterSpec paramSpec = new IvParameterSpec(ivdata);
        
        byte[] result;
       
        /*  Set exclusive lock on cryptKey, to avoid someone replacing it 
        while we are using it.*/
        synchronized(cryptKey){        
        // Initialize the crypto key to the correct size.
        	SecretKeySpec keySpec = new SecretKeySpec(cryptKey, ALGORITHM_NAME);
        	
        	// Build the decryptor using the predefined algorithm and key.
        	Cipher cipher = Cipher.getInstance(ALGORITHM_TRANFORMATION_NAME);
        	cipher.init(Cipher.DECRYPT_MODE, keySpec, paramSpec);
        	result = cipher.doFinal(crypt);
        }
        
        // Return an array containing the plain-text.
        return result;
    }

    @Override
    public void setKey(byte[] key) 
    {
        // Copy the given key into the shared key array.
        if (key.length != CRYPT_KEY_BYTE_SIZE)
		{
        	throw new IllegalArgumentException();
         }
        synchronized(cryptKey) {
        	System.arraycopy(key, 0, cryptKey, 0, CRYPT_KEY_BYTE_SIZE);
        }
    }
}
