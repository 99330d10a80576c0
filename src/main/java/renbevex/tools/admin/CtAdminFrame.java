/*
 * Builds the main administration window: a menu bar and a toolbar that share the same Action
 * objects, plus an AdapterPanel that shows the current adapter and polls it on timers. Each action
 * first reads the current adapter from CtAdmin and shows an error dialog if there is none.
 * Operations that change the adapter stop the panel's timers first, then either restart the
 * application through CtAdmin.restartAdmin or restart the timers. enableMenus turns a login state
 * into the enabled flag of every action. The static ctRef and adapterPanel let the static
 * setAdapter reach the frame once the constructor has built it, and the constructor keeps
 * prompting for an adapter until CtAdmin has one.
 */
package renbevex.tools.admin;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import renbevex.cryptoki.Cryptoki;
import renbevex.tools.common.AdminDisplayManager;
import renbevex.tools.common.Clock;
import renbevex.tools.common.ClockDisplayDialog;
import renbevex.tools.common.Debug;
import renbevex.tools.common.EventLog;
import renbevex.tools.common.InitTokenDialog;
import renbevex.tools.common.InitialiseTokenException;
import renbevex.tools.common.KmuAdapter;
import renbevex.tools.common.KmuObjectEventLog;
import renbevex.tools.common.KmuResourceBundle;
import renbevex.tools.common.LoginException;
import renbevex.tools.common.SessionException;
import renbevex.tools.common.UpgradeException;
import renbevex.tools.common.Utils;

/**
 * CtAdminFrame is the frame used by <I>CtAdmin</I>. It extends
 * javax.swing.JFrame and is the frame from which all dialogs are parented in <I>CtAdmin</I>.
 **/

public class CtAdminFrame extends JFrame
{

  private static final long serialVersionUID = 1L;
/* Menu states:*/
  private static final int MENU_NO_LOGIN = 0;
  /**
   * MENU_NO_LOGIN and these two are the only values enableMenus handles; any other value leaves
   * every adapter action disabled and only select_adapter and about enabled.
   */
  private static final int MENU_LOGIN = 1;
  private static final int MENU_SO_LOGIN = 2;

  /**
   * Assigned as the last step of the constructor, so until then setAdapter cannot update menus and
   * only touches the panel.
   */
  protected static CtAdminFrame ctRef = null;
/** This tools adapter panel, holds current adapter.*/
  protected static AdapterPanel adapterPanel= null;

  /* Strings, images etc are localisable using this.*/
  final ResourceBundle resources = ResourceBundle.getBundle("renbevex.tools.admin.CtAdminResource");
 /** set adapter in adapter text panel display and when necessary set menus for this adapter*/
  protected static void setAdapter()
  {
    // Reads the adapter from CtAdmin rather than taking a parameter; with none, the frame (if
    // built) drops to the no-login menus and the panel keeps whatever it showed before.
    KmuAdapter ad = CtAdmin.getAdapter();

    if (ad == null)
    {
      if (ctRef != null)
        ctRef.enableMenus(MENU_NO_LOGIN);
      return;
    }

    if (adapterPanel != null) adapterPanel.setNewAdapter(ad);

    // Menus follow the session's user type: 0 gives the security officer set, any other value
    // gives the full user set.
    if (ctRef != null)
    {
      // user type 0 is the security officer
      if (ad.getToken().getSession().getCurrentUserType() == 0)
        ctRef.enableMenus(MENU_SO_LOGIN);
      else
        ctRef.enableMenus(MENU_LOGIN);
      ctRef.repaint();
    }
    return;
  }


 /** Select the adapter to administer.*/
  final Action select_adapter = new LocalisedAction("ctadmin.select_adapter")
  {
    private static final long serialVersionUID = 1L;
    // The logic sits in a method because the constructor also calls actionPerformed_selectAdapter
    // directly, with no ActionEvent.
    public void actionPerformed(ActionEvent e) { actionPerformed_selectAdapter(); }
  };

  /** Log in to the current adapter.*/
  final Action loginMnu = new LocalisedAction("ctadmin.login")
  {
    private static final long serialVersionUID = 1L;
    public void actionPerformed(ActionEvent e) { actionPerformed_login(); }
  };

  /** Log out from the current adapter.*/
  final Action logoutMnu = new LocalisedAction("ctadmin.logout")
  {
    private static final long serialVersionUID = 1L;
    public void actionPerformed(ActionEvent e) { actionPerformed_logout(); }
  };

