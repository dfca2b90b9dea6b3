package nlk.indexer;

import core.util.I18N;

import edu.uwf.exception.GenericXcp;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import nlk.IndexServer.ISRHClient;
import nlk.acl.xml.XmlProfileHelper;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.exception.InvalidParameterXcp;
import nlk.indexer.search.GenericSearchWorker;
import nlk.indexer.search.PrivateServerSearchWorker;
import nlk.resio.PrivServer;
import nlk.resio.RequestHandler;
import nlk.util.FolderFetcher;
import nlk.util.IconMapper;
import nlk.util.ServerList;

import org.apache.log4j.Logger;
import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.RangeFilter;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.WildcardQuery;

/**
 * Query responses can be 
 *   1) xml format
 *   2) standard result objects
 */
public class CMQuery
{	
	/**
	 * The class object is loaded once and cached in classCache before the logger is created.
	 */
	public static Logger logger = Logger.getLogger(CMQuery.classCache == null ? (CMQuery.classCache = loadClass("nlk.indexer.CMQuery")) : CMQuery.classCache);

	protected static String _indexFileName = "cmindex.luc";
	
	// Has this been initialized
	private static boolean _initialized = false;
	
	private static boolean _needInit = false;

	public static Date _lastDate = null;

	public static void init(){
		init(CMIndex.getIndexFileName(), false);
	}
	public static void init(String indexFileName, boolean writingToIndex){
	
		// Does nothing until the index is ready, unless the caller is writing to it.
		if (writingToIndex || CMIndex.isReady()){
			if (!_initialized){
				_initialized = true;
				// The index file name is fixed by the first call that gets through. Later calls
				// only set _needInit.
				_indexFileName = indexFileName;
			}
			_needInit = true;
		}
	}
	
	
	private static Vector hitsToVector(Hits hits, String queryString){
		return hitsToVector(hits, queryString,-1,null);
	}
	private static Vector hitsToVector(Hits hits, String queryString, int retries){
		return hitsToVector(hits, queryString,retries,null);
	}
	
	/**
	 * converts hits from index search to a Vector of ResourceSearchResult objects
	 */
	private static Vector hitsToVector(Hits hits, String queryString, 
			int retries,Vector acl){
                            
		Vector rsrs = new Vector();
		CMDocScore cmds = new CMDocScore();
		
		try{
			if(hits != null){
				// A positive retries caps the results, e.g. retries 50 with 300 hits reads 50.
				// Zero or a negative value reads all hits.
				int len = retries>0? Math.min(retries, hits.length()) :hits.length();
  	
				MIMEType mimeType;
				for (int i=0;i<len;i++){
					Document doc = hits.doc(i);
					if(doc != null){
						String sid = doc.get("sid");
						String pid = doc.get("pid");
						String rid = doc.get("rid");
		
						//Filter out those that the user 
						//does not have permission to see
						MasterACL mastAcl = CMIndex.masterAcl;
						// A null acl turns off filtering. With a non-null acl, a hit is dropped
						// when there is no master ACL or it denies the hit's pid.
						if(acl != null &&
							(mastAcl == null || !mastAcl.checkPermission(acl, pid))){
							//Not allowed to see this
							System.out.println("lost one to permissions");
						
							// look one document further to make up for the skipped one
							if (len < hits.length()){
								// Widens the window by one hit so a dropped hit is made up for,
								// e.g. len 50 with 300 hits becomes 51.
								len += 1;
							}
						} else {
							String des = doc.get("desc");
							String ftitle = doc.get("title");
							String mType = doc.get("mimeType");
						
							cmds.reset(doc, queryString);
						
							Float score = new Float(cmds.getScore());
							mimeType = new MIMEType(mType);
							ResourceSearchResult rsr = new ResourceSearchResult(ftitle,des,mimeType, 
										    sid,pid,rid,
											score,
											null, doc.toString());

							rsrs.add(rsr);
						}
					} else {
						System.out.println("Document " + i + " in the results list " + hits.length() + "  was null ");
					}
				} //for each doc
			}
		} catch (Exception e){
			logger.error("Exception getting local results ", e);
			e.printStackTrace();
		}
		return rsrs;
	}

