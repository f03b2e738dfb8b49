/*
 * Holds one logged event and converts it to and from a fixed binary record. readPersistentData and
 * writePersistentData mirror each other field by field. The record has a header of sequence id,
 * four single-byte fields and a raw time stamp, then eight data bytes whose meaning depends on the
 * event type, then method, two alarm flags and a signed local-time offset. For token-bearing event
 * types the data bytes become a SecurityToken built from the session's token settings. For the
 * other types they carry dataPart1, user and operation in one of two layouts chosen by getClevel.
 * readObject and writeObject add a trailing real-time flag after the record.
 */
package pico.types;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;

import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;
import pico.io.DateTypeConverter;
import pico.services.Session;

public class EventPico extends pico.db.DBObject implements pico.types.DbEvent, pico.types.CustomEvent
{

	
	private long sequenceId;
	private int eventType;
	private int subSourceAddress;
	private int sourceAddress;
	private byte subSecondId;
	private long timeStamp;
	private byte[] dataPart;
	private long dataPart1;
	/**
	 * Set only when the packed layout is read; otherwise it keeps its earlier value, zero on a new
	 * object.
	 */
	private long primaryData;
	/**
	 * readPersistentData reaches the token settings through this session and builds no token when
	 * the session, its services or its settings are missing.
	 */
	private final Session mSession;
	
	private SecurityToken token;
	
	private int user;
	private int operation;

	private int method;
	private boolean definedAsAlarm;
	private boolean alarmNotYetRestored;
	private int localTimeOffset;
	
	private boolean realTimeEvent;
	private String sourceName = "";
	private String subSourceName = "";
	private String userName = "";
	private String text = "";
	/**
	 * Stays -1 until setRecordPointer is called; reading a record does not touch it.
	 */
	private long recordPointer = -1;
	
	public EventPico(Session s)
	{
		mSession = s;
		initSystemContextedData(s.getSystemContext());
	}
	
	/**
	 * The session is assigned before initFromBuffer, as readPersistentData looks up token settings
	 * through it.
	 */
	public EventPico(Session s, ByteBuffer serialized) throws IOException
	{
		mSession = s;
		initSystemContextedData(s.getSystemContext());
		initFromBuffer(serialized);
	}
	
	@Override
	public int getPersistentDataSize()
	{
		// Fixed length of the record that readPersistentData and writePersistentData handle; a
		// change to their layout has to be matched here.
		return 24;
	}
	
	@Override
	@Published
	public int getMethod()
	{
		return method;
	}
	
	@Override
	@Published
	public boolean getAlarmNotYetRestored()
	{
		return alarmNotYetRestored;
	}
	
	@Override
	public byte[] getDataPart()
	{
		return dataPart;
	}
	
	@Override
	@Published
	public long getDataPart1()
	{
		return dataPart1;
	}
	
	
	
	@Override
	@Published
	public boolean getDefinedAsAlarm()
	{
		return definedAsAlarm;
	}
	
	@Override
	@Published
	public int getEventType()
	{
		return eventType;
	}

	
	@Override
	@Published
	public boolean getIsRealTimeEvent()
	{
		return realTimeEvent;
	}
	
	protected Session getSession()
	{
		return mSession;
	}


	/**
	 * The acknowledged id shares storage with dataPart1, so setDataPart1 changes both; it is zero
	 * after reading a token-bearing record.
	 */
	@Override
	public long getAckedId()
	{
		return getDataPart1();
	}

	@Override
	@Published
	public int getLocalTimeOffset()
	{
		return localTimeOffset;
	}

	@Override
	@Published
	public int getOperationShow()
	{
		// Returns the same field as getOperationSpecial; only setOperationSpecial writes it.
		return operation;
	}
	
	@Override
	@Published
	public int getOperationSpecial()
	{
		return operation;
	}
	
	@Override
	@Published
	public long getSequenceId()
	{
		return sequenceId;
	}

	@Override
	@Published
	public byte getSubSecondId()
	{
		return subSecondId;
	}

	@Override
	@Published
	public int getSourceAddress()
	{
		return sourceAddress;
	}

	@Override
	@Published
	public String getSourceName()
	{
		return sourceName;
	}

	@Override
	@Published
	public int getSubSourceAddress()
	{
		return subSourceAddress;
	}

	@Override
	@Published
	public String getSubSourceName()
	{
		return subSourceName;
	}

