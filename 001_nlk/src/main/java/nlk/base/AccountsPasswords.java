/*
 * Maps account names to AccountPassword records in a Hashtable, so adding an existing name
 * replaces its password. The string constructor and toString convert to and from name:password
 * pairs joined by '&'. clone builds a fresh table of new AccountPassword objects, so the copy
 * shares no records with the original. equals and hashCode delegate to the tables, which compare
 * records with AccountPassword.equals.
 */
package nlk.base;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * The accounts of a folder with their passwords, one AccountPassword per account name.
 * Its enumerations allow removing while enumerating. Its string form is "acct:pwd&acct:pwd".
 */
public class AccountsPasswords implements Serializable, Cloneable
{
    private Hashtable _table = new Hashtable();

    private static final long serialVersionUID = -5519328364587318226L;

    public AccountsPasswords()
    {
    }

    /** Reads the string form. */
    public AccountsPasswords(String str)
    {
        for (StringTokenizer st = new StringTokenizer(str, "&"); st.hasMoreTokens();)
        {
            String ap = st.nextToken();
            // Splits at the first colon, so a password may contain ':' but an account may not; for
            // example, "a:b:c" gives account "a" and password "b:c". Neither part may contain '&',
            // which separates the pairs.
            int colon = ap.indexOf(':');
            add(ap.substring(0, colon), ap.substring(colon + 1));
        }
    }

    /** Adds the account, or replaces its password. */
    public void add(String account, String password)
    {
        // The key is the account name, so at most one record exists per name.
        _table.put(account, new AccountPassword(account, password));
    }

    public Object remove(String account)
    {
        return _table.remove(account);
    }

    /** @return the AccountPassword of the account, or null. */
    public Object get(String account)
    {
        return _table.get(account);
    }

    public boolean containsKey(String account)
    {
        return _table.containsKey(account);
    }

    /** @return the password of the account, or null. */
    public String getPassword(String account)
    {
        AccountPassword ap = (AccountPassword) _table.get(account);
        return ap == null ? null : ap._password;
    }

    public Enumeration keys()
    {
        return _table.keys();
    }

    public Enumeration elements()
    {
        return _table.elements();
    }

    public Object clone() throws CloneNotSupportedException
    {
        AccountsPasswords clon = (AccountsPasswords) super.clone();
        // Replaces the table that super.clone shares with the original, then re-adds each pair as
        // a new AccountPassword.
        clon._table = new Hashtable();
        for (Enumeration e = elements(); e.hasMoreElements();)
        {
            AccountPassword ap = (AccountPassword) e.nextElement();
            clon.add(ap._account, ap._password);
        }
        return clon;
    }

    public boolean equals(Object obj)
    {
        return (obj instanceof AccountsPasswords) && _table.equals(((AccountsPasswords) obj)._table);
    }

    public int hashCode()
    {
        return _table.hashCode();
    }

    public String toString()
    {
        StringBuffer result = new StringBuffer();
        for (Enumeration e = elements(); e.hasMoreElements();)
        {
            AccountPassword ap = (AccountPassword) e.nextElement();
            // Pairs come in the Hashtable's enumeration order, not the order they were added. The
            // '&' goes only between pairs, so an empty table gives "".
            result.append(ap._account).append(':').append(ap._password);
            if (e.hasMoreElements()) result.append('&');
        }
        return result.toString();
    }
}