	/**
	 * converts hits from index search to a Vector of XMLResult objects  
	 */
	private static Vector hitsToXMLVector(Hits hits, String queryString, 
			int retries, Vector acl){
		Vector xmls = new Vector();
		int noPermissionHits = 0;

		CMDocScore cmds = new CMDocScore();
	
		try{
			if(hits != null){
				int len = retries>0? Math.min(retries, hits.length()) :hits.length();
  	
				for (int i=0;i<len;i++){
					Document doc = hits.doc(i);
					if(doc != null){
						String sid = doc.get("sid");
						String pid = doc.get("pid");
						String rid = doc.get("rid");
		
						//Filter out those that the user 
						//does not have permission to see
						MasterACL mastAcl = CMIndex.masterAcl;
						if(acl != null &&
							(mastAcl == null || !mastAcl.checkPermission(acl, pid))){
							//Not allowed to see this
							++noPermissionHits;
							System.out.println("lost one to permissions");
							
							// look one document further to make up for the skipped one
							if (len < hits.length()){
								len += 1;
							}
						} else {
							String des = doc.get("desc");
							String ftitle = doc.get("title");
							String mType = doc.get("mimeType");
						
							cmds.reset(doc, queryString);
						
							// The server and folder path are joined with no separator.
							String server = doc.get("server")+doc.get("folderPath");
							Float score = new Float(cmds.getScore());	
					
							// Each XML record carries its hit position, the total hit count and
							// the number of hits dropped for permissions so far.
							xmls.add(XMLResult.toXML(ftitle, des, mType, sid, 
									pid, rid, score, server, 
									i,hits.length(),noPermissionHits));
						}
					} else {
						logger.info("Document " + i + " in the results list " + hits.length() + "  was null ");
					}
				} //for each doc
			}
		} catch (Exception e){
			logger.error("Exception getting local results ", e);
			e.printStackTrace();
		}
		return xmls;
	}
	
	/**
	 * runs the query against the local index
	 * and creates a vector of docs to return.
	 */
	public static Vector submitLocal(String queryString){
          return submitLocal(queryString, false);
	}
        
        
        
        public static Vector submitLocalXML(String queryString){
            return submitLocal(queryString, true);
        }
        /**
	 * runs the query against the local index
	 * and creates a vector of docs (or XML results) to return.
	 */
	private static Vector submitLocal(String queryString, boolean outputInXML){
		if(!CMIndex.isReady())
			return null;
		// An empty query returns null without taking the read lock.
		if (queryString.equals(""))
		return null;
		Vector results = new Vector();
		try {
			// _needInit is passed so the searcher can be refreshed when the index has changed.
			IndexSearcher searcher = CMIndex.getSearcherAndSearchReadLock(_needInit);
			if (searcher == null){
				logger.info("Searcher is null, returning null");
				return null;
			}
			// Searches the "words" field by default with the same analyzer used for the wildcard
			// queries.
			Query q = QueryParser.parse(queryString, "words", new CMapAnalyzer());
			if (q==null){
				return null;
			}
			Hits hits = searcher.search(q);
        if (outputInXML){
            // A non-null empty acl turns on the permission filter in hitsToXMLVector, so every hit
            // must pass the master ACL check with that empty list.
            results =  hitsToXMLVector(hits, queryString,-1,new Vector());
        } else {
            results =  hitsToVector(hits, queryString);
        }
		} catch (Exception e){
			logger.error("Exception getting submitLocal results ", e);
			e.printStackTrace();
		} finally {
			// The finally block runs on every return inside the try, including when the searcher
			// is null, so each getSearcherAndSearchReadLock call is paired with finishSearchRead.
			CMIndex.finishSearchRead();
		}
	return results;
	}
	

	/**
	 * true if the first occurrence of start in full is surrounded by double quotes
	 */
	private static boolean quotedString(String full, String start){
		// Only the first occurrence of start is checked, e.g. full a "map" b with start map gives
		// true.
		int i =full.indexOf(start);
		if (i <0) return false;
		//now see if it is surrounded
		int off = i-1;
		int end = i+start.length();

		// A match at the very start or end of full can't be enclosed, so it returns false.
		if (off <0||end>=full.length()) return false;

		return full.charAt(off)=='\"' &&full.charAt(end)=='\"'
		;
	}
	
