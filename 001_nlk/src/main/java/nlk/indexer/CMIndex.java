/*
 * Maintains one Lucene full-text index of the local server's resources, held entirely in static
 * state. init reads settings, builds the index path under the working directory, and then keeps or
 * wipes the index. It wipes it when told to, when the version file differs, when a leftover
 * notFinished marker or stale Lucene lock files are found, or when the index fails to open. A
 * wiped index is then refilled by queueing DocumentBuilder jobs for the resources reachable from
 * the root folder. Documents are added through one shared IndexWriter under the shared side of
 * fReadWriteLock, while closing or replacing the writer, deleting documents and opening a fresh
 * IndexSearcher take its exclusive side, and a second lock guards the searcher. Helpers also find
 * the index server client, record the last update time and dump the index contents.
 */
package nlk.indexer;

import EDU.oswego.cs.dl.util.concurrent.ReadWriteLock;
import EDU.oswego.cs.dl.util.concurrent.ReentrantWriterPreferenceReadWriteLock;
import EDU.oswego.cs.dl.util.concurrent.WriterPreferenceReadWriteLock;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import nlk.IndexServer.ISRHClient;
import nlk.IndexServer.IndexServerFeed;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermEnum;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

/**
 * All members are static, so there is one index per process; most methods read the paths, server
 * and directory that init sets, so init runs first.
 */
public class CMIndex {
    /** The logger used to write logging info for this class */

    private static final Logger logger = Logger.getLogger( CMIndex.cachedClass == null ? ( CMIndex.cachedClass
    = classForName("nlk.indexer.CMIndex") ) : CMIndex.cachedClass);


    private final static String _indexFileDirName = "cmindex.luc";
    /**
     * Starts as the bare directory name; init replaces it with the full path, prefix plus this
     * name, e.g. /w/local/maps/cmindex.luc, and the notFinished marker and DocumentBuilder use
     * that full value.
     */
    public static String _indexFileName = _indexFileDirName;

    /**
     * Handed to DocumentBuilder in init to use as its stop words.
     */
    private final static String[] _stopWords = {"apofls", "fjjfsl", "9ewfls"};
    private static PrivServer _server = null;


    /**
     * False while a freshly reset index is being rebuilt and true once openIndex succeeds;
     * createIndexSearcher returns null while it is false.
     */
    private static boolean _ready = false;
    /**
     * Running count of documents added through writeIndex(Vector), used only to log how many each
     * batch added.
     */
    private static int _numAdded = 0;

    /**
     * Set in init from _server and used to build masterAcl.
     */
    private static ObjectId _thisServerId = null;


    /**
     * Written to the version file beside the index; a different value on disk makes init rebuild
     * the index.
     */
    private static final String _version = "1.8";

    /**
     * _isName and _isServerId name the index server; when the indexserver.hostname setting exists,
     * _initializationPresent becomes true and these fixed values replace discovery in getISClient
     * and getISForServer.
     */
    private static String _isName = "none";
    private static String _isServerId = "";
    private static boolean _initializationPresent = false;
    /**
     * A null pool counts as empty in poolEmpty; resetPools clears and drops both pools.
     */
    public static ThreadPool _pool = null;
    private static ThreadPool _htmlPool = null;
    /**
     * Per-category counts raised while building jobs in getLocalResourcesAndHTMLJobs; nothing here
     * resets them, so repeated builds keep adding to them.
     */
    private static int numResAdded = 0;
    private static int numHtmlAdded = 0;
    private static int numPdfAdded = 0;
    private static int numWordAdded = 0;
    protected static int _totalResources = 0;
    protected static int _totalHTMLResources = 0;
    protected static int _numCompleted = 0;
    /** Used to determine who can see a resource */
    public static MasterACL masterAcl;

    private static Vector _indexListeners = new Vector();
    public static final Object _lock = new Object();
    /**
     * Time last stored through writeTime; _timeDir below is the index prefix directory holding
     * lastUpdate.txt, set in init.
     */
    public static Date _lastUpdate = null;
    public static String _timeDir = "";

    public static Date _startTime = null;
    public static Date _endTime = null;

    /**
     * Set from the server in initKeys; it picks the remote or local subdirectory in
     * getIndexPrefix.
     */
    private static boolean _isRemote = false;

    /**
     * The Lucene directory that writers and readers open; set by openIndex or after a reset, and
     * while it is still null the readers fall back to opening the index by path.
     */
    private static Directory _indexDirectory = null;

    //if this is true a new index will be created.
    public static boolean reset = false;

    /**
     * Kept as a string; initKeys replaces it only with a value that parses as an integer, so a bad
     * setting leaves 4.
     */
    public static String _maxThreads = "4";

    /**
     * Guards _indexWriter. Holding the read side means using the shared writer to add documents,
     * which many threads may do at once; the write side is taken to create, close or replace the
     * writer and to read or delete through an IndexReader. Being reentrant, it lets a thread
     * holding the write side also take the read side, which getIndexWriterAndReadLock relies on.
     */
    private final static ReadWriteLock fReadWriteLock =
            new ReentrantWriterPreferenceReadWriteLock();
    /**
     * Guards _indexSearcher: searches hold the read side, and closing or replacing the searcher
     * takes the write side. Unlike fReadWriteLock this lock is not reentrant.
     */
    private final static ReadWriteLock searchLock =
            new WriterPreferenceReadWriteLock();

    private final static Object _sLock = new Object();


    public static boolean _indexProps = false;
    /**
     * Receives changes from addChange; while it is null those changes are dropped.
     */
    private static IndexChangeTracker _ict = null;

    public static IndexServerFeed _isf = null;

    /**
     * Created lazily by the getIndexWriterAnd methods and set to null whenever closed so the next
     * request reopens it; _indexSearcher is replaced by createIndexSearcher.
     */
    private static IndexWriter _indexWriter = null;
    private static IndexSearcher _indexSearcher = null;
    private static int _totalPDFResources = 0;
    private static int _totalWordResources = 0;

