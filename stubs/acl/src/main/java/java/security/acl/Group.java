/*
 * Stand-in: replacement of the java.security.acl API that the JDK removed in Java 14.
 * It is compiled into java.base (--patch-module) and put on the boot class path at run time.
 */
package java.security.acl;

import java.security.Principal;
import java.util.Enumeration;

public interface Group extends Principal {
    boolean addMember(Principal user);

    boolean removeMember(Principal user);

    boolean isMember(Principal member);

    Enumeration<? extends Principal> members();
}