	/**
	 * build a query using wildcards
	 */
	public static synchronized Query getWildcardWordQuery(String test) {
		try {
			logger.info("\n\nSearching with string " + test);
		        boolean pureQuoted = false;
			// A query such as +("map") that is wholly quoted and has no space skips the rewriting
			// below, and the parsed query is returned as it is.
			if (test.startsWith("+(\"")&&test.endsWith("\")")&&test.indexOf(" ")<0){
				pureQuoted = true;
			}

			Query q = QueryParser.parse(test, "words", new CMapAnalyzer());
			// Passing a field name no document uses makes toString print an explicit "field:"
			// prefix on every clause, including "words", so the tokenizer below always sees which
			// field each term belongs to.
			StringBuffer buffer = new StringBuffer(q.toString("conceptsXXX"));
			if (buffer.indexOf("words:") <0 && buffer.indexOf("cmProp:") < 0 ){
				// When the parsed query names neither "words" nor "cmProp", a prohibited cmProp
				// clause is appended, so the rewritten string always carries at least one
				// field-qualified clause.
				buffer = buffer.append(" -cmProp:x");//now it always has cmproperties
			}
		
			// strip the backslashes from the query string
			int nextSlashIndex = buffer.indexOf("\\");
                        
			// Removes every backslash after the first character of the query string.
			while(nextSlashIndex > 0) {
			buffer.deleteCharAt(nextSlashIndex);
			
			nextSlashIndex = buffer.indexOf("\\");
                        }
			String queryString = buffer.toString();
		
			Query returnQuery = null;
		        
			Stack queryStack = new Stack();
			Stack reqProStack = new Stack();
		
			String term = "";
			String field = "";
			boolean reqCurr = false;
			boolean proCurr = false;
                        boolean possibleTerm = false;
			boolean reqNext = false;
			boolean proNext = false;
			boolean inNestedQuery = false;
			boolean inQuotedSection = false;	
			
			if (pureQuoted == false){
			returnQuery = new BooleanQuery();

				//For each token in the query assemble
				//terms and fields and add them to the stack.  When there is a matching parenthesis 
				//pop the show from the stack and add it to the main query connected with the appropriate
				//required and prohibited booleans
        
				StringTokenizer tokenizer = new StringTokenizer(queryString, "() \"", true);
				while (tokenizer.hasMoreTokens()) {
					String currToken = tokenizer.nextToken();
				
			// Open Paren Token
					if(currToken.equals("(")) {
				
						inNestedQuery = true;
					
				// Save the required and prohibited value of the nested query when
				// it is added
						queryStack.push(new BooleanQuery());
						// The stacks move together: each "(" pushes one BooleanQuery and the +/-
						// flags seen before it, and each ")" pops both, so a group keeps its own
						// required or prohibited sign.
						reqProStack.push(new PermissionPair(reqNext, proNext));
					
				// If required or prohibited weren't set by the previous term
				// assume they belong to the nested query
						reqNext = false;
						proNext = false;
					
						possibleTerm = false;
					}					
		    
				// Close Paren Token
					else if(currToken.equals(")")) {
		    			
				// Close the paren for the statement.
						BooleanQuery weirdPop = (BooleanQuery)queryStack.pop();
						PermissionPair tempPair = (PermissionPair)reqProStack.pop();
		    			
				// If this is the outermost query add the term to the 
				// returned BooleanQuery
						if(queryStack.empty()) {
							((BooleanQuery)returnQuery).add(weirdPop,tempPair.getReq(),tempPair.getPro());
						}
				// If this is a nested query add it to the query on top of
				// the stack.
						else {
							// Pop, add, push puts the finished inner group inside its enclosing
							// group rather than in the returned query.
							BooleanQuery topOfStack = (BooleanQuery)queryStack.pop();
							topOfStack.add(weirdPop, tempPair.getReq(),tempPair.getPro());
							queryStack.push(topOfStack);
						}
						//Reset values since there can be multiple required and prohibited clauses within a nested query
						//e.g
						// +(a:word b:word +(c:other) +(e:someword) (q:test) -(f:notthis))  
						possibleTerm = false;
						// A group may hold several signed sub-groups, so the sign for the next one
						// must not carry over from this one.
						reqNext = false;
						proNext = false;
						// Terms after an inner group still belong to the group that encloses it.
						inNestedQuery = !queryStack.empty();
		
					}
					// Opening quote starts a quoted section
					else if (currToken.equals("\"")&&!inQuotedSection){
						inQuotedSection = true;
						possibleTerm = false;
						// Quote characters stay in term, and spaces are appended while
						// inQuotedSection is true, so a phrase like "big map" arrives as one term
						// once the closing quote is seen.
						term = term + currToken;
					}

					// Space tokens
					else if (currToken.equals(" ") && !inQuotedSection){
						possibleTerm = false;
					} else if (inQuotedSection){
						if (currToken.equals("\"")){
							inQuotedSection = false;
							possibleTerm = true;
							term = term +currToken;
						} else {
               						term = term + currToken;
						}
					} else if (currToken.equals("+")){
						reqNext = true;
						proNext = false;
						possibleTerm = false;
		    		
					// A self contained prohibited term
					} else if (currToken.equals("-")){
						reqNext = false;
						proNext = true;
						possibleTerm = false;
				
					// Something else, possibly a term, field, or other
					// weirdness.
					} else {
					
						int colonIndex = currToken.indexOf(":");
					
				// Field name set, have to handle this before the previous if
				// statement because otherwise clauses look like 
				// -annotation:word   
						if(colonIndex >= 0 && colonIndex < currToken.length()-1) {
							// A token like title:map sets field title and term map. A later token
							// with no colon resets the field to "words".
							field= currToken.substring(0,colonIndex);
							term = currToken.substring(colonIndex+1);

						}
						// Just the field name, get next token. 
						else if (colonIndex == currToken.length()-1) {
							field= currToken.substring(0,colonIndex);
							term = "";
						// either no field set or * or ?
						} else {
								field = "words";
								term= currToken;
						}
						
				// A leading + or - on the field name sets required or prohibited
						if(field.charAt(0) == '+') {
							reqCurr = true;
							proCurr = false;
							field = field.substring(1,field.length());
						}
						else if(field.charAt(0) == '-') {
							proCurr = true;
							reqCurr = false;
							field = field.substring(1,field.length());
						}
				// Neither required nor prohibited if there is no sign.
						else {
							reqCurr = false;
							proCurr = false;
						}
						possibleTerm = true;
					}
					//A term may have been added lets see.
		    
					if (possibleTerm && !term.equals("") && inQuotedSection == false){
						Query tempQuery;

		       		// The query is enclosed as a phrase
			if ((term.charAt(0)== '"') || quotedString(test, term) ){
					
				if (term.indexOf(" ") > 0){ // More than one word
						tempQuery = new PhraseQuery();
						// Splitting on both space and quote drops the quotes, so "big map" becomes
						// the phrase terms big and map in the current field.
						StringTokenizer st = new StringTokenizer(term, " \"", false);
						while (st.hasMoreTokens()){
							String tempToken = st.nextToken();
							((PhraseQuery)tempQuery).add(new Term(field, tempToken));
						} 
					} else{ // a single word in quotes
						tempQuery = new TermQuery(new Term(field, term));
					}
				
				} else { // Non quoted clauses
					//it did not start with a quote marks
					//now check to the leading plus or minus

                    if (term.startsWith("+")) {
                        // A sign inside the term, as in title:+map, overrides the sign taken from
                        // the field name.
                        term = term.substring(1);
                        reqCurr = true;
                        proCurr = false;
                    } else if (term.startsWith("-")) {
                        term = term.substring(1);
                        reqCurr = false;
                        proCurr = true;
                    }
					// Only a * or ? after the first character counts as a user wildcard. A leading
					// one falls through and gets wrapped like a plain word.
					if ( (term.indexOf("*") > 0 ||
                            term.indexOf("?") > 0) ){
                        Term tempTerm = new Term(field,term);
                        tempQuery = new WildcardQuery(tempTerm); //it has wildcards follow excatly
                    } else {
                        // Either there are no wildcard operators, or the wildcard operator is first.
						if (term.length() > 4){
							//add the wildcards our clients do not get this behavior	
							tempQuery = new WildcardQuery(new Term(field, "*"+term+"*"));
						} else {
							tempQuery = new WildcardQuery(new Term (field,term+"*"));
						}
	    			}
				}
     
	    			// Need to know if the query belongs in a nested query.		
	    			if(inNestedQuery && !queryStack.empty()) {
		    			
					// Remove the last nested query from the stack 
					// and add the last term to it.  Ultimately we will
					// add everything in the stack to the main q to return
					BooleanQuery qInStack = (BooleanQuery)queryStack.pop();
					// Terms inside an open group are added to the group on top of the stack.
					// Otherwise they go straight into the returned query.
					qInStack.add(tempQuery, reqCurr, proCurr);
					queryStack.push(qInStack);
		    						
				} else {
				//now we must attach it to the query 
				((BooleanQuery)returnQuery).add(tempQuery, reqCurr, proCurr);
				}
			}
			}

			} else { //It is pure quoted
	    		returnQuery = q;//whole query is in quotes
			}
			return returnQuery;
		} catch (Exception e){
			logger.error("CMQuery had an error", e);
			e.printStackTrace();
		}
		return null;
	}
	
	
 /**
	 * runs a wildcard search against the local index
	 * and creates a vector of docs to return.
	 */
	public static Vector submitWildcardLocal(String queryString){
		return submitWildcardLocal(queryString,null,-1,null,false);
	}
	
        
        
