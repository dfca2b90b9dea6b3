package nlk.acl.directory;

import java.util.Hashtable;

/**
 * What to look for in a user directory, sent from the client to its server: the key "userId"
 * holds the text typed for a user or group (a name, part of one, or a distinguished name).
 */
public class SearchFilter extends Hashtable
{
	private static final long serialVersionUID = 5032279361781094413L;
}
