/*
 * Defines the exception used by the resio code, which carries an integer code from the constants
 * below. getErrorMsg turns that code into a fixed English message, or into a fallback text that
 * names the code. convertToResio keeps an existing ResioXcp and wraps any other throwable under
 * GENERIC_EXCEPTION. The constructors that take a throwable, and convertToResio itself, write a
 * stack trace to ExceptionLog as a side effect. The access-denied constructor instead records a
 * server id, folder id and required permission in public fields. ResioXcpHelper reads the same
 * codes to produce localized text.
 */
package nlk.exception.resio;

import edu.uwf.exception.GenericXcp;
import edu.uwf.io.ExceptionLog;

import nlk.base.ObjectId;

public class ResioXcp extends edu.uwf.exception.GenericXcp {

    /**
     * Codes are plain ints compared by value in getErrorMsg and ResioXcpHelper. No constant here
     * has the value 7 or 17, so a code of 7 produces the default text "Unknown Resio exception
     * code 7".
     */
    public static final int DUPLICATE_RESOURCE_ID_IN_PROJECT     = 0;	/* a resource id is already in a project */
    public static final int NO_FOLDER_WITH_ID                    = 1;
    public static final int FOLDER_NOT_FOUND                     = 2;	/* the folder does not exist */
    public static final int PROJECT_IDX_NOT_FOUND        = 3;
    public static final int OPEN_PROJECT_IDX_FAILED      = 4;	/* Failed to open the project file */
    public static final int READ_PROJECT_IDX_FAILED      = 5;
    public static final int FOLDER_ID_NOT_FOUND          = 6;

    public static final int NOT_A_DIRECTORY                      = 8;
    public static final int GET_CANONICAL_PATH_FAILED            = 9;	/* failed on call to getCanonicalPath() */
    public static final int CREATE_ROOT_FOLDER_FAILED 	    = 10;
    public static final int CREATE_PROJECT_FAILED     	    = 11;
    public static final int WRITE_PROJECT_FAILED 		    = 12;
    public static final int FOLDER_CREATE_FAILED	 	    = 13;
    public static final int PROJECT_IDX_CREATE_FAILED	    = 14;
    public static final int PROJECT_IDX_WRITE_FAILED	    = 15;
    public static final int FAILED_TO_OPEN_PROJECT_IDX	    = 16;

    public static final int CREATE_CONFIG_FILE_FAILED	    = 18;
    public static final int WRITE_CONFIG_FILE_FAILED	    = 19;
    public static final int READ_CONFIG_FILE_FAILED		    = 20;
    public static final int CREATE_BACKUP_SERVER_IDX_FAILED = 21;
    public static final int DELETE_SERVER_IDX_FAILED     	= 22;
    public static final int UNIMPLEMENTED_FUNCTION   	   	= 23;
    public static final int COMM_FAILURE		       	  = 24;
    public static final int SERVER_NOT_FOUND           	  = 25;
    public static final int FOLDER_EXISTS		       	  = 26;
    public static final int DELETE_FOLDER_FAILED        	  = 27;
    public static final int ILLEGAL_TO_DELETE_ROOT_FOLDER   = 28;
    public static final int DIR_SERVER_NOT_FOUND		          = 29;


    /**
     * From 30 to 58 the codes follow without a gap. A new code also needs its own case in
     * getErrorMsg; without one it falls to the default message.
     */
    public static final int IO_FAILED					= 30;
    public static final int INIT_FAILED					= 31;
    public static final int FILE_DOES_NOT_EXIST			= 32;
    public static final int MISSING_PARAM_IN_CONFIG     = 33;
    public static final int REGISTRY_FAILURE            = 34;
    public static final int RESOURCE_HAS_NO_NAME        = 35;
    public static final int WRITE_RESOURCE_FAILED       = 36;
    public static final int DUPLICATE_RESOURCE_NAME     = 37;
    public static final int READ_RESOURCE_FAILED        = 38;
    public static final int RESOURCE_ID_NOT_FOUND       = 39;
    public static final int RENAME_FILE_FAILED          = 40;
    public static final int COULD_NOT_OPEN_FILE         = 41;
    public static final int INVALID_TOKEN               = 42;
    public static final int WRITE_FAILED                = 43;
    public static final int READ_FAILED                 = 44;
    public static final int RESOURCE_READ_EOF           = 45;
    public static final int COPY_FAILED                 = 46;
    public static final int RESOURCE_ALREADY_LOCKED     = 47;
    public static final int NO_SUCH_SERVICE             = 48;
    public static final int NO_SUCH_FUNCTION            = 49;
    public static final int START_SOCKET_LISTENER_FAILED= 50;
    public static final int RESOURCE_WRITE_IN_PROGRESS  = 51;
    public static final int COULD_NOT_CREATE_TMPDIR     = 52;
    public static final int COULD_NOT_CREATE_TMPFILE    = 53;
    public static final int NO_SUCH_PART_IN_RESOURCE    = 54;
    public static final int NO_VALID_ACCOUNT    = 55;
    public static final int DIRECTORY_LOOKUP_FAILED     = 56;
    public static final int INVALID_LDAP_CREDENTIALS     = 57;
    public static final int CLIENT_TOO_OLD     = 58;