	@Override
	@Published
	public DateTime getTimeStamp()
	{
		
		// Adds localTimeOffset scaled by 3600 to the raw stamp before conversion, so an offset of
		// 2 adds 7200; the result equals getLocalTime.
		return new DateTime(pico.io.DateTypeConverter.ACSTimeStampToJavaTimeStamp(timeStamp +  localTimeOffset*3600));		
	}

	@Override
	@Published
	public SecurityToken getToken()
	{
		// Hands out a clone of the stored token, or null when none is set.
		return token !=null?(SecurityToken) token.clone():null;
	}

	@Override
	@Published
	public int getUser()
	{
		return user;
	}
	
	@Override
	public int getPrimaryDataUser()
	{
		 return user;
	}
	
	@Override
	@Published
	public String getUserName()
	{
		return userName;
	}

	@Override
	@Published
	public String getText()
	{
		return text;
	}

	@Override
	@Published
	public void setDataPart1(long datap1)
	{
		dataPart1 = datap1;
	}

	@Override
	@Published
	public void setMethod(int aMethod)
	{
		method = aMethod;
	}

	
	@Override
	@Published
	public void setAlarmNotYetRestored(boolean isAlarmNotYetRestoredVal)
	{
		alarmNotYetRestored = isAlarmNotYetRestoredVal;
	}

	
	@Override
	@Published
	public void setDefinedAsAlarm(boolean aDefinedAsAlarm)
	{
		definedAsAlarm = aDefinedAsAlarm;
	}

	@Override
	@Published
	public void setEventType(int eventtype)
	{
		eventType = eventtype;
	}

	@Override
	@Published
	public void setIsRealTimeEvent(boolean isRealTimeEventval)
	{
		realTimeEvent = isRealTimeEventval;
	}

	@Override
	@Published
	public void setLocalTimeOffset(int localtimeOffsetval)
	{
		localTimeOffset = localtimeOffsetval;
	}
	
	@Override
	@Published
	public void setOperationSpecial(int operationval)
	{
		operation = operationval;
	}

	@Override
	@Published
	public void setSequenceId(long seqid)
	{
		sequenceId = seqid;
	}
	
	@Override
	@Published
	public void setSourceAddress(int sourceAddressval)
	{
		sourceAddress = sourceAddressval;
	}

	@Override
	@Published
	public void setSourceName(String sourceNameval)
	{
		sourceName = sourceNameval;
	}
	
	@Override
	@Published
	public void setSubSecondId(byte subsecondval)
	{
		subSecondId = subsecondval;
	}
	
	@Override
	@Published
	public void setSubSourceAddress(int subsourceaddrval)
	{
		subSourceAddress = subsourceaddrval;
	}

	@Override
	public void setOriginator(String originator) {
		// implemented for compatibility with CustomEvent interface, but not used here
	}

	@Override
	@Published
	public void setSubSourceName(String subsourcenameval)
	{
		subSourceName = subsourcenameval;
	}

	@Override
	@Published
	public void setTimeStamp(DateTime timeStampDateval)
	{
		// Converts the given time straight to the raw stamp; localTimeOffset takes no part here,
		// unlike in the getters.
		timeStamp =  pico.io.DateTypeConverter.JavaTimeStampToACSTimeStamp(timeStampDateval.asMilliSeconds());
	}

	@Override
	@Published
	public void setToken(SecurityToken tokenval)
	{
		// Stores a clone of the argument, or null.
		token = tokenval !=null?(SecurityToken) tokenval.clone():null;
	}

	@Override
	@Published
	public void setUser(int uservalue)
	{
		user = uservalue;
	}

	@Override
	@Published
	public void setUserName(String username)
	{
		userName = username;
	}
	
	@Override
	@Published
	public void setText(String val)
	{
		text = val;
	}

	@Override
	public DateTime getLocalTime()
	{
		return new DateTime(DateTypeConverter.ACSTimeStampToJavaTimeStamp(timeStamp + localTimeOffset*3600));
		
	}

	@Override
	public long getRecordPointer()
	{
		return recordPointer;
	}

	@Override
	public void setRecordPointer(long recPointerVal)
	{
		recordPointer = recPointerVal;
	}
	
	@Override
	public String getFullSourceName()
	{
		// For example "Door" and "Reader" give "Door - Reader"; an empty subSourceName yields
		// sourceName alone.
		String result = sourceName;
		if (!subSourceName.isEmpty())
		{
			result = sourceName.concat(" - ").concat(subSourceName);
		}
		
		return result;
	}
	
