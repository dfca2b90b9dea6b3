/*
 * Stand-in: replacement of the java.security.acl API that the JDK removed in Java 14, with the members
 * this code base calls through it. It is compiled into java.base (--patch-module) and put on the boot
 * class path at run time.
 */
package java.security.acl;

public interface Permission {
}