    /**
     * GENERIC_EXCEPTION stands apart at 100 and is the code convertToResio gives to any throwable
     * that is not already a ResioXcp.
     */
    public static final int GENERIC_EXCEPTION			= 100;

    /**
     * ACCESS_DENIED has the same value as NO_VALID_ACCOUNT, so getCode() cannot tell the two
     * apart. getErrorMsg returns the no-valid-account text for it, and the switch cannot hold a
     * separate case for it because Java rejects duplicate case labels.
     */
    public static final int ACCESS_DENIED				= 55;

    /**
     * Fixes the serialization version, so serialized instances still deserialize after the class
     * is recompiled; changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 8012129910950778803L;

    /**
     * These three public fields are set only by the access-denied constructor and stay null for
     * every other constructor.
     */
    public ObjectId _serverId    = null;
    public ObjectId _folderId    = null;
    public String   _requiredPerm = null;

    /**
     * Builds the exception from a code and a message without writing anything to ExceptionLog,
     * unlike the constructors that take a throwable.
     */
    public ResioXcp(int code, String errorMsg) {
        super(code, errorMsg);
    }

    /**
     * Wraps an underlying throwable under the given code.
     */
    public ResioXcp(int code, Throwable underlying_xcp) {
        super(code, underlying_xcp);
	    // Logs this exception's stack trace, prefixed by the string form of a new
	    // Exception("GENERATED"), which is "java.lang.Exception: GENERATED". Because the logging
	    // happens in the constructor, every instance built this way is logged once, whether or not
	    // it is later thrown.
	    ExceptionLog.log(new Exception("GENERATED") + " " + GenericXcp.getGenericStackTrace(this));
    }

    // constructor for access denied exception
    public ResioXcp(int code, ObjectId serverId, ObjectId folderId, String requiredPerm) {
        // The folder id's string form becomes the message, so folderId must be non-null, or
        // toString() throws NullPointerException before any field is set. serverId and
        // requiredPerm are stored as given.
        super(code, folderId.toString());
        _serverId = serverId;
        _folderId = folderId;
        _requiredPerm = requiredPerm;
    }

    /**
     * Leaves the code to GenericXcp's single-argument constructor and, like the (code, Throwable)
     * form, logs its own stack trace.
     */
    public ResioXcp(Throwable t){
      super(t);
	    ExceptionLog.log(new Exception("GENERATED") + " " + GenericXcp.getGenericStackTrace(this));
    }

