/*
 * Stand-in: replacement of the java.security.acl API that the JDK removed in Java 14.
 * It is compiled into java.base (--patch-module) and put on the boot class path at run time.
 */
package java.security.acl;

import java.security.Principal;

public interface Owner {
    boolean addOwner(Principal caller, Principal owner) throws NotOwnerException;

    boolean deleteOwner(Principal caller, Principal owner) throws NotOwnerException, LastOwnerException;

    boolean isOwner(Principal owner);
}