        public static Vector submitWildcardLocalXML(String queryString){
            return submitWildcardLocal(queryString,null,-1,null,true);
        }
        
	/**
	 * runs a wildcard search against the local index
	 * and creates a vector of docs (or XML results) to return.
	 */
	public static Vector submitWildcardLocal(String queryString, 
				java.util.Date untilDate, int maxResults, Vector acl, boolean outputInXML){

        logger.info("Starting WildCard search");
		
		if(!CMIndex.isReady())
			return null;
		
		if (queryString.equals("")){
			return null;
		}
		
		Vector results = new Vector();
		// The query is built before the read lock is taken, so the null return just below doesn't
		// go through finishSearchRead.
		Query q = getWildcardWordQuery(queryString);
		if (q==null){
			logger.info("Query is not parsed properly, returning null");
			return null;
		}
		try {
			IndexSearcher searcher = CMIndex.getSearcherAndSearchReadLock(_needInit);
			
			if (searcher == null){
				logger.info("Searcher is null, returning null");
				return null;
			}
			
			Hits hits;
			if (untilDate != null){
				// DateTools strings sort in time order, so this keeps only documents whose
				// addtime, stored at minute resolution, is not later than untilDate.
				hits = searcher.search(q, RangeFilter.Less("addtime", 
					DateTools.dateToString(untilDate, DateTools.Resolution.MINUTE)));
            } else{
            	hits = searcher.search(q);
 			}
			
			logger.info("Returning " + hits.length() + " hits.");
            if (outputInXML){
                return hitsToXMLVector(hits, queryString, maxResults, acl);
            } else {
        	return hitsToVector(hits, queryString, maxResults, acl);
            }
		} catch (BooleanQuery.TooManyClauses e){
			logger.error("Too many booleans : get rid of small words");
		} catch (Exception e){
			logger.error("CMQuery.submitWildcardLocal errored: ", e);
			e.printStackTrace();
			
		} finally {
			CMIndex.finishSearchRead();
		}
		return null;
	}

	
	/**
	 * finds the documents matching the Term t
	 * returns null if it cannot find them in the index file
	 * 
	 * @param t
	 * @return
	 */
	public static Vector findDocuments(Term t){
		try {
			IndexSearcher searcher= CMIndex.getSearcherAndSearchReadLock(_needInit);
			
			if (searcher == null){
				logger.info("Searcher is null, returning null");
				return null;
			}
			Hits hits = searcher.search(new TermQuery(t));
			// Returns null rather than an empty Vector when nothing matches.
			if (hits == null || hits.length() == 0) {
				return null;
			}
			// The empty query string is only passed on to scoring, and a null acl means no
			// permission filtering.
			return hitsToVector(hits, "");
		} catch (IOException e){
			logger.error("CMQuery::IO exception getting hits in findDocument(Term t) " + t.toString() + " ", e);
			e.printStackTrace();
		} catch (DataAccessException e){
			e.printStackTrace();
		} finally {
			CMIndex.finishSearchRead();
		}
	return null;
	}
	
