/*
 * Gives the project one shared set of named String constants: setting key names, default values,
 * and a few fixed names and file paths. Nothing here reads or checks settings, so callers must
 * pair each key with its default themselves. Every default is a String, which means numeric and
 * boolean defaults must be parsed by the code that uses them. A caller that spells a key out
 * literally instead of using the constant has to be kept in step with it by hand.
 */
package nlk.resio;

/**
 *  This class defines the key constants and defaults that are used across the project, keeping them all in
 *  one place.
 */
public class Config {
	
    /**
     * Keys and the *_DEFAULT constants further down share a name stem: WORK_AREA_KEY pairs with
     * WORK_AREA_DEFAULT, and SERVER_PORT_KEY pairs with SERVER_PORT_DEFAULT. A key with no such
     * twin has no default here.
     */
    public static final String WORK_AREA_KEY             = "server.workarea";   
    public static final String ROOT_FOLDER_KEY           = "server.rootfolder";         
    public static final String SERVER_PORT_KEY           = "server.port";
    public static final String SERVER_ORG_KEY            = "server.org";               
    public static final String SERVER_ID_KEY             = "server.id";   
    public static final String SERVER_IP_ADDRESS_KEY     = "server.ip.address";
    public static final String SERVER_NAME_KEY           = "server.name"; 
    public static final String SERVER_HOSTNAME_KEY       = "server.hostname"; 
    public static final String PRIVATE_SERVER_LIST_KEY   = "private.server.list";
    /**
     * These two have no _KEY suffix, but they are still setting key names, not delay values.
     */
    public static final String LOCATION_TIMER_DELAY      = "location.timer.delay";
    public static final String PING_TIMER_DELAY          = "ping.timer.delay";
     
    public static final String WEBSERVER_PORT_KEY        = "webserver.port"; 
    public static final String USE_SLP_KEY               = "use.slp";

    public static final String CLIENT_ID_KEY             = "client.id"; 
    public static final String USER_NAME_KEY             = "user.name";    
    public static final String RESOURCE_INFO_KEY         = "resource.info.key";                    

    public static final String PROJECT_CACHE_SIZE_KEY    = "project.cache.size";                  

    /**
     * Defaults are strings, so SERVER_PORT_DEFAULT must be parsed to get the port 4447, and
     * USE_SLP_DEFAULT parsed as a boolean gives false.
     */
    public static final String WORK_AREA_DEFAULT         = "serverWorkArea";  
    public static final String ROOT_FOLDER_DEFAULT       = "serverRootFolder";  
    public static final String SERVER_PORT_DEFAULT       = "4447";  
    public static final String WEBSERVER_PORT_DEFAULT    = "8001"; 
    public static final String SERVER_ORG_DEFAULT        = ""; 
    public static final String USE_SLP_DEFAULT           = "false"; 

    /**
     * These two paths are not final, so any code may reassign them at run time, and later readers
     * see whatever value was last stored.
     */
    public static String DEFAULT_SERVER_CONFIG_FILE_PATH = "serverconfig.txt";
    public static String DEFAULT_CLIENT_CONFIG_FILE_PATH = "clientconfig.txt";

    /**
     * Unlike the constants next to it, this is a default value; it pairs with
     * SERVER_REGISTRATION_LIFETIME_KEY, declared further down.
     */
    public static final String SERVER_REGISTRATION_LIFETIME_DEFAULT = "900";  
    public static final String INDEX_SERVER_NAME_KEY     = "indexserver.hostname";
    public static final String INDEX_SERVER_RMI_PORT_KEY = "indexserver.rmiport";
    public static final String INDEX_SERVER_TCP_PORT_KEY = "indexserver.tcpport";
    public static final String INDEX_SERVER_ROOT_KEY     = "indexserver.root";
    public static final String SEND_INDEX_TO_INDEX_SERVER= "sendtoindexserver";
    public static final String TIMEOUT_TO_INDEX_SERVER   = "sendtoindexserver.timeout";
    public static final String SERVICE_JAR_KEY           = "service.jar.name"; 
    public static final String ROOT_FOLDER_ACCOUNT       = "root.folder.account"; 
    public static final String ROOT_FOLDER_PASSWORD       = "root.folder.password"; 
    
