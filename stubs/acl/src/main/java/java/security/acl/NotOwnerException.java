/*
 * Stand-in: replacement of the java.security.acl API that the JDK removed in Java 14.
 * It is compiled into java.base (--patch-module) and put on the boot class path at run time.
 */
package java.security.acl;

public class NotOwnerException extends Exception {
    private static final long serialVersionUID = -5555597911163362399L;

    public NotOwnerException() {
    }
}
