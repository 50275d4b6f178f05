package com.talriro.ua;

import com.talriro.caps.ServerConfig;
import com.talriro.utility.Utilities;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Holds properties (read from a file) for a multiple servers environment. The file properties name must match the following convention: 
 * the 'multi' property must be present and set to true. If set to true then 
 * the properties from properties file may be referenced using the selected server name as prefix ex.: repository1.node. Selected server must be chosen via setSelectedServer() method. 
 * If setSelectedServer() was not called or is empty string "", the properties file should not contain server names, all properties refer to the default (same) server.
 * The getNode() and getPort() methods may be used to return selected server properties.
 *
 */
public class MultiServerProperties extends Properties {
	
	private static final long serialVersionUID = 0;
	private static Logger log4j = Logger.getLogger(CapsUserPermissionManager.class);

	private static final String MULTI_PROP = "multi"; //if set to true this property indicates that the application is supposed to run in a multi-server environment
	private String selectedServer = "";
	
	/**
	 * Reads the properties either from the given URL or, if it is null, from the received filename.
	 * @param url where the application was loaded, if null try read properties from filename.
	 * @param filename properties file name to read from.
	 * @param aSelectedServer the selected server name which can be then used in getNode(), getPort() et al. methods.
	 * If null, no prefix is used.
	 */	
	public MultiServerProperties(URL url, String filename, String aSelectedServer) {
		// With no URL the file is read directly.
		if (url==null) {
			if (filename!=null) {
				try (FileInputStream fi = new FileInputStream(filename)) {
					load(fi);
				}
				catch (FileNotFoundException ex) {
					// A failed read is only logged at debug level. The object keeps whatever was
					// loaded before the failure, which may be nothing.
					log4j.debug("Error reading properties from file " + filename); 
				}
				catch (IOException ex) {
					log4j.debug("Error reading properties from file " + filename); 
				}
			}
			
		}
		else {
			Utilities.loadClientPropertiesFromURL(this, url,filename);
		}
		// A server prefix is only set when multi is true. Otherwise the selected server stays
		// empty.
		if (isMultiple()) 
			setSelectedServer(aSelectedServer);
	
	}

	public MultiServerProperties(String filename, String aSelectedServer) {
		Properties properties = Utilities.loadProperties(filename);
		this.putAll(properties);

		if (isMultiple()) 
			setSelectedServer(aSelectedServer);
	}

	/**
	 * Same as passing an empty server name, so keys are read without any prefix.
	 */
	public MultiServerProperties(String filename) {
		this (filename, "");
	}
	
    /**
     * The caller keeps ownership of the stream, because Properties.load leaves it open. No
     * selected server is set on this path.
     */
    public MultiServerProperties(InputStream is){
    	
		try {
			super.load(is);
		}
		catch (IOException ex) {
			log4j.debug("Error loading properties from input stream"); 
		}
    }
	
	/**
	 * Returns true if properties have 'multi' property present and set to true.
	 * @return true if the 'multi' property is set to true.
	 */
	public boolean isMultiple() {
		// A missing property counts as false. Only the exact lower-case text true enables multi
		// mode, so TRUE or yes do not.
		String s = super.getProperty(MULTI_PROP, Boolean.FALSE.toString());
		return (s.equals(Boolean.TRUE.toString()));
	}
	
	/**
	 * Returns Vector with server names listed in this properties.
	 * @return Vector with server names listed in this properties.
	 */
	public Vector<String>  getServers() {

		Vector<String> v = new Vector<String>();
		if (!isMultiple())
			return v;
		
		// Reads server.0, server.1, and so on until the first missing index. A gap ends the list,
		// so server.0 plus server.2 yields one name.
		int i = 0;
		while (true) {
			String servername = super.getProperty("server."+i );
			if (servername == null)
				break;
			v.add(servername);
			i++;
		}
		return v;

	}
	
	/**
	 * Sets selected server name. This name will be used as prefix for obtaining names of properties
	 * mentioned in getNode, getPort, etc methods. If set to null, an empty string is used and the properties have no prefix (like "server1.").
	 * @param server to be set
	 */
	public void setSelectedServer(String server) {
		if (server!=null)
			selectedServer = server;
		else
			selectedServer="";
		
	}
	
	/**
	 * Returns currently selected server. If no selected server was set via the setSelectedServer() for this object, an empty string will be returned meaning that no prefix will be used for property name in getNode, etc.
	 * @return currently selected server, or an empty string if none was set.
	 */
	public String getSelectedServer() {
		return selectedServer;
	}
	
	
	
	/**
	 * Returns the ip (node) from host:port value of the port property named as aKey plus the selected server prefix,
	 * falling back to the node property.
	 * @param aKey
	 * @return the node
	 */
	public String getNode(String aKey) {
		String prop = "";
		// With no selected server, aKey.port is read and the fallback is aKey.node, defaulting to
		// an empty string. With a server selected, the fallback is server.node for every aKey and
		// may be null. Example: server repository1, key db and repository1.db.port=h1:5000 give
		// h1.
		if (selectedServer.length() == 0) {
			prop = getProperty(selectedServer + aKey +".port");
			return ((prop!=null && prop.indexOf(":")!=-1) ? prop.substring(0, prop.indexOf(":")) :  getProperty(aKey + ".node", ""));
		} else {
			prop  = getProperty(selectedServer +"."+aKey +".port");
			return ((prop!=null && prop.indexOf(":")!=-1) ? prop.substring(0, prop.indexOf(":")) :  getProperty(selectedServer+".node"));
		}
		
	}

