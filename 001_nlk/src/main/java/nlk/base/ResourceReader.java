package nlk.base;

import java.net.URL;
import java.util.Hashtable;

import edu.uwf.exception.GenericXcp;

/**
 * Reads one resource from the place that holds it.
 */
public interface ResourceReader
{
    ResourceInfo getResourceInfo();

    /** A URL from which the resource's data can be read. */
    URL getURLToResource() throws GenericXcp;

    /** Reads the resource as an object. */
    Object readResource() throws GenericXcp;

    /** Copies the resource's data into the named file. */
    void readResource(String filename) throws GenericXcp;

    /** Readers of the parts stored with the resource, keyed by part name. */
    Hashtable getSecondaryResourceReaders();
}