  /** Create a user specified number of new slots on the adapter.*/
  final Action create_slots = new LocalisedAction("ctadmin.create_slots")
  {
    private static final long serialVersionUID = 1L;
    public void actionPerformed(ActionEvent e)
    {
      KmuAdapter adapter = CtAdmin.getAdapter();
      if (adapter == null)
      {
        show_noAdapterSelectedErrorDialog();
        return;
      }

      String result = JOptionPane.showInputDialog(
          CtAdminFrame.this,
          "Please enter the number of slots to create.");
        // A null result means the input dialog was cancelled or closed, so nothing is created.
        if (result == null) return;

        int numSlots;
        try
        {
          // For example, "3" creates three slots and restarts the application only if createSlots
          // returns true; "0" or "-2" gives the greater-than-0 error; "abc" throws
          // NumberFormatException and its message is shown in quotes.
          numSlots = Integer.parseInt(result);
          	if (numSlots > 0)
          	{
          	  if (adapter.createSlots(CtAdmin.getObjectManager().getCurrentSession(), numSlots))
          	    CtAdmin.restartAdmin();
          	}
            else
              Utils.showErrorDialog("Number of slots must be greater than 0, " + numSlots + " is not valid");

          }
        catch (NumberFormatException nfe)
        {
          Utils.showErrorDialog("'" + nfe.getMessage() + "' is an invalid number");
        }
      }   };

  /** Delete slots on this adapter.*/
  final Action delete_slots = new LocalisedAction("ctadmin.delete_slots")
  {
    private static final long serialVersionUID = 1L;
    public void actionPerformed(ActionEvent e)
    {
      KmuAdapter adapter = CtAdmin.getAdapter();
      if (adapter == null)
      {
        show_noAdapterSelectedErrorDialog(); return;
      }
      DeleteSlotDialog des = new DeleteSlotDialog(CtAdminFrame.this, adapter);
      int result = des.showDialog();
      // A result of 0 from the dialog triggers a full restart so every view reloads the changed
      // slot list; any other result changes nothing here.
      if (result == 0)
      {
        CtAdmin.restartAdmin();
      }
    }
  };

  /** Tamper the currently selected adapter, erasing its keys and configuration data.*/
  final Action tamper_adapter = new LocalisedAction("ctadmin.adapter.tamper")
  {
    private static final long serialVersionUID = 1L;
    public void actionPerformed(ActionEvent e)
    {
      KmuAdapter adapter = CtAdmin.getAdapter();
      if (adapter == null)
      {
        show_noAdapterSelectedErrorDialog();
        return;
      }
      int result = JOptionPane.showConfirmDialog(CtAdminFrame.this,
            "Warning, tampering the adapter will erase all keys and configuration data on this adapter. Continue?",
            "Tamper",
            JOptionPane.OK_CANCEL_OPTION);
        // Only an explicit OK continues; Cancel or closing the confirm dialog aborts before the
        // adapter is touched.
        if (result != JOptionPane.OK_OPTION)
          return;

      // On success the timers are stopped before the adapter is closed, so the panel's polling
      // does not run against a closed adapter, and the application is then restarted.
      if (adapter.tamper())
      {
        stopTimers();
        adapter.close();
        CtAdmin.restartAdmin();
      }
    }
  };

  /** Upgrade firmware of current adapter with user supplied firmware file*/
  final Action upgrade_firmware = new LocalisedAction("ctadmin.adapter.firmware_upgrade")
  {
    private static final long serialVersionUID = 1L;
    public void actionPerformed(ActionEvent ae)
    {
      KmuAdapter adapter = CtAdmin.getAdapter();
      if (adapter == null)
      {
        show_noAdapterSelectedErrorDialog();
        return;
      }
      // software adapters cannot be upgraded
      if (adapter.isSoftwareAdapter())
      {
        Utils.showErrorDialog(KmuResourceBundle.getString("kmu.adapter_software.warning"));
        return;
      }

      // locate file to upgrade adapter
      JFileChooser chooser = new JFileChooser();
      chooser.setDialogTitle(CtAdminFrame.this.resources.getString("ctadmin.load_upgrade_file"));
      int returnVal = chooser.showOpenDialog(CtAdminFrame.this);
      if(returnVal == JFileChooser.APPROVE_OPTION)
      {
        String firmwareFilePath = chooser.getSelectedFile().getParent();
        String fileName = chooser.getSelectedFile().getName();
        // Builds the full path from the parent directory and file name, e.g. parent /fw and name
        // a.bin give /fw/a.bin; when there is no parent, the bare name is used.
        String slash = System.getProperty("file.separator");
        if (firmwareFilePath != null)
          fileName = firmwareFilePath + slash + fileName;

        // Polling stays stopped during the upgrade. It is restarted through restartAdmin when
        // upgradeFirmware asks for an application restart, and here otherwise.
        stopTimers();

        // load firmware after stopping polling of events and alarms, then re-start
        try
        {
          boolean restartApp = adapter.upgradeFirmware(fileName, false);
          if (restartApp)
          {
            CtAdmin.restartAdmin();
            Utils.showInfoDialog("Adapter firmware successfully upgraded. Application restarted.");
          }
          else
          {
            startTimers();
            Utils.showInfoDialog("Adapter firmware successfully upgraded.\n"
                + "To load the new firmware, please reset the device.");
          }
        }
        catch (UpgradeException ex)
        {
          // After a failed upgrade the adapter is still in use, so polling is resumed before the
          // error message is shown.
          startTimers();
          Utils.showErrorDialog(ex.getMessage());
        }
      }
    }
  };

