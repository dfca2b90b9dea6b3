/*
 * Gathers, for one project, the account names, passwords and permissions handled by every stored
 * account manager that matches a requesting manager. It builds one plain-text e-mail per matching
 * address and hands them all to a background thread for delivery. requestPasswordsViaEmail drives
 * the flow: findMatchingAccountInfos groups AccountInfo triplets by e-mail, using the project ACL
 * and stored passwords; prepareEmailWithPasswordsTo turns each group into an EmailInfo; and
 * SendEmailMessagesThread sends the batch. The caller gets back only newly created EmailStatus
 * objects keyed by address, which the worker never sees. The static server handle and the debug
 * flag are the only shared state.
 */
package nlk.resio;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.AccountManagerInfo;
import nlk.base.AccountsPasswords;
import nlk.base.EmailStatus;
import nlk.base.ExtHashtable;
import nlk.base.ExtVector;
import nlk.base.ObjectId;
import nlk.base.Project;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

import us.quadenia.mail.Mailer;

public class PasswordRequestor
{
	/**
	 * Returns as soon as the sender thread starts, so a non-empty result means the messages were
	 * queued, not delivered. For example, if stored managers with the e-mails a and b both match,
	 * the result has the keys a and b and one new thread sends two messages. A null sender address
	 * makes prepareEmailWithPasswordsTo throw NullPointerException out of this method before any
	 * thread starts.
	 */
	public static Hashtable requestPasswordsViaEmail(ObjectId projectOid, AccountManagerInfo acctMgrInfo) throws ResioXcp
	{
		String method = "ResourceService::requestPasswordsViaEmail (2): ";
		debugPrintln(method);
		

		// One EmailStatus per e-mail address is returned; the prepared
		// messages are sent in the background.
		Hashtable rv = new Hashtable();
		// This table has the same keys as rv but holds the EmailInfo objects, and it is the only
		// table passed to the worker.
		Hashtable allEmails = new Hashtable();  // This is not the EmailStatus Hashtable!
		
		// emailId -> Vector of AccountInfo objects
		Hashtable emailTable = findMatchingAccountInfos(acctMgrInfo, projectOid);
		// Nothing matched, so no thread is started and the caller gets an empty table.
		if (emailTable.isEmpty())
		{
			debugPrintln(method+"No matches found; returning an empty EmailStatus");
			return rv;
		}

		debugPrintln(method+"Found "+emailTable.size()+" matching accounts.");

		// Convert each entry into an EmailInfo object to be sent
		// by SendEmailMessagesThread.
		Enumeration keys = emailTable.keys();
		while (keys.hasMoreElements())
		{
			String emailId = (String)keys.nextElement();
			Vector acctInfos = (Vector)emailTable.get(emailId);

			// Just some printing for debugging . . .
			if (acctInfos.size() == 0)
			{
                debugPrintln(method+"For emailId "+emailId+" we have an empty Vector of AccountInfo objects.");
			}
			else
			{
                debugPrintln(method+"For emailId "+emailId+" we have the following Vector of AccountInfo objects.");
				for (int i=0, s=acctInfos.size(); i < s; i++)
				{
                    AccountInfo acctInfo = (AccountInfo)acctInfos.elementAt(i);
                    debugPrintln(method+"AccountInfo ("+i+") == "+acctInfo.toString());
				}
			}

			// This also runs for an empty Vector, which happens when all of a matching manager's
			// entries lacked a password or permissions; the message then holds only its header.
			EmailInfo emailInfo = prepareEmailWithPasswordsTo(acctMgrInfo, projectOid, emailId, acctInfos);
			EmailStatus emailStatus = new EmailStatus(emailInfo._emailId);

			rv.put(emailInfo._emailId, emailStatus);
			allEmails.put(emailId, emailInfo);
        }
        
        // This is true whenever the loop finished, since emailTable was non-empty and each key
        // added one entry. After the start this method never touches allEmails again, so the two
        // threads do not share a table that is still changing.
        if (allEmails.isEmpty() == false)
        {
			SendEmailMessagesThread sendEmailMsgs = new SendEmailMessagesThread(allEmails);
			Thread thr = new Thread(sendEmailMsgs);
			thr.start();
        }

        return rv;
	}