    /**
     * These four are key names, not numbers; the actual backlog, limit, timeout and lifetime
     * values come from the settings they name.
     */
    public static final String SERVER_SOCKET_BACKLOG     = "server.socket.backlog";
    public static final String CONCURRENT_CLIENT_LIMIT   = "concurrent.client.limit";
    public static final String REQUEST_READ_TIMEOUT      = "request.read.timeout";
    public static final String PERSISTENT_CONNECTION_LIFETIME = "persistent.connection.lifetime";

    public static final String DELETE_PASSWORDS_ON_EXIT_KEY= "delete.passwords.on.exit";

    public static final String ADMIN_ACCOUNT             = "admin.account";
    public static final String ADMIN_PASSWORD            = "admin.password";

    public static final String SERVER_CONNECTION_MODE_KEY  = "server.connection.mode";
    public static final String PKI_PARAMS_KEY              = "pki.params";
    public static final String KEYSTORE_PASSWORD_AUTO_KEY  = "server.keystore.password.auto";

    public static final String DEFAULT_KEYSTORE_FILENAME = ".keystore";

    /**
     * These are short value words rather than dotted key names, so they are not names to look up
     * in the settings.
     */
    public static final String SSL_CONN_MODE             = "ssl";
    public static final String NORMAL_CONN_MODE          = "normal";
    public static final String PKI_CONN_MODE             = "pki";

    public static final String SERVER_REGISTRATION_LIFETIME_KEY   = "server.registration.lifetime";

    public static final String WEBSERVER_PROGRAM_NAME    = "webserver.program.name";
    /**
     * These two are likewise value words, not keys, unlike WEBSERVER_PROGRAM_NAME just above them.
     */
    public static final String JIGSAW_WEBSERVER_NAME     = "jigsaw.webserver";
    public static final String LITE_WEBSERVER_NAME       = "lite.webserver";

    public static final String WEBSERVER_HOME_DIRECTORY  = "webserver.home.directory";    
    public static final String WEBSERVER_LOGGING_ENABLED_KEY   = "webserver.logging.enabled";

    /**
     * PasswordRequestor looks up the sender address with this same literal string instead of this
     * constant, so renaming the key means changing both places.
     */
    public static final String SERVER_EMAIL_ADDRESS_KEY  = "server.email.address";

    /**
     * The audit keys carry no _KEY suffix, but they are key strings like the ones above.
     */
    public static final String AUDIT_ENABLED = "audit.enabled";
    public static final String AUDIT_OUTPUT_PATH = "audit.output.path";
    public static final String AUDIT_OUTPUT_MAXFILESIZE = "audit.output.maxfilesize";
    public static final String AUDIT_OUTPUT_READ = "audit.output.read";

    public static final String USER_AUTHENTICATION_KEY         = "user.authentication";
    public static final String LDAP_USER_DIRECTORY_IP_KEY	   = "ldap.user.directory.ip";
    public static final String LDAP_USER_DIRECTORY_PORT_KEY	   = "ldap.user.directory.port";   	
    public static final String LDAP_USER_DIRECTORY_USERS_BASE_DN_KEY	 = "ldap.user.directory.usersBaseDN";   
    public static final String LDAP_USER_DIRECTORY_GROUPS_BASE_DN_KEY = "ldap.user.directory.groupsBaseDN"; 
    public static final String LDAP_USER_DIRECTORY_USER_ATTR_KEY	 = "ldap.user.directory.userAttr";   
    public static final String LDAP_USER_DIRECTORY_GROUP_ATTR_KEY	 = "ldap.user.directory.groupAttr";     
}
