/*
 * Supplies the English texts of the adapter-management and key-management tools as a
 * ListResourceBundle, where each row of the static table pairs a key with either a String or a
 * String array. Plain entries are read with getString. The kmu.menu rows hold arrays of menu text,
 * mnemonic letter and, when present, an icon path, so they must be read with getStringArray or
 * getObject, because getString on them throws ClassCastException. Related entries share a key
 * prefix and differ by suffixes such as .mnemonic, .icon, .tooltip and .title.
 */
package renbevex.tools.admin;

import java.util.ListResourceBundle;

/**
 * Adapter 资源文件
 */

public class CtAdminResource extends ListResourceBundle
{
    /**
     * ListResourceBundle calls this when the first lookup needs its key table and builds that
     * table from the returned pairs; a null key or value makes that load throw
     * NullPointerException.
     */
    public Object[][] getContents()
    {
       // Hands back the shared static array itself rather than a copy.
       return contents;
    }

    /**
     * Each row is {key, value}. Values containing {0} are MessageFormat patterns: formatting
     * kmu.insert_card_from_batch with the argument "B7" gives "Please insert a smart card from
     * batch B7". Values with \n show as two lines in a JOptionPane message. Strings joined with +
     * are compile-time constants, so each entry is still one string. Array rows follow {text,
     * mnemonic} or {text, mnemonic, icon}; for example, kmu.menu.options.create.secret gives the
     * text "Secret Key", the mnemonic "S" and the icon images/admin/secret.gif.
     */
    static final Object[][] contents = 
    {
	{ "ctadmin.title",			"Acme Systems -- Adapter Management" },

	{ "ctadmin.select_adapter",		"Select Adapter..." },
	{ "ctadmin.select_adapter.mnemonic",	"S" },

	{ "ctadmin.login",			"Login..." },
	{ "ctadmin.logout",			"Logout" },
	{ "ctadmin.delete_slots",		"Delete Slots..." },
	{ "ctadmin.adapter.tamper",		"Tamper..." },
	{ "ctadmin.adapter.firmware_upgrade",	"Upgrade Firmware..." },
	{ "ctadmin.exit",			"Exit" },

	{ "ctadmin.tokens",			"Tokens..." },
	{ "ctadmin.tokens.mnemonic",		"T" },
	{ "ctadmin.tokens.icon",		"images/admin/tokens.gif" },
	{ "ctadmin.tokens.tooltip",		"Token Configuration" },

        { "ctadmin.create_slots",		"Create Slots..." },
	{ "ctadmin.create_slots.mnemonic",	"L" },
	{ "ctadmin.create_slots.icon",		"images/common/slot.gif" },
	{ "ctadmin.create_slots.tooltip",	"Create Slots" },

	{ "ctadmin.security",			"Security Mode..." },
	{ "ctadmin.security.mnemonic",		"S" },
	{ "ctadmin.security.icon",		"images/admin/security.gif" },
	{ "ctadmin.security.tooltip",		"Security Mode" },

	{ "ctadmin.transport",			"Transport Mode..." },
	{ "ctadmin.transport.mnemonic",		"M" },
	{ "ctadmin.transport.icon",		"images/admin/transport.gif" },
	{ "ctadmin.transport.tooltip",		"Transport Mode" },

	{ "ctadmin.clock",			"Clock..." },
	{ "ctadmin.clock.mnemonic",		"C" },
	{ "ctadmin.clock.icon",			"images/admin/clock.gif" },
	{ "ctadmin.clock.tooltip",		"Set the Clock" },

	{ "ctadmin.event",			"Event Log View..." },
	{ "ctadmin.event.mnemonic",		"E" },
	{ "ctadmin.event.icon",			"images/admin/eventlog.gif" },
	{ "ctadmin.event.tooltip",		"View the Event Log" },

	{ "ctadmin.event.purge",		"Event Log Purge..." },
	{ "ctadmin.event.purge.mnemonic",	"P" },

	{ "ctadmin.adapter",			"Adapter Info..." },
	{ "ctadmin.adapter.mnemonic",		"A" },
	{ "ctadmin.adapter.icon",		"images/admin/info.gif" },
	{ "ctadmin.adapter.tooltip",		"View Adapter information" },

	{ "ctadmin.about",			"About gctadmin ..." },
	{ "ctadmin.about.mnemonic",		"" },	// none
	{ "ctadmin.about.icon",			"images/help.gif" },
	{ "ctadmin.about.tooltip",		"About gctadmin" },
	{ "ctadmin.about.title",		"About gctadmin (CtAdmin)" },
	{ "ctadmin.about.version",		"1.06" },
	{ "ctadmin.about.text",			"Acme Systems -- Adapter Management" },

	{ "ctadmin.load_upgrade_file",          "Load file for Upgrade of Firmware" },

	{ "keys.not_equal",			"The keys did not match" },	
	{ "keys.wrong_length",			"The keys are different lengths" },

	{ "ctadmin.error.no_adapter_selected",	"No Adapter Selected" },
	
	{ "ctadmin.enter_himk1",		"Enter HIMK key" },
	{ "ctadmin.enter_himk2",		"Re-Enter HIMK key to verify" },
	{ "himk.error",				"HIMK Error" },
	{ "himk.file_save",			"Save HIMK to Key File" },
	{ "himk.no_file",			"No file specified" },
	{ "himk.password",			"Enter Password for Key File" },

	{ "himk.write_cancelled",		"User cancelled writing of Key file" },
	{ "himk.another_file",			"Create another Key file ?" },
	{ "himk.continue",			"Continue ?" },

	{ "himk_dialog.title",			"HIMK Configuration / Creation" },

	{ "kmu.menu.file",			new String [] { "File","F"} },
	{ "kmu.menu.file.token_init",
		new String [] { "Initialise Token","I","../images/admin/token_init.gif" } },
	{ "kmu.menu.file.token_change_pin",		new String [] { "Change Pin","U"} },
	{ "kmu.menu.file.set_user_pin",			new String [] { "Set User Pin","U"} },
	{ "kmu.menu.file.token_info",			new String [] { "Token Info","T", "images/admin/token.gif" } },
	{ "kmu.menu.file.token_logout",			new String [] { "Logout from Token","L"} },
    
	{ "kmu.menu.file.sc_init",
		new String [] { "Initialise Smartcard","S","images/admin/smartcard_init.gif" } },
	{ "kmu.menu.file.sc_change_pin",		new String [] { "Change Smartcard Pin","P"} },
	{ "kmu.menu.file.sc_info",				new String [] { "Smartcard Info","C", "images/admin/smartcard.gif" } },
	{ "kmu.menu.file.sc_unblock_pin",		new String [] { "Unblock User PIN","B"} },

	{ "kmu.menu.file.exit",					new String [] { "Exit","x"} },
	{ "kmu.menu.options",					new String [] { "Options", "O" } },
	{ "kmu.menu.options.create",			new String [] { "Create", "r" } },
	{ "kmu.menu.options.create.secret",		new String [] { "Secret Key", "S", "images/admin/secret.gif" } },
	{ "kmu.menu.options.create.keypair",	new String [] { "Key Pair", "P", "images/admin/keypair.gif" } },
	{ "kmu.menu.options.create.keycomp",	new String [] { "Key Components", "C", "images/admin/split.gif" } },
	{ "kmu.menu.options.create.enter",		new String [] { "Enter Key from Components", "n", "images/admin/component.gif" } },
	{ "kmu.menu.options.delete",			new String [] { "Delete Key", "D", "images/delete.gif" } },
	{ "kmu.menu.options.export",			new String [] { "Export Key", "E", "images/export.gif" } },
	{ "kmu.menu.options.import",			new String [] { "Import Key", "I", "images/import.gif" } },
	{ "kmu.menu.options.showkcv",			new String [] { "Show KCV", "V", "images/kcv.gif" } },
	{ "kmu.menu.options.edit",				new String [] { "Edit Attributes", "A", "images/attributes.gif" } },
	{ "kmu.menu.options.refresh",			new String [] { "Refresh", "F" } },
	{ "kmu.menu.view",						new String [] { "View", "V" } },
	{ "kmu.menu.view.toolbar",				new String [] { "Toolbar", "T" } },
	{ "kmu.menu.view.statusbar",			new String [] { "Status Bar", "S" } },
	{ "kmu.menu.help",						new String [] { "Help", "H" } },
	{ "kmu.menu.help.about",				new String [] { "About Key Management Utility", "A", "images/help.gif" } },
	{ "kmu.select_token",					"Select a token:" },
	{ "kmu.logged_in",						"Logged in as:" },
	{ "kmu.no_user",						"Not Logged in" },
	{ "kmu.logged_in_user",					"User" },
	{ "kmu.logged_in_SO",					"Security Officer" },
	{ "kmu.token_objects",					"Keys on Selected Token:" },
	{ "kmu.uninitialised_token",			"<uninitialised token " },
	{ "kmu.unlabelled_token",				"<unlabelled token " },
	{ "kmu.initialise_token",				"Token not initialised\nDo you wish to initialise now?" },
	{ "kmu.initialise_token.title",		"Initialise Token" },
	{ "kmu.initialise_token_warning",	"Warning: Re-initialising the token will erase "+
										"all currently stored information.\n"+
										"Are you sure that you want to re-initialise the token?" },
	{ "kmu.initialise_token.fail",			"Failed to initalise token: " },
	{ "kmu.initialise_token.fail.title", "Initialise Token" },
	{ "kmu.ncomponents.title",			"Number of Components?" },
	{ "kmu.kcvfailed",					"The KCV for the key component does not match the supplied KCV.\n" +
										"Please check the key component and KCV." },
	{ "kmu.kcvfailed.title",			"Incorrect Key Component" },
	{ "kmu.delete",						"Delete the selected object(s)?" },
	{ "kmu.delete.title",				"Delete Object" },
	{ "kmu.more_components",			"Please enter a number greater than 1." },
	{ "kmu.more_components.title",		"Invalid Number of Components" },
	{ "kmu.enter_components",			"Number of components to enter" },
	{ "kmu.create_components",			"Number of components to create" },
	{ "kmu.login_failed",				"Failed to login to token" },
	{ "kmu.login_failed.title",			"Login Failed" },
	{ "kmu.export_error",				"An error ocurred writing to the export file: " },
	{ "kmu.export_error.title",         "Error saving file" },
	{ "kmu.import_error",				"An error ocurred reading to the import file: " },
	{ "kmu.import_error.title",			"Error reading file" },
    { "kmu.read_error",					"Cannot read from the selected file" },
    { "kmu.read_error.title", 			"Cannot open file" },
	{ "kmu.open_error",                 "Cannot write to the selected file" },
    { "kmu.open_error.title",           "Cannot open file" },
    { "kmu.overwrite",                  "The file {0} already exists.  " + 
                                        "Do you want to overwrite this file?" },
    { "kmu.overwrite.title",            "Overwrite file?" },
	{ "kmu.enter_comp",				"Ready to accept component " },
	{ "kmu.enter_comp.title",		"Enter Component" },
	{ "kmu.invalid_component",		"The component you have entered is not a valid key." },
	{ "kmu.invalid_component.title","Invalid Component" },
	{ "kmu.gen_comp",				"Ready to generate component " },
	{ "kmu.gen_comp.title",			"Generate Component" },
	{ "kmu.set_pass_failed.title",	"Set User PIN" },
	{ "kmu.set_pass_failed",		"Failed to set user's PIN." },
	{ "kmu.change_pass_failed.title","Change User PIN" },
	{ "kmu.change_pass_failed",     "Failed to change PIN." },
	{ "kmu.keytable.label",			"Label" },
	{ "kmu.keytable.size",			"Size" },
	{ "kmu.keytable.type",			"Type" },
	{ "kmu.keytable.attributes",	"Attributes" },
	{ "kmu.keytable.timestamp",		"Timestamp" },
	{ "kmu.about.title",		"About" },
	{ "kmu.about.text",			"Acme Systems -- Key Management Utility" },
	{ "kmu.about.version",		"Version 2.20" },
	{ "kmu.about.copyright",	"Copyright (C) 1999-2002" },
	{ "kmu.about.okay",		"OK" },
	{ "kmu.insert_card",			"Please insert a smart card" },
	{ "kmu.insert_card_from_batch",	"Please insert a smart card from batch {0}" },
	{ "kmu.insert_card.title",		"Insert Card" },
	{ "kmu.smart_card_info.title",		"Smart Card Info" },
	{ "kmu.smart_card_info.package",	"Batch Name" },
	{ "kmu.smart_card_info.user",		"User Name" },
	{ "kmu.smart_card_info.timestamp",	"Timestamp" },
	{ "kmu.smart_card_info.card_no",	"Card Number" },
	{ "kmu.smart_card_info.n_custodians",	"Number of Custodians" },
	{ "kmu.smart_card_info.okay",		"OK" },
	{ "kmu.smart_card_uninit.title",	"Unitialised Card" },
	{ "kmu.smart_card_uninit",		"This card is uninitialised and contains no keys." },
	{ "kmu.smart_card_empty.title",		"Empty Card" },
	{ "kmu.smart_card_empty",		"This card is initialised however it does not contains any keys." },
	{ "kmu.import.title",			"Import Key(s)" },
	{ "kmu.import.token",			"Selected Token" },
	{ "kmu.import.keys",			"Selected Key(s)" },
	{ "kmu.import.filename",		"File to read" },
	{ "kmu.import.unwrapkey",		"Unwrap Key" },
	{ "kmu.import.okay",			"OK" },
	{ "kmu.import.cancel",			"Cancel" },
	{ "kmu.import.options",			"Options" },
	{ "kmu.import.smart_card",		"Read from smart card(s)" },
	{ "kmu.import.file",			"Read from selected file" },
	{ "kmu.import.notthere",		"The file {0} does not exist." },
	{ "kmu.import.notthere.title",		"Cannot locate file" },
	{ "kmu.export.title",			"Export Key(s)" },
	{ "kmu.export.token",			"Selected Token" },
	{ "kmu.export.keys",			"Selected Key(s)" },
	{ "kmu.export.wrapkey",			"Wrapping Key" },
	{ "kmu.export.random_key",		"<random key>" },
	{ "kmu.export.filename",		"File to write" },
	{ "kmu.export.okay",			"OK" },
	{ "kmu.export.cancel",			"Cancel" },
	{ "kmu.export.options",			"Options" },
	{ "kmu.export.batch_name",		"Batch Name" },
	{ "kmu.export.custodians",		"No. Custodians" },
	{ "kmu.export.min_custodian_number",	"Min. no. of custodians for recovery" },
	{ "kmu.export.smart_card",		"Write to smart card(s)" },
	{ "kmu.export.file",			"Write to selected file" },
	{ "kmu.exporting.enter_pin.title",	"Exporting" },
	{ "kmu.exporting.enter_pin.text",	"Please insert smart card {0} and enter its PIN" },
	{ "kmu.importing.enter_pin.title",	"Importing" },
	{ "kmu.importing.enter_pin.text",	"Please enter the user PIN for card {0}" },
	{ "kmu.export_import.enter_pin.batch",	"Batch Name" },
	{ "kmu.export_import.enter_pin.user",	"User Name" },
	{ "kmu.export_import.enter_pin.pin",	"User PIN" },
	{ "kmu.export_import.okay",		"OK" },
	{ "kmu.export_import.cancel",		"Cancel" },
	{ "kmu.eks_mac_fails.title",		"Import Corrupt" },
	{ "kmu.eks_mac_fails",			"The imported key-set has been tampered." },
	{ "kmu.eks_parse_fails.title",		"Import Corrupt" },
	{ "kmu.eks_parse_fails",		"The imported key-set could not be parsed." },
	{ "kmu.button.ok",			"OK" },
	{ "kmu.button.cancel",			"Cancel" },
	{ "kmu.adapter_software.warning",	"This operation is not available on a software adapter." },
	{ "kmu.clock.edit",			"Adapter Clock" },
	{ "kmu.clock.initialise.confirm",	"The adapter clock is not set. Set it from the PC time?" }

    };
}
