/*
 * Holds the configuration of one entry phone as a database record of type 13. It covers call
 * timing and DTMF keys, the controller's IPv4 settings, SIP transports, SRTP, STUN/TURN/ICE and
 * media options, one SIP account with credentials, dial routes and three accepted-call bytes.
 * Published getters and setters expose the fields, init fills defaults, and readObject and
 * writeObject turn the fields into a binary layout placed after the base record's data. That
 * layout changes with getClevel and isFactor100, so both methods must test these the same way and
 * keep the same field order. IPv4 values are kept as unsigned 32-bit numbers in longs and become
 * Inet4Address only in the accessors.
 */
package pico.db;

import java.io.IOException;
import java.net.Inet4Address;
import java.nio.ByteBuffer;

import pico.comm.NetworkUtils;
import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;
import pico.utils.ArrayHelper;

/**
 * Both constructors pass record type 13 to the base class, the same type EntryPhoneInfo uses,
 * which is the reduced form convertToInfoRecord builds.
 */
public class EntryPhone extends DBRecord
{
	/**
	 * Client doesn't send SRTP offers and answers: RTP / AVP SDP media
	 */
	public static final int SRTP_SECURE_SIGNALING_NONE = 0;
	/**
	 * Use TLS transport: RTP/SAVP SDP Media with crypto attribute without transport attribute
	 */
	public static final int SRTP_SECURE_SIGNALING_TLS = 1;
	/**
	 * Use sips scheme: RTP/SAVP SDP Media with crypto attribute without transport attribute
	 */
	public static final int SRTP_SECURE_SIGNALING_SIPS = 2;
	/**
	 * Use TCP transport
	 */
	public static final int TURN_CONNECTION_TYPE_TCP = 1;
	/**
	 * Use UDP transport
	 */
	public static final int TURN_CONNECTION_TYPE_UDP = 0;

	/**
	 * Disabled
	 */
	public static final int USE_SRTP_DISABLED = 0;
	/**
	 * Optional
	 */
	public static final int USE_SRTP_OPTIONAL = 1;
	/**
	 * Mandatory
	 */
	public static final int USE_SRTP_MANDATORY = 2;

	/**
	 * Bit flags for dialRoutes, combined with OR: local SIP plus external SIP is 0x01 | 0x04 =
	 * 0x05. dialRoutes is serialized as one byte, so only flags within the low eight bits survive
	 * writeObject.
	 */
	public static final int DIAL_ROUTE_FLAG_LOCAL_SIP = 0x01;
	public static final int DIAL_ROUTE_FLAG_ANALOG_LINE = 0x02;
	public static final int DIAL_ROUTE_FLAG_EXTERNAL_SIP = 0x04;


    /**
     * Default controller address set by init, in the same unsigned 32-bit long form as gateway,
     * netmask and the DNS fields, and converted by NetworkUtils in getIp.
     */
    public static final long DEFAULT_IP = 0x0A000033L;

    
	/**
	 * Timing and DTMF values are serialized as one byte each and only below controller level 33.
	 * readUnsignedByte returns 0 to 255, so a talkingTime of 300 is written as 300 & 0xff = 44 and
	 * reads back as 44.
	 */
	private int talkingTime;
	private int callingTime;
	private int dtmfExtendTalkingTime;
	private int dtmfOpenUp;
	private int dtmfHangUp;
	/**
	 * setMaxShortNumbers limits this to 0, 1 or 2, but readObject assigns the read byte without
	 * that check.
	 */
	private int maxShortNumbers;
	private boolean acceptAreaCode;
	private boolean allowExtendingTalkingTime;
	private boolean answerByUsingOpenUpKey;
	
	/**
	 * Starts at -1 in init, but only its low byte is serialized, so -1 goes out as 0xFF and reads
	 * back as 255. getDoorId adds this value to the domain offset.
	 */
	private int hostNode;
	
