package nlk.indexer;

import core.base.Core;
import core.util.I18N;

import nlk.resio.PrivServer;

/**
 * The client's index: once the local place is up, its IndexChangeService builds the index of
 * the place and keeps it current. Owns the texts of the search.
 */
public class IndexerMod implements core.base.Module {

  public IndexerMod() {
    _indexerMod = this;
  }

  /** The module, made on first use where no client runs it (such as a map server). */
  public static synchronized IndexerMod getIndexerMod() {
    if (_indexerMod == null)
      new IndexerMod();
    return _indexerMod;
  }

  public void initialize(Core core) throws Exception {
  }

  public String getName() {
    return "Indexer Module";
  }

  public String getVersion() {
    return "1.0";
  }

  public String getDescription() {
    return "Keeps the full-text index of the local place";
  }

  public void registerDSTypes() throws Exception {
  }

  public void registerPopupTypes() throws Exception {
  }

  public void addMenus() throws Exception {
  }

  public void addEvtHandlers() throws Exception {
  }

  public void addDSInstances() throws Exception {
  }

  public void getFromCore() throws Exception {
  }

  public void initCompleted() {
    if (PrivServer.getPrivServer() != null)
      IndexChangeService.getIndexChangeService().initService();
  }

  public boolean okToTerminate() {
    return true;
  }

  public void preliminaryCleanup() throws Exception {
  }

  public void finalCleanup() {
  }

  public String getAuthorAddress() {
    return "";
  }

  public I18N _i18n = new I18N("nlk.indexer.encodings.IndexerMod");

  private static IndexerMod _indexerMod;
}
