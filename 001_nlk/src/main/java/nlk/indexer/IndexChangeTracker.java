package nlk.indexer;

import EDU.oswego.cs.dl.util.concurrent.Mutex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;

import nlk.resio.PrivServer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.Term;

/**
 * the tracker encapsulates the management of the tracking
 * and recovery features of the process of reporting index
 * changes to subscribers.
 */
public class IndexChangeTracker {

	static Class indexChangeTrackerClass;

	/**
	 * Resolves the class once through loadClass and caches it in indexChangeTrackerClass; a
	 * missing class surfaces as NoClassDefFoundError during static initialisation.
	 */
	public static Logger logger = Logger.getLogger((indexChangeTrackerClass == null) ? (indexChangeTrackerClass = loadClass("nlk.indexer.IndexChangeTracker")) : indexChangeTrackerClass);


	private String _cacheDirectory;
	private String _ICTFileName;
	private String _name1 = "ICTRevisions1.obj";
	private String _name2 = "ICTRevisions2.obj";
	private boolean _using1 = true;
	public static final String ADD = "add";
	public static final String DEL = "del";

	private Mutex _lock = new Mutex();

	public IndexChangeTracker() {
		this(PrivServer.getWorkingDirectory());
	}
	/**
	 * 
	 * @param cacheDirectory
	 */
	public IndexChangeTracker(String cacheDirectory) {
		// The logger is static, so every new tracker forces the shared logger back to DEBUG.
		logger.setLevel(Level.DEBUG);
		_cacheDirectory = cacheDirectory;
		_ICTFileName = _cacheDirectory + File.separator + _name2;
		_ICTFileName = _cacheDirectory + File.separator + _name1;
		// Both queue files are truncated on construction, so changes left unsent by an earlier run
		// are discarded.
		clear();
		clearSentQueue();
		logger.debug("Writing server changes to " + _ICTFileName);
	}


	/**
	 * writes an add index change to the log.
	 * @param doc
	 */
	public void add(Document doc) {
		IndexChangeDocument ind = new IndexChangeDocument(IndexChangeTracker.ADD,doc,(new java.util.Date()));
		writeDoc(ind);
	}

	/**
	 * writes a delete index change to the log.
	 * @param doc
	 */
	public void del(Document doc) {
		IndexChangeDocument ind = new IndexChangeDocument(IndexChangeTracker.DEL,doc,(new java.util.Date()));
		writeDoc(ind);
	}

	/**
	 * writes a delete index change to the log.
	 * @param docId
	 */
	public void del(Term docId) {
		IndexChangeDocument ind = new IndexChangeDocument(IndexChangeTracker.DEL,docId,(new java.util.Date()));
		writeDoc(ind);
	}

	/**
	 * 
	 * @param indChangeDoc
	 */
	public void add(IndexChangeDocument indChangeDoc) {
		writeDoc(indChangeDoc);
	}

	/**
	 * 
	 * @param indChangeDoc
	 */
	private void writeDoc(IndexChangeDocument indChangeDoc) {
		boolean locked = false;
		try {
			// Holding _lock keeps concurrent appends from interleaving in one file and keeps a
			// queue switch from landing between choosing the file and writing to it.
			_lock.acquire();
			locked = true;
			internalWriteDoc(_ICTFileName, indChangeDoc);
		} catch (InterruptedException e) {
			logger.debug("Interrupted exception writing document " + e);
		} finally {
			if (locked) _lock.release();
		}
	}

	/**
	 * appends one indChangeDoc to the specified fileName.
	 * @param ChangeLogFileName
	 * @param indChangeDoc
	 */
	private void internalWriteDoc(String ChangeLogFileName, IndexChangeDocument indChangeDoc) {
		try {
			File changeLogFile = new File(ChangeLogFileName);
			FileOutputStream fos = new FileOutputStream(changeLogFile,true);
			ObjectOutputStream toChanges;
			// an existing non-empty file already has a stream header
			if (changeLogFile.length()>0) 
				toChanges = new NoHeaderOutputStream(this,fos);
			else 		
				toChanges = new ObjectOutputStream(fos);
			// Closing also closes fos, so each call leaves the file complete and readable by
			// showQueue or recoverFromSendError.
			toChanges.writeObject(indChangeDoc);
			toChanges.close();
			System.out.println("\n\n\nContents of Queue:");
			showQueue(ChangeLogFileName);
		} catch (FileNotFoundException e) {
			logger.debug("Could not find the file " + ChangeLogFileName,e);
		} catch (IOException e) {
			logger.debug("IO exception opening file " + ChangeLogFileName,e);
		}
	}