	@Override
	public boolean hasText()
	{
		return !this.text.isEmpty();
	}
	
	@Override
	public void readPersistentData(ByteBuffer b)
	{
		// Read order is fixed and must match writePersistentData exactly.
		sequenceId = TypeReader.readUnsignedInt(b);
		eventType = TypeReader.readUnsignedByte(b);
		subSourceAddress = TypeReader.readUnsignedByte(b);
		sourceAddress = TypeReader.readUnsignedByte(b);
		subSecondId = b.get();		
		timeStamp = TypeReader.readUnsignedInt(b);
		// Defaults that survive only for token-bearing types, which carry no user or dataPart1;
		// the other branch overwrites both.
		user = -1;
		dataPart1 = 0;
		
		// The eight data bytes are taken from b in one step; the branches below parse this copy
		// through datapartbuf, so b advances only by these eight.
		dataPart = TypeReader.readByteArray(b, 8);
		
		ByteBuffer datapartbuf = ByteBuffer.wrap(dataPart);
		
		if (EventType.hasExplicitSecurityToken(eventType, false))
		{
			// BigInteger reads the eight bytes as a signed big-endian two's-complement value.
			BigInteger rawtokenid = new BigInteger(dataPart);
			// In both branches method is the byte of b that follows the data bytes.
			method = TypeReader.readUnsignedByte(b);
			
			SecurityToken.SecurityTokenType t = null;
			// method 7 selects Rf, 8 selects Mifare, and any other value selects CodeKey.
			if (method == 7)
			{
				t = SecurityToken.SecurityTokenType.Rf;
			}
			else if (method == 8)
			{
				t = SecurityToken.SecurityTokenType.Mifare;
			}
			else
			{
				t = SecurityToken.SecurityTokenType.CodeKey;
			}
			
			// If the session, its services or its token settings are missing, token is not
			// assigned here and keeps whatever it held before.
			if (mSession != null && mSession.getSystemServices() != null && mSession.getSystemServices().getSecurityTokenSettings() != null)
			{
				token = new SecurityToken(t, rawtokenid, mSession.getSystemServices().getSecurityTokenSettings());
				token.setPreSelected();
			}
			
			operation = -1;
			
		}
		else
		{
			// In the non-token layout the first four data bytes are dataPart1 and the next four
			// hold user and operation.
			dataPart1 =  TypeReader.readUnsignedInt(datapartbuf);
			
			int clevel = this.getClevel();
			
			// getClevel picks the layout: below 31, user and operation are two unsigned shorts;
			// from 31 up they share one unsigned int.
			if(clevel<31)
			{
				user = TypeReader.readUnsignedShort(datapartbuf);
				operation = TypeReader.readUnsignedShort(datapartbuf);
			}
			else
			{
				// packed: user in the upper bits, signed 15-bit operation in the lower bits
				primaryData = TypeReader.readUnsignedInt(datapartbuf);
				// A shift of 0xf is 15, so user is everything above the low 15 bits; for example
				// primaryData 98305 gives user 3 and operation 1.
				user = (int)(primaryData>>(0xf));
				operation = (int)(primaryData&0x7fff);
				// Sign-extends the 15-bit operation: low bits of 32766 are at least 16384, so
				// operation becomes 32766 - 32768 = -2.
				if(operation >= (1<<14))
				{
					operation -= (1<<15);
				}
			}
			
			method = TypeReader.readUnsignedByte(b);
		}
		 
		
	    definedAsAlarm = TypeReader.readBoolean(b);
		alarmNotYetRestored = TypeReader.readBoolean(b);
		// Read as a signed byte, so negative offsets keep their sign.
		localTimeOffset = b.get();		
		// A stored record carries no real-time flag; readObject sets it after this method returns.
		realTimeEvent = false;
	}
	