  /** Exit from the CtAdmin, shutting the frame and thus ending app.*/
  final Action exit_ctadmin = new LocalisedAction("ctadmin.exit")
  {
    private static final long serialVersionUID = 1L;
    public void actionPerformed(ActionEvent e)
    {
      // Unlike closing the window, this path ends the JVM without calling Utils.finaliseCryptoki.
      System.exit(0);
    }
  };

 /** Tokens dialog allow management of tokens on the adapter.*/
  final Action tokens = new LocalisedAction("ctadmin.tokens")
  {
    private static final long serialVersionUID = 1L;
    public void actionPerformed(ActionEvent e)
    {
      KmuAdapter adapter = CtAdmin.getAdapter();
      if (adapter == null)
      {
        show_noAdapterSelectedErrorDialog();
        return;
      }
      // The dialog works on the adapter fetched above; this action needs no reload or timer
      // handling afterwards.
      TokenDialog d = new TokenDialog(CtAdminFrame.this, adapter);
      d.showDialog();

    }   };

  /** Security dialog controls some of the adapter policies and does these in one place.*/
  final Action security_mode = new LocalisedAction("ctadmin.security")
  {
    private static final long serialVersionUID = 1L;
    public void actionPerformed(ActionEvent e)
    {
      KmuAdapter adapter = CtAdmin.getAdapter();

      if (adapter == null)
      {
        show_noAdapterSelectedErrorDialog();
        return;
      }

      SecurityDialog sd = new SecurityDialog(CtAdminFrame.this, adapter);

      // The dialog is pre-filled with the adapter's current mode and flags so that it opens on the
      // existing settings.
      sd.setSecurityMode(adapter.getSecurityMode());
      sd.setTamperOnUpgrade(adapter.isTamperOnUpgrade());
      sd.setModeLocked(adapter.isModeLocked());

      int dresult = sd.showDialog();

      // Any result other than 0 is taken as cancel, and the adapter's flags are left unchanged.
      if (dresult != 0)
        return;

      // the flags to set are either derived from the chosen security mode, or for the
      // custom security mode (mode 4) from the options the user set
      int flags;

      if (sd.getSecurityMode() == 4)
      {
        Vector<Boolean> options = sd.getCustomFlags();
        // A null option vector aborts without writing flags or refreshing the panel.
        if (options == null) return;

        // Vector indexes do not follow argument order: index 4 is the write-logging option and is
        // passed seventh, while indexes 5 and 6 are the key-use options passed fifth and sixth;
        // changing the dialog's option order must keep this mapping.
        boolean writeAuthenticationRequired = options.get(0);
        boolean readAuthenticationRequired = options.get(1);
        boolean deleteRequiresAuthentication = options.get(2);
        boolean generateKeyRequiresAuthentication = options.get(3);
        boolean useKeyRequiresAuthentication = options.get(5);
        boolean useKeyWithHighKAsRequired = options.get(6);
        boolean writeRequiresEventLogging = options.get(4);
        boolean addReqEventLoggingForRead = options.get(7);
        boolean useDevRequiresEventLogging = options.get(8);
        boolean ktuRequiresEventLogging = options.get(9);
        boolean kwtRequiresEventLogging = options.get(10);
        // ECC permission comes from its own dialog getter, not from the option vector.
        boolean userCanUseECC = sd.getUserECCParamsAllowed();

        flags = Utils.getFlagsFromSecurityOptions(writeAuthenticationRequired,
                                                  readAuthenticationRequired,
                                                  deleteRequiresAuthentication,
                                                  generateKeyRequiresAuthentication,
                                                  useKeyRequiresAuthentication,
                                                  useKeyWithHighKAsRequired,
                                                  writeRequiresEventLogging,
                                                  addReqEventLoggingForRead,
                                                  useDevRequiresEventLogging,
                                                  sd.getTamperOnUpgrade(),
                                                  sd.getModeLocked(),
                                                  ktuRequiresEventLogging,
                                                  kwtRequiresEventLogging,
                                                  userCanUseECC);
      }
      else
      {
        Debug.showMessage("Sec. Dlg tamper on upgr: " + sd.getTamperOnUpgrade());
        // For the preset modes, the flags are derived from the mode number, the three dialog
        // toggles and the slot firmware version returned by getSlotFWVersionDouble.
        flags = Utils.getFlagsFromSecurityOptions(sd.getSecurityMode(),
                                                  sd.getTamperOnUpgrade(),
                                                  sd.getModeLocked(),
                                                  sd.getUserECCParamsAllowed(),
                                                  /*pass the slot firmware version*/
                                                  adapter.getSlotFWVersionDouble());

      }

      try
      {
        // The application restarts only if writing the flags succeeds; on SessionException the
        // stack trace is printed and the message shown, and the restart is skipped.
        adapter.setSecurityFlags(flags);
        CtAdmin.restartAdmin();

      }
      catch (SessionException ex)
      {
        ex.printStackTrace();
        Utils.showErrorDialog(ex.getMessage());
      }

      // Runs whether or not the write succeeded, so the panel is refreshed either way.
      adapterPanel.updatePanel();

    }   };

