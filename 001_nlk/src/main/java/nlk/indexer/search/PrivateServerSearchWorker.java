/*
 * Queries one private server, identified by _sid, and adds its replies to the shared buffer as
 * scored results. construct calls searchPrivateServer, which tries the XML method first and can
 * fall back to the old method. XML replies are strings that handleXMLResults turns into
 * ResourceSearchResult objects. Both paths end in addResult(SearchResult), which scores each
 * result against the query. setSid has to be called before construct because both query methods
 * take _sid.
 */
package nlk.indexer.search;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import nlk.base.MIMEType;
import nlk.exception.InvalidParameterXcp;
import nlk.indexer.CMQuery;
import nlk.indexer.CMResScore;
import nlk.indexer.ResourceSearchResult;
import nlk.indexer.ResultListener;
import nlk.indexer.SearchResult;
import nlk.indexer.XMLResult;

public class PrivateServerSearchWorker extends GenericSearchWorker implements
    ResultListener
{

    boolean _moreResults = true;

    String _siteName = "Private Search Server";

    String _sid;

    private final static Icon icon = null;
    
    /**
     * One scorer per worker, reset for each result in turn, so results are scored one after
     * another.
     */
    CMResScore _cmrs = new CMResScore();

    public PrivateServerSearchWorker(Search search, String query, String siteName)
    {
        super(search, query);
        // The factory overwrites this name with setSiteName right after construction.
        _siteName = siteName;
    }

    /**
     * The XML method is tried unless this site name is marked old. If it fails or its reply holds
     * no hits, the name is marked, and from then on every worker with that name goes straight to
     * the old method. Once every hit was fetched it returns 0 without asking again.
     */
    public int searchPrivateServer()
    {
        int numResults = 0;
        
        Vector result = new Vector();
        
        try {
          if (PrivateServerSearchFactory.getSearchOldServer(getSiteName()) == false) {
            System.out.println("Trying " + getSiteName() + " using new method.");
            numResults = CMQuery.searchServerXML(_sid, getQuery(), result, this);
            // A negative count means the XML method failed, and control falls through to the old
            // method.
            if (numResults >= 0) {
              System.out.println("New search server method succeeded!");
              handleXMLResults(result);
              return numResults;
            }
          }
          
          //// Unable to talk the new way, go old method.... ////
          // The old method answers every hit at once: a More does not ask it again.
          if (getTotalSet(getSiteName()))
            return 0;
          System.out.println("Contacting " + getSiteName()
                  + " using old method.");
          PrivateServerSearchFactory.setSearchOldServer(getSiteName());
          numResults = CMQuery.searchServer(_sid, getQuery(),
                  result);
          // The old method's count is stored as the site total, which getTotalSet checks on the
          // next call.
          setTotalHitNumber(getSiteName(), numResults);
          addResult(result);

        } catch (Exception e) {
            // Exceptions from either method, including a bad score in handleXMLResults, end up
            // here; numResults then keeps whatever it held before the exception.
            e.printStackTrace();
        }
        
        return numResults;
    }

    public void addResult(SearchResult result)
    {
      // A null result or the "finalResult" marker only clears _moreResults.
      if (result != null && !(result.getName().equals("finalResult")))
        {
            _cmrs.reset(result, getQuery());
            // The stored score is replaced by the CMResScore score, so a score read from XML is
            // overwritten here.
            result.setScore(new Float(_cmrs.getScore()));
            buffer.add(result);
            nHits++;
            maybeUpdateSearch();
            _moreResults = true;
        } else {
            _moreResults = false;
        }
    }

    public void addResult(Vector results)
    {
        for (Enumeration e = results.elements(); e.hasMoreElements();) {
            SearchResult result = (SearchResult) e.nextElement();
            addResult(result);
        }
    }

    public void handleXMLResults(Vector results)
    {
        String title;
        String location;
        String summary;
        String sid;
        String pid;
        String rid;
        
        String mimetype;
        MIMEType mime;
        String xmlresult = null;
        
        String score;
        Float scr;

        for (int i = 0; i < results.size(); i++) {
          xmlresult = (String) results.elementAt(i);
          if (xmlresult != null) {
            // Each field is the text inside the first matching tag, or null if the tag is absent.
            sid = XMLResult.getXML(xmlresult, "sid");
            pid = XMLResult.getXML(xmlresult, "pid");
            rid = XMLResult.getXML(xmlresult, "rid");
            location = "---";
            summary = XMLResult.getXML(xmlresult, "description");
            title = XMLResult.getXML(xmlresult, "title");
                        
            mimetype = XMLResult.getXML(xmlresult, "mimetype");
            if (mimetype == null) mimetype = "x-unknown/x-unknown";
            mime = null;
            try {
              // If MIMEType rejects the string, mime stays null and the result is still added.
              mime = new MIMEType(mimetype);
            } catch (InvalidParameterXcp ipx) {
              ipx.printStackTrace();
            }
            ImageIcon icon = null;
            score = XMLResult.getXML(xmlresult, "score");
            // The score tag has to be present and numeric. For example, "0.75" parses to 0.75,
            // which addResult then replaces.
            scr = new Float(Float.parseFloat(score));
            addResult(new ResourceSearchResult(
              title,
              summary,
              mime,
              sid,
              pid,
              rid,
              scr,
              icon,
              XMLResult.getDefaultRSRInfo(xmlresult)));
          }
        }
    }

    public Object construct()
    {
        System.out.println("Starting Search on Private Search Worker");
        searchPrivateServer();
        updateSearch(false);

        // Returns the hit count, not the value from searchPrivateServer.
        return new Integer(getNHits());
    }

    public void finished()
    {
        // Idle time is the milliseconds elapsed since _startTime.
        readIdleTime = new Date().getTime() - _startTime.getTime();
        if (search != null) search.finished(this);

    }

    public Icon getSiteIcon()
    {
        return icon;
    }

    public void setSiteName(String siteName)
    {
        _siteName = siteName;
    }

    public String getSiteName()
    {
        return _siteName;
    }

    public String getSid() { return _sid; }
    public void setSid(String sid) { _sid = sid; }
}
