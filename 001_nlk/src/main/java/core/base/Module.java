package core.base;

/**
 * A part of the program run by the Core. The Core calls each phase on every module, in the order
 * the modules were added, before it starts the next phase: initialize, registerDSTypes,
 * registerPopupTypes, addMenus, addEvtHandlers, addDSInstances, getFromCore, initCompleted. On quit
 * it asks okToTerminate, then calls preliminaryCleanup and finally finalCleanup on all modules.
 */
public interface Module {

  void initialize(Core core) throws Exception;

  String getName();

  String getVersion();

  String getDescription();

  /** Display surfaces (window types) the module owns. */
  void registerDSTypes() throws Exception;

  void registerPopupTypes() throws Exception;

  void addMenus() throws Exception;

  void addEvtHandlers() throws Exception;

  /** Opens the module's first windows. */
  void addDSInstances() throws Exception;

  void getFromCore() throws Exception;

  void initCompleted();

  boolean okToTerminate();

  void preliminaryCleanup() throws Exception;

  void finalCleanup();

  String getAuthorAddress();
}