	/**
	 * Each address holds an unsigned 32-bit value in a long, which readUnsignedInt and
	 * writeUnsignedInt move as four bytes.
	 */
	private long gateway;
	private long netmask;
	private long ip;
	private long dns1;
	private long dns2;
	
	// advanced sip networking
	private int maxCalls;
	/**
	 * Text settings such as this one are read and written with a size argument of 32 in both
	 * readStr and writeStr.
	 */
	private String proxyServer;
	private boolean noForceLooseRoutes;
	private String stunDomain;
	private String stunHost;
	
	
	/**
	 * Takes one of the USE_SRTP_ constants and is serialized as a single byte.
	 */
	private int useSrtp;
	/**
	 * Takes one of the SRTP_SECURE_SIGNALING_ constants and is serialized as a single byte.
	 */
	private int srtpSecureSignaling;
	private boolean enableUDP;
	private boolean enableTCP;
	private boolean enableTLS;
	/**
	 * The port fields, including rtpPort, are serialized as unsigned shorts, giving a range of 0
	 * to 65535. init sets 5060 for TCP and UDP and 5061 for TLS.
	 */
	private int tcpPort;
	private int udpPort;
	private int tlsPort;
	
	private boolean enableTurn;
	/**
	 * Takes one of the TURN_CONNECTION_TYPE_ constants. init selects UDP.
	 */
	private int turnConnectionType;
	private String turnServer;
	private boolean enableIce;

	private boolean useDnsSrv;
	private boolean usePayload101;

	private int rtpPort;

	// media options
	private int pTime;


	private boolean noVad;
	private int addCodec;
	
	// account info
	private String accountId;
	private String accountRegistrar;
	private String accountContact;
	private String accountContactParams;
	private String accountProxy;
	private int accountRegTimeout;
	private boolean accountAllowContactRewrite;	
	private int accountKaInterval;
	private boolean accountUseSrtp;
	private boolean accountSrtpSecureSignalling;
	
	// credential info
	private String credRealm;
	private String credUsername;
	private int credDataType;
	private String credData;
	

	/**
	 * Holds a combination of DIAL_ROUTE_FLAG_ bits. init sets external SIP only.
	 */
	private int dialRoutes;
	
	/**
	 * Serialized only at controller level 35 and above. readObject always takes exactly 3 bytes,
	 * while writeObject writes the array at whatever length it has, so the array must stay 3 bytes
	 * long to keep the two methods in step.
	 */
	private byte[] acceptCalls;
	
	private int domainId;
	

	/**
	 * Creates a type-13 record with record number -1 and no serialized input.
	 */
	public EntryPhone(SystemContext context)
	{
		super(context, (short) 13, -1);
	}
	
	/**
	 * Passes the serialized buffer, record type 13 and record number -1 to the base class.
	 * Failures while reading surface as IOException.
	 */
	public EntryPhone(SystemContext context, ByteBuffer serialized)
		throws IOException
	{
		super(context, (short) 13, -1, serialized);
	}

	@Override
	public Object clone()
	{
		// Gives the copy its own acceptCalls array from cloneArray. When the array is null, the
		// copy keeps null.
		EntryPhone obj = (EntryPhone)super.clone();
		if (acceptCalls != null)
			obj.acceptCalls = (byte[])cloneArray(acceptCalls);
		return obj;
	}

	@Override
	public DBInfoRecord convertToInfoRecord()
	{
		// Builds the reduced info record for the same record number and calls store on it before
		// returning it.
		EntryPhoneInfo r = new EntryPhoneInfo(getSystemContext(), getRecordNumber());
		r.store();
		return r;
	}


	@Published
	public int getDialRoutes()
	{
		return dialRoutes;
	}

	@Published
	public byte[] getAcceptCalls()
	{
		// A null array is first replaced by three zero bytes, so a record that never had the array
		// set still returns a 3-byte value.
		if (acceptCalls == null)
			acceptCalls = new byte[3];
		return ArrayHelper.cloneByteArray(acceptCalls);
	}
	