	@Override
	public int getCcnode()
	{
		return 0;
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(this.getClass().getName());
		sb.append("[");
		sb.append("sequenceId=").append(sequenceId);
		sb.append(", timeStamp=").append(timeStamp);
		sb.append(", subSecondId=").append(subSecondId);
		
		sb.append(", eventType=").append(eventType);     
		
		sb.append(", subSourceAddress=").append(subSourceAddress); 
		sb.append(", sourceAddress=").append(sourceAddress);
		sb.append(", dataPart1=").append(dataPart1);    	
		sb.append(", token=").append(token);             
		sb.append(", user=").append(user); 
		sb.append(", operation=").append(operation);
		sb.append(", method=").append(method);                
		sb.append(", definedAsAlarm=").append(definedAsAlarm);      
		sb.append(", sourceName=").append(sourceName);         
		sb.append(", subSourceName=").append(subSourceName);     
		sb.append(", userName=").append(userName);    
		sb.append(", text=").append(text);
		sb.append(", recordPointer=").append(recordPointer);
		sb.append(", localtimeOffset=").append(localTimeOffset);
		sb.append("]");
		
		
		return sb.toString();
	}
	
	@Override
	public void writePersistentData(ByteBuffer b)
	{
		// Same field order as readPersistentData; any change must be made on both sides.
		TypeWriter.writeUnsignedInt(sequenceId, b);
		
		b.put((byte)eventType);
		b.put((byte)subSourceAddress);
		b.put((byte)sourceAddress);
		b.put(subSecondId);
		
		TypeWriter.writeUnsignedInt(timeStamp, b);
		
		// Without a token, the raw bytes kept by readPersistentData are written instead. The layout
		// expects eight token bytes.
		if (EventType.hasExplicitSecurityToken(eventType, false))
		{
			TypeWriter.writeByteArray(token != null ? token.tokenAsByteArray() : dataPart, b);
		}
		else
		{
			// dataPart1 comes first, then user and operation, in the order readPersistentData
			// parses them.
			TypeWriter.writeUnsignedInt(dataPart1, b);
			
			int clevel = this.getClevel();
			if(clevel<31)
			{
				TypeWriter.writeUnsignedShort(user, b);
				TypeWriter.writeUnsignedShort(operation, b);
			}
			else
			{
				// Packed as readPersistentData unpacks it, from the current user and operation.
				TypeWriter.writeUnsignedInt(((long) user << 15) | (operation & 0x7fff), b);
			}
		}
		
		
		// method is written after the data bytes in both layouts, matching the read side.
		b.put((byte)method);
		
		TypeWriter.writeBoolean(definedAsAlarm, b);
		TypeWriter.writeBoolean(alarmNotYetRestored, b);
		b.put((byte)localTimeOffset);	
	}
	
	@Override
	public void readObject(ByteBuffer b) throws IOException
	{
		readPersistentData(b);
		// The flag follows the persistent record and must be read after readPersistentData, which
		// resets it to false.
		this.realTimeEvent = TypeReader.readBoolean(b);		
	}
	
	@Override
	public void writeObject(ByteBuffer b)
	{
		writePersistentData(b);
		// Written after the record so readObject finds it in the same place.
		TypeWriter.writeBoolean(this.realTimeEvent, b);
	}	
	
	
	@Override
	public long getPrimaryData() {
		return this.primaryData;
	}
	
	public String print()
	{
		// Same offset arithmetic as getLocalTime.
		long vakaTime = DateTypeConverter.ACSTimeStampToJavaTimeStamp(timeStamp + localTimeOffset*3600);
		StringBuilder sb = new StringBuilder();
		sb.append(this.getClass().getName());
		sb.append("[");
		sb.append("sequenceId=").append(sequenceId);
		sb.append(", timeStamp=").append(timeStamp).append("L/").append(new DateTime(vakaTime).toTimeString());  
		sb.append(", localTimeOffs=").append(localTimeOffset);
		sb.append(", subSecondId=").append(subSecondId);
		sb.append(", sourceAddr=").append(sourceAddress);
		sb.append(", subSourceAddr=").append(subSourceAddress);
		sb.append(", datapart1=").append(dataPart1);
		sb.append(", eventType=").append(eventType);
		sb.append(", method=").append(method);
		sb.append(", operation=").append(operation);
		sb.append(", defAsAlarm=").append(definedAsAlarm);
		sb.append(", user=").append(user);
		sb.append("]");
		if(dataPart != null && dataPart.length > 0)
		{
			sb.append(", datapart[");
			String sep = "";
			for(int i = 0; i < dataPart.length; i++)
			{
				// Masking with 0xff keeps negative bytes to two hex digits, so -1 prints as 0xff.
				sb.append(sep).append(String.format("0x%02x", dataPart[i]&0xff));
				sep = ",";
			}
			sb.append("]");
		}
		
		return sb.toString();
	}
	
}