  /** Transport dialog is used to control adapter transport mode.*/
  final Action transport_mode = new LocalisedAction("ctadmin.transport")
  {
    private static final long serialVersionUID = 1L;
    public void actionPerformed(ActionEvent e)
    {
      KmuAdapter adapter = CtAdmin.getAdapter();
      if (adapter == null)
      {
        show_noAdapterSelectedErrorDialog();
        return;
      }
      TransportDialog ad = new TransportDialog(CtAdminFrame.this);

      // The dialog starts on the adapter's current transport mode.
      ad.setTransportMode( adapter.getTransportMode());

      int dresult = ad.showDialog();

      if (dresult != 0)
        return;

      try
      {
        // Only modes 0, 1 and 2 are passed to the adapter; any other value from the dialog falls
        // through the switch and sets nothing, though the panel is still refreshed.
        switch (ad.getTransportMode())
        {
        case 0:
          adapter.setTransportMode(0);
          break;
        case 1:
          adapter.setTransportMode(1);
          break;
        case 2:
          adapter.setTransportMode(2);
          break;
        }
      }
      catch (SessionException ex)
      {
        ex.printStackTrace();
        Utils.showErrorDialog(ex.getMessage());
      }

      adapterPanel.updatePanel();

    }   };

  /** Allow the clock on the adapter to be adjusted.*/
  final Action clock = new LocalisedAction("ctadmin.clock")
  {
    private static final long serialVersionUID = 1L;
    public void actionPerformed(ActionEvent e)
    {
      KmuAdapter adapter = CtAdmin.getAdapter();
      if (adapter == null)
      {
        show_noAdapterSelectedErrorDialog();
        return;
      }

      // Software adapters have no settable clock; enableMenus also disables this action for them.
      if (adapter.isSoftwareAdapter())
      {
        Utils.showErrorDialog(KmuResourceBundle.getString("kmu.adapter_software.warning"));
        return;
      }

      //adapter not software adapter
      ClockDisplayDialog cdd = new ClockDisplayDialog(CtAdminFrame.this,
          KmuResourceBundle.getString("kmu.clock.edit"), true, true);

      Clock clock = null;

      try
      {
        // If the clock object cannot be read, the action ends after the error dialog and no clock
        // dialog is shown.
        clock = adapter.getClock();
      }
      catch (SessionException ex)
      {
        Debug.showMessage("CtAdminFrame.clock : Could not get clock object from adapter");
        Utils.showErrorDialog("Could not get clock object from adapter");
        return;
      }

      // before initialisation contains junk, don't use it
      Date date = null;
      if (adapter.isSoftwareAdapter())
        date = clock.getTime(false);
      else
        date = clock.getTime(true);

      // if the time is not set yet allow automatic initialisation to PCTime
      if (!clock.isInitialised())
      {
        int result = AdminDisplayManager.showConfirmDialog(
            KmuResourceBundle.getString("kmu.clock.initialise.confirm"),
            JOptionPane.YES_NO_OPTION);
        if (result != JOptionPane.YES_OPTION)
          return;

        // set date to the current PC time
        date = new Date();
      }

			// result 0 sets the time, result 1 shows the dialog again
			int option = 1;
			// Each pass resets the dialog to the same starting date; result 0 writes the entered
			// time and ends the loop, 1 shows the dialog again, and any other result ends the loop
			// without writing.
			while (option == 1)
			{
				cdd.setTime(date);
				cdd.show();

				option = cdd.getResult();

				// set the time of the clock
        if (option == 0)
        {
          try
          {
            Debug.showMessage("Time: " + cdd.getTime());
            // A failed write is reported but does not show the dialog again, because option is
            // already 0.
            clock.setTime(cdd.getTime(), true);
          }
          catch(Exception ex)
          {
            Utils.showErrorDialog(ex.getMessage());
          }
        }
      }


    }   };

