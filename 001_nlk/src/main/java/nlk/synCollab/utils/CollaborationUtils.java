package nlk.synCollab.utils;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.media.CaptureDeviceManager;
import javax.media.format.AudioFormat;

import nlk.base.ObjectId;

/**
 * The version handshake of the collaboration protocol. A client opens its connection to the
 * collaboration service with "CollaborationProtocolVersion:&lt;version&gt;", followed by
 * ":&lt;request id&gt;" when it is the lock holder answering that request. The service answers
 * "CollaborationProtocolVersionCompatible:&lt;version to use&gt;:&lt;capability&gt;,..." when it
 * can serve the client, and otherwise "ClientVersionNewer", "ClientVersionOlder" or
 * "ClientVersionIncompatible". A lock holder's client also keeps a connection that opens with
 * "CollaborationRequestListener:&lt;client id&gt;", on which the service passes on the first
 * request for a map the client holds.
 */
public class CollaborationUtils
{
    /** The version of the protocol this client speaks. */
    public static final double VERSION = 1.0;

    public static final String VERSION_MESSAGE = "CollaborationProtocolVersion";
    public static final String COMPATIBLE = "CollaborationProtocolVersionCompatible";
    public static final String REQUEST_LISTENER_MESSAGE = "CollaborationRequestListener";

    public static String getVersionMessage()
    {
        return VERSION_MESSAGE + ":" + VERSION;
    }

    public static String getVersionMessage(ObjectId requestId)
    {
        return getVersionMessage() + ":" + requestId;
    }

    public static String getRequestListenerMessage(ObjectId clientId)
    {
        return REQUEST_LISTENER_MESSAGE + ":" + clientId;
    }

    /** True when the service's answer lets the client go on. */
    public static boolean isCompatible(String response)
    {
        return response != null && (response.equals(COMPATIBLE) || response.startsWith(COMPATIBLE + ":"));
    }

    /** The version the service asks to use; this client's when the answer names none. */
    public static double getVersionNumberFromResponse(String response)
    {
        String[] fields = response.split(":");
        return (fields.length > 1 && fields[1].length() > 0) ? Double.parseDouble(fields[1]) : VERSION;
    }

    /** The capabilities the service offers, such as "audio", each as key and value. */
    public static Hashtable getCollaborativeCapabilitiesFromMessage(String response)
    {
        Hashtable capabilities = new Hashtable();
        String[] fields = response.split(":");
        if (fields.length > 2)
        {
            StringTokenizer caps = new StringTokenizer(fields[2], ",");
            while (caps.hasMoreTokens())
            {
                String cap = caps.nextToken().trim();
                capabilities.put(cap, cap);
            }
        }
        return capabilities;
    }

    /** Lists the audio capture devices that JMF knows. */
    public static void detectCaptureDevices()
    {
        try
        {
            Vector devices = CaptureDeviceManager.getDeviceList(new AudioFormat(AudioFormat.LINEAR));
            System.out.println("CollaborationUtils::detectCaptureDevices: " + (devices == null ? 0 : devices.size())
                               + " audio capture device(s): " + devices);
        }
        catch (Throwable t)
        {
            System.out.println("CollaborationUtils::detectCaptureDevices: no audio capture devices: " + t);
        }
    }
}