	/**
	 * Nothing is held open between calls, so there is nothing to release here.
	 */
	public static void close(){
	}
	
	public static int submitAll(String queryString, Vector results){
            return submitAll(queryString,results,null,false,
                    true,null);
        }
	
	/**
	 * searches the index servers and, if searchP is set, the private servers
	 *   
	 * @param queryString
	 * @param results
	 */
	public static int submitAll(String queryString, Vector results, 
            Vector acl, boolean getMostrecent, boolean searchP,
            ResultListener rl){
		int total = 0;
		// The returned total counts what the index server reported plus the number of
		// private-server results added to results.
		total += searchIndexServer("Index Server", queryString,results, rl);
		if (searchP){
			try {
				RunQuery rq = new RunQuery(queryString,rl); 
				Vector privateRes = rq.searchPrivateServers(acl, getMostrecent);
				if (privateRes != null){
					logger.info("\n\nAdding " + privateRes.size() + " results from private servers");
					total += privateRes.size();
					results.addAll(privateRes);
				}else {
					logger.error("\n\nPrivate servers returned no results");
				}
			} catch (Exception e){
				logger.error("CMQuery::submitall: Exception contacting private servers ", e);
				e.printStackTrace();
			}
		}
		return total;
	} // submitAll


	public static Vector getPrivateServers(){
		logger.info("CMQuery::getPrivateServers");
		FolderFetcher ff = new FolderFetcher(SearchMod.getCore(), SearchMod.getModule());
		ServerInfo sinfo = null;
		Hashtable result = new java.util.Hashtable();
		Vector inner = new java.util.Vector();
		ServerList sl = ServerList.getServerList();
		Vector v = sl.getPlacesList();
		if (v != null){
			for (Enumeration e = v.elements();e.hasMoreElements();){
				sinfo = (ServerInfo)e.nextElement();
				// Every cmapV3 place starts as private ("false") and is marked "true" once any
				// index server lists its server id, so the result holds the places no index server
				// covers.
				if (sinfo.getServiceType().equals("cmapV3")){
					result.put(sinfo, "false");
				}
			}
	
			//iterate through the index servers
			for (int i =0; i<CMIndex.numIndexServers();i++){
				ISRHClient isClient;
				isClient = CMIndex.getISClient(i);
				Vector siteList = null;
			
				try {
					// If the list can't be fetched, siteList stays null and this index server
					// marks nothing, leaving those places private.
					siteList = isClient.indexContainsList();
				} catch (GenericXcp g){
					g.printStackTrace();
				} catch (Exception ex){
					logger.info("Error in communication with indexserver, assume they are all private.",ex);
				}
				for (Enumeration e = v.elements();e.hasMoreElements();){
					sinfo = (ServerInfo)e.nextElement();
					String cmap2serverId = sinfo.getServerId();
					if (sinfo.getServiceType().equals("cmapV3") && siteList != null && siteList.contains(cmap2serverId)){//then we know that there is an index for this server
						result.put(sinfo, "true");
					} 
				} 
			}
		
			Enumeration e = result.keys();
    
			for (;e.hasMoreElements();){
				ServerInfo ob = (ServerInfo)e.nextElement();
				String val = (String)result.get(ob);
				if (val!= null && val.equals("false")){
					inner.add(ob);
				} 
			}
			logger.info("There are " +v.size() + " servers and " + inner.size() + " private servers");
		} else {
			logger.info("Serverlist is null!!");
			// Returns null rather than an empty list when there is no places list.
			return null;
		}
		return inner;
	}
	
