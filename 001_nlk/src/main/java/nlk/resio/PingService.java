/*
 * Answers a single line read from a client. A bare ping gets an OK line back, and a ping carrying
 * a services request gets the Vector of matching registered servers from ServerRegistrar. The
 * connection is closed after every request, including failed ones.
 */
package nlk.resio;

import edu.uwf.io.CommHelper;
import edu.uwf.server.Service;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import nlk.util.ServerRegistrar;

public class PingService extends Service
{
    /**
	 * Answers ping requests.
	 * "PING_REQUEST:<services request>" is answered with the Vector of
	 *  requested services (falling back to "indexer" services if none are found).
	 * "PING_REQUEST" is answered with "PING_OK".
	 */
    
    public static final String PING = "PING_REQUEST";
    public static final String OK = "PING_OK";
    
    public static final String SERVICE_NAME = "PingService";
	/**
	 * Milliseconds for Socket.setSoTimeout, so a blocking read on this socket gives up after 30
	 * seconds.
	 */
	static final int DEFAULT_TIMEOUT = 30000; //set it up to 30 seconds
	  
	public PingService() { }
	public void handleRequest(CommHelper commHelper, boolean bSocketFromClient)
	{
		try
		{
			commHelper.getSocket().setSoTimeout(DEFAULT_TIMEOUT);  
			String line = commHelper.receiveLine();
			
			if (line.startsWith(PING + ":"))
			{
				// Splits at the first colon, so "PING_REQUEST:a:b" yields the request "a:b".
				int index = line.indexOf(':');
				String service = line.substring(index+1);
				Vector servers = ServerRegistrar.getRequestedServices(service);
				// When nothing matches, the request is rebuilt for the indexer type with an empty
				// parameter, and that result is sent even if it is empty too.
				if (servers.isEmpty())
				{
					String type = "indexer";
					 String param = "";
					 service = ServerRegistrar.createServicesRequest(type, param);
  				     servers = ServerRegistrar.getRequestedServices(service);					
				}
				// Any other line gets no reply at all; the connection is simply closed.
				commHelper.sendObject(servers);
			}
			else if (line.equalsIgnoreCase(PING))
				commHelper.sendLine(OK);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		//disconnect
		commHelper.closeConnection();				
	}
	
	public boolean initService()
	{
		return true;
	}

	public boolean okToStopService()
	{
		return false;
	}

	public void restartService()
	{

	}

	public String getServiceType()
	{
		return null;
	}

	public Hashtable getAttributes()
	{
		return null;
	}

	public String getServiceName()
	{
		return SERVICE_NAME;
	}

	public Serializable requestToService(Serializable data,
			boolean bSocketFromClient)
	{
		return null;
	}	
	
}
