/*
 * Stand-in: replacement of the java.security.acl API that the JDK removed in Java 14.
 * It is compiled into java.base (--patch-module) and put on the boot class path at run time.
 */
package java.security.acl;

import java.security.Principal;
import java.util.Enumeration;

public interface AclEntry extends Cloneable {
    boolean setPrincipal(Principal user);

    Principal getPrincipal();

    void setNegativePermissions();

    boolean isNegative();

    boolean addPermission(Permission permission);

    boolean removePermission(Permission permission);

    boolean checkPermission(Permission permission);

    Enumeration<Permission> permissions();

    String toString();

    Object clone();
}