	////////////////////////////////////////////////////////////////////////////////
	//                                                                            //
	//                         Inner Classes and Methods                          //
	//                             (service helpers)                              //
	//                                                                            //
	////////////////////////////////////////////////////////////////////////////////

	private static class SendEmailMessagesThread implements Runnable
	{
		/**
		 * Maps each address to its EmailInfo; it is set once in the constructor and only read by
		 * run.
		 */
		private Hashtable _emailInfos;

		public SendEmailMessagesThread(Hashtable emailInfos)
		{
			super();

			if (emailInfos == null)
				throw new NullPointerException("emailInfos");
			_emailInfos = emailInfos;
		}
		
		/**
		 * Sends each message once, in the table's enumeration order. A failed send is only logged
		 * before the loop moves on, and nothing is reported back to the EmailStatus objects the
		 * requester received.
		 */
		public void run()
		{
			String method = "SendEmailMessagesThread::run: ";

			Enumeration emails = _emailInfos.elements();
			while (emails.hasMoreElements())
			{
				EmailInfo emailInfo = (EmailInfo)emails.nextElement();
				String sendTo   = emailInfo._emailId;
				String sendFrom = emailInfo._sender;
				String subject  = emailInfo._subject;
				String message  = emailInfo._message;
				if (Mailer.sendMessage(sendTo, sendFrom, subject, message) == false)
				{
					// If we fail from the first try then we give up!
					System.out.println(method +
									   "Failed to send the e-mail from " + sendFrom +
									   " to " + sendTo);
				}
				else
				{
					System.out.println(method +
									   "Successfuly sent the e-mail from " + sendFrom +
									   " to " + sendTo);
				}
			}
		}
	}


	////////////////////////////////////////////////////////////////////////////////
	//                                                                            //
	//                         Inner Classes and Methods                          //
	//                             (service helpers)                              //
	//                                                                            //
	////////////////////////////////////////////////////////////////////////////////

	// Two AccountManagerInfo objects match if their account, name or
	// e-mail are equal, ignoring case.
	private static boolean acctMgrInfosMatch(AccountManagerInfo acctMgrInfo, AccountManagerInfo acctMgrInfo2)
	{
		// Any one field is enough to match. A requester with the account "Bob" matches a stored
		// manager with the account "bob" even if the names and e-mails differ, and the mail then
		// goes to the stored manager's address. A null field in the first argument throws
		// NullPointerException.
		if (acctMgrInfo._account.equalsIgnoreCase(acctMgrInfo2._account) ||
			acctMgrInfo._name.equalsIgnoreCase(acctMgrInfo2._name) ||
			acctMgrInfo._email.equalsIgnoreCase(acctMgrInfo2._email))
		{
			return true;
		}
		
		return false;
	}