    /**
     * Reads the index settings from PrivServer and sets _server, which init dereferences right
     * after this call. index.propositions turns proposition indexing on whenever it is present,
     * whatever its value. Any exception keeps the remaining defaults and sets _isName back to
     * none.
     */
    private static void initKeys() {
        try {
            _server = PrivServer.getPrivServer();
            _isRemote = _server.isRemote();
            _server.getSetting("indexserver.index");
            String hostname = _server.getSetting("indexserver.hostname");
            // A configured hostname fixes the index server to this host and this place's id
            // (server.id on a map server, client.id for the client's own place), and discovery is
            // skipped.
            if (hostname != null) {
                _initializationPresent = true;
                _isName = hostname;
                _isServerId = _server.getServerId().toString();
            }
            if (_server.getSetting("index.propositions") == null) {
                _indexProps = false;
            } else {
                _indexProps = true;
            }

            //now set any other appropriate options.
            //number of threads
            String tmp = _server.getSetting("index.maxthreads");
            if (tmp != null) {
                try {
                    // Parsed only to validate: e.g. 8 becomes the new _maxThreads, while x throws
                    // and the default stays.
                    Integer.parseInt(tmp);
                    //if it throws an exception in parsing as number, won't get here.
                    _maxThreads = tmp;
                } catch (NumberFormatException e) {
                    logger.error("Argument for maxThreads is not a number " + tmp + " resetting to 2");
                }
            }
        } catch (Exception e) {
            logger.error("Error reading initializations for indexserver, going with defaults ",e);
            _isName = "none";
        }
    }

    /**
     * Pending jobs are cleared before the references are dropped; afterwards poolEmpty reports
     * true.
     */
    public static void resetPools() {
        if (_pool != null) {
            _pool.clearJobs();
        }
        if (_htmlPool != null) {
            _htmlPool.clearJobs();
        }
        _pool = null;
        _htmlPool = null;
    }


    /**
     * Same as asking for the discovered index server at position 0.
     */
    public static ISRHClient getISClient() {
        return getISClient(0);
    }

    /**
     * Without a configured hostname, asks FindIndexServers for the server at position which,
     * remembers its host in _isName, and returns null when none is found. With one, builds the
     * client from the fixed host and id. Either way the client is initialised before it is
     * returned.
     */
    public static ISRHClient getISClient(int which) {
        ISRHClient is = null;
        if (!_initializationPresent) {
            ServerInfo inf = getIndexServer(which);
            if (inf != null) {
                _isName = inf.getHostName();
                is = new ISRHClient(inf);
                is.init();
            }
        } else {
            is = new ISRHClient(_isName, new ObjectId(_isServerId));
            is.init();
        }
        return is;
    }

    /**
     * Like getISClient, but discovery looks for the index server matched to this server's id and
     * IP address rather than by position; the local _server shadows the static field.
     */
    public static ISRHClient getISForServer() {
        ISRHClient is = null;
        PrivServer _server = PrivServer.getPrivServer();
        String serverID = _server.getServerId().toString();
        String serverIP = _server.getServerIPAddr();
        logger.info("Trying to get IndexServer....");
        if (!_initializationPresent) {
            ServerInfo inf = FindIndexServers.getInstance().getISForServer(serverID, serverIP);
            if (inf != null) {
                _isName = inf.getHostName();
                logger.info("Creating a new IndexServerClient to " + _isName);
                is = new ISRHClient(inf);
                is.init();
            } else {
                logger.info("Server info was null");
            }
        } else {
            is = new ISRHClient(_isName, new ObjectId(_isServerId));
            is.init();
        }
        return is;
    }

    /** Using the root folder's id and whether or not the server is in remote mode,
     * we create the name that will identify this index.
     * @return The prefix for the index, including the extra path info
     */
    public static String getIndexPrefix() {
        // Builds dir/local/folder/ or dir/remote/folder/ from the last element of the root
        // folder's path: e.g. working directory /w, local mode and last path /data/maps give
        // /w/local/maps/. A drive name such as D: becomes D_, and a failed path lookup gives NONE.
        // Also refreshes _server.
        String sep = File.separator;
        String dir = PrivServer.getWorkingDirectory();
        _server = PrivServer.getPrivServer();
        String folderID = "";
        Vector ids = null;
        try {
            ids = _server.getFolderPathToResource(_server.getRootFolderId(),
                    _server.getRootFolderId());

        } catch (ResioXcp e) {
            logger.error("Exception getting path to root folder ", e);
            folderID = "NONE";
        }
        if (ids != null) {
            // Only the last element of the returned path is used, and only the part after its
            // final separator.
            String path = (String) ids.get(ids.size() - 1);
            int loc = path.lastIndexOf(File.separator);
            folderID = path.substring(loc + 1);
            //now strip off the : from D:
            folderID = folderID.replace(':', '_');
        }

        String remText = null;
        if (_isRemote) {
            // Separate subtrees keep a remote index apart from a local one under the same working
            // directory.
            remText = sep + "remote" + File.separator;
        } else {
            remText = sep + "local" + File.separator;
        }
        String end = remText + folderID + File.separator;
        String result = dir + end;

        //this is just for safety.
        File theDir = new File(result);
        if (!theDir.exists()) {
            // The local or remote parent is made too on a fresh working directory.
            boolean created = theDir.mkdirs();
            if (!created) {
                logger.error("Could not make the directory: " + result);
            }
        }
        return result;
    }