  /** Display current adapters log dialog.*/
  final Action event_log = new LocalisedAction("ctadmin.event")
  {
    private static final long serialVersionUID = 1L;
    public void actionPerformed(ActionEvent e)
    {
      KmuAdapter adapter = CtAdmin.getAdapter();
      if (adapter == null)
      {
        show_noAdapterSelectedErrorDialog();
        return;
      }
      EventLog log = null;
      try
      {
       // The raw event log is wrapped with the object manager and the adapter's session so that
       // the shared viewer can display it.
       log = adapter.getEventLog();
       KmuObjectEventLog kmuLog = new KmuObjectEventLog(CtAdmin.getObjectManager(), adapter.getSession(), log);
       kmuLog.viewObject();
      }
      catch (SessionException ex)
      {
        Utils.showErrorDialog(ex.getMessage());
      }
    }   };

  /** Purge event log dialog.*/
  final Action event_log_purge = new LocalisedAction("ctadmin.event.purge")
  {
    private static final long serialVersionUID = 1L;
    public void actionPerformed(ActionEvent e)
    {
      KmuAdapter adapter = CtAdmin.getAdapter();
      if (adapter == null)
      {
        show_noAdapterSelectedErrorDialog();
        return;
      }
      EventLog log = null;
      try
      {
       // Same wrapping as the view action, but deleteObject purges the log instead of showing it;
       // any session failure is reported and nothing is purged.
       log = adapter.getEventLog();
       KmuObjectEventLog kmuLog = new KmuObjectEventLog(CtAdmin.getObjectManager(), adapter.getSession(), log);
       kmuLog.deleteObject();
      }
      catch (SessionException ex)
      {
        Utils.showErrorDialog(ex.getMessage());
      }
    }   };

 /** Show the about dialog.*/
  final Action about = new LocalisedAction("ctadmin.about")
  {
    private static final long serialVersionUID = 1L;
    public void actionPerformed(ActionEvent e)
    {
      // The about dialog needs no adapter and stays enabled in every menu state.
      AboutDialog ab = new AboutDialog(CtAdminFrame.this);
      ab.setVisible(true);
    }
  };

  /** Enable appropriate menus on this frame depending on state of current adapter.
     * @param menuState MENU_LOGIN or etc.*/
  public void enableMenus(int menuState)
  {
    // Every flag starts false, so each state only lists what it turns on and anything not listed
    // ends up disabled.
    boolean login = false, logout = false, create = false, delete = false, tamper = false, upgrade = false,
            log_read = false, log_purge = false, clockSetting = false, tokenSetting = false,
            security = false, transport = false;

    switch (menuState)
    {
      case MENU_NO_LOGIN:
        Debug.showMessage("Enable no login menus");
        // Login is offered only when CtAdmin still holds an adapter to log in to.
        if (CtAdmin.getAdapter() != null)
          login = true;
        break;

      case MENU_LOGIN:
        // Requires a current adapter, since the software-adapter checks below dereference
        // CtAdmin.getAdapter() without a null test.
        Debug.showMessage("Enable User menus");
        login = false;
        logout = true;
        create = true;
        delete = true;
        tamper = true;
        // Upgrade and clock are disabled for software adapters, matching the runtime checks in
        // those actions.
        upgrade = !CtAdmin.getAdapter().isSoftwareAdapter();
        log_read = true;
        log_purge = true;
        clockSetting = !CtAdmin.getAdapter().isSoftwareAdapter();
        tokenSetting = true;
        security = true;
        transport = true;
        break;

      case MENU_SO_LOGIN:
        // A security officer login enables only logout and token management.
        Debug.showMessage("Enable SO menus");
        login = false;
        logout = true;
        tokenSetting = true;
        break;
    }
    // Each Action is shared by the menu and the toolbar, so one setEnabled call updates both
    // controls.
    loginMnu.setEnabled(login);
    logoutMnu.setEnabled(logout);
    create_slots.setEnabled(create);
    delete_slots.setEnabled(delete);
    tamper_adapter.setEnabled(tamper);
    upgrade_firmware.setEnabled(upgrade);
    event_log.setEnabled(log_read);
    event_log_purge.setEnabled(log_purge);
    clock.setEnabled(clockSetting);
    tokens.setEnabled(tokenSetting);
    security_mode.setEnabled(security);
    transport_mode.setEnabled(transport);

    // These two stay enabled in every state so the user can always switch adapter or view version
    // details.
    select_adapter.setEnabled(true);
    about.setEnabled(true);

  }

