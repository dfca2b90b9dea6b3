/*
 * A module that keeps a tabbed pane of preference panels and shows it in a modal dialog from
 * FolderBrowserWnd's Edit/Preferences menu. initialize must run first, because it sets the core,
 * the I18N and the pane that the other methods use. Panels arrive through AddProfilePanelEvt,
 * including the business-card panel this module posts itself in initCompleted. When the dialog
 * returns 1, the events it gathered are posted to the core, and SetUserNameEvt then updates the
 * user name in the app settings.
 */
package nlk.profile;

import core.base.Core;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.util.I18N;

import edu.uwf.utils.AppSettings;

import java.util.Vector;

import nlk.event.profile.AddProfilePanelEvt;
import nlk.event.profile.AddProfilePanelRepEvt;
import nlk.event.profile.SetUserNameEvt;
import nlk.resio.Config;
import nlk.util.BusinessCardPanel;
import nlk.util.UserInfo;

public class ProfileMod implements Module{

	public void initialize( Core core ) throws Exception
	{
		_i18N = new I18N( "nlk.profile.encodings.ProfileMod" );
		_core = core;
		_tabbedPane = new ProfileTabbedPane();
	}

	public String getName()
	{
		return _moduleInfo;
	}

	public String getVersion()
	{
		return _version;
	}

	public String getDescription()
	{
		return _description;
	}

	public void registerDSTypes() throws Exception
	{
	}

	public void registerPopupTypes() throws Exception
	{
	}

	public void addMenus() throws Exception
	{
		MenuItemParams miParams = new MenuItemParams( _i18N.getString( "preferences" ), 6500, 70 );
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/Preferences", miParams );
	}

	public void addEvtHandlers() throws Exception
	{
		// The handler methods are named here as strings, so renaming any of the three handle
		// methods requires changing these strings too.
		_core.registerForModuleEvt( this, new AddProfilePanelEvt(), this, "handleAddProfilePanel", 17 );
		_core.registerForWndMenuItemEvt( this, "FolderBrowserWnd", "Edit/Preferences", new MenuItemChosenEvt(), this, "handleEditProfile", 17 );
		_core.registerForModuleEvt( this, new SetUserNameEvt(), this, "handleSetUserName", 17 );
	}

	public void addDSInstances() throws Exception
	{
	}

  public void getFromCore() throws Exception {
  }

	public void initCompleted()
	{
		// This static field is assigned only here, so it stays null until initCompleted has run.
		GENERAL_PROFILE_TAB = _i18N.getString( "generalTab" );
		AddProfilePanelEvt evt = new AddProfilePanelEvt();
		evt._panel = new BusinessCardPanel( _core.getAppSettings() );
		evt._tabTitle = GENERAL_PROFILE_TAB;
		// The panel goes through the same event route other modules use; a posting failure is only
		// printed.
		try{
			_core.postModuleEvt( evt );
		} catch( Exception e ) { e.printStackTrace(); }
	}

	public boolean okToTerminate()
	{
		return true;
	}

	public void preliminaryCleanup() throws Exception
	{

	}

	public void finalCleanup()
	{
	}

  public String getAuthorAddress() {
    return _authorEmailAddress;
  }
	public void handleAddProfilePanel( AddProfilePanelEvt evt )
	{
		_tabbedPane.addProfilePanel( evt._panel, evt._tabTitle, evt._gbc );
		// The reply names this module and carries null.
		evt.reply( new AddProfilePanelRepEvt( _thisModule, null ) );
	}

	public void handleEditProfile( MenuItemChosenEvt evt )
	{
		CoreWnd parent = null;
		// If the menu's container is not a CoreWnd, the dialog gets no parent.
		if( evt.menuContainer instanceof CoreWnd )
			parent = ( CoreWnd ) evt.menuContainer;
		ProfileDialog dialog = new ProfileDialog( _tabbedPane, parent );
		Vector panels = _tabbedPane.getProfilePanels();
		// Every panel receives the dialog before it is shown, so it can load its values first.
		for( int i = 0; i < panels.size(); i++ )
		{
			( ( ProfilePanel ) panels.elementAt( i ) ).initializeValues( dialog );
		}
		dialog.setModal( true );
		dialog.centerOnScreen();
		if( dialog.showDlg() == 1 )
		{
			Vector v = dialog.getEvents();
			 for( int i = 0; i < v.size(); i++ )
			{
				// Each failed post is printed and the loop goes on, so later events are still
				// posted.
				try{
					_core.postModuleEvt( ( ModuleEvt ) v.elementAt( i ) );
				} catch( Exception e ) { e.printStackTrace(); }
			}
		}
	}

	/** Writes the name typed to the settings file and sets "userInfo"; an empty name removes both. */
	public void handleSetUserName( SetUserNameEvt evt )
	{
		AppSettings settings = _core.getAppSettings();
		String name = evt._name.getText().trim();
		// Trimming makes a name of only spaces count as empty, so it removes both entries.
		if( name.length() == 0 )
		{
			settings.remove( Config.USER_NAME_KEY );
			settings.remove( "userInfo" );
		}
		else
		{
			settings.put( Config.USER_NAME_KEY, name );
			settings.put( "userInfo", new UserInfo( name ) );
		}
	}

	private Core _core;
	/**
	 * Used as the sender in the reply built by handleAddProfilePanel.
	 */
	private ProfileMod _thisModule = this;
  private String _moduleInfo = "Profile Module";
  private String _version = "$Revision: 1.30 $";
  private String _description = "The profile stores user specific settings and information in memory" +
	" and on disk. The location of the profile is wherever the operating system stores user data.";
  private String _authorEmailAddress = "devlist@mail.example";
	private I18N _i18N;
	private ProfileTabbedPane _tabbedPane;
	static public String GENERAL_PROFILE_TAB;
}
