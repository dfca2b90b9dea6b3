package nlk.util;

import edu.uwf.utils.AppSettings;
import edu.uwf.utils.ConfigFileHandler;

import java.io.File;
import java.io.Serializable;
import java.util.Hashtable;

import nlk.base.ObjectId;
import nlk.resio.Config;

/**
 * The client's settings: the file clientconfig.txt (Latin-1 "key=value" lines) in the client's
 * working directory, plus values that are not text, kept in memory. "client.id" is the client's
 * ObjectId, made and saved on the first start; "userInfo" is the UserInfo named by the file's
 * "user.name", or null.
 */
public class CMapSettings implements AppSettings {

  public CMapSettings(String workingDirectory) {
    _workingDirectory = new File(workingDirectory).getAbsolutePath();
    _path = _workingDirectory + File.separator + Config.DEFAULT_CLIENT_CONFIG_FILE_PATH;
    try {
      _properties = new File(_path).exists() ? new ConfigFileHandler(_path, "8859_1") : new ConfigFileHandler();
    }
    catch (Exception e) {
      e.printStackTrace();
      _properties = new ConfigFileHandler();
      _unreadable = true;
    }
    String clientId = _properties.getProperty(Config.CLIENT_ID_KEY);
    if (clientId == null)
      put(Config.CLIENT_ID_KEY, clientId = new ObjectId().toString());
    _objects.put(Config.CLIENT_ID_KEY, new ObjectId(clientId));
    String userName = _properties.getProperty(Config.USER_NAME_KEY);
    if (userName != null)
      _objects.put("userInfo", new UserInfo(userName));
  }

  public Object get(Object key) {
    Object value = _objects.get(key);
    return (value != null) ? value : _properties.getProperty((String) key);
  }

  /**
   * A text value is saved to the file at once (unless the file could not be read, which is then
   * left as it is); any other value is kept in memory.
   */
  public void put(Object key, Serializable value) {
    if (value instanceof String) {
      _properties.put(key, value);
      save();
    }
    else
      _objects.put(key, value);
  }

  public Object remove(Object key) {
    Object old = get(key);
    _objects.remove(key);
    if (_properties.remove(key) != null)
      save();
    return old;
  }

  /** The folder the client runs in; its settings file lies there. */
  public String getWorkingDirectory() {
    return _workingDirectory;
  }

  private void save() {
    if (_unreadable)
      return;
    try {
      _properties.save(_path);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private final String _workingDirectory;
  private final String _path;
  private ConfigFileHandler _properties;
  private boolean _unreadable;
  private final Hashtable _objects = new Hashtable();
}
