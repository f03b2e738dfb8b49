package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;

/**
 * This class represents the registration and contact details stored in the
 * database.
 */
public class Registration extends DBRecord
{
	//-------------------------------------------------------------------------

	public Registration( SystemContext c)
	{
		super( c, (short) 8, -1);
	}

	public Registration( SystemContext c, ByteBuffer b) throws IOException
	{
		// Unlike the other record types here, this passes the context and buffer on to the
		// superclass.
		super( c, (short) 8, -1, b);
		// delayed init
	}

	//-------------------------------------------------------------------------

        @Override
	public Object clone()
	{
		Registration obj = (Registration) super.clone();

		// The clone's systemIdKey is replaced with the result of cloneArray instead of keeping the
		// reference set by super.clone().
		obj.systemIdKey = (byte[]) cloneArray( systemIdKey);

		return obj;
	}

	//-------------------------------------------------------------------------

	@Published
	public boolean getAllowSubmitRegistration()
	{
		return allowSubmitRegistration;
	}

	//-------------------------------------------------------------------------

	@Published
	public boolean getAllowUseEmail()
	{
		return allowUseEmail;
	}

	//-------------------------------------------------------------------------

	@Published
	public String getCompanyName()
	{
		return companyName;
	}

	//-------------------------------------------------------------------------

	@Published
	public String getContactName()
	{
		return contactName;
	}

	//-------------------------------------------------------------------------

	@Published
	public String getEmailAddress()
	{
		return emailAddress;
	}

	//-------------------------------------------------------------------------

	@Published
	public String getPhoneNumber()
	{
		return phoneNumber;
	}

	//-------------------------------------------------------------------------

	@Published
	public byte[] getSystemIdKey()
	{
		// This returns the field itself. Changes made to the returned array change this record.
		return systemIdKey;
	}

	//-------------------------------------------------------------------------

        @Override
	public void init()
	{
		// These are the defaults: four empty strings, a zeroed key of SYSTEMIDKEY_SIZE (6) bytes,
		// and both permissions true.
		companyName = "";
		contactName = "";
		phoneNumber = "";
		emailAddress = "";

		systemIdKey = new byte[ SYSTEMIDKEY_SIZE];

		allowSubmitRegistration = true;
		allowUseEmail = true;
	}

	//-------------------------------------------------------------------------

	@Published
	public void setAllowSubmitRegistration( boolean value)
	{
		allowSubmitRegistration = value;
	}

	//-------------------------------------------------------------------------

	@Published
	public void setAllowUseEmail( boolean value)
	{
		allowUseEmail = value;
	}

	//-------------------------------------------------------------------------

	@Published
	public void setCompanyName( String value)
	{
		companyName = value;
	}

	//-------------------------------------------------------------------------

	@Published
	public void setContactName( String value)
	{
		contactName = value;
	}

	//-------------------------------------------------------------------------

	@Published
	public void setEmailAddress( String value)
	{
		emailAddress = value;
	}

	//-------------------------------------------------------------------------

	@Published
	public void setPhoneNumber( String value)
	{
		phoneNumber = value;
	}

	//-------------------------------------------------------------------------

	@Published
	public void setSystemIdKey( byte[] value)
	{
		// Arrays whose length is not 6 bytes are rejected, and a null value throws
		// NullPointerException here. The array is stored by reference.
		if( value.length != SYSTEMIDKEY_SIZE)
		{
			throw new IllegalArgumentException();
		}

		systemIdKey = value;
	}

	//-------------------------------------------------------------------------
	// SERIALIZATION
	//-------------------------------------------------------------------------

        @Override
	public void readObject( ByteBuffer b)
		throws IOException
	{
		super.readObject( b);

		// The widths 32, 32, 16 and 48 and this order must match writeObject.
		companyName  = TypeReader.readStr( b, MAX_COMPANYNAME_LEN, true);
		contactName  = TypeReader.readStr( b, MAX_CONTACTNAME_LEN, true);
		phoneNumber  = TypeReader.readStr( b, MAX_PHONENUMBER_LEN, true);
		emailAddress = TypeReader.readStr( b, MAX_EMAILADDRESS_LEN, true);

		// The key is only present on the wire when isPico() is true. Otherwise no bytes are
		// consumed, and a zeroed 6-byte key is used so the field is never null.
		systemIdKey = getSystemContext().isPico()
			? TypeReader.readByteArray( b, SYSTEMIDKEY_SIZE)
			: new byte[SYSTEMIDKEY_SIZE];

		// The two flags follow the optional key, so their offset depends on isPico().
		allowSubmitRegistration = TypeReader.readBoolean( b);
		allowUseEmail = TypeReader.readBoolean( b);
	}

	//-------------------------------------------------------------------------

	/**
	 * {@inheritDoc}
	 */

        @Override
	public void writeObject( ByteBuffer b)
	{
		super.writeObject( b);

		TypeWriter.writeStr( companyName, b, MAX_COMPANYNAME_LEN);
		TypeWriter.writeStr( contactName, b, MAX_CONTACTNAME_LEN);
		TypeWriter.writeStr( phoneNumber, b, MAX_PHONENUMBER_LEN);
		TypeWriter.writeStr( emailAddress, b, MAX_EMAILADDRESS_LEN);

		// This must use the same condition as readObject, or the flags are read from the wrong
		// offset.
		if( getSystemContext().isPico())
		{
			TypeWriter.writeByteArray( systemIdKey, b);
		}

		TypeWriter.writeBoolean( allowSubmitRegistration, b);
		TypeWriter.writeBoolean( allowUseEmail, b);
	}

	//-------------------------------------------------------------------------
	// CONSTANTS
	//-------------------------------------------------------------------------

	/**
	 * The record number for the registration used by installers. 
	 */
	public static final int RECORD_NUMBER_INSTALLER = 0;

	/**
	 * The record number for the registration used by end users.
	 */
	public static final int RECORD_NUMBER_ENDUSER = 1;

	/**
	 * The max length for the company name, the name of the company who owns the system.
	 */
	public static final int MAX_COMPANYNAME_LEN = 32;

	/**
	 * The max length for the contact name, the person who is responsible for the system.
	 */
	public static final int MAX_CONTACTNAME_LEN = 32;

	/**
	 * The max length for the phone number, the telephone number of the contact person.
	 */
	public static final int MAX_PHONENUMBER_LEN = 16;

	/**
	 * The max length for the email address, the email address of the contact person.
	 */
	public static final int MAX_EMAILADDRESS_LEN = 48;

	/**
	 * The size of the system id key in bytes.
	 */
	public static final int SYSTEMIDKEY_SIZE = 6;

	//-------------------------------------------------------------------------
	// MEMBERS
	//-------------------------------------------------------------------------

	private String companyName;
	private String contactName;
	private String phoneNumber;
	private String emailAddress;

	private byte[] systemIdKey;

	private boolean allowSubmitRegistration;
	private boolean allowUseEmail;

	//-------------------------------------------------------------------------
}