	@Published
	public void setAcceptCalls(byte[] values)
	{
		if (acceptCalls == null)
			acceptCalls = new byte[3];
		// Stores what cloneByteArray returns for the caller's array. Its length becomes the length
		// writeObject emits at level 35 and above.
		acceptCalls = ArrayHelper.cloneByteArray(values);
	}
	

	@Published
	public void setDialRoutes(int value)
	{
		this.dialRoutes = value;
	}


	@Published
	public boolean getUseDnsSrv()
	{
		return this.useDnsSrv;
	}


	@Published
	public void setUseDnsSrv(boolean value)
	{
		this.useDnsSrv = value;
	}
	
	@Published
	public boolean getUsePayload101()
	{
		return this.usePayload101;
	}

	

	@Published
	public void setUsePayload101(boolean value)
	{
		this.usePayload101 = value;
	}

	@Published
	public int getMaxCalls()
	{
		return this.maxCalls;
	}
	
	@Published
	public boolean getNoForceLooseRoutes()
	{
		return this.noForceLooseRoutes;
	}
	
	@Published
	public int getSrtpSecureSignaling()
	{
		return this.srtpSecureSignaling;
	}
	
	@Published
	public int getPTime()
	{
		return this.pTime;
	}
	
	@Published
	public boolean getNoVad()
	{
		return this.noVad;
	}
	
	@Published
	public boolean getEnableIce()
	{
		return this.enableIce;
	}
	
	@Published
	public int getAddCodec()
	{
		return this.addCodec;
	}
	
	@Published
	public String getAccountId()
	{
		return this.accountId;
	}
	
	@Published
	public String getAccountRegistrar()
	{
		return this.accountRegistrar;
	}
	
	@Published
	public String getAccountContact()
	{
		return this.accountContact;
	}
	
	@Published
	public String getAccountContactParams()
	{
		return this.accountContactParams;
	}
	
	@Published
	public String getAccountProxy()
	{
		return this.accountProxy;
	}
	
	@Published
	public int getAccountRegTimeout()
	{
		return this.accountRegTimeout;
	}
	
	@Published
	public boolean getAccountAllowContactRewrite()
	{
		return this.accountAllowContactRewrite;
	}
	
	@Published
	public int getAccountKaInterval()
	{
		return this.accountKaInterval;
	}
	
	@Published
	public boolean getAccountSrtpSecureSignalling()
	{
		return this.accountSrtpSecureSignalling;
	}
	
	@Published
	public String getCredRealm()
	{
		return this.credRealm;
	}
	
	@Published
	public String getCredUsername()
	{
		return this.credUsername;
	}
	
	@Published
	public int getCredDataType()
	{
		return this.credDataType;
	}
	
	@Published
	public String getCredData()
	{
		return this.credData;
	}
	
	@Published
	public void setMaxCalls(int value)
	{
		this.maxCalls = value;
	}

	@Published
	public void setNoForceLooseRoutes(boolean value)
	{
		this.noForceLooseRoutes = value;
	}
	
	@Published
	public void setSrtpSecureSignaling(int value)
	{
		this.srtpSecureSignaling = value;
	}
	
	@Published
	public void setPTime(int value)
	{
		this.pTime = value;
	}
	
	@Published
	public void setNoVad(boolean value)
	{
		this.noVad = value;
	}
	
	@Published
	public void setAddCodec(int value)
	{
		this.addCodec = value;
	}
	
	@Published
	public void setAccountId(String value)
	{
		this.accountId = value;
	}
	
	@Published
	public void setAccountRegistrar(String value)
	{
		this.accountRegistrar = value;
	}
	
	@Published
	public void setAccountContact(String value)
	{
		this.accountContact = value;
	}
	
	@Published
	public void setAccountContactParams(String value)
	{
		this.accountContactParams = value;
	}
	
	@Published
	public void setAccountProxy(String value)
	{
		this.accountProxy = value;
	}
	
