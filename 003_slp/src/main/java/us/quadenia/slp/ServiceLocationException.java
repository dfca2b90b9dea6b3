package us.quadenia.slp;

/**
 * The ServiceLocationException object is thrown when an exception has occurred in the SLP library.
 * The needed information is obtained through the getErrorCode() method.
 *
 */
public class ServiceLocationException extends Exception
{
  /**
   * The message is in a language is not supported.
   */
  public static final short LANGUAGE_NOT_SUPPORTED = 1;

  /**
   * The message failed to parse.
   */
  public static final short PARSE_ERROR = 2;

  /**
   * The service agent registration is invalid.
   */
  public static final short INVALID_REGISTRATION = 3;

  /**
   * All agents are operating in scopes not served.
   */
  public static final short SCOPE_NOT_SUPPORTED = 4;

  /**
   * Unknown Authentication Error.
   */
  public static final short AUTHENTICATION_UNKNOWN = 5;

  /**
   * Authentication is absent.
   */
  public static final short AUTHENTICATION_ABSENT = 6;
 
  /**
   * Authentication failed.
   */
  public static final short AUTHENTICATION_FAILED = 7;

  /**
   * The version is not supported.
   */
  public static final short VER_NOT_SUPPORTED = 9;

  /**
   * Internal error.
   */
  public static final short INTERNAL_ERROR = 10;

  /**
   * DA busy now.
   */
  public static final short DA_BUSY_NOW = 11;

  /**
   * The option is not understood.
   */
  public static final short OPTION_NOT_UNDERSTOOD = 12;

  /**
   * The update is not valid.
   */
  public static final short INVALID_UPDATE = 13;

  /**
   * The refresh request was rejected.
   */
  public static final short REFRESH_REJECTED = 15;

  /**
   * This function is currently not implemented.
   */
  public static final short NOT_IMPLEMENTED = 16;

  /**
   * Network Initialization failed.
   */
  public static final short NETWORK_INIT_FAILED = 17;

  /**
   * The network timed out.
   */
  public static final short NETWORK_TIME_OUT = 18;

  /**
   * Network error.
   */
  public static final short NETWORK_ERROR = 19;

  /**
   * Internal system error.
   */
  public static final short INTERNAL_SYSTEM_ERROR = 20;

  /**
   * Type error.
   */
  public static final short TYPE_ERROR = 21;

  /**
   * Buffer overflow.
   */
  public static final short BUFFER_OVERFLOW = 22;

  /**
   * Unsupported version error.
   */
  public static final short UNSUPPORTED_VERSION_ERROR = 23;
 
  /**
   * Indexed directly by error code, so position i must hold the text for code i, with empty
   * strings for unnamed codes. toString reads only codes 0 to 22.
   */
  private static final String[] ERROR_STRINGS =
  {
    "NO ERROR", "LANGUAGE NOT SUPPORTED", "PARSE ERROR",
    "INVALID REGISTRATION", "SCOPE NOT SUPPORTED",
    "",
    "AUTHENTICATION ABSENT",
    "AUTHENTICATION FAILED",
    "", "",
    "", "", "",
    "INVALID UPDATED",
    "", "REFRESH REJECTED",
    "NOT IMPLEMENTED",
    "NETWORK INIT FAILED",
    "NETWORK TIMEOUT",
    "NETWORK ERROR",
    "INTERNAL SYSTEM ERROR",
    "TYPE ERROR",
    "BUFFER OVERFLOW"
  };


  /**
   * constructor
   */
  public ServiceLocationException(short errorCode, Throwable cause)
  {
    // The message comes from the cause; the error code is set explicitly.
    super(cause);
    _errorCode = errorCode;
  }


  /**
   * constructor
   */
  public ServiceLocationException(String message, Throwable cause)
  {
    // Leaves the error code at 0. getErrorCode then returns 0, and toString gives the index 0 text
    // instead of this message.
    super(message, cause);
  }
 

  /**
   * Returns the error code associated with the ServiceLocationException.
   */
  public short getErrorCode()
  {
    return _errorCode;
  }

  /**
   * Overrides java.lang.Object.toString().
   * Returns a String specifying the Error in human-readable form
   */
  public String toString()
  {
    // Codes outside 0 to 22, such as UNSUPPORTED_VERSION_ERROR (23), give an empty string. Neither
    // the message nor the cause is included.
    if (_errorCode >= 0 && _errorCode <= 22)
      return ERROR_STRINGS[_errorCode];
    else
      return "";
  }

  private short _errorCode = 0;
}