  /**
   * Resumes the adapter panel's polling; before the constructor has built the panel, this only
   * logs a debug message.
   */
  public void startTimers()
  {
    if (adapterPanel != null)
      adapterPanel.startTimer();
    else
      Debug.showMessage("can't start timer, adapterPanel is null");
  }

  /**
   * Pauses the panel's polling; callers invoke it before closing, tampering or upgrading the
   * adapter.
   */
  public void stopTimers()
  {
    if (adapterPanel != null)
      adapterPanel.stopTimer();
    else
      Debug.showMessage("can't stop timer, adapterPanel is null");
  }
  /** Control what happens when there is no adapter selected; this is an error and user
     * sees a dialog complaining.*/
  private void show_noAdapterSelectedErrorDialog()
  {
    // The message text comes from the frame's resource bundle, so a missing key throws
    // MissingResourceException instead of showing a dialog.
    Utils.showErrorDialog(resources.getString("ctadmin.error.no_adapter_selected"));
    return;
  }
  /** The action when we have selected login into an adapter: the adapter is
     * closed, reconnected and the menus set for the resulting user type.*/
  void actionPerformed_login()
  {
    Debug.showMessage("actionPerformed_login()");
    KmuAdapter oldAdapter = CtAdmin.getAdapter();
    if (oldAdapter == null)
    {
       show_noAdapterSelectedErrorDialog();
       return;
    }
    // The admin slot id is read before close, because the reconnect below needs it after the old
    // object is closed.
    int slotId = oldAdapter.getAdminSlotId();

    // stop polling for alarms and events for this adapter while we log in again
    stopTimers();
      // logout of the current token so we can re-login the adapter
    oldAdapter.close();

    try
    {
      // reconnect to the admin slot of the adapter
      KmuAdapter kmuAdapter = new KmuAdapter(Cryptoki.getSlot(slotId));
      // A fresh KmuAdapter is opened on the same slot; if init returns false the current adapter
      // is cleared and the timers stay stopped.
      if (kmuAdapter.init(CtAdmin.getTokenManager(), CtAdmin.getObjectManager()))
      {
        // setAdapter_nothingElse records the new adapter in CtAdmin, and the panel and menus are
        // then updated here directly.
        CtAdmin.setAdapter_nothingElse(kmuAdapter);
        if (adapterPanel != null)
          adapterPanel.setNewAdapter(kmuAdapter);

        // enable menus according to the type of login we performed (0 SO, 1 user)
        if (kmuAdapter.getUserType() == 0)
        {
          enableMenus(MENU_SO_LOGIN);
          Debug.showMessage("select_adapter: set menus to SO login");
        }
        else if (kmuAdapter.getUserType() == 1)
        {
          enableMenus(MENU_LOGIN);
          Debug.showMessage("select_adapter: set menus to user login");
        }
        else
        {
          // enable the no login menus
          enableMenus(MENU_NO_LOGIN);
          Debug.showMessage("select_adapter: set menus to no user login");
        }

        // Polling restarts only after a successful init; on any exception below the timers stay
        // stopped.
        startTimers();
      }
      else
      {
        CtAdmin.setAdapter_nothingElse(null);
      }
    }
    catch (Exception ex)
    {
      Utils.showErrorDialog("Error logging into adapter. " + ex.getMessage());
      ex.printStackTrace();
    }
  }

  void actionPerformed_logout()
  {
    Debug.showMessage("actionPerformed_logout()");
    KmuAdapter ca = CtAdmin.getAdapter();
    if (ca == null)
    {
       show_noAdapterSelectedErrorDialog();
       return;
    }

    // logout and close the current adapter
    stopTimers();
    // Logs out only when a session exists, then closes the adapter.
    if (ca.getSession() != null) ca.getSession().logout();
    ca.close();

    // Login stays enabled only if CtAdmin still reports this closed adapter as current, letting
    // the user log back in to it.
    enableMenus(MENU_NO_LOGIN);
    // adapterPanel must already exist here, unlike the null-checked timer helpers.
    adapterPanel.reset();
  }