	/**
	 * Contacts the index server to get search info
	 */
	private static int searchIndexServer(String server_name, String queryString, Vector qres, ResultListener rl){
		I18N i18n = IndexerMod.getIndexerMod()._i18n;
		int retValue = 0;
		ServerList sl = ServerList.getServerList();
		ServerInfo si = null;
		Vector s1 = new Vector();
	
		logger.info("****Search Index Server****");
		try{
			if (queryString.equals("")){
				//the empty query case where we tell the user to give us a better query
				s1.add(new ResourceSearchResult(
					i18n.getString("empQuery"), 
					i18n.getString("empQuery2"), 
					new MIMEType("x-unknown/x-unknown"), "0","0","0", new Float(-1),
					IconMapper.getAssociatedIcon("x-unknown/x-unknown")
					,"nodata") );
					
				} else {
                                    logger.info("There are " + CMIndex.numIndexServers() + " servers to search");
					if (CMIndex.numIndexServers() > 0){
						//Get results from each of the servers
						for (int i =0; i< CMIndex.numIndexServers();i++){
							try{
								ISRHClient isc = CMIndex.getISClient(i);
							
								if(isc != null) {
									if (isc.connected()){	
										Hashtable ht = new Hashtable(3);
										logger.info("going to query on indexserver " + i);
										if (rl != null){
											// With a listener, results stream to it and retValue
											// sums every server's count. Without one,
											// they are gathered in s1 and retValue stays 0.
											retValue += isc.socketQuery(queryString,rl);
									} else {
									Vector inter = isc.query(queryString);	
									//add any results to the result vector
									if (inter != null){
										s1.addAll(inter);
									}
											}
										} else {
											logger.error("Index server " + i + " not connected");
											logger.error("a connection error");
											s1.add(new ResourceSearchResult(
												i18n.getString("conerror"), 
												i18n.getString("conerror2"), 
												new MIMEType("x-unknown/x-unknown"), "0","0","0", new Float(-1),
												IconMapper.getAssociatedIcon("x-unknown/x-unknown")
												,"nodata") );
										}	
										} else {
											logger.error("a connection error because isc is null");
											s1.add(new ResourceSearchResult(
												i18n.getString("conerror"), 
												i18n.getString("conerror2"), 
												new MIMEType("x-unknown/x-unknown"), "0","0","0", new Float(-1),
												IconMapper.getAssociatedIcon("x-unknown/x-unknown")
												,"nodata") );
										}
									} catch (Exception e){
										logger.error("An exception getting info from index server client " + i + ": ", e);
										e.printStackTrace();
									}
								} //For each server	
							} else {
								//no index servers, ask the user to retry
								s1.add(new ResourceSearchResult(
									i18n.getString("connectionRetry"), 
									i18n.getString("connectionRetry2"), 
									new MIMEType("x-unknown/x-unknown"), "0","0","0", new Float(-1),
									IconMapper.getAssociatedIcon("x-unknown/x-unknown")
									,"nodata") );
							}
					
					} // else if there are servers to check
					// Results sent through a listener don't go into s1, so this placeholder and
					// the return of 1 only happen when no hits reached the listener either.
					if ((s1 == null || s1.size() == 0) && retValue <= 0){
            
					logger.info("qres is null, returning no places results");
					qres.add(new ResourceSearchResult(
						i18n.getString("noPlacesResults"), 
						"", 
							new MIMEType("x-unknown/x-unknown"), "0","0","0", new Float(-1),
							IconMapper.getAssociatedIcon("x-unknown/x-unknown")
							,"nodata") );
					return 1;
				}

			} catch (Exception e){
				logger.info("An exception while creating the index server client ", e);
				e.printStackTrace();
			}
			// Only the three known result types are copied into qres. Any other SearchResult is
			// dropped.
			for (int i =0; i < s1.size(); i++){
				SearchResult ob = (SearchResult)s1.get(i);
				if(ob instanceof ResourceSearchResult) {
					qres.add((ResourceSearchResult)ob);
				
				} else if(ob instanceof WebSearchResult) {
					qres.add((WebSearchResult)ob);
				} else if(ob instanceof CBRSearchResult) {
					qres.add((CBRSearchResult)ob);
				}
			}
		return retValue;
	}
    
