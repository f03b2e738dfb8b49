/*
 * Holds a person summary record of file type 1: a name, an eight-byte security token, an
 * organisation group id and, on some layouts, an entry-phone short number. The buffer constructor
 * passes the bytes to the base record. It then builds the token from the raw bytes kept by
 * readObject and from a token type taken from the record flags. readObject and writeObject handle
 * the person fields in the same order after the base fields, and only when the record is valid.
 */
package pico.db;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;
import pico.types.SecurityToken;
import pico.types.SecurityTokenSettings;

public class DbPersonInfo extends DBInfoRecord {

	    private SecurityToken mToken;
	    
	    private RecordId organisationGroup;
	    
	    private final SecurityTokenSettings securityTokenSettings;
	    
	    private long startTime;
	    private long stopTime;

	    private int entryPhoneShortNumber;

	    public static final int FLAG_OUTSIDE_STARTSTOP_TIME = (1 << 6);
	    public static final int FLAG_TOKEN_USED_TODAY = (1 << 4);
	    public static final int FLAG_TOKEN_INACTIVE = (1 << 3);
	    public static final int FLAG_TOKEN_DISABLED = (1 << 2);
	    public static final int FLAG_APB_VIOLATION = (1 << 1);
	    public static final int FLAG_BLACKLISTED = (1 << 0);
	    
	    // For loading bytes from record database
	    private byte[] tokenAsByteArray;
	    
	    /**
	     * Initial constructor used as NullRecord.
	     */
	    private DbPersonInfo() {
	      super();
	      securityTokenSettings = null;
	    }
	    
	    /**
	     * Shared placeholder built by the private constructor with no token settings; nothing here
	     * creates its organisationGroup or token.
	     */
	    public static final DbPersonInfo NullRecord = new DbPersonInfo();

		public DbPersonInfo(SystemContext c, int recnbr, SecurityTokenSettings s) {
			super(c, (short) 1, recnbr);
			securityTokenSettings = s;
	    }

		public DbPersonInfo(SystemContext c, ByteBuffer data, SecurityTokenSettings s) throws IOException {
	      super(c, (short) 1, data);
	      securityTokenSettings = s;
	      // token type is stored in bits 8..10 of the flags
	      int tokentype = (getFlags() >> 8) & 0x7; 
		  // For example, flags 0x0305 give (0x305 >> 8) & 0x7 = 3, which getSecurityTokenType
		  // turns into a token type.
		  SecurityToken.SecurityTokenType t = SecurityToken.getSecurityTokenType(tokentype);
	      // tokenAsByteArray is assigned only in readObject, and only for a valid record; if it is
	      // still null here, mToken stays null.
	      if( tokenAsByteArray != null ) {
	          // new BigInteger(byte[]) reads the bytes as a big-endian two's-complement value, so
	          // a first byte of 0x80 or more gives a negative number.
	          mToken = new SecurityToken(t, new BigInteger(tokenAsByteArray ), securityTokenSettings);
	      }
		}

		@Published(context=3)
	    public int getEntryPhoneShortNumber() {
			return entryPhoneShortNumber;
		}

		@Published(context=3)
		public void setEntryPhoneShortNumber(int entryPhoneShortNumber) {
			this.entryPhoneShortNumber = entryPhoneShortNumber;
		}
		
		@Published
		public int getOrganisationGroup() {
	        // Depends on organisationGroup having been created by init, readObject or clone;
	        // before that it is null.
	        return organisationGroup.getId();
	    }
		
		@Published
	    public long getStopTime() {
	        return stopTime;
	    }

		@Published
	    public long getStartTime() {
	        return startTime;
	    }

		@Published
	    public SecurityToken getToken() {
	        return mToken;
	    }
		
		@Published
		public void setOrganisationGroup(int value) {
	        organisationGroup.setId(value);
	    }

		@Published
		public void setToken(SecurityToken value) {
	        // Keeps a clone, so later changes to the caller's token do not reach this record; a
	        // null argument throws NullPointerException.
	        mToken = (SecurityToken) value.clone();
	    }
		
		@Override
		public Object clone() {
	        DbPersonInfo obj = (DbPersonInfo)super.clone();
	        // Gives the copy its own RecordId, so setOrganisationGroup on one object leaves the
	        // other's id unchanged.
	        obj.organisationGroup = (RecordId)organisationGroup.cloneInstance();
	        
	        return obj;
	    }
		
		@Override
		public void init() {
	        super.init();
	        organisationGroup = new RecordId(getRecordIdDataType());
	    }

		@Override
		public void store() {
	       super.store();
	       organisationGroup.store();
	    }

		@Override
		public void readObject( ByteBuffer b ) throws IOException {
	        // Both values are taken before super.readObject runs, and these earlier values decide
	        // below whether the trailing short is read.
	        int clevel = getClevel();            
	        boolean isfactor100 = isFactor100();            
	        super.readObject(b);
	        // Created empty first, so an invalid record, which skips the fields below, still has a
	        // group object.
	        organisationGroup = new RecordId(getRecordIdDataType());
	        if( isValid() ) { 
	            // Valid-record layout after the base fields: a name in a 33-byte field, eight
	            // token bytes, the group id, then a short only when clevel is at least 35 and
	            // isFactor100 holds.
	            setName(TypeReader.readStr(b, 33,false));
	            tokenAsByteArray = TypeReader.readByteArray(b,8);
	            organisationGroup = new RecordId(getRecordIdDataType(),b);
	            if(( clevel >= 35 ) && ( isfactor100 == true )) {
	            	// getShort is signed, so stored bytes 0xFFFF arrive as -1 rather than 65535.
	            	entryPhoneShortNumber = b.getShort(); 
	            }
	        }
	    }
		
		@Override
		public void writeObject( ByteBuffer b ) {
	        super.writeObject(b);
	        if( isValid() ) {                
	        	TypeWriter.writeStr( getName(), b, 0 );
	        	// Requires mToken to be set whenever the record is valid; a null token throws
	        	// NullPointerException here.
	        	TypeWriter.writeByteArray( mToken.tokenAsByteArray(), b);
	        	organisationGroup.writeObject(b);
	        	if(( getClevel() >= 35 ) && ( isFactor100() == true )) {
	        		// The cast keeps the low 16 bits, so 70000 is written as 4464.
	        		b.putShort((short) entryPhoneShortNumber);
	        	}
	        }
	    }

}