    /**
     * Maps getCode() to a fixed message. Every constant has a case except ACCESS_DENIED, which
     * matches NO_VALID_ACCOUNT's case because the values are equal. Any other value, such as 7, 17
     * or a negative number, goes to the default branch, which appends the number.
     */
    public String getErrorMsg() {
        String retval = "";
        int code = getCode();

        switch(code) {
            case DUPLICATE_RESOURCE_ID_IN_PROJECT:
                retval = "Duplicate resource id in project";
                break;
            case NO_FOLDER_WITH_ID:
                retval = "No folder with id";
                break;
            case FOLDER_NOT_FOUND:
                retval = "Folder not found";
                break;
            case PROJECT_IDX_NOT_FOUND:
                retval = "Project idx not found";
                break;
            case OPEN_PROJECT_IDX_FAILED:
                retval = "Failed to open project";
                break;
            case READ_PROJECT_IDX_FAILED:
                retval = "Failed to read project idx file";
                break;
            case FOLDER_ID_NOT_FOUND:
                retval = "Folder Id not found";
                break;
            case NOT_A_DIRECTORY:
                retval = "Not a directory";
                break;
            case GET_CANONICAL_PATH_FAILED:
                retval = "GetCanonicalPath failed";
                break;
            case CREATE_ROOT_FOLDER_FAILED:
                retval = "Failed to create root folder";
                break;
            case CREATE_PROJECT_FAILED:
                retval = "Failed to create project";
                break;
            case WRITE_PROJECT_FAILED:
                retval = "Failed to write to Project";
                break;
            case FOLDER_CREATE_FAILED:
                retval = "Failed to create folder";
                break;
            case PROJECT_IDX_CREATE_FAILED:
                retval = "Failed to create project file";
                break;
            case PROJECT_IDX_WRITE_FAILED:
                retval = "Failed to write to project file";
                break;
            case FAILED_TO_OPEN_PROJECT_IDX:
                retval = "Failed to open project file";
                break;
            case CREATE_CONFIG_FILE_FAILED:
                retval = "Failed to create config file";
                break;
            case WRITE_CONFIG_FILE_FAILED:
                retval = "Failed to write to config file";
                break;
            case READ_CONFIG_FILE_FAILED:
                retval = "Failed to read from config file";
                break;
            case CREATE_BACKUP_SERVER_IDX_FAILED:
                retval = "Failed to backup server index file";
                break;
            case DELETE_SERVER_IDX_FAILED:
                retval = "Failed to delete server index file";
                break;
            case UNIMPLEMENTED_FUNCTION:
                retval = "This function is not implemented";
                break;
            case COMM_FAILURE:
                retval = "Communication failure";
                break;
            case SERVER_NOT_FOUND:
                retval = "Server not found";
                break;
            case FOLDER_EXISTS:
                retval = "Folder already exists";
                break;
            case DELETE_FOLDER_FAILED:
                retval = "Failed to delete folder";
                break;
            case ILLEGAL_TO_DELETE_ROOT_FOLDER:
                retval = "It is illegal to delete the root folder";
                break;
            case DIR_SERVER_NOT_FOUND:
                retval = "Could not find the Directory Server at host";
                break;
            case IO_FAILED:
                retval = "I/O failure.";
                break;
            case INIT_FAILED:
                retval = "Initialization failed";
                break;
            case FILE_DOES_NOT_EXIST:
                retval = "This file does not exist";
                break;
            case MISSING_PARAM_IN_CONFIG:
                retval = "Missing configuration parameter";
                break;
            case REGISTRY_FAILURE:
                retval = "Failed to start RMI registry";
                break;
            case RESOURCE_HAS_NO_NAME:
                retval = "Resoure has no name";
                break;
            case WRITE_RESOURCE_FAILED:
                // Messages from here on often end with a trailing space, so text a caller appends
                // after them is already separated.
                retval = "Failed to write resource ";
                break;
            case DUPLICATE_RESOURCE_NAME:
                retval = "A resource already exists with name ";
                break;
            case READ_RESOURCE_FAILED:
                retval = "Failed to read resource ";
                break;
            case RESOURCE_ID_NOT_FOUND:
                retval = "Could not find resource Id ";
                break;
            case RENAME_FILE_FAILED:
                retval = "Could not rename file ";
                break;
            case COULD_NOT_OPEN_FILE:
                retval = "Could not open file ";
                break;
            case INVALID_TOKEN:
                retval = "Invalid token ";
                break;
            case WRITE_FAILED:
                retval = "Write failed ";
                break;
            case READ_FAILED:
                retval = "Read failed ";
                break;
            case RESOURCE_READ_EOF:
                retval = "Resource read reached EOF ";
                break;
            case COPY_FAILED:
                retval = "Copy failed ";
                break;
            case RESOURCE_ALREADY_LOCKED:
                retval = "Resource already locked ";
                break;
            case NO_SUCH_SERVICE:
                retval = "No such service ";
                break;
            case NO_SUCH_FUNCTION:
                retval = "No such function ";
                break;
            case START_SOCKET_LISTENER_FAILED:
                retval = "Failed to start a server socket ";
                break;
            case RESOURCE_WRITE_IN_PROGRESS:
                retval = "This resource is already being written";
                break;
            case COULD_NOT_CREATE_TMPDIR:
                retval = "Could not create a temporary directory";
                break;
            case COULD_NOT_CREATE_TMPFILE:
                retval = "Could not create a temporary file";
                break;
            case NO_SUCH_PART_IN_RESOURCE:
                retval = "The requested part name doesn't exist in this resource.";
                break;
            case NO_VALID_ACCOUNT:
                retval = "No valid account was specified for accessing the folder.";
                break;
            // This case sits out of numeric order; the order of cases in a switch does not change
            // which one matches.
            case GENERIC_EXCEPTION:
                retval = "Unknown Resio exception ";
                break;
            case DIRECTORY_LOOKUP_FAILED:
                retval = "Directory lookup failed.";
                break;
            case INVALID_LDAP_CREDENTIALS:
                retval = "Invalid LDAP credentials.";
                break;

            case CLIENT_TOO_OLD:
                retval = "The client is too old to request this operation.";
                break;

            default:
                retval = "Unknown Resio exception code " + getCode();
        }

        return retval;
    }

    /**
     * Convert the throwable to a ResioXcp if it is a ResioXcp or to a 
     * ResioXcp with GENERIC_EXCEPTION code.
     * @param t the throwable to convert
     * @return the throwable itself if it is a ResioXcp, otherwise a new GENERIC_EXCEPTION wrapping it
     */
    public static ResioXcp convertToResio(Throwable t){
      // The argument is logged before the type check, so even a ResioXcp returned unchanged is
      // logged again. A throwable of any other type is logged twice: once here, and once more by
      // the (code, Throwable) constructor that wraps it.
      ExceptionLog.log(new Exception("GENERATED") + " " + GenericXcp.getGenericStackTrace(t));
      ResioXcp retval;
      // An existing ResioXcp is returned as the same object, keeping its code and fields. Anything
      // else becomes GENERIC_EXCEPTION, which ResioXcpHelper inspects by walking the cause chain.
      if(t instanceof ResioXcp){
          retval = (ResioXcp)t; 
      }else{
          retval = new ResioXcp(GENERIC_EXCEPTION, t);
      }
      return retval;
    }
}