	@Published
	public void setAccountRegTimeout(int value)
	{
		this.accountRegTimeout = value;
	}
	
	@Published
	public void setAccountAllowContactRewrite(boolean value)
	{
		this.accountAllowContactRewrite = value;
	}
	
	@Published
	public void setAccountKaInterval(int value)
	{
		this.accountKaInterval = value;
	}
	
	@Published
	public void setAccountSrtpSecureSignalling(boolean value)
	{
		this.accountSrtpSecureSignalling = value;
	}
	
	@Published
	public void setCredRealm(String value)
	{
		this.credRealm = value;
	}
	
	@Published
	public void setCredUsername(String value)
	{
		this.credUsername = value;
	}
	
	@Published
	public void setCredDataType(int value)
	{
		this.credDataType = value;
	}
	
	@Published
	public void setCredData(String value)
	{
		this.credData = value;
	}

	
	
	
	@Published
	public boolean getAcceptAreaCode()
	{
		return this.acceptAreaCode;
	}
	
	@Published
	public boolean getAllowExtendingTalkingTime()
	{
		return this.allowExtendingTalkingTime;
	}
	
	@Published
	public boolean getAnswerByUsingOpenUpKey()
	{
		return this.answerByUsingOpenUpKey;
	}
	
	@Published
	public int getCallingTime()
	{
		return this.callingTime;
	}
	
	
	@Published
	public Inet4Address getDNS1()
	{
		// Converts the stored unsigned 32-bit value with NetworkUtils. The same pattern is used
		// for dns2, gateway, ip and netmask.
		return NetworkUtils.longToInet4Address(dns1);
	}
	
	@Published
	public Inet4Address getDNS2()
	{
		return NetworkUtils.longToInet4Address(dns2);
	}
	
	
	@Published
	public int getDTMFExtendTalkingTime()
	{
		return this.dtmfExtendTalkingTime;
	}
	
	@Published
	public int getDTMFHangUp()
	{
		return this.dtmfHangUp;
	}
	
	@Published
	public int getDTMFOpenUp()
	{
		return this.dtmfOpenUp;
	}
	
	
	@Published
	public boolean getEnableTCP()
	{
		return this.enableTCP;
	}
	
	
	@Published
	public boolean getEnableTLS()
	{
		return this.enableTLS;
	}
	
	@Published
	public boolean getEnableTurn()
	{
		return this.enableTurn;
	}
	
	@Published
	public boolean getEnableUDP()
	{
		return this.enableUDP;
	}
	
	@Published
	public Inet4Address getGateway()
	{
		return NetworkUtils.longToInet4Address(gateway);
	}
	
	@Published
	public int getHostNode()
	{
		return this.hostNode;
	}
	
	@Published
	public Inet4Address getIp()
	{
		return NetworkUtils.longToInet4Address(ip);
	}
	
	@Published
	public int getMaxShortNumbers()
	{
		return this.maxShortNumbers;
	}
	
	@Published
	public Inet4Address getNetmask()
	{
		return NetworkUtils.longToInet4Address(netmask);
	}
	
	@Published
	public int getTalkingTime()
	{
		return this.talkingTime;
	}
	
	@Published
	public String getProxyServer()
	{
		return this.proxyServer;
	}
	
	@Published
	public int getRTPPort()
	{
		return this.rtpPort;
	}
	
	@Published
	public String getStunDomain()
	{
		return this.stunDomain;
	}
	
	@Published
	public String getStunHost()
	{
		return this.stunHost;
	}
	
	@Published
	public int getTCPPort()
	{
		return this.tcpPort;
	}
	
	@Published
	public int getTLSPort()
	{
		return this.tlsPort;
	}
	
	@Published
	public int getTurnConnectionType()
	{
		return this.turnConnectionType;
	}
	
	@Published
	public String getTurnServer()
	{
		return this.turnServer;
	}
	
	@Published
	public int getUDPPort()
	{
		return this.udpPort;
	}
	
