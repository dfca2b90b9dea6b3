package nlk.indexer;

import java.util.Vector;

/**
 * JobScheduler accepts a list of vectors of jobs and processes them
 * one vector after the other, each with its own thread pool.
 * when all of them have terminated, the index is optimized and marked
 * ready, and the scheduler terminates.
 */
public class JobScheduler extends Thread {
    private Vector _jobLists = null;
    private int[] _poolSizes = null;
	private int _totalResources = 0;

	/**
	 * 
	 * @param jobLists a vector of vectors of jobs. all jobs within a certain vector
	 * of jobs are assumed to use the same number of threads.
	 * @param poolSizes the pool sizes to be used for processing jobs.
	 */
    public JobScheduler (Vector jobLists, int[] poolSizes) {
        this._jobLists = jobLists;
        this._poolSizes = poolSizes;
    }
    
    public void run() {
        long start_time = (new java.util.Date()).getTime();

        // The lists run strictly in order, and each pool must terminate before the next list
        // starts.
        for (int i=0; i<_jobLists.size(); i++) {
            
            // Every pool gets the same queue capacity of 10000.
            int queueSize = 10000;
            // _poolSizes needs at least as many entries as _jobLists has vectors, or this throws
            // ArrayIndexOutOfBoundsException.
            int poolSize = _poolSizes[i];
            ExecutorThreadPool threadPool = new ExecutorThreadPool(poolSize,queueSize);
        	Vector jobList = (Vector) _jobLists.elementAt(i);    
    		System.out.println ("\n\nStarting "+"Queue " + i + " with " + poolSize + " threads and " + jobList.size() + " elements to process.");		
			_totalResources += jobList.size();
            threadPool.addPendingJobs(jobList);
    		threadPool.shutdownAfterProcessingCurrentlyQueuedTasks();
    		// Polls once per second. An interrupt is only printed and the wait continues.
    		while(!threadPool.isTerminatedAfterShutdown()) { 
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }            
        }

        // The index is marked ready only after it is optimized and indexerFinished has run, so
        // queries never see the index before then.
        CMIndex.markEnd();
//      optimize the index        
        CMIndex.optimize();
		IndexChangeService.getIndexChangeService().indexerFinished();
//      set the ready indicator to true so server can be queried.
        CMIndex.setReady(true);
        
        double time_taken = (((new java.util.Date()).getTime() - start_time)/1000.0);
		// For example, 500 resources in 20.0 s give 25.0 res/sec. A time of 0.0 gives Infinity or
		// NaN, since this is double division.
		System.out.println ("Indexing took " + time_taken + " seconds for " + _totalResources + " resources @ " + (_totalResources / time_taken) + " res/sec");
    }    
}
