package nlk.resio;

import edu.uwf.utils.AppSettings;
import edu.uwf.utils.ConfigFileHandler;
import edu.uwf.utils.Exiting;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Properties;

import nlk.base.ServerId;
import nlk.exception.resio.ResioXcp;

/**
 * Settings come from a Latin-1 config file plus an in-memory transient table that never reaches
 * the file. get checks the transients first.
 */
public class CMapServerSettings implements AppSettings {

  public CMapServerSettings()  throws ResioXcp {
    this(CONFIG_FILE_NAME);
  }

  public CMapServerSettings(String configFileName) throws ResioXcp {
    // The file path is resolved against user.dir, so which file is read depends on the launch
    // directory.
    String startupDir = System.getProperty("user.dir");
    System.out.println("startup Dir: " + startupDir);
    _pathToConfigFile = startupDir + File.separator + configFileName;

    System.out.println("Path to config file: " + _pathToConfigFile);
    File configFile = new File(_pathToConfigFile);
    // An existing file that cannot be read gives ResioXcp 31. A missing file starts empty, and
    // setDefaults then saves each default to that path.
    if (configFile.exists()) {
      try {
        _properties = new ConfigFileHandler(_pathToConfigFile, "8859_1");  // Latin-1
      }
      catch (Exception e) {
        System.out.println("stack trace #2 in ConfigManager::init");
        e.printStackTrace();
        throw new ResioXcp(31, _pathToConfigFile);
      }
    } else {
      _properties = new ConfigFileHandler();
      String warningMsg = "\007Warning: The configuration file " + _pathToConfigFile + " does not exist.";
      System.err.println(warningMsg);
    }
    _pathToConfigDirectory = configFile.getParent();
    setDefaults(startupDir);
  }

  /**
   * Only keys absent from the file are filled in, and each one is saved at once. A fresh server.id
   * is therefore generated only once and stays stable across restarts.
   */
  private void setDefaults(String startupDir) {
    putDefault("server.rootfolder", startupDir+File.separator+"cmaps");
    putDefault("server.id", new ServerId('S').toString());
    putDefault("server.port", "4447");
    putDefault("server.org", "");
    putDefault("webserver.port", "8001");
    putDefault("root.folder.account", "admin");
    putDefault("root.folder.password", "admin");
    putDefault("concurrent.client.limit", "30");
    putDefault("request.read.timeout", "30000");
    putDefault("persistent.connection.lifetime", "10000");
    putDefault("server.socket.backlog", "47");
    putDefault("project.cache.size", "2000");

    // The canonical root folder is kept only as a transient. The file keeps the value as written,
    // while get returns the canonical form. If canonicalizing fails, get keeps the stored value.
    String arf = (String) get("server.rootfolder");
    System.out.println("The string for key server.rootfolder is " + arf);
    File tf = new File (arf);
    try {
      putTransient("server.rootfolder", tf.getCanonicalPath());
    } catch (IOException e) {
      e.printStackTrace();
    }
    System.out.println("We have changed it to " + (String) get("server.rootfolder"));
  }

  /**
   * The transient <key, value> pair is not permanently stored in the
   * configuration file, but it will be returned for subsequent calls
   * to the get() method.
   * @param key The unique property identifier
   * @param value The property identifier value
   */
  public void putTransient(Object key, Serializable value) {
    _transients.put(key,value);
  }
  /**
   * Not implemented; prints a message and exits the application.
   * @param key The unique property identifier
   * @param value The property identifier value
   */
  public void putTransientDefault(Object key, Serializable value) {
    // TODO: implement
    System.out.println("\007CMapServerSettings: putTransientDefault not implemented.");
    Exiting.exitWithMessage("CMapServerSettings::putTransientDefault: exiting.");
  }
  /**
   * Not implemented; prints a message and exits the application.
   * @param key the key
   * @return always null
   */
  public Object removeTransient(Object key) {
    // TODO: implement
    System.out.println("\007CMapServerSettings: removeTransient not implemented.");
    Exiting.exitWithMessage("CMapServerSettings::removeTransient: exiting.");
    return null;
  }
  /**
   * Not implemented; prints a message and exits the application.
   * @param key the key
   * @return always null
   */
  public Object remove(Object key) {
    // TODO: implement
    System.out.println("\007CMapServerSettings: remove not implemented.");
    Exiting.exitWithMessage("CMapServerSettings::remove: exiting.");
    return null;
  }
  /**
   * Method to access property identifiers and property identifier
   * values.
   * @param key The unique property identifier
   */
  public Object get(Object key) {
    // A null key gives null. A transient value hides the stored one.
    if (key == null)
      return null;
    Object result = _transients.get(key);
    if (result == null)
      result = _properties.getProperty((String)key);
    return result;
  }

  public Object getRequired(Object key)  throws ResioXcp {
    // Reads only the file values and ignores transients. An empty value counts as missing and
    // gives ResioXcp 33.
    String configVal =  _properties.getProperty((String) key);
    if ((configVal == null) || (configVal.length() == 0 )) {
      System.out.println ("Could not find mandatory config entry or value is empty "
                         + "for " + key);
      throw new ResioXcp (33, (String) key);
    }
    return configVal;
  }

  /**
   * Method to save property identifiers and property identifier
   * values.
   * @param key The unique property identifier to be stored in the
   * configuration file
   * @param value The property identifier value to be stored in the
   * configuration file
   *
   */
  public void put(Object key, Serializable value) {
    // Changes memory only and does not save the file. Both the key and the value must be Strings.
    _properties.put((String)key, (String)value);
  }

  public void putDefault(Object key, Serializable value) {
    String curKey = (String) key;
    // A key that is present is kept, even with an empty value.
    if (_properties.getProperty(curKey) != null)
      return; // key is already in there, do not replace it, get out of here.
    try {
      // A failed save is printed and swallowed, so construction carries on.
      storeParam(key, value);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Every call rewrites the whole file. If the save fails, the value stays in memory and ResioXcp
   * 30 is thrown.
   */
  public void storeParam(Object key, Serializable value)  throws ResioXcp {
    _properties.put((String) key, (String)value);
    try {
      _properties.save(_pathToConfigFile);
    }
    catch (Exception e) {
      System.out.println("stack trace #1 in ConfigManager::storeParam");
      e.printStackTrace();
      throw new ResioXcp(30, _pathToConfigFile);
    }
  }

  public String getWorkingDirectory() {
    return _pathToConfigDirectory;
  }
  public Properties getProperties() {
    return _properties;
  }
  private String _pathToConfigFile = null;
  private String _pathToConfigDirectory;
  private ConfigFileHandler _properties;  // the stored property entries.
  public static final String CONFIG_FILE_NAME = "serverconfig.txt";

  private Hashtable _transients = new Hashtable();
}