  void actionPerformed_selectAdapter()
  {
    Debug.showMessage("actionPerformed_selectAdapter()");

    Vector<AdminSlotElement> adapterVector = CtAdmin.getAdapterList();
    if (adapterVector == null)
    {
      Utils.showErrorDialog("No adapters available");
      return;
    }
    // Descriptions keep the vector's order, so the dialog's selection index maps straight back to
    // the matching AdminSlotElement below.
    String descriptions[] = new String[adapterVector.size()];
    int j=0;
    for (Iterator<AdminSlotElement> i = adapterVector.iterator(); i.hasNext(); j++)
    {
      descriptions[j] = i.next().description;
    }
    AdapterListDialog dialog = new AdapterListDialog(this, descriptions);
    dialog.showDialog();
    int result = dialog.getResult();
    // result 0 means an adapter was chosen
    while (result != 0 && CtAdmin.getAdapter() == null)
    {
      Utils.showErrorDialog("There is no current adapter, you must select one from the list.");
      dialog = new AdapterListDialog(this, descriptions);
      dialog.showDialog();
      result = dialog.getResult();
    }

    if (result == 0)
    {
      KmuAdapter ca = CtAdmin.getAdapter();
      // The previous adapter is logged out before the new one is opened.
      if (ca != null  && ca.isLoggedIn())
      {
        actionPerformed_logout();
      }

      try
      {
        AdminSlotElement adapterElement = adapterVector.get(dialog.getSelectionIndex());
        KmuAdapter kmuAdapter = new KmuAdapter(Cryptoki.getSlot(adapterElement.slotId));

        // A token with no user PIN set must be initialised first; the dialog repeats until both
        // PIN pairs match or the user cancels.
        if (kmuAdapter.getToken() == null || !kmuAdapter.getToken().isUserPinInitialised())
        {
          boolean loginSet = true;
          char soPin[] = null, userPin[] = null;
          while (loginSet)
          {

            InitTokenDialog minitTokenDialog = new InitTokenDialog(this, false);
            // Cancelling here ends the whole selection, even though any previous adapter has
            // already been logged out above.
            if (minitTokenDialog.showDialog() != 0)
            {
              return;
            }
            soPin = minitTokenDialog.getSecurityOfficerPin();
            userPin = minitTokenDialog.getUserPin();
            Debug.showMessage("9");

            // A null PIN means the two entries did not match, and continue shows the dialog again.
            if (soPin == null)
            {
              Utils.showErrorDialog("SO Pins don't match");
              continue;
            }
            if (userPin == null)
            {
              Utils.showErrorDialog("User Pins don't match");
              continue;
            }
            loginSet = false;
          }
          kmuAdapter.loginAndInit(soPin, userPin);
        }
        // The new adapter becomes current and is then closed at once, because
        // actionPerformed_login reopens a fresh KmuAdapter on its admin slot and sets the menus
        // and timers.
        CtAdmin.setAdapter_nothingElse(kmuAdapter);

        if (CtAdmin.getAdapter() != null)
        {
          stopTimers();
          CtAdmin.getAdapter().close();
        }
        actionPerformed_login();
      }
      catch (InitialiseTokenException ite)
      {
        // Initialisation, login and other failures are reported separately; in every case the
        // current adapter is the one recorded at that point.
        Utils.showErrorDialog(ite.getMessage());
      }
      catch (LoginException le)
      {
        Utils.showErrorDialog("Login failed: " + le.getMessage());
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
        Utils.showErrorDialog(ex.getMessage());
      }
    }
    else
    {
      Debug.showMessage("Cancel pressed in AdapterList dialog");
    }
  }