	@Published
	public int getUseSrtp()
	{
		return this.useSrtp;
	}
	
	@Override
	public void init()
	{
		// Base defaults are set first, then this class assigns its own. Fields not assigned here,
		// such as dns1, dns2, pTime, addCodec, domainId, the account fields, credUsername,
		// credDataType and credData, keep their existing values.
		super.init();
		hostNode = -1;
		ip = DEFAULT_IP;
		gateway = 0;
		netmask = 0;
		maxShortNumbers = 1;
		talkingTime = 60;
		callingTime = 60;
		dtmfExtendTalkingTime = 2;
		dtmfOpenUp = 5;
		dtmfHangUp = 0;
		acceptAreaCode = false;
		allowExtendingTalkingTime = false;
		answerByUsingOpenUpKey = false;
		
		maxCalls = 5;
		noForceLooseRoutes = false;
		proxyServer = "";
		stunDomain = "";
		stunHost = "";
		useSrtp = 0;
		srtpSecureSignaling = 0;
		enableTCP = true;
		enableUDP = true;
		enableTLS = false;
		credRealm = "*";
		tcpPort = 5060;
		udpPort =5060;
		tlsPort = 5061;
		rtpPort = 4001;
		
		noVad = false;
		enableIce = false;
		enableTurn = false;
		turnConnectionType = TURN_CONNECTION_TYPE_UDP;
		turnServer = "";

		useDnsSrv = true;
		usePayload101 = true;
		
		dialRoutes = DIAL_ROUTE_FLAG_EXTERNAL_SIP;
		// A new three-byte array matches the size readObject takes at level 35 and above.
		acceptCalls = new byte[3];
	}
	

	@Published
	public void setAcceptAreaCode(boolean value)
	{
		this.acceptAreaCode = value;
	}
	
	@Published
	public void setAllowExtendingTalkingTime(boolean value)
	{
		this.allowExtendingTalkingTime = value;
	}
	
	@Published
	public void setAnswerByUsingOpenUpKey(boolean value)
	{
		this.answerByUsingOpenUpKey = value;
	}

	@Published
	public void setCallingTime(int value)
	{
		this.callingTime = value;
	}

	@Published
	public void setDNS1(Inet4Address value)
	{
		// Stores the address as an unsigned 32-bit long so writeObject can emit it with
		// writeUnsignedInt.
		this.dns1 = NetworkUtils.Inet4AddressToLong(value);
	}

	@Published
	public void setDNS2(Inet4Address value)
	{
		this.dns2 = NetworkUtils.Inet4AddressToLong(value);
	}

	@Published
	public void setDTMFExtendTalkingTime(int value)
	{
		this.dtmfExtendTalkingTime = value;
	}

	@Published
	public void setDTMFHangUp(int value)
	{
		this.dtmfHangUp = value;
	}

	@Published
	public void setDTMFOpenUp(int value)
	{
		this.dtmfOpenUp = value;
	}

	@Published
	public void setEnableIce(boolean value)
	{
		this.enableIce = value;
	}

	@Published
	public void setEnableTCP(boolean value)
	{
		this.enableTCP = value;
	}

	@Published
	public void setEnableUDP(boolean value)
	{
		this.enableUDP = value;
	}

	@Published
	public void setEnableTLS(boolean value)
	{
		this.enableTLS = value;
	}

	@Published
	public void setEnableTurn(boolean value)
	{
		this.enableTurn = value;
	}

	@Published
	public void setGateway(Inet4Address value)
	{
		this.gateway = NetworkUtils.Inet4AddressToLong(value);
	}

	@Published
	public void setHostNode(int value)
	{
		this.hostNode = value;
	}

	@Published
	public void setIp(Inet4Address value)
	{
		this.ip = NetworkUtils.Inet4AddressToLong(value);
	}

	@Published
	public void setMaxShortNumbers(int value)
	{
		// Any value outside 0 to 2, such as 3 or -1, throws IllegalArgumentException and leaves
		// the stored value unchanged.
		if ((value != 0) && (value != 1) && (value != 2))
			throw new IllegalArgumentException();
		this.maxShortNumbers = value;
	}