	/**
	 * Returns the queue filled so far and makes the other queue the write target. As main shows,
	 * the caller sends the returned file, then calls clearSentQueue on success or
	 * recoverFromSendError on failure.
	 */
	public String getSendFileAndSwitch() {
		// Stays empty if the wait for the lock is interrupted; the queues are then not switched.
		String outFileName = "";
		boolean locked = false;
		try {
			_lock.acquire();
			locked = true;
			outFileName = getCurrentQueueName();
			switchQueues();
		} catch (InterruptedException e) {
			logger.debug(" Interrupted exception on getfilenamefor transfer",e);
		} finally {
			if (locked) _lock.release();
		}
		return outFileName;
	}

	/**
	 * switches to the other queue.
	 */
	private void switchQueues() {
		// _using1 and _ICTFileName must change together; getOtherQueue derives the other file from
		// _using1 alone.
		if (_using1) {
			_ICTFileName = _cacheDirectory + File.separator + _name2;
			_using1 = false;
		} else {
			_ICTFileName = _cacheDirectory + File.separator + _name1;
			_using1 = true;
		}
	}

	/**
	 * adds the current queue's data to the other queue, clears the current queue and switches queues.
	 */
	public void recoverFromSendError() {
		FileInputStream fileIn = null;
		boolean locked = false;
		try {
			_lock.acquire();
			locked = true;
			fileIn = new FileInputStream(_ICTFileName);
			// an empty queue has no stream header to read; it is still switched back below
			ObjectInputStream fromChanges = fileIn.available() > 0 ? new ObjectInputStream(fileIn) : null;
			IndexChangeDocument loadedIndChangeDoc;
			// Reads objects until the file has no bytes left. This relies on the whole file being
			// one object stream with a single header, which NoHeaderOutputStream guarantees.
			// Nothing is copied until the whole queue has been read.
			java.util.List loaded = new java.util.ArrayList();
			while (fileIn.available() > 0) {
				loaded.add(fromChanges.readObject());
			}
			for (int i = 0; i < loaded.size(); i++) {
				loadedIndChangeDoc = (IndexChangeDocument) loaded.get(i);
				// Newer entries are appended after the entries already in the other queue, so the
				// original order is kept when that queue becomes current again.
				internalWriteDoc(getOtherQueue().getPath(),loadedIndChangeDoc);
			}
			// The current queue is emptied before switching back, so its entries now exist only in
			// the other queue.
			if (!clear()) logger.debug("Could not clear "+_ICTFileName);
			switchQueues();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			if (fileIn != null) try { fileIn.close(); } catch (IOException e) { }
			if (locked) _lock.release();
		}		
	}

