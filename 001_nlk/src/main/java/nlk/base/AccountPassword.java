/*
 * Stores an account name and its password as a BaseStorableObject, copying both between the public
 * fields and its key-value table. updateHashtable writes them before storing. updateTransients
 * reads them back after loading; it throws EssentialFieldMissingXcp if either is null and
 * IncompatibleVersionXcp if either is not a String.
 */
package nlk.base;

import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * An account name and its password.
 */
public class AccountPassword extends BaseStorableObject
{
    public String _account;
    public String _password;

    private static final String ACCOUNT_KEY = "_account";
    private static final String PASSWORD_KEY = "_password";
    private static final int TRANSIENT_VARIABLE_COUNT = 2;
    private static final long serialVersionUID = 7345309487771519862L;

    public AccountPassword(String account, String password)
    {
        super(TRANSIENT_VARIABLE_COUNT);
        _account = account;
        _password = password;
    }

    /** Equal when account and password are. */
    public boolean equals(Object obj)
    {
        // Both null and objects of other types give false.
        if (!(obj instanceof AccountPassword)) return false;
        AccountPassword ap = (AccountPassword) obj;
        return _account.equals(ap._account) && _password.equals(ap._password);
    }

    public int hashCode()
    {
        // Hashes the account alone. This is consistent with equals, since equal objects share an
        // account; two passwords for one account collide but still differ by equals.
        return _account.hashCode();
    }

    public void updateTransients() throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
    {
        super.updateTransients();
        try {
            // Both fields are required, so a null from get stops loading.
            if (null == (_account = (String) get(ACCOUNT_KEY))) throw new EssentialFieldMissingXcp(ACCOUNT_KEY);
            if (null == (_password = (String) get(PASSWORD_KEY))) throw new EssentialFieldMissingXcp(PASSWORD_KEY);
        } catch (ClassCastException e) {
            throw new IncompatibleVersionXcp();
        }
    }

    public void updateHashtable()
    {
        super.updateHashtable();
        put(ACCOUNT_KEY, _account);
        put(PASSWORD_KEY, _password);
    }
}