    /**
     * Compares the first line of the version file in the prefix directory with _version. A missing
     * file is written fresh and the old index directory removed; a differing one is rewritten with
     * the current version. Both cases return false so init rebuilds, and the next start then finds
     * a matching file.
     */
    private static boolean isCurrentVersion(String indexPrefix) {
        String versionFile = indexPrefix + "version";
        File vf = new File(versionFile);
        String s = null;
        try {
            if (!vf.exists()) {
                logger.info("Version file is not present, so rebuild index");
                writeVersionFile(vf);
                // removeIndexDirs reads _indexFileName, so init must set the full path before this
                // check runs.
                removeIndexDirs();
                return false;
            }
            BufferedReader br = new BufferedReader(new FileReader(vf));
            s = br.readLine();
            br.close();
            if (_version.equals(s)) {
                return true;
            } else {
                logger.info("Index versions are not equal.  Re-Creating it.");
                logger.info("  On disk version is " + s + " and code version is " + _version);
                writeVersionFile(vf);
                return false;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * True only when the path exists and Lucene also recognises an index in it.
     */
    private static boolean indexExists() {
        boolean rc = true;
        File d = new File(_indexFileName);
        if (!d.exists() || !IndexReader.indexExists(_indexFileName)) {
            rc = false;
            logger.info("Index directory is not present.  Resetting index...");
        }
        return rc;
    }

    /**
     * start the indexing process.  If we detect problems with the index
     * we reset it and start over again.
     * @param resetIndex
     */
    public static void init(boolean resetIndex) {
        //now is the time to initialize the major logging operation
        initializeLogger();

        logger.info("\n\n++++++++++ Initializing the Index +++++++++\n\n");
        //get any important parameters
        initKeys();

        // _server was set by initKeys just above; it starts as null, so this needs that order.
        _thisServerId = _server.getServerId();
        masterAcl = new MasterACL(_thisServerId);

        // From here on the full path is in use: the marker check, the version check, the directory
        // and DocumentBuilder all read _indexFileName or _timeDir.
        String indexPrefix = getIndexPrefix();
        _indexFileName = indexPrefix + _indexFileDirName;

        _timeDir = indexPrefix;
        DocumentBuilder._indexFileName = _indexFileName;
        DocumentBuilder._stopWords = _stopWords;

        // Short-circuit order matters: with resetIndex true, the version file is neither checked
        // nor rewritten. Otherwise a version mismatch, a missing index or a leftover notFinished
        // marker forces a rebuild, and the later checks are skipped once one of them is true.
        reset = resetIndex || !isCurrentVersion(indexPrefix) || !indexExists() || markStartPresent();

        try {

            //ensure the existing index is closed before we write to it.
            //you can't be too careful.
            checkIndexLock();

            // checkIndexLock may have set reset after finding stale lock files, so the flag is
            // read again here. A kept index must also pass the statistics check and open cleanly,
            // or it is rebuilt as well.
            if (!reset) {
                //test the correctness of the index.
                if (!checkIndexStatistics()) {
                    reset = true;
                } else {
                    //index should be ok, let's open it.
                    if (!openIndex()) {
                        reset = true;
                    }
                }
            }
            // Rebuild path: the saved update time is kept when it can be read, otherwise the
            // current time is used, and it is written back before the long rebuild starts.
            if (reset) {
                //reads the old time from the time directory, should
                //be null (i.e., first start up), or in the past.
                _lastUpdate = readTime();
                if (_lastUpdate == null) {
                    //we created the index.  set the time to now.
                    _lastUpdate = new Date();
                }
                //write new date in case of futher trouble later.
                writeTime(_lastUpdate);

                //now remove the indexWriter - can't run while being updated
                closeIndexWriter();

                //close the searcher.
                try {
                    if (_indexSearcher != null) {
                        _indexSearcher.close();
                    }
                } catch (Exception e) {
                    logger.error("Exception closing index on reset", e);
                } finally {
                    _indexSearcher = null;
                }

                // Writes the notFinished marker and creates an empty index; the marker stays until
                // markEnd is called, so an interrupted rebuild is redone on the next start.
                reset();
                try {
                    // The directory is fetched only after reset has created the index, for the
                    // writers and readers that follow.
                    _indexDirectory = FSDirectory.getDirectory(_indexFileName, false);
                } catch (IOException ioe) {
                    logger.error("IOException getting the index directory.  Bad error ", ioe);
                }

                //now queue up jobs for all local resources.
                Vector documentJobs = getLocalResourcesAndHTMLJobs(null);
                // documentJobs holds the four queues built by getLocalResourcesAndHTMLJobs
                // (regular, html, pdf and word), handed to JobScheduler together with four thread
                // counts.
                int[] nThreads = new int[]{4, 1, 1, 1};
                JobScheduler js = new JobScheduler(documentJobs, nThreads);
                js.start();
                logger.info("Finished adding jobs to queues.");
            }
        } catch (Exception e) {
            // init returns here without logging completion; the ready flag keeps whatever value it
            // had.
            logger.error("Could not access index file " + _indexFileName + " : ", e);
            return;
        }
        logger.info("Finished with init.");
    }

    /**
     * Opens the index for doing searches, but no adds.
     */

    private static boolean openIndex() {
        // Lucene lock files left in the directory are cleared before optimize opens a writer on
        // it. optimize handles its own IO and lock failures, so this returns false, and triggers a
        // rebuild, only when opening the directory, unlocking or notifying the change service
        // throws.
        boolean rc = true;
        try {

            _indexDirectory = FSDirectory.getDirectory(_indexFileName, false);
            logger.info("Set indexDirectory " + (_indexDirectory == null));
            IndexReader.unlock(_indexDirectory);
            //reset the index optimization every time we open it. This way,
            //if it's in pretty good shape, it gets set to optimal quickly on program start
            optimize();

            //no exception happened, so we're ready for searching.
            setReady(true);
            // Tells the change service the indexer is done, since no rebuild is needed.
            IndexChangeService.getIndexChangeService().indexerFinished();

        } catch (Exception e) {
            rc = false;
        }
        return rc;
    }

    /**
     * Gathers and logs the statistics of the index.
     * @return false if the index appears to be corrupt
     */
    private static boolean checkIndexStatistics() {
        // Only an IndexCorruptEvt marks the index bad; a successful gathering logs its report.
        boolean rc = true;
        IndexStatistics is = new IndexStatistics(_indexFileName);
        try {
            is.gatherStatistics();
            logger.info(is.report());
        } catch (IndexCorruptEvt ic) {
            logger.error("There was a problem opening the local index at " + _indexFileName
                    + " reseting it.", ic);
            rc = false;
        }
        return rc;
    }


    /**
     * Configures the logger from CMIndex.properties if that file exists.
     */
    private static void initializeLogger() {
        // Logging setup is optional: any failure is ignored and the default configuration stays.
        try {
            File f = new File("CMIndex.properties");
            if (f.exists()) {
                PropertyConfigurator.configure("CMIndex.properties");
            }
        } catch (Exception e) {
        }
    }


    /**
     * No pool means no pending work.
     */
    public static boolean poolEmpty() {
        if (_pool == null) {
            return true;
        }
        return _pool.poolEmpty();
    }


    /**
     * Returns all the resources recursively from a folder given by id.
     */
    public static Vector getLocalResources(ObjectId folderParams) {

        // Walks the folder tree depth first from the root (null) or the given folder. Each entry
        // is added before the contents of an x-nlk-project folder. A ResioXcp at any level is
        // logged, and that level returns what it collected so far.
        Vector result = new Vector();
        Vector _contents;
        PrivServer _server;

        //recursively adds all files stored in directories.
        try {
            _server = PrivServer.getPrivServer();
            if (folderParams == null) {
                _contents = _server.getRootFolderTOC();
            } else {
                _contents = _server.getFolderTOC(folderParams);
            }
            for (Enumeration et = _contents.elements();
                 et.hasMoreElements(); ) {
                ResourceInfo ri = (ResourceInfo) et.nextElement();
                result.add(ri);
                if (ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")) {
                    result.addAll(getLocalResources(ri.getResourceId()));
                }
            }
        } catch (ResioXcp e) {
            logger.error("Exception getting folder toc from privserver ", e);
        }
        return result;
    }


    /**
     * Creates document builder jobs for all the resources recursively from a folder given by id.
     * The result holds four queues: regular, html, pdf and word jobs.
     */
    private static Vector getLocalResourcesAndHTMLJobs(ObjectId folderParams) {

        // Sorts each entry into one of four queues by MIME type: e.g. text/x-url goes to the html
        // queue, application/pdf to the pdf queue, application/msword to the word queue, and
        // anything else, project folders included, to the regular queue. Sub-folder results come
        // back in the same four-queue layout and are merged queue by queue.
        Vector regJobs = new Vector();
        Vector jobs = new Vector();
        Vector pdfJobs = new Vector();
        Vector wJobs = new Vector();
        Vector _contents;
        PrivServer _server;

        //recursively adds all files stored in directories.
        try {
            _server = PrivServer.getPrivServer();
            if (folderParams == null) {
                _contents = _server.getRootFolderTOC();
            } else {
                _contents = _server.getFolderTOC(folderParams);
            }
            for (Enumeration et = _contents.elements();
                 et.hasMoreElements(); ) {
                ResourceInfo ri = (ResourceInfo) et.nextElement();
                MIMEType mty = ri.getResourceMIMETypeRef();
                String majorType = mty.getMajorType();
                String minorType = mty.getMinorType();
                if (majorType.equals("x-nlk-project")) {
                    // The recursion runs before this folder's own job is made, so in the regular
                    // queue a folder's contents come ahead of the folder itself.
                    Vector v = getLocalResourcesAndHTMLJobs(ri.getResourceId());
                    //each element of v is a separate queue of jobs.
                    regJobs.addAll((Vector) v.get(0));
                    jobs.addAll((Vector) v.get(1));
                    pdfJobs.addAll((Vector) v.get(2));
                    wJobs.addAll((Vector) v.get(3));
                }
                DocumentBuilder db = new DocumentBuilder(ri.getResourceId().toString(), true, true);
                if (majorType.equals("text")
                        && (minorType.equals("html")
                        || minorType.equals("x-html")
                        || minorType.equals("x-url"))) {
                    jobs.add(db);
                    numHtmlAdded++;
                } else if (majorType.equals("application")
                        && minorType.equals("pdf")) {
                    pdfJobs.add(db);
                    numPdfAdded++;
                } else if (majorType.equals("application")
                        && minorType.equals("msword")) {
                    wJobs.add(db);
                    numWordAdded++;
                } else {
                    regJobs.add(db);
                    numResAdded++;
                }
            }
        } catch (ResioXcp e) {
            logger.error("Exception getting folder toc from privserver ", e);
        }
        // Fixed layout: index 0 regular, 1 html, 2 pdf, 3 word; the recursive merge above reads it
        // back in this order.
        Vector result = new Vector();
        result.add(regJobs);
        result.add(jobs);
        result.add(pdfJobs);
        result.add(wJobs);
        return result;
    }

    /**
     * write the version to a file in the index directory.
     */
    private static void writeVersionFile(File vf) {

        //write the version control
        try {
            // Written with no line end; readLine in isCurrentVersion still returns the whole
            // value.
            BufferedWriter bw = new BufferedWriter(new FileWriter(vf));
            bw.write(_version);
            bw.close();
        } catch (IOException e) {
            logger.error("Could not write version file", e);
        }

    }

    /**
     * Writes the supplied Date to a file so we can remember when the index contents where written.
     *
     * @param d
     */
    public static void writeTime(Date d) {
        // Stores the Date as a serialized object, not text, in lastUpdate.txt under _timeDir.
        // _lastUpdate is updated even when the write fails; a failed write is only logged.
        String dir = _timeDir;
        _lastUpdate = d;
        String sep = File.separator;
        if (!dir.endsWith("/")) {
            dir = dir.concat(sep);
        }
        String fname = dir + "lastUpdate.txt";
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(new FileOutputStream(fname));
            oos.writeObject(d);
            oos.close();
        } catch (IOException e) {
            logger.error("Could not write lastUpdate to " + fname, e);
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    logger.error("Could not close lastUpdate file " + fname, e);
                }
            }
        }
    }