	/**
	 * Returns the ip (node) from host:port value of property named as aKey plus the selected server prefix, i.e. same as getProperty(selectedServer".aKey, value)
	 * @param aKey
	 * @param value
	 * @return the ip (node) address of property named as aKey plus the selected server prefix, or null if the value contains no host
	 */
	public String getNode(String aKey, String value) {

		// In multi mode the node comes only from a .node property and no host:port value is split.
		// When a server is selected, aKey is ignored.
		if (isMultiple())
			return selectedServer.length()==0 ?  getProperty(aKey + ".node", value) : getProperty(selectedServer + ".node", value);
		
		String hostPort = getProperty(aKey, value);
		String host = null;
		if (hostPort!=null) { 
			int idx = hostPort.indexOf(":");
			// idx>0 means a value starting with a colon, such as :5000, gives null. A value with
			// no colon also gives null, even when it is the default.
			if (idx>0)
				host=  hostPort.substring(0, idx);
		}
		return host;
	}
	
	
	/**
	 * Returns the port from host:port value of property named as argument plus the selected server prefix.
	 * @param aKey
	 * @return the port, or 0 if it cannot be resolved
	 */
	public short getPort(String aKey) {
		// In multi mode the key gets the .port suffix, otherwise aKey is used as is. The text
		// after the first colon is parsed. With no colon the whole value is parsed, so 5000 gives
		// 5000. Any parse failure, including a port above 32767 that cannot fit a short, yields 0.
		String key = getKeyForPort(aKey);
		String port = "";
		short s = 0;
		try {
			port = getProperty(key);
			if (port!=null) {
				port = port.substring(port.indexOf(":")+1);
				s = Short.parseShort(port);
			}
		}
		catch (Exception ex) {
			log4j.debug("Error parsing port property = "+port);
		}
		return s;
	}
	
	/**
	 * Returns the server host string from host=&lt;node&gt;:&lt;port&gt; property of host overriden by local server config overrides,
	 * where host = argument for non-multiples server name or selectedServer.argument for multi-servers confs.
	 * @param aKey - the server name key to lookup from the property array.
	 * @return node value of this property.
	 */
	private String getHost(String aKey) {
		// Returns null if the property is missing or has no colon. A value like :5000 gives an
		// empty host, not null.
		String key = getKeyForPort(aKey);
		String value = getProperty(key);
		if (value == null)
			return null;
		String host = null;
        int idx = value.indexOf(":");
        if (idx > -1)
        	host=value.substring(0, idx);
        return host;
	}
	/**
	 * Non-multi: key unchanged. Multi with no server: db becomes db.port. Multi with server s1: db
	 * becomes s1.db.port.
	 */
	private String getKeyForPort(String aKey) {
		String key = aKey;
		if (isMultiple()) { 
			if (selectedServer.length() == 0) {
				key = selectedServer + key + ".port";
			} else {
				key = selectedServer +"."+key +".port";
			}
		}
		return key;
	}
	
	/**
	 * Returns the port property value named as key plus the selected server prefix, i.e. same as getProperty(selectedServer".key.port, value)
	 * @param key
	 * @param value default value
	 * @return the property value
	 */
	public String getPort(String key, String value) {
		// Uses the same key rule as getKeyForPort but returns the raw value without splitting it
		// at the colon.
		if (isMultiple()) {
			if (selectedServer.length() == 0) {
				key = selectedServer + key + ".port";
			} else {
				key = selectedServer +"."+key +".port";
			}
		}
		return getProperty(key, value);
	}
	
	/**
	 * 
	 *  Constructs ServerConfig by using local overrides in node/port properties to server configuration
	 * encoded in conf file address property = host:port.
	 * If local overrides cannot be found, return the host/port from overall config. 
	 * @param key - the key for local overides and value config
	 * @param defHost - if the host cannot be resolved from overall nor from local override properties the defHost will be set.
	 * @param defPort - if the port cannot be resolved from overall nor from local override properties the defPort will be set.
	 * @param timeout - timeout to apply to constructed @p ServerConfig.
	 * @return the new ServerConfig object with properties resolved from local overrides if any or overall server config value or, if not, default arguments.
	 */
	public ServerConfig getServerConfig(String key, String defHost, short defPort, int timeout) {
		// Precedence for the host: the host part of the port property, then getNode, then defHost.
		// A port of 0 means unresolved, so defPort is used instead.
		String resultedHost = getNode(key, defHost);
		String overridenHost = getHost(key);
		resultedHost = (overridenHost != null) ? overridenHost : resultedHost;
		
		short resultedPort = getPort(key);
		
		String host = (resultedHost != null) ?  resultedHost : defHost;
		short port = (resultedPort != 0) ?  resultedPort : defPort;

		ServerConfig sc = new ServerConfig(host, port, timeout);
		
		return sc;
	}

}