	@Published
	public void setNetmask(Inet4Address value)
	{
		this.netmask = NetworkUtils.Inet4AddressToLong(value);
	}

	@Published
	public void setProxyServer(String value)
	{
		this.proxyServer = value;
	}

	@Published
	public void setRTPPort(int value)
	{
		this.rtpPort = value;
	}

	@Published
	public void setStunDomain(String value)
	{
		this.stunDomain = value;
	}

	@Published
	public void setStunHost(String value)
	{
		this.stunHost = value;
	}
	
	@Published
	public void setTalkingTime(int value)
	{
		this.talkingTime = value;
	}

	@Published
	public void setTCPPort(int value)
	{
		this.tcpPort = value;
	}

	@Published
	public void setTLSPort(int value)
	{
		this.tlsPort = value;
	}

	@Published
	public void setTurnConnectionType(int value)
	{
		this.turnConnectionType = value;
	}

	@Published
	public void setTurnServer(String value)
	{
		this.turnServer = value;
	}

	@Published
	public void setUDPPort(int value)
	{
		this.udpPort = value;
	}

	@Published
	public void setUseSrtp(int value)
	{
		this.useSrtp = value;
	}


	@Published(context = 3)
	public int getDomainId() 
	{
		// On factor-100 controllers at level 33 and above, the record number serves as the domain
		// id and the stored field is ignored. The field itself is serialized only for factor-100
		// below level 33.
		return ((isFactor100()) && (getClevel() >= 33)) ? getRecordNumber() : domainId;
	}

	
	@Published(context = 3)
	public void setDomainId(int value) 
	{
		this.domainId = value;
	}
	

	public int getDoorId()
	{
		// Each domain owns a block of MAX_DOORS_PER_DOMAIN ids, and hostNode is the offset inside
		// that block. With a limit of 16, domain 2 and hostNode 5 give 2 * 16 + 5 = 37. Because
		// getDomainId is used, a factor-100 record at level 33 or above is placed by its record
		// number.
		return (getDomainId() * getDBMetrics().MAX_DOORS_PER_DOMAIN) + this.hostNode;
	}

	
	
