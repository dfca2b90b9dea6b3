package nlk.serverManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import nlk.base.ServerId;
import nlk.cmapSrvLoc.ServerInfo;

/**
 * Static holder that gets the list of default Servers
 * from the property file <code>places.txt</code>, and stores them in an
 * internal Hashtable keyed by the serviceType of one of the servertypes
 * listed in the <code>places.txt</code> property file
 *
 */
public class DefaultList {
		
	/** Gets the Enumeration of default server entries corresponding to the given ServiceType
	 * from the list in the <code>places.txt</code> property file.
	 * @param serviceType The serviceType of Servers to get.
	 * @return An <code>Enumeration</code> over the ServerEntry objects 
	 * corresponding to the list in the <code>places.txt</code> property file,
	 * or an empty Enumeration if no servers are defined for the
	 * given serviceType in the <code>places.txt</code> property file
	 */
	public synchronized static Enumeration getDefaultListOfServers(String serviceType) {
		checkInited();
		Hashtable hTab = (Hashtable)_defaultLists.get(serviceType);
		if(hTab != null) {
			return hTab.elements();
		} else {
	   		return new Vector().elements();
		}
	}

	/**
	 * Checks whether this key is for a default server.
     * @param serviceType The service type.
	 * @param key The key of the server to be checked.
     * @return True if the given key is a default server, false otherwise.
	 */
	public synchronized static boolean isDefaultServer(String serviceType, String key) {
		checkInited();
		Hashtable hTab = (Hashtable)_defaultLists.get(serviceType);
		if(hTab != null) {
			return hTab.containsKey(key);
		} else {
	   		return false;
		}		
	}
	
	/** Checks to see if the list of server defaults exists, creating it
	 * if not
	 * @see #createDefaultLists()
	 */
	private static void checkInited() {
		if (!_inited) {
			createDefaultLists();
			_inited = true;
		}
	}
		
	/**
	 * Checks to see if the list file exists, and 
	 * constructs the data structures which hold the default list of Servers
	 * with their appropriate key, with the serviceType as the top out-most
	 * key, and with the value being a Hashtable which represents the list of
	 * Server definitions as the value, organized by the server definitions'
	 * keys.	 
	 */
	private static void createDefaultLists() {
		if (checkFile()) {	
			Properties prop = new Properties();
			FileInputStream in = null;
			try {
			  in = new FileInputStream(DEFAULT_LIST_FILE);
			  prop.load(in);
			} catch(IOException ie) {
			  ie.printStackTrace();
			} finally {
			  if (in != null) {
			    try { in.close(); } catch(IOException ce) { }
			  }
			}

			//strict order needs to be maintained for the properties
			for(int i=0;;i++) {
				String pre = "server" + i;
				String type = prop.getProperty(pre+".type");
				if (type == null) break;
				String name = prop.getProperty(pre+".name");
			   	String host = prop.getProperty(pre+".host");
				if (name != null && host != null) {
					int port;
					int webserverPort;
					name = name.trim();
					host = host.trim();
					if (host.length() == 0) { // empty host ignored (server ignored)
						continue;	
					}
					if (name.length() == 0) { // empty is reset to host name
						name = host;
					}	
					try {
						String port_str = prop.getProperty(pre + ".port", "4447");
					  	port = Integer.parseInt(port_str);		
					  	port_str = prop.getProperty(pre + ".webserverport", "80");
					  	webserverPort = Integer.parseInt(port_str);		
					} catch(Exception e) {
						e.printStackTrace();
					  	continue; // ignore
					}

					ServerInfo sInfo = createServerInfo("cmapV3", name, host, port, webserverPort);
					SourceInfo sourceInfo = new SourceInfo();
					ServerEntry se = new ServerEntry(sInfo, sourceInfo);
					se.getServerInfoRef().setPreferred(true);
					putServerEntry(se);
				}
			}			
		}
	}

	/**
	 * Creates a new ServerInfo object using the service name as id and name,
	 * the host name as registration address and host, and "cmapdp,public" as scope
	 * @param serviceType The serviceType of the server to create
	 * @param serviceName The name of the service.
	 * @param serviceHostname The hostname of the service.
	 * @param port The port number of the Map Server to connect to
	 * @param webserverPort The web server port number.
	 * @return The ServerInfo object.
	 */
	private static ServerInfo createServerInfo(
		String serviceType,
		String serviceName,
		String serviceHostname,
		int port,
		int webserverPort
	) {
		Hashtable attributes = new Hashtable();
		attributes.put("scope", "cmapdp,public");
		attributes.put("webserverPortNumber",String.valueOf(webserverPort)); 

		return new ServerInfo(
			serviceName, serviceName, serviceHostname, serviceHostname,	port,
			new ServerId().toString(), new Vector(), serviceType, attributes
		); 
	}

	/** 
	 * Puts the given ServerEntry in the Default list
	 * @param se The ServerEntry to be put in the Default list	 
	 */
	private static void putServerEntry(ServerEntry se) {
		String serviceType = se.getServiceType();
		Hashtable defaultServers = (Hashtable)_defaultLists.get(serviceType);
		if (defaultServers == null) {
			defaultServers = new Hashtable();
			_defaultLists.put(serviceType, defaultServers);
		}
		defaultServers.put(se.getKey(), se);
	}
	
	/**
	 * Checks the given file to see that it is valid
	 * @return Whether the file is valid.
	 */
	private static boolean checkFile() {
		File file = new File(DEFAULT_LIST_FILE);
		if(!file.exists() || !file.isFile()) {
			System.out.println("Default list of Places not found (File '" +
				file.getAbsolutePath() + "' does not exist).");
	   		return false;
		}
		return true;
	}

	/** The file containing the default list, relative to the working directory.
	 */
	public static final String DEFAULT_LIST_FILE = "places.txt";
		
	/** Holds all <code>Hashtables</code> containing default lists of
	 * Servers, keyed by their corresponding serviceType.
	 */
	private static final Hashtable _defaultLists = new Hashtable();
	
	/** Whether the default servers have been initialized	 
	 */
	private static boolean _inited = false;
	
} // end of DefaultList