	/**
	 * empties the other (already sent) queue.
	 * @return true if the queue file could be emptied.
	 */
	public boolean clearSentQueue() {
		// Opening without append truncates the file to zero length. This method does not take
		// _lock.
		File queueFile = getOtherQueue();
		try {
			FileOutputStream fos = new FileOutputStream(queueFile);
			fos.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * @return the queue file not currently written to.
	 */
	private File getOtherQueue() {
		File queueFile;
		if (_using1) {
			queueFile = new File(_cacheDirectory + File.separator + _name2); 
		} else {
			queueFile = new File(_cacheDirectory + File.separator + _name1);
		}
		return queueFile;
	}

	public String getCurrentQueueName() {
		return _ICTFileName;
	}

	/**
	 * empties the current queue.
	 * @return true if the queue file could be emptied.
	 */
	public boolean clear() {
		// Truncates the file that writes currently go to. No lock is taken here.
		File queueFile = new File(_ICTFileName);
		try {
			FileOutputStream fos = new FileOutputStream(queueFile);
			fos.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

	}

	public void showQueue() {
		showQueue(getCurrentQueueName());
	}

	public void showQueue(String FileName) {
		FileInputStream from = null;
		try {
			from = new FileInputStream(FileName);
			ObjectInputStream fromChanges = new ObjectInputStream(from);
			IndexChangeDocument loadedIndChangeDoc;
			String id,f;
			int addedCount = 0;
			int delCount = 0;
			// An empty file fails while the header is read; that IOException is logged as an empty
			// queue.
			while (from.available()>0) {
				loadedIndChangeDoc = (IndexChangeDocument) fromChanges.readObject();
				// Any operation other than ADD is counted as a delete.
				if ((loadedIndChangeDoc.getOperation()).equals(ADD)) {
					logger.debug("Change operation is ADD");
					addedCount++;
					Document doc = loadedIndChangeDoc.getDoc();
					id = doc.get("id");
					f = doc.get("f");
					logger.debug("read in "+loadedIndChangeDoc.getOperation()+
							"id = "+id+" and f = "+f+
							" time "+DateFormat.getDateTimeInstance().format(loadedIndChangeDoc.getTime()));
				} else {
					logger.debug("Change operation is DEL");
					delCount++;
					Term t = loadedIndChangeDoc.getSearch();
					String x = "searchTerm";
					// When no search term is stored, the placeholder text is logged instead.
					if (t != null) x = t.text();
					logger.debug("read in "+loadedIndChangeDoc.getOperation()+
							"isSearch = "+loadedIndChangeDoc.isSearch()+
							" and term = "+x+
							" time "+DateFormat.getDateTimeInstance().format(loadedIndChangeDoc.getTime()));
				}
			}
			fromChanges.close();
			logger.debug("added "+addedCount+" and "+"/"+delCount);
		} catch (FileNotFoundException e) {
			logger.debug("file "+ FileName +" is empty.");
		} catch (IOException e) {
			logger.debug("File "+ FileName + " is empty.");
		} catch (ClassNotFoundException e) {
			logger.debug("could not find the document class stored on disk ",e);
		} finally {
			if (from != null) try { from.close(); } catch (IOException e) { }
		}
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) {
		IndexChangeTracker ict = new IndexChangeTracker(".");
		int numadds = 0;
		int numdels = 0;
		// Even i adds a document and odd i deletes by term, giving 5 adds and 5 deletes.
		for (int i=0; i<10; i++) {
			Document d = new Document();
			d.add(new Field("id","" + i, Field.Store.YES, Field.Index.TOKENIZED));
			d.add(new Field("f","asdf" + i, Field.Store.YES, Field.Index.TOKENIZED));
			if (i%2==0) {
				numadds++;
				ict.add(d);
			} else {
				numdels++;
				ict.del(new Term("words", "delterm"+i));
			}
		}
		logger.debug("added "+numadds+" docs and deleted "+numdels+" docs");
		logger.debug("Startup");

		logger.debug("queueu1 is ");
		ict.showQueue(ict.getCurrentQueueName());
		logger.debug("queue2 is ");
		ict.showQueue(ict.getOtherQueue().getName());
		logger.debug("pretending to send "+ ict.getCurrentQueueName());
		String sentFile = ict.getSendFileAndSwitch();
		logger.debug("Sending ");
		ict.showQueue(sentFile);

		Document d = new Document();
		d.add(new Field("id","10", Field.Store.YES, Field.Index.TOKENIZED));
		d.add(new Field("f","asdf10", Field.Store.YES, Field.Index.TOKENIZED));
		ict.add(d);
		d = new Document();
		d.add(new Field("id","11", Field.Store.YES, Field.Index.TOKENIZED));
		d.add(new Field("f","asdf11", Field.Store.YES, Field.Index.TOKENIZED));
		ict.add(d);

		logger.debug("queueu1 is "+ ict.getCurrentQueueName());
		ict.showQueue(ict.getCurrentQueueName());
		logger.debug("queue2 is "+ ict.getOtherQueue().getName());
		ict.showQueue(ict.getOtherQueue().getName());

		ict.recoverFromSendError();
		logger.debug("Recover from error");
		logger.debug("queueu1 is "+ ict.getCurrentQueueName());
		ict.showQueue(ict.getCurrentQueueName());
		logger.debug("queue2 is "+ ict.getOtherQueue().getName());
		ict.showQueue(ict.getOtherQueue().getName());

		logger.debug("Sending file "+ict.getSendFileAndSwitch());
		logger.debug("Send the queue");
		ict.clearSentQueue();

		d = new Document();
		d.add(new Field("id","12", Field.Store.YES, Field.Index.TOKENIZED));
		d.add(new Field("f","asdf12", Field.Store.YES, Field.Index.TOKENIZED));
		ict.add(d);
		d = new Document();
		d.add(new Field("id","13", Field.Store.YES, Field.Index.TOKENIZED));
		d.add(new Field("f","asdf13", Field.Store.YES, Field.Index.TOKENIZED));
		ict.add(d);

		logger.debug("queue1 is "+ ict.getCurrentQueueName());
		ict.showQueue(ict.getCurrentQueueName());
		logger.debug("queue2 is "+ ict.getOtherQueue().getName());
		ict.showQueue(ict.getOtherQueue().getName());

	}


	/**
	 * object stream for appending to an existing stream file: it writes a reset, not a header.
	 */
	private static class NoHeaderOutputStream extends ObjectOutputStream {
		private final IndexChangeTracker outer;

		public NoHeaderOutputStream(IndexChangeTracker outer, OutputStream out) throws IOException {
	        super(out);
			this.outer = outer;
	    }

	    /**
	     * No magic/version header is written mid-file, as a second header inside the stream would
	     * make ObjectInputStream fail while reading. The reset makes the reader drop the handles of
	     * the earlier entries, which this stream's references do not count.
	     */
	    protected void writeStreamHeader() throws IOException {
	        reset();
	    }
	}

	
    /**
    *
    * @param className Class name
    * @return          Class
    */
   static Class loadClass(String className) {
       try {
           return Class.forName(className);
       } catch (ClassNotFoundException ex) {
           throw new NoClassDefFoundError(ex.getMessage());
       }
   }



}