    public static int submitToIS(String queryString, 
    		ISRHClient ws,
    		ResultListener rl,int resultStart,int maxResults){
            System.out.println("In CMQuery::submitToIS");
            I18N i18n = IndexerMod.getIndexerMod()._i18n;
            int retValue = 0;
            
            try{
                    if(ws != null) {
                            if (ws.connected()){	
                                    System.out.println("going to query on indexserver " + ws._isHost);
                                    Vector inter = ws.query(queryString,rl,resultStart,maxResults);
                                    // Returns the number of hits the server returned, -1 on a
                                    // GenericXcp, and 0 when it isn't connected.
                                    retValue = inter.size();
                            } else {
                                            System.out.println("Index server " + ws._isHost + " not connected");
                                            System.out.println("a connection error");
                                            ResourceSearchResult rsr = new ResourceSearchResult(
                                                            i18n.getString("conerror"), 
                                                            i18n.getString("conerror2"), 
                                                            new MIMEType("x-unknown/x-unknown"), "0","0","0", new Float(-1),
                                                            IconMapper.getAssociatedIcon("x-unknown/x-unknown")
                                                            ,"nodata") ;			
                                            // A placeholder added to the listener bumps the
                                            // correction count so result totals stay in step with
                                            // what the listener receives.
                                            GenericSearchWorker.incResultTotalCorrection(1);
                                            if (rl != null){
                                              rl.addResult(rsr);
                                                }
                            }
                    } else {
                                            System.out.println("a connection error because isc is null");
                                            ResourceSearchResult rsr = new ResourceSearchResult(
                                                            i18n.getString("conerror"), 
                                                            i18n.getString("conerror2"), 
                                                            new MIMEType("x-unknown/x-unknown"), "0","0","0", new Float(-1),
                                                            IconMapper.getAssociatedIcon("x-unknown/x-unknown")
                                                            ,"nodata") ;
                                    
                                            GenericSearchWorker.incResultTotalCorrection(1);
                                            if (rl != null){
                                              rl.addResult(rsr);
                                                }
                    }
            } catch (InvalidParameterXcp i){
                    i.printStackTrace();
            } catch (GenericXcp g){
                    System.out.println("Generic error socket query to indexserver " + ws._isHost);
                    retValue = -1;
            } catch (MissingResourceException mre){
            	mre.printStackTrace();
            }
    return retValue;
    }
	
	
	/**
	 * 
	 * @param serverid the id to query
	 * @param queryString the string to query
	 * @param results the vector to fill with results
	 */
	public static int searchServer(String serverid, String queryString, Vector results){
		ObjectId oi = new ObjectId(serverid);
		IndexServiceReqEvt isrr = 
			new IndexServiceReqEvt(new IndexServiceReqRepEvt(),
			SearchMod.getModule(),
			oi,
			"SearchService",
			"QueryLocalIndexServerReq",
			null,
			queryString );
			Object obEvt = null;
			IndexServiceReqRepEvt evt_rep = null;
		 
		// The request carries the accounts the user gave for the place searched, and that server filters
		// hits by them.
		isrr.put("accountlist", 
						XmlProfileHelper.getXmlProfileHelper(
						PrivServer.getWorkingDirectory()).
										 getPrincipals(
										 oi));
	
		try {
			evt_rep = (IndexServiceReqRepEvt)RequestHandler.sendServerRequest(oi, "IndexChangeService", isrr);
		} catch (Exception e){
			System.out.println("Error in serverRequest " + serverid + " " + queryString);
		}
		int retValue = 0;
		// Returns 0 and adds nothing when the request failed or the reply had no hits.
		if (evt_rep != null && evt_rep._hits != null){
			retValue = evt_rep._hits.size();
			results.addAll(evt_rep._hits);
		} 
		return retValue;
	}
     public static int searchServerXML(String serverid, String queryString, Vector results, 
            PrivateServerSearchWorker ps){
            //Make sure we set
            //lastHitNumber correctly
            //numHits correctly
            //noPermNumbers
            //limit the total number to the
            //published Total
            
            int retValue = -1;
            
            int retrievalAmt = 200;
            // Per-site paging state kept in the worker: where the last batch ended, how many were
            // hidden by permissions, the published total and how many were already gathered.
            int totLast = ps.getLastHitNumber(ps.getSiteName());
            int totNoPerm = ps.getNoPermNumber(ps.getSiteName());
            int totTotal = ps.getTotalHitNumber(ps.getSiteName());
            int totNum = ps.getNumHits(ps.getSiteName());
            if (ps.getTotalSet(ps.getSiteName())){
                    // Stops once every visible hit has been fetched, e.g. total 500 with 20 hidden
                    // and 480 gathered returns 0 without a request.
                    if (totNum >= (totTotal - totNoPerm)){
                            System.out.println("Already retrieved max num from " +
                                            ps.getSiteName());
                            return 0;
                    }
            }

            ObjectId oi = new ObjectId(serverid);
            IndexServiceBoundedReqEvt isrr = 
                    new IndexServiceBoundedReqEvt(new IndexServiceBoundedReqRepEvt(),
                            SearchMod.getModule(),
                            oi,
                            "SearchService",
                            "QueryLocalIndexServerReq2",
                            null,
                            queryString, //query string
                            totLast,//last hit number 
                            retrievalAmt);//Number to retrieve
            Object obEvt = null;
            IndexServiceBoundedReqRepEvt evt_rep = null;

            isrr.put("accountlist", 
                    XmlProfileHelper.getXmlProfileHelper(
                    PrivServer.getWorkingDirectory()).
                                    getPrincipals(
                    oi));

            try {
                    evt_rep = (IndexServiceBoundedReqRepEvt)RequestHandler.sendServerRequest(oi, "IndexChangeService", isrr);
            } catch (Exception e){
                    System.out.println("Error in serverRequest " + serverid + " " + queryString);
            }

            if (evt_rep != null){
                    if (evt_rep._hits != null){
                            retValue = evt_rep._hits.size();
                            // The counters only move when hits arrive. An empty reply or no reply
                            // returns -1 and leaves the paging state as it was.
                            if (retValue > 0){
                                    results.addAll(evt_rep._hits);
                                    //record the numbers
                                    ps.setLastHitNumber(ps.getSiteName(),evt_rep.getLastHitNum());
                                    ps.incNoPermNumber(ps.getSiteName(),evt_rep.getNoPermHits());
                                    ps.setTotalHitNumber(ps.getSiteName(),evt_rep.getTotalHitNum());
                                    //increase total hits by the number filled
                                    ps.incNumHits(ps.getSiteName(),retValue);
                            } else {
                               retValue = -1;
                            }
                    }
            } 
            return retValue;
    }
	
	public static void needInit(boolean needInit){
        	
        	_needInit = needInit;
   	}
	
	
	 static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown as an Error, so it is not caught by the catch
            // (Exception) blocks in this class.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
	static Class classCache;
}