	@Override
	public void readObject(ByteBuffer b)
			throws IOException
	{
		super.readObject(b);
		// The level and factor-100 flag are read once here and decide which optional fields exist.
		// writeObject tests the same conditions in the same order, so a change to either method
		// must be mirrored in the other or every later field shifts.
		int clevel = getClevel();
		boolean isf100 = isFactor100();
		
		// How many bytes come before ip depends on the record. For factor-100 below level 33 it is
		// 1 + 1 + 4 + 1 + 1 + 1 = 9 bytes. At level 33 or above it is 1 byte (hostNode), plus the
		// skipped byte on factor-100, giving 2.
		if (clevel < 33)
		{
	        maxShortNumbers = TypeReader.readUnsignedByte(b);
	        acceptAreaCode = TypeReader.readBoolean(b);
		}
        if ((isf100) && (clevel < 33))
        	domainId = b.getInt();
        hostNode = TypeReader.readUnsignedByte(b);
        if (isf100)
	        TypeReader.readUnsignedByte(b); // skipped byte
        if (clevel < 33)
        	allowExtendingTalkingTime = TypeReader.readBoolean(b);
		// controller IP address and network settings
		ip = TypeReader.readUnsignedInt(b);
		netmask = TypeReader.readUnsignedInt(b);
		gateway = TypeReader.readUnsignedInt(b);
		// These six bytes, five timing values and the open-up-key flag, exist only below level 33.
		if (clevel < 33)
		{
	        // controller talking/calling time
	        talkingTime = TypeReader.readUnsignedByte(b);
	        callingTime = TypeReader.readUnsignedByte(b);
	        dtmfExtendTalkingTime = TypeReader.readUnsignedByte(b);
	        dtmfOpenUp = TypeReader.readUnsignedByte(b);
	        dtmfHangUp = TypeReader.readUnsignedByte(b);
	        answerByUsingOpenUpKey = TypeReader.readBoolean(b);
		}
		// dns servers
	    dns1 = TypeReader.readUnsignedInt(b);
	    dns2 = TypeReader.readUnsignedInt(b);
	    
	    // From here to usePayload101 every field is present at every level, in the same order
	    // writeObject uses.
	    maxCalls = TypeReader.readUnsignedByte(b);
	    noForceLooseRoutes = TypeReader.readBoolean(b);
		proxyServer = TypeReader.readStr(b, 32, true );
		stunDomain = TypeReader.readStr(b, 32, true );
		stunHost = TypeReader.readStr(b, 32, true );
		useSrtp = TypeReader.readUnsignedByte(b);
		srtpSecureSignaling = TypeReader.readUnsignedByte(b);
		enableUDP = TypeReader.readBoolean(b);
		enableTCP = TypeReader.readBoolean(b);
		enableTLS = TypeReader.readBoolean(b);
		udpPort = TypeReader.readUnsignedShort(b);
		tcpPort = TypeReader.readUnsignedShort(b);
		tlsPort = TypeReader.readUnsignedShort(b);
		rtpPort = TypeReader.readUnsignedShort(b);
		pTime = TypeReader.readUnsignedShort(b);
		noVad = TypeReader.readBoolean(b);
		enableIce = TypeReader.readBoolean(b);
		enableTurn = TypeReader.readBoolean(b);
		turnServer = TypeReader.readStr(b, 32, true );
		turnConnectionType = TypeReader.readUnsignedByte(b);
		addCodec = TypeReader.readUnsignedByte(b);
		TypeReader.readByteArray(b, 32);	// unused 32-byte block
		accountId = TypeReader.readStr(b, 32, true );
		accountRegistrar = TypeReader.readStr(b, 32, true );
		accountContact = TypeReader.readStr(b, 32, true );
		accountContactParams = TypeReader.readStr(b, 32, true );
		accountProxy = TypeReader.readStr(b, 32, true );
		accountRegTimeout = TypeReader.readUnsignedShort(b);
		accountAllowContactRewrite = TypeReader.readBoolean(b);
		accountKaInterval = TypeReader.readUnsignedByte(b);
		// accountUseSrtp is read and then written back by writeObject in the same position.
		accountUseSrtp = TypeReader.readBoolean(b);
		accountSrtpSecureSignalling = TypeReader.readBoolean(b);
		credRealm = TypeReader.readStr(b, 32, true );
		credUsername = TypeReader.readStr(b, 32, true );
		credDataType = TypeReader.readUnsignedByte(b);
		credData = TypeReader.readStr(b, 32, true );
		dialRoutes = TypeReader.readUnsignedByte(b);
		useDnsSrv = TypeReader.readBoolean(b);
		usePayload101 = TypeReader.readBoolean(b);
	    // Records below level 35 carry no acceptCalls bytes, so the field keeps the value it had
	    // before reading.
	    if (clevel >= 35)
	    	acceptCalls = TypeReader.readByteArray(b, 3);
	}


