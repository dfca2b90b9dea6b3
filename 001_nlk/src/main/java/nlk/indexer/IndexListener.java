package nlk.indexer;

/**
 * Something that wants to hear of the index (CMIndex.addIndexListener).
 */
public interface IndexListener {
}
