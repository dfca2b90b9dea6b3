package nlk.synCollab.utils;

import nlk.base.ObjectId;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The activity log of one collaboration session, kept with log4j under "nlk.synCollab". Each line
 * names the two ends (this client's and the server's address), the role of this end, the map and
 * the method. Levels: 2 normal, 4 error. Nothing is logged after close.
 */
public class CollaborationLogger
{
    public CollaborationLogger(String clientIP, String serverIP, String role)
    {
        _prefix = role + " " + clientIP + "->" + serverIP + " ";
    }

    public void logMessage(ObjectId cmapResId, String method, String text, int level)
    {
        logMessage(cmapResId, method, text, null, level);
    }

    public synchronized void logMessage(ObjectId cmapResId, String method, String text, Exception e, int level)
    {
        if (!_closed)
            LOG.log(level >= 4 ? Level.ERROR : Level.INFO, _prefix + cmapResId + " " + method + ": " + text, e);
    }

    public void logMessageAndClose(ObjectId cmapResId, String method, String text, int level)
    {
        logMessage(cmapResId, method, text, level);
        close();
    }

    public synchronized void close()
    {
        _closed = true;
    }

    private static final Logger LOG = Logger.getLogger("nlk.synCollab");
    private final String _prefix;
    private boolean _closed;
}
