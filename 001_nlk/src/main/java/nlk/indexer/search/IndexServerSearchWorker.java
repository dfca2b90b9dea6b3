/*
 * Runs one query against an index server and collects the replies as search results with per-site
 * hit counters. construct sends the query through CMQuery.submitToIS with this worker as the
 * listener, so replies come back through addResult, either one at a time or as a Vector. Each
 * counted result goes into the shared buffer and updates the last hit number, hit count,
 * no-permission count and total for this site name. A result named "finalResult" clears
 * _moreResults instead. finished then records the idle time and reports back to the owning search.
 */
package nlk.indexer.search;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import nlk.IndexServer.ISRHClient;
import nlk.indexer.CMQuery;
import nlk.indexer.ResourceSearchResult;
import nlk.indexer.ResultListener;
import nlk.indexer.SearchResult;

public class IndexServerSearchWorker extends GenericSearchWorker implements ResultListener {
    
    boolean _moreResults = true;
    
    String _siteName = "IndexServer Search Server";
    
    ISRHClient _isc;
    
    /**
     * Loaded once for the whole class from a relative path, so every index server worker shows the
     * same icon.
     */
    private final static Icon icon = new ImageIcon("images/GOOGLE.GIF");
    
    public IndexServerSearchWorker(Search search, String query)
    {
        super(search, query);
    }
    
    public int searchIndexServer() {
        // Continues from the last hit number recorded for this site name, so a later run fetches
        // the next page of up to getMaxHits() hits. The returned count is not used by construct.
        return CMQuery.submitToIS(getQuery(), _isc, this, getLastHitNumber(getSiteName()), getMaxHits());
    }
    
    public void addResult(SearchResult result) {
        // The "finalResult" marker is neither buffered nor counted; it only sets _moreResults to
        // false.
        if (!(result.getName().equals("finalResult"))) {
            // The result is buffered before any count is parsed, so it stays in the buffer even if
            // a parse below fails.
            buffer.add(result);
            String HitNumber = ((ResourceSearchResult) result).getIndexedData("hitnumber");
            String NoPermHits = ((ResourceSearchResult) result).getIndexedData("nopermhits");
            String TotalHits = ((ResourceSearchResult) result).getIndexedData("totalhits");
            int nopermhits = 0;
            int parsedHit = 0;
            int totalhits;
            
            try {
                if (HitNumber != null) {
                    // A padded value such as " 42 " trims to 42, which becomes this site's last
                    // hit number; each parsed hit number also adds one to the site's hit count.
                    parsedHit = Integer.parseInt(HitNumber.trim());
                    setLastHitNumber(getSiteName(), parsedHit);
                    incNumHits(getSiteName(), 1);
                }
                
                // Add the nohits to the no perm hits
                if (NoPermHits != null) {
                    nopermhits = Integer.parseInt(NoPermHits.trim());
                    // The value is added to the site's running no-permission total, so repeated
                    // values accumulate.
                    incNoPermNumber(getSiteName(), nopermhits);
                }
                
                // Get the total number of hits
                if (TotalHits != null) {
                    totalhits = Integer.parseInt(TotalHits.trim());
                    setTotalHitNumber(getSiteName(), totalhits);
                }
                // This is reached only if every count that is present parsed; a
                // NumberFormatException skips nHits, maybeUpdateSearch and _moreResults.
                nHits++;
                maybeUpdateSearch();
                _moreResults = true;
            } catch (NumberFormatException e) {
                System.out.println("Error getting hitnumber from searchresult\n");
                System.out.println("Indexdata is " +
                ((ResourceSearchResult) result)._indexData);
            }
        } else {
            _moreResults = false;
        }
    }
    
    /**
     * Each result first goes through addResult(SearchResult), which already adds its nopermhits.
     * The first result carrying either count then records totalhits again through
     * setTotalHitNumber. A malformed count here is not caught and ends the loop.
     */
    public void addResult(Vector results) {
        boolean runonce = false;
        // Add each result; the hit counts are taken from the first result that carries them.
        for (Enumeration e = results.elements(); e.hasMoreElements(); ) {
            SearchResult result = (SearchResult) e.nextElement();
            addResult(result);
            
            if (runonce == false) {
                int nopermhits = 0;
                String NoPermHits = ((ResourceSearchResult)
                result).getIndexedData("nopermhits");
                if (NoPermHits != null) {
                    nopermhits = Integer.parseInt(NoPermHits.trim());
                    runonce = true;
                }
                
                String TotalHits = ((ResourceSearchResult)
                result).getIndexedData("totalhits");
                if (TotalHits != null) {
                    nopermhits = Integer.parseInt(TotalHits.trim());
                    setTotalHitNumber(getSiteName(), nopermhits);
                    runonce = true;
                }
            }
        }
    }
    
    public Object construct() {
        searchIndexServer();
        // The Integer returned is the worker's hit count, not the value returned by
        // searchIndexServer.
        updateSearch(false);
        return new Integer(getNHits());
    }
    
    public void finished() {
        // Idle time is the milliseconds elapsed since _startTime.
        readIdleTime = new Date().getTime() - _startTime.getTime();
        if (search!= null) search.finished(this);
        
    }
    
    public Icon getSiteIcon() {
        return icon;
    }
    
    public void setSiteName(String siteName) {
        _siteName = siteName;
    }
    
    public String getSiteName() {
        return _siteName;
    }
    
    public ISRHClient getISC() {
        return _isc;
    }
    
    public void setISC(ISRHClient i) {
        _isc = i;
    }
}