	@Override
	public void writeObject(ByteBuffer b)
	{
		super.writeObject(b);
		// The conditions below must match readObject exactly, because the reader relies on field
		// positions alone.
		int clevel = getClevel();
		boolean isf100 = isFactor100();

		if (clevel < 33)
		{
	        b.put((byte)maxShortNumbers);
	        TypeWriter.writeBoolean(acceptAreaCode, b);
		}
        if ((isf100) && (clevel < 33))
        	b.putInt(domainId);
        // Masking keeps only the low byte, so the -1 default from init is written as 0xFF.
        b.put((byte)(hostNode & 0xff));
        // This zero byte occupies the position readObject skips on factor-100 controllers.
        if (isf100)
        	b.put((byte)0); // skipped byte
        if (clevel < 33)
        	TypeWriter.writeBoolean(allowExtendingTalkingTime, b);
		// controller IP address and network settings
        TypeWriter.writeUnsignedInt(ip, b);
        TypeWriter.writeUnsignedInt(netmask, b);
        TypeWriter.writeUnsignedInt(gateway, b);
		if (clevel < 33)
		{
	        // controller talking/calling time
	        b.put((byte)talkingTime);
	        b.put((byte)callingTime);
	        b.put((byte)dtmfExtendTalkingTime);
	        b.put((byte)dtmfOpenUp);
	        b.put((byte)dtmfHangUp);
	        TypeWriter.writeBoolean(answerByUsingOpenUpKey, b);
		}
		// dns servers
        TypeWriter.writeUnsignedInt(dns1, b);
        TypeWriter.writeUnsignedInt(dns2, b);
        
        // maxCalls is cast to a byte, so only values from 0 to 255 come back unchanged through
        // readUnsignedByte.
        b.put((byte)maxCalls); 
        TypeWriter.writeBoolean(noForceLooseRoutes, b);
        TypeWriter.writeStr(proxyServer, b, 32 );
        TypeWriter.writeStr(stunDomain, b, 32 );
        TypeWriter.writeStr(stunHost, b, 32 );
        b.put((byte)useSrtp);
        b.put((byte)srtpSecureSignaling);
        TypeWriter.writeBoolean(enableUDP, b);
        TypeWriter.writeBoolean(enableTCP, b);
        TypeWriter.writeBoolean(enableTLS, b);
        // Ports and pTime go out as unsigned shorts, two bytes each, in the order readObject
        // expects: UDP, TCP, TLS, RTP, then pTime.
        TypeWriter.writeUnsignedShort(udpPort, b);
        TypeWriter.writeUnsignedShort(tcpPort, b);
        TypeWriter.writeUnsignedShort(tlsPort, b);
        TypeWriter.writeUnsignedShort(rtpPort, b);
        TypeWriter.writeUnsignedShort(pTime, b);
        TypeWriter.writeBoolean(noVad, b);
        TypeWriter.writeBoolean(enableIce, b);
        TypeWriter.writeBoolean(enableTurn, b);
        TypeWriter.writeStr(turnServer, b, 32 );
        b.put((byte)turnConnectionType);
        b.put((byte)addCodec);
        // Writes 32 zero bytes where readObject discards a 32-byte block, so that the account
        // fields after it keep their positions.
        TypeWriter.writeByteArray(new byte[32], b);
        TypeWriter.writeStr(accountId, b, 32);
        TypeWriter.writeStr(accountRegistrar, b, 32);
        TypeWriter.writeStr(accountContact, b, 32);
        TypeWriter.writeStr(accountContactParams, b, 32);
        TypeWriter.writeStr(accountProxy, b, 32);
        TypeWriter.writeUnsignedShort(accountRegTimeout, b);
        TypeWriter.writeBoolean(accountAllowContactRewrite, b);
        b.put((byte)accountKaInterval);
        TypeWriter.writeBoolean(accountUseSrtp, b);
        TypeWriter.writeBoolean(accountSrtpSecureSignalling, b);
        TypeWriter.writeStr(credRealm, b, 32);
        TypeWriter.writeStr(credUsername, b, 32);
        b.put((byte)credDataType);
        TypeWriter.writeStr(credData, b, 32);
      
        // Only the low byte of dialRoutes is written, which holds all three DIAL_ROUTE_FLAG_ bits.
        b.put((byte)dialRoutes);
        TypeWriter.writeBoolean(useDnsSrv, b);
        TypeWriter.writeBoolean(usePayload101, b);
		// Written only at level 35 and above, in step with readObject. The number of bytes emitted
		// is the array's own length.
		if (clevel >= 35)
			TypeWriter.writeByteArray(acceptCalls, b);
	}


}