	// Builds a table mapping each matching account manager's e-mail to a Vector of
	// AccountInfo objects (account/password/permissions) for the entries he/she manages.
	private static Hashtable findMatchingAccountInfos(AccountManagerInfo acctMgrInfo, ObjectId projectOid) throws ResioXcp
	{
		String method = "ResourceService::findMatchingAccountInfos: ";

		Hashtable rv = null;

        // The ACL supplies the manager-to-entry lists and each entry's permissions, and the
        // authenticator supplies the passwords.
        Project project = ProjectManager.getProject(projectOid);
        ProjectAclInfo projectAcl = project.getProjectAclInfo();

		// Key: AccountManagerInfo string; Value: Vector of entries managed by it.
		ExtHashtable amInfoResourceTable = projectAcl.getAccountManagerInfoTable();
		
		
		AccountsPasswords accountsPasswords = project.getProjectAuthenticator().getAccountsPasswords();

		rv = new Hashtable();

		Enumeration amInfos = amInfoResourceTable.keys();
		while (amInfos.hasMoreElements())
		{
			String amiString = (String)amInfos.nextElement();
			// Each key string is parsed back into an AccountManagerInfo so its fields can be
			// compared.
			AccountManagerInfo amInfo = new AccountManagerInfo(amiString);

			// If the AccountManagerInfo doesn't match then go to next one.
			if (acctMgrInfosMatch(acctMgrInfo, amInfo) == false)
			{
				continue;
			}

			// The Vector is looked up by e-mail, so two stored manager strings with the same
			// e-mail collect their entries into one shared Vector.
			Vector accountInfos = (Vector)rv.get(amInfo._email);
			if (accountInfos == null)
			{
				accountInfos = new Vector();
			}


			ExtVector amResources = (ExtVector)amInfoResourceTable.get(amiString);
			if (amResources == null)
			{
				// An Account Manager without any entries is skipped.
				continue;
			}

			int numResources = amResources.size();
			for (int i = 0; i < numResources; i++)
			{
				String aid = (String)amResources.elementAt(i);

				Vector permissionsVector = projectAcl.getPermissionsForEntry(aid);
				
				// Entries without a password or permissions are not included.
				String accountPassword = accountsPasswords.getPassword(aid);
				if (accountPassword != null && permissionsVector != null)
				{
					try
					{
						// An exception from AccountInfo is printed, and only that entry is
						// dropped.
						accountInfos.addElement(new AccountInfo(aid, accountPassword, permissionsVector));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				// This put sits inside the entry loop. A manager with an empty entry list
				// therefore adds no key, while one whose entries were all filtered out still adds
				// its e-mail with an empty Vector.
				rv.put(amInfo._email, accountInfos);
			}
		}

		return rv;
	}

	// Here we prepare the e-mail and its contents (single) describing
	// *every* account/password/permissions triplets that this account
	// manager manages in a simple format through the e-mail.
	private static EmailInfo prepareEmailWithPasswordsTo(AccountManagerInfo acctMgrInfo, ObjectId resourceOid, String emailId, Vector acctInfos)
	{
		String method = "ResourceService::prepareEmailWithPasswordsTo: ";
		debugPrintln(method);

		StringBuffer buf = new StringBuffer();
		String msg = null;
		
		String folderPathInfo = null;
		
		Vector folderPath = null;
		try
		{
			// resourceOid receives the project id from requestPasswordsViaEmail. If its path
			// cannot be resolved, the error is printed and the fallback wording is used.
			folderPath = ProjectManager.getResourceInfoPathToResource(resourceOid);
		}
		catch (Exception e)
		{
			// We can still build the message without a folderPath.
			e.printStackTrace();
		}
		
		// The wording depends on the path: a null path keeps this default, an empty path gives
		// "the root folder", and resources A then B give "folder /A/B".
		folderPathInfo = "an unknown (possibly deleted) folder";
		if (folderPath == null)
		{
		    // Leave this to the default version
		}
		else if (folderPath.size() == 0)
		{
			folderPathInfo = "the root folder";
		}
		else
		{
			folderPathInfo = "folder ";
			for (int i = 0, size = folderPath.size(); i < size; i++)
			{
				ResourceInfo ri = (ResourceInfo)folderPath.elementAt(i);
				folderPathInfo += "/" + ri.getResourceName();
			}
		}

		// The header names the requesting manager, not the recipient, so each recipient sees who
		// asked.
		buf.append("The following account, password, and permission information for " + folderPathInfo +
				   " on CmapServer " + _privServer.getServerName() + " was requested to be sent to you by " +
				   "the following user:\n" +
				   "Name: " + acctMgrInfo._name + "\n" +
				   "Account: " + acctMgrInfo._account + "\n" +
				   "E-mail Id: " + acctMgrInfo._email);
		
		buf.append("\n\n");

		int numAccounts = acctInfos.size();
        debugPrintln(method+"matchingAcctInfos.size() == "+numAccounts);
		for (int i = 0; i < numAccounts; i++)
		{
			AccountInfo acctInfo = (AccountInfo)acctInfos.elementAt(i);
			debugPrintln(method+"AccountInfo ("+i+") == "+acctInfo.toString());
			buf.append("account = " + acctInfo._account);
			
			buf.append(" password = " + acctInfo._password);

			buf.append(" permissions = ");
			// Permissions are joined with ", ", giving one line per account; for example, a Vector
			// of read and write gives "permissions = read, write".
			for (int j = 0, l = acctInfo._permissions.size(); j < l; j++)
			{
				if (j > 0)
				{
					buf.append(", ");
				}
				buf.append((String)acctInfo._permissions.elementAt(j));
			}
			buf.append("\n");
		}

		msg = buf.toString();
		debugPrintln("Send the following e-mail to "+emailId);
        debugPrintln(msg);

        PrivServer privServer = _privServer;
		// The sender is read from the app settings under the same string as
		// Config.SERVER_EMAIL_ADDRESS_KEY. If that yields null, the EmailInfo constructor below
		// throws NullPointerException.
		String emailAddress = (String)privServer.getAppSettings().get("server.email.address");
		
		System.out.println(method + "Sending an e-mail from " + emailAddress +
						   " to " + emailId + 
						   ", because he requested some password information.");
		
		EmailInfo result = new EmailInfo(emailId, emailAddress, "The information you requested ...", msg);

		return result;
	}

	// Generic placeholder for any kind of emails that we can send out!
	private static class EmailInfo
	{
		/**
		 * These fields are public and set only by the constructor, which rejects nulls, so the
		 * worker reads all four without checks.
		 */
		public String _emailId;
		public String _sender;
		public String _subject;
		public String _message;

		public EmailInfo(String emailId, String sender, String subject, String message)
		{
			super();

			if (emailId == null)
				throw new NullPointerException("emailId");
			if (sender == null)
				throw new NullPointerException("sender");
			if (subject == null)
				throw new NullPointerException("subject");
			if (message == null)
				throw new NullPointerException("message");
			
			_emailId = emailId;
			_sender  = sender;
			_subject = subject;
			_message = message;
		}
	}

	// An account/password/permissions triplet.
	private static class AccountInfo implements Serializable
	{
		// Not private because they are accessed directly from the enclosing class.
		String _account;     // never null
		String _password;    // never null
		Vector _permissions; // never null

		public AccountInfo(String account, String password, Vector permissions)
		{
			super();

            debugPrintln("AccountInfo <init>: account == "+account+
					 " password == "+password+
					 " permissions == "+permissions);
			
			if (account == null)
				throw new NullPointerException("account");
			
			if (password == null)
				throw new NullPointerException("password");

			if (permissions == null)
				throw new NullPointerException("permissions");
			
			_account = account;
			_password = password;
			_permissions = permissions;
		}

		/**
		 * Used by the debug output in requestPasswordsViaEmail and prepareEmailWithPasswordsTo;
		 * the permissions Vector prints in its own toString form.
		 */
		public String toString()
		{
			return ("account:"+_account+" password:"+_password+" permissions:"+_permissions);
		}
	}

	private static void debugPrintln(String message)
	{
        if (_debug == true)
		{
			System.out.println(message);
		}
	}

	/**
	 * Captured once when the class is initialised. It supplies the server name in the message
	 * header and the settings that hold the sender address.
	 */
	private static PrivServer _privServer = PrivServer.getPrivServer();
	/**
	 * While this is false, debugPrintln prints nothing; when true, the AccountInfo lines printed
	 * include passwords.
	 */
	private static boolean _debug = false;

}