    /**
     * Reads the Date written to the lastUpdate file.
     *
     * @return Date - The Date when the time was written, or null if it could not be read
     */
    private static Date readTime() {
        // Reads back the Date that writeTime serialized. Any read or class failure is logged and
        // null returned, which init treats as a first start.
        String dir = _timeDir;
        Date d = null;
        Calendar gc = Calendar.getInstance();
        gc.add(Calendar.HOUR, -2);
        ObjectInputStream ois = null;
        try {
            String temp = dir + "/lastUpdate.txt";
            ois = new ObjectInputStream(new FileInputStream(temp));
            d = (java.util.Date) ois.readObject();
            ois.close();
        } catch (IOException e) {
            logger.error("Could not read lastUpdate from " + dir + "/lastUpdate.txt", e);
        } catch (ClassNotFoundException e) {
            logger.error("Could not read lastUpdate from " + dir + "/lastUpdate.txt", e);
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    logger.error("Could not close lastUpdate file in " + dir, e);
                }
            }
        }
        return d;
    }


    /**
     * Returns the index path up to its last separator, e.g. /w/local/maps for
     * /w/local/maps/cmindex.luc.
     */
    public static String getIndexDir() {
        if (_indexFileName.lastIndexOf(File.separator) < 0) {
            //this indexFileName is just the name of the file.
        }
        return _indexFileName.substring(0, _indexFileName.lastIndexOf(File.separator));
    }

    public static String getIndexFileName() {
        return _indexFileName;
    }

    /**
     * Removes the index directory and the files in it.
     *
     */
    private static void removeIndexDirs() {
        //remove all inverted index, and notification files.
        File currDir = new File(_indexFileName);
        // Only the files directly inside are deleted; if anything else, such as a subdirectory,
        // remains, the directory delete fails and is logged.
        if (currDir.exists()) {
            try {
                File[] children = currDir.listFiles();
                for (int i = 0; i < children.length; i++) {
                    children[i].delete();
                }
                if (!currDir.delete()) {
                    logger.error("     Could not delete the directory " + currDir);
                }
            } catch (Exception e) {
                logger.error("CMIndex::removeIndexDirs had an exception ", e);
            }
        }
    }


    /**
     * Writes the notFinished marker beside the index directory, e.g. /w/local/maps/notFinished.
     * Its presence at the next init forces a rebuild until markEnd deletes it.
     */
    private static void markStart() {
        String data = "This file is deleted when the indexer finishes." +
                "  if you're reading this, the CmapTools program was stopped before indexing was completed." +
                "The next time you start the program, indexing will restart.";
        String dir = _indexFileName.substring(0, _indexFileName.lastIndexOf(File.separator) + 1);
        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(dir + "notFinished"));
            bw.write(data);
            bw.close();
        } catch (IOException e) {
            logger.error("Could not write markStart file", e);
        }
    }

    private static boolean markStartPresent() {
        boolean rc = false;
        String dir = _indexFileName.substring(0, _indexFileName.lastIndexOf(File.separator) + 1);
        File f = null;
        try {
            f = new File(dir + "notFinished");
            rc = f.exists();
        } catch (Exception e) {
            logger.error("Could not write markStart file", e);
        }
        if (rc) {
            logger.info(" Start marker present, must reset index.");
        }
        return rc;
    }

    /**
     * Assumes that all runnables have been destroyed.
     */
    public static void markEnd() {
        // Deletes the same marker file markStart wrote; a missing file is not an error.
        String dir = _indexFileName.substring(0, _indexFileName.lastIndexOf(File.separator) + 1);
        File f;
        try {
            f = new File(dir + "notFinished");
            if (f.exists()) {
                f.delete();
            }
        } catch (Exception e) {
            logger.error("Could not remove markStart file", e);
        }
    }

    /**
     * Recreates the index from nothing. The marker is written first so a crash mid-rebuild is
     * noticed at the next start; the old writer and stale locks are cleared; and an IndexWriter
     * opened with create set to true replaces any existing index. An IOException leaves
     * _indexWriter null. _ready stays false, so createIndexSearcher returns null, until
     * setReady(true) is called.
     */
    private static void reset() {
        logger.info("\n\n++++++++++ Resetting the Index +++++++++\n\n");

        markStart();
        //this assumes that everyone else using it is shut down.
        closeIndexWriter();

        //shouldn't be anything here, but you can't be too careful.
        checkIndexLock();

        try {
            _indexWriter = new IndexWriter(_indexFileName, new CMapAnalyzer(), true);
            _indexWriter.setSimilarity(new CMapSimilarity());
        } catch (IOException e) {
            logger.error("Trying to reset the index and got an error: ", e);
        }
        setReady(false);
    }


    /**
     * Gets a read lock on the indexer.  If we're currently writing we won't get a
     * read lock, so the close won't have people trying to read from it.
     *
     * @return The IndexWriter.  Returns null on an exception.
     */
    private static synchronized IndexWriter getIndexWriterAndReadLock() throws DataAccessException {
        // The fast path returns the existing writer while holding only the read side. Otherwise
        // the read side is dropped before the write side is taken, because a read holder cannot
        // upgrade. The writer is then created, and the read side is taken again before the write
        // side is released, so a normal return always leaves exactly one read lock for the
        // caller's finally. Synchronized so that two threads do not both create a writer; a failed
        // creation returns null with the read lock still held.
        startRead();
        if (_indexWriter != null) {
            return _indexWriter;
        }
        finishRead();
        startWrite();
        logger.debug("IndexWriter is null, going to create it.");
        try {
            _indexWriter = new IndexWriter(_indexDirectory, new CMapAnalyzer(), false);
            _indexWriter.setSimilarity(new CMapSimilarity());
            CMQuery.needInit(true);
            logger.info("Created the IndexWriter: " + _indexWriter);
        } catch (IOException e) {
            logger.error("CMIndex::getIndexWriter error opening index ", e);
        }
        logger.debug("returning iw " + _indexWriter);
        startRead(); //because we'll release readlock in callers finally.
        finishWrite(); //was holding write lock for this method.
        return _indexWriter;
    }


    /**
     * Returns holding the write side in every case, including when creation fails and null is
     * returned, so the caller must call finishWrite. Creating a writer also flags CMQuery for
     * reinitialisation.
     */
    private static synchronized IndexWriter getIndexWriterAndWriteLock() throws DataAccessException {
        startWrite();
        if (_indexWriter != null) {
            return _indexWriter;
        }
        logger.debug("IndexWriter is null, going to create it.");
        try {
            _indexWriter = new IndexWriter(_indexDirectory, new CMapAnalyzer(), false);
            _indexWriter.setSimilarity(new CMapSimilarity());
            CMQuery.needInit(true);
            logger.info("Created the IndexWriter: " + _indexWriter);
        } catch (IOException e) {
            logger.error("CMIndex::getIndexWriter error opening index ", e);
        }
        logger.debug("returning iw " + _indexWriter);
        //was holding write lock for this method and will continue to do so for caller.
        return _indexWriter;
    }

    /**
     * Takes no lock of its own; the callers that can run alongside other threads take the index
     * write lock first. The field is cleared even when close fails, so the next writer request
     * opens a fresh one.
     */
    private static void closeIndexWriter() {
        try {
            if (_indexWriter != null) {
                logger.info("Closing indexWriter " + _indexWriter);
                _indexWriter.close();
            }
        } catch (IOException e) {
            logger.error("Error closing indexWriter ", e);
        } finally {
            _indexWriter = null;
        }
    }

    /**
     * Close the indexwriter and open the indexreader.
     */
    public static void finalizeIndex() {
        // Closing the writer under the exclusive lock commits the added documents; CMQuery is then
        // flagged to reinitialise so later searches see them.
        IndexReader iReader = null;
        try {
            startWrite();
            //now remove the indexWriter - can't run while being updated
            closeIndexWriter();
            //here we want to open and close the reader for an update.
            if (_indexDirectory != null) {
                // An existing directory object is preferred; before one is set, the reader opens
                // the index by path.
                iReader = IndexReader.open(_indexDirectory);
            } else {
                //open the index reader.
                iReader = IndexReader.open(_indexFileName);
            }
            //immediately close it.
            iReader.close();
            logger.info("Updated indexreader, shouldn't search before CMQuery.init()");
            CMQuery.needInit(true);
        } catch (IOException e) {
            logger.error("CMIndex::finalizeIndex::IO exception : ", e);
        } catch (DataAccessException e) {
            logger.error("CMIndex::finalizeIndex::Error getting write lock", e);
        } finally {
            finishWrite();
        }
    }

    /**
     * Lists every distinct term text of one field. The writer is closed first so the reader sees
     * every added document. Lucene enumerates terms sorted by field, then text, and terms(Term)
     * starts at the first term not less than the given one, so an empty text lands on the field's
     * first term. Returns null on an IO or lock failure.
     */
    public static Vector getFieldEntries(String field) {
        IndexReader iReader = null;
        try {
            startWrite();
            //now remove the indexWriter - can't run while being updated
            closeIndexWriter();
            if (_indexDirectory != null) {
                iReader = IndexReader.open(_indexDirectory);
            } else {
                //open the index reader.
                iReader = IndexReader.open(_indexFileName);
            }

            // Lucene interns field names in its terms, so interning this one lets the loop compare
            // field names with ==.
            String fieldName = field.intern();
            TermEnum tEnum = iReader.terms(new Term(fieldName, ""));
            Term f = null;
            Vector names = new Vector();
            //the enumeration already starts on the first matching term.
            do {
                f = tEnum.term();
                // The first term of another field, or the end of the enumeration, stops the loop:
                // e.g. terms title:apple, title:zoo, type:map give apple and zoo.
                if (f != null && f.field() == fieldName) {
                    names.add(f.text());
                } else {
                    break;
                }
            } while (tEnum.next());

            iReader.close();
            return names;
        } catch (IOException e) {
            logger.error("CMIndex::finalizeIndex::IO exception : ", e);
        } catch (DataAccessException e) {
            logger.error("Error getting locks", e);
        } finally {
            finishWrite();
        }
        return null;
    }

    /**
     * The searcher may be replaced between fetching it and taking the search read lock. Once the
     * lock is held the two are compared, and on a mismatch the lock is dropped and the current
     * searcher fetched again. createIndexSearcher needs the search write side, so the read side is
     * never held while fetching. On return the search read lock is held even when the result is
     * null, so the caller releases it in every case.
     */
    public static synchronized IndexSearcher getSearcherAndSearchReadLock(boolean needToCheckCurrent) throws DataAccessException {
        IndexSearcher ret = getIndexSearcher(needToCheckCurrent);
        startSearchRead();
        while (ret != null && ret != _indexSearcher) {
            finishSearchRead();
            ret = getIndexSearcher(false);
            startSearchRead();
        }
        return ret;
    }

    /**
     * needToCheckCurrent forces a new searcher even when one exists, so that it sees documents
     * added since the old one was opened.
     */
    private static IndexSearcher getIndexSearcher(boolean needToCheckCurrent) {
        if (_indexSearcher != null && !needToCheckCurrent) {
            return _indexSearcher;
        }
        return createIndexSearcher();
    }

    /**
     * Takes the index write lock and then the search write lock, the same order closeAll uses. The
     * writer is closed first so the new searcher sees everything added, and the old searcher is
     * closed before it is replaced. Returns null when the index is not ready or opening fails.
     */
    private static IndexSearcher createIndexSearcher() {
        if (!isReady()) {
            return null;
        }

        try {
            startWrite();
            startSearchWrite();
            closeIndexWriter();
            if (_indexSearcher != null) {
                _indexSearcher.close();
            }
            _indexSearcher = null;

            logger.debug("Indexsearcher is null, going to create it");
            if (_indexSearcher == null) {
                try {
                    //try to open up the searcher.
                    _indexSearcher = new IndexSearcher(_indexFileName);
                    _indexSearcher.setSimilarity(new CMapSimilarity());
                } catch (IOException e) {
                    logger.error("Could not open the indexsearcher", e);
                }
            }
            return _indexSearcher;
        } catch (DataAccessException e) {
            e.printStackTrace();
        } catch (IOException ioe) {
            logger.error("Error closing index searcher", ioe);
        } finally {
            finishWrite();
            finishSearchWrite();
        }
        return null;
    }

    /**
     * Needs only the search lock; since the field is then null, the next
     * getSearcherAndSearchReadLock call opens a new searcher.
     */
    public static void closeSearcher() {
        try {
            startSearchWrite();
            if (_indexSearcher != null) {
                _indexSearcher.close();
            }
            _indexSearcher = null;

        } catch (IOException ioe) {
            logger.error("Error closing indexsearcher ", ioe);
        } catch (DataAccessException e) {
            logger.error("Error getting searchwrite lock to close searcher", e);
        } finally {
            finishSearchWrite();
        }
    }

    /**
     * Writes a single Document into the index.
     *
     * @param d
     */
    public static void writeIndex(Document d) {
        // Adds under the shared read lock, so several threads can add at once while closing or
        // replacing the writer waits for them. finishRead runs in finally because
        // getIndexWriterAndReadLock returns holding a read lock even when the writer is null. A
        // null document is skipped.
        try {
            IndexWriter iw = getIndexWriterAndReadLock();
            //for when we are running the test case.
            if (d != null && iw != null) {
                logger.info("Writing to iw " + iw);
                iw.addDocument(d);
                // Searches must reinitialise to see the new document.
                CMQuery.needInit(true);
            } else {
                logger.info("Document to be added was null or the index writer could not be opened. Nothing written.");
            }
        } catch (IOException e) {
            logger.error("Error opening indexwriter file: ", e);
        } catch (DataAccessException e) {
            e.printStackTrace();
        } finally {
            try {
                finishRead(); //was always holding a read here.
            } catch (Exception e2) {
                logger.error("Exception trying to close index after addition", e2);
            }
        }
    }


    /**
     * Batch form of writeIndex; every element must be a Document or the cast fails. An early
     * return when no writer is available still releases the read lock through finally. _numAdded
     * grows by the batch size, e.g. from 10 to 13 for three documents, and the difference is
     * logged.
     */
    public static void writeIndex(Vector docs) {
        logger.info(" In writeIndex (Vector)");
        try {
            IndexWriter iw = getIndexWriterAndReadLock();
            //this method returns holding a read lock.
            if (iw == null) {
                logger.info("The index writer could not be opened. Nothing written.");
                return;
            }
            logger.info("Adding " + docs.size() + " documents ");
            int old = _numAdded;
            logger.info("Writing to iw " + iw);
            for (Enumeration e = docs.elements(); e.hasMoreElements(); ) {
                iw.addDocument((Document) e.nextElement());
                _numAdded++;
            }
            logger.info("added " + (_numAdded - old) + " docs to the index");
            CMQuery.needInit(true);
        } catch (IOException e1) {
            logger.error("Error adding multiple documents: ", e1);
        } catch (DataAccessException e) {
            e.printStackTrace();
        } finally {
            try {
                finishRead();
            } catch (Exception e2) {
                logger.debug("Exception trying to close indexwriter in writeIndex " + e2);
            }
        }
    }

    /**
     * Needs the exclusive side, since optimizing merges the index segments; the lock is released
     * in finally on every path. openIndex calls this on each start that keeps the index.
     */
    public static void optimize() {
        try {
            IndexWriter iw = getIndexWriterAndWriteLock();
            logger.info("Starting optimize of index.");
            try {
                iw.optimize();
                logger.info("Done optimizing index.");
            } catch (IOException e1) {
                logger.error("Error optimizing indexwriter file: ", e1);
            }
        } catch (DataAccessException e) {
            logger.error("Couldn't access write lock, so skipping optimize", e);
        } finally {
            finishWrite();
        }
    }


    /**
     * Previous shut down was not clean because our code holds a lock on the index
     * and if we are supposed to be the only one with permission, and the previous
     * program was shut down improperly, we get an exception saying another
     * program has the lock.
     * <p/>
     * On close we have to release any lock.
     */
    private static void checkIndexLock() {
        // Scans the JVM temp directory, where Lucene keeps its lock files, for names that start
        // with luc and end with lock. Each one found is deleted and sets reset, so a lock left by
        // an unclean shutdown makes init rebuild the index.
        File lockFile;
        String tmpDir = System.getProperty("java.io.tmpdir", "tmp");
        logger.info("Checking index lock in directory " + tmpDir);
        if (tmpDir != null) {
            lockFile = new File(tmpDir);
            File[] children = lockFile.listFiles();
            for (int i = 0; i < children.length; i++) {
                if (children[i].getName().startsWith("luc")
                        && children[i].getName().endsWith("lock")) {
                    try {
                        logger.info("Found lock leftover from previous run. Assuming index corruption. Resetting index.");
                        logger.info("Deleting an extraneous lock file " + children[i].getName());
                        if (!children[i].delete()) {
                            logger.error("Cannot delete lock " + children[i].getName());
                        }
                        reset = true;
                    } catch (SecurityException e) {
                        logger.error("Had a security exception removing lucene index lock ", e);
                    }
                }
            }
        }
    }


    /**
     * @param t You must give the entire term that matches what was indexed.
     */
    public static void delete(Term t) {
        // Nothing is opened unless CMQuery finds matching documents. The writer is closed first
        // because a reader cannot delete while an IndexWriter holds the index's write lock; the
        // deletions are committed when the reader closes, and searches are then flagged to
        // reinitialise.
        if (CMQuery.findDocuments(t) != null) {
            IndexReader iReader = null;
            try {
                startWrite();
                //now remove the indexWriter - can't run while being updated
                closeIndexWriter();
                if (_indexDirectory != null) {
                    iReader = IndexReader.open(_indexDirectory);
                } else {
                    //open the index reader.
                    iReader = IndexReader.open(_indexFileName);
                }

                // deleteDocuments returns how many documents matched the term, which is logged.
                int removed = iReader.deleteDocuments(t);
                logger.info("CMIndex::delete term " + t.toString() + " deleted " + removed + " elements.");
                iReader.close();

                logger.info("Updated indexreader, shouldn't search before CMQuery.init()");
                CMQuery.needInit(true);

            } catch (IOException e) {
                System.out.println("CMIndex::delete::IO exception : " + e);
                e.printStackTrace();
            } catch (DataAccessException e) {
                e.printStackTrace();
            } finally {
                finishWrite();
            }
        }
    }

    /**
     * Deletes the documents indexed for the given resource.
     */
    public static void delete(ObjectId ownerId,
                              ObjectId holderId, ObjectId resourceId) {
        delete(ownerId, holderId, resourceId, true);
    }


    /**
     * Documents are matched on the rid field against the resource id's string form, so the term
     * has to equal the indexed value exactly.
     */
    public static void delete(ObjectId ownerId,
                              ObjectId holderId, ObjectId resourceId, boolean notifyOfDelete) {
        //now make this delete from the index.
        delete(new Term("rid", resourceId.toString()));
    }

    /**
     * Dumps out the index contents to the log.
     */
    public static void dumpIndex() {
        // Logs each live document; document numbers run from 0 to maxDoc minus one, and deleted
        // slots are skipped. No index lock is taken for this read.
        Document d = null;
        IndexReader iReader = null;
        try {
            iReader = IndexReader.open(_indexDirectory);
            //print the contents of the index
            for (int docNum = 0; docNum < iReader.maxDoc(); docNum++) {
                if (!iReader.isDeleted(docNum)) {
                    d = iReader.document(docNum);
                    System.out.println();
                    String title = d.get("title");
                    logger.info("\n*********************************\nDocument " + docNum + " title " + title);
                    String dump = d.toString();
                    StringBuffer sb = new StringBuffer(dump);
                    int offset = 0;
                    int loc = dump.indexOf("<");
                    // Puts a line break before every < except one at position 0. offset counts
                    // earlier insertions so positions found in dump map into sb: e.g. < at 8 and
                    // 12 in dump are inserted at 8 and 13.
                    while (loc > 0) {
                        sb.insert(loc + offset, "\n");
                        offset++;
                        loc = dump.indexOf("<", loc + 1);
                    }
                    logger.info(sb);
                }

            }
        } catch (Exception ioe) {
            System.out.println("Had an exception dumping index " + ioe);
        } finally {
            try {
                iReader.close();
            } catch (Exception e) {
                System.out.println("Had an exception dumping index " + e);
            }
        }
    }


    /**
     * An interrupted wait becomes a DataAccessException with no lock taken; each successful start
     * must be matched by one finish.
     */
    public static void startRead() throws DataAccessException {
        try {
            logger.debug("Trying to acquire index read lock...");
            fReadWriteLock.readLock().acquire();
            logger.debug("Acquired index read lock.");
        } catch (InterruptedException e) {
            throw
                    new DataAccessException("Custom cache cannot acquire read lock.", e);
        }
    }


    public static void finishRead() {
        fReadWriteLock.readLock().release();
        logger.debug("Released index read lock.");
    }

    /**
     * Waits until no thread holds the read side; with writer preference, new readers queue behind
     * a waiting writer.
     */
    public static void startWrite() throws DataAccessException {
        try {
            logger.debug("Trying to acquire index write lock...");
            fReadWriteLock.writeLock().acquire();
            logger.debug("Acquired index write lock for iw " + _indexWriter);
        } catch (InterruptedException e) {
            throw
                    new DataAccessException("Custom cache cannot acquire write lock.", e);
        }
    }

    public static void finishWrite() {
        fReadWriteLock.writeLock().release();
        logger.debug("Released index write lock for iw " + _indexWriter);
    }


    /**
     * Same pattern on searchLock; because that lock is not reentrant, a thread holding the search
     * read side must not call createIndexSearcher.
     */
    public static void startSearchRead() throws DataAccessException {
        try {
            logger.debug("Trying to acquire search read lock...");
            searchLock.readLock().acquire();
            logger.debug("Acquired search read lock.");
        } catch (InterruptedException e) {
            throw
                    new DataAccessException("Custom cache cannot acquire read lock.", e);
        }
    }


    public static void finishSearchRead() {
        searchLock.readLock().release();
        logger.debug("Search read lock released.");
    }

    public static void startSearchWrite() throws DataAccessException {
        try {
            logger.debug("Trying to acquire search write lock...");
            searchLock.writeLock().acquire();
            logger.debug("Acquired search write lock.");
        } catch (InterruptedException e) {
            throw
                    new DataAccessException("Custom cache cannot acquire write lock.", e);
        }
    }

    public static void finishSearchWrite() {
        searchLock.writeLock().release();
        logger.debug("Released search write lock.");
    }

    /**
     * Creates the framer file.
     */
    public static void dumpFramer() {
        Document d = null;
        IndexReader iReader = null;
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter("framer.out"));
            iReader = IndexReader.open(_indexDirectory);
            //print the contents of the index
            for (int docNum = 0; docNum < iReader.maxDoc(); docNum++) {
                if (!iReader.isDeleted(docNum)) {
                    d = iReader.document(docNum);
                    System.out.println();
                    // Each frame is named doc followed by the Lucene document number, e.g. doc7.
                    bw.write("( frame-create cmap-pool 'obj-name " + "\"doc" + docNum + "\"\n");

                    String title = d.get("title");
                    System.out.println("\n*********************************\nDocument " + docNum
                            + " title " + title);
                    bw.write("  'title \"" + title + "\"\n");

                    String ins[] = d.getValues("in");
                    String outs[] = d.getValues("out");
                    String concepts = d.get("idConcepts");
                    String phrases = d.get("idPhrases");
                    if (concepts != null) {
                        // In the replacement string, four backslashes yield one literal backslash,
                        // which is followed by the quote.
                        bw.write("  'concepts (find-or-create \"" + concepts.replaceAll("\"", "\\\\\"") + "\")\n");
                    }
                    if (phrases != null) {
                        bw.write("  'phrases (find-or-create \"" + phrases.replaceAll("\"", "\\\\\"") + "\")\n");
                    }
                    if (ins != null) {
                        for (int i = 0; i < ins.length; i++) {
                            bw.write("  'in  (make-prop \"in\" \"" + ins[i].replaceAll("\"", "\\\\\"") + "\") \n");
                        }
                    }
                    if (outs != null) {
                        for (int i = 0; i < outs.length; i++) {
                            bw.write("  'out (make-prop \"out\" \"" + outs[i].replaceAll("\"", "\\\\\"") + "\") \n");
                        }
                    }
                    bw.write(")\n");
                }
            }
            bw.close();
        } catch (IOException ioe) {
            System.out.println("Could not write framer file");
            ioe.printStackTrace();

        } catch (Exception ioe) {
            System.out.println("Had an exception dumping index " + ioe);
            ioe.printStackTrace();
        } finally {
            try {
                iReader.close();
            } catch (Exception e) {
                System.out.println("Had an exception dumping index " + e);
            }
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (IOException e) {
                System.out.println("Could not close framer file " + e);
            }
        }
    }


    /**
     * createIndexSearcher checks this to refuse opening a searcher during a rebuild.
     */
    public static boolean isReady() {
        if (_ready) {
            logger.debug("Index is ready");
        } else {
            logger.debug("Index is not ready");
        }
        return _ready;
    }

    public static void setReady(boolean val) {
        logger.debug("Setting CMIndex ready = " + val);
        _ready = val;
    }

    /**
     * Both discovery helpers delegate to the shared FindIndexServers instance.
     */
    public static int numIndexServers() {
        return FindIndexServers.getInstance().numIndexServers();
    }

    public static ServerInfo getIndexServer(int which) {
        return FindIndexServers.getInstance().getIndexServer(which);
    }

    public static void addChange(IndexChangeDocument ui) {
        //If the ict is not present, just throw away this change.
        if (_ict != null) {
            _ict.add(ui);
        }
    }

    /**
     * Sets the Index Change Tracker that receives index changes.
     *
     * @param ict
     */
    public static void setICT(IndexChangeTracker ict) {
        // A null argument leaves the current tracker in place, so this cannot clear it.
        if (ict != null) {
            _ict = ict;

        }
    }

    /**
     * Returns the Index Change Tracker that is in use
     * in this server for possible adding of resources.
     *
     * @return The IndexChangeTracker or null if not being used.
     */
    public static IndexChangeTracker getICT() {
        return _ict;
    }

    /**
     * Adds a listener for things that happen to the index.
     */
    public static void addIndexListener(IndexListener il) {
        _indexListeners.add(il);
    }

    /**
     * Takes the index write lock and then the search write lock, in the same order as
     * createIndexSearcher, and closes both the writer and the searcher. Neither lock is released
     * and the fields still point at the closed objects, so other threads calling into the index
     * afterwards wait for the locks.
     */
    public static void closeAll() {
        try {
            logger.warn("Closing down index....");
            //now remove the indexWriter - can't run while being updated
            startWrite();
            startSearchWrite();

            if (_indexWriter != null) {
                _indexWriter.close();
            }
            if (_indexSearcher != null) {
                _indexSearcher.close();
            }
            logger.warn("Done.");
        } catch (DataAccessException e) {
            logger.error("Error getting locks in final closeAll", e);
        } catch (IOException e) {
            logger.error("IOException closing indexWriter, indexSearcher in closeAll", e);
        }
    }

    /**
     * Has no initializer, so the value stored while the logger field was initialised is not
     * overwritten when static setup reaches this declaration.
     */
    static Class cachedClass;

    /**
     * Turns ClassNotFoundException into an unchecked NoClassDefFoundError, so that it can be
     * called from a static field initializer.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