  /** Builds the frame, forcing the user to select an adapter first.*/
  public CtAdminFrame()
  {
    // set the title
    setTitle(getClass().getPackage().getSpecificationTitle());
    // The icon is loaded through the system class loader, so the image must be on the classpath.
    setIconImage((new ImageIcon(ClassLoader.getSystemResource("images/common/kmu.gif"))).getImage());

    setLocation(new Point(100, 100));
    // All action fields are already built here, because field initialisers run before the
    // constructor body, so their enabled state can be set before the menu bar uses them.
    enableMenus(MENU_NO_LOGIN);
    setJMenuBar(createMenu());

    // force there to be a current adapter
    while (CtAdmin.getAdapter() == null)
    {
      actionPerformed_selectAdapter();
    }

    adapterPanel = new AdapterPanel(CtAdmin.getAdapter());

    JPanel contents = new JPanel(new BorderLayout());
    // BorderLayout string constraints place the toolbar above the adapter panel.
    contents.add("North", createToolBar());
		contents.add("Center", adapterPanel);

    setContentPane(contents);
    pack();

    // attach window listener to finalise cryptoki before exiting

    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        // finalise the cryptoki layer calls
        Utils.finaliseCryptoki();
        System.exit(0);
      }
    });
    // Published last, so setAdapter only reaches a frame whose panel and menus already exist.
    ctRef = this;
  }

	/**
	 * Builds four menus from the shared actions with letter mnemonics; exit and slot deletion
	 * appear only here, not on the toolbar.
	 */
	private JMenuBar createMenu()
	{
    JMenuBar menuBar = new JMenuBar();

    JMenu menu;

    // File
    menu = new JMenu("File");
    menu.setMnemonic('F');
    menu.add(select_adapter);
    menu.addSeparator();
    menu.add(loginMnu);
    menu.add(logoutMnu);
    menu.addSeparator();
    menu.add(create_slots);
    menu.add(delete_slots);
    menu.addSeparator();
    menu.add(tamper_adapter);
    menu.add(upgrade_firmware);
    menu.addSeparator();
    menu.add(exit_ctadmin);

    menuBar.add(menu);

    // Edit
    menu = new JMenu("Edit");
    menu.setMnemonic('E');
    menu.add(tokens);
    menu.addSeparator();
    menu.add(security_mode);
    menu.add(transport_mode);
    menu.addSeparator();
    menu.add(clock);
    menuBar.add(menu);

    // Event Log
    menu = new JMenu("Event Log");
    menu.setMnemonic('L');
    menu.add(event_log);
    menu.add(event_log_purge);

    menuBar.add(menu);

    // About
    menu = new JMenu("About");
    menu.setMnemonic('A');
    menu.add(about);

    menuBar.add(menu);

    return menuBar;
  }

  /**
   * Builds a fixed, non-floatable toolbar from a subset of the same Action objects, so its buttons
   * follow the enabled states set by enableMenus.
   */
  private JToolBar createToolBar()
  {
    JToolBar result = new JToolBar();
    result.setFloatable(false);
    result.add(tokens);
    result.add(create_slots);
    result.addSeparator();

    result.add(security_mode);
    result.add(transport_mode);
    result.addSeparator();
    result.add(clock);
    result.add(event_log);

    return result;
  }

  /**
   * An Action whose label, and optionally its mnemonic, icon and tooltip, come from the frame's
   * resource bundle under keys built from one prefix, e.g. prefix.mnemonic and prefix.icon.
   */
  abstract class LocalisedAction extends AbstractAction
  {
    public LocalisedAction(String prefix)
    {
      // The label key is required: if it is missing, MissingResourceException escapes and building
      // the frame fails.
      putValue(NAME, resources.getString(prefix));
      String param = "";
      try
      {
        param = resources.getString(prefix + ".mnemonic");
        if (param != null)
        {
          // The value is parsed as KeyStroke text, e.g. "F" gives key code VK_F; unparseable text
          // returns null and no mnemonic is set, and a missing key is silently ignored.
          KeyStroke ks = KeyStroke.getKeyStroke(param);
          if (ks != null) putValue(MNEMONIC_KEY, new Integer(ks.getKeyCode()));
        }
      } catch (MissingResourceException e) {}
        catch (NullPointerException npe) {System.out.println("No mnenomic for " + prefix);}

      try
      {
        // The icon value is a classpath path; if the resource is not found, ImageIcon throws
        // NullPointerException and only a console message is printed.
        param = resources.getString(prefix + ".icon");
        if (param != null)
          putValue(SMALL_ICON, new ImageIcon(ClassLoader.getSystemResource(param)));
      }
      catch (MissingResourceException e) {}
       catch (NullPointerException npe) {System.out.println("Could not find icon: " + param);}

      try
      {
        // The tooltip is optional; a missing key leaves the action without one.
        param = resources.getString(prefix + ".tooltip");
        if (param != null)
          putValue(SHORT_DESCRIPTION, param);
      } catch (MissingResourceException e) {}
        catch (NullPointerException npe) {System.out.println("Could not find tooltip: " + param);}

    }
  }
}
