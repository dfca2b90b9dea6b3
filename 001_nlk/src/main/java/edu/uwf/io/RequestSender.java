package edu.uwf.io;

import edu.uwf.net.HostConnectionInfo;
import edu.uwf.utils.AppSettings;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import us.quadenia.net.ssl.AuthenticatedSocketFactory;
import us.quadenia.net.ssl.PKIParams;

/**
 * Client end of the service protocol: opens a connection to a host in its connection mode and
 * names the service in a first line. The service then streams (talkToService) or answers one
 * request object with one reply object (sendRequest).
 */
public class RequestSender {

  public static CommHelper talkToService(HostConnectionInfo hci, String serviceName, int timeout)
      throws IOException, CommException {
    Socket socket = createSocket(hci, timeout);
    try {
      CommHelper ch = new CommHelper(socket);
      if (timeout > 0)
        socket.setSoTimeout(timeout);
      ch.sendLine(serviceName);
      return ch;
    } catch (Throwable e) {
      try {
        socket.close();
      } catch (IOException ignored) {
      }
      throw e;
    }
  }

  public static Object sendRequest(HostConnectionInfo hci, String serviceName, Serializable request, int timeout)
      throws IOException, CommException {
    CommHelper ch = talkToService(hci, serviceName, timeout);
    try {
      ch.sendObject(request);
      return ch.receiveObject();
    } finally {
      ch.closeConnection();
    }
  }

  /** The settings whose PKI parameters (PKIParams) open connections in "pki" mode. */
  public static void setAppSettings(AppSettings settings) {
    _settings = settings;
  }

  /**
   * A connected socket in the mode of hci: plain for "normal", TLS for "ssl", and TLS with the
   * client certificate of the PKI settings for "pki".
   */
  public static Socket createSocket(HostConnectionInfo hci, int timeout) throws IOException {
    String mode = hci.getConnectionMode();
    SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
    if ("pki".equals(mode)) {
      PKIParams params = _settings == null ? null : PKIParams.getPKIParams(_settings);
      if (params == null)
        throw new IOException("PKI is not enabled in the settings");
      try {
        factory = new AuthenticatedSocketFactory(params);
      } catch (GeneralSecurityException e) {
        throw new IOException(e);
      }
    }
    Socket socket = new Socket();
    socket.connect(new InetSocketAddress(hci.getHostName(), hci.getPort()), Math.max(timeout, 0));
    if ("ssl".equals(mode) || "pki".equals(mode)) {
      SSLSocket ssl = (SSLSocket) factory.createSocket(socket, hci.getHostName(), hci.getPort(), true);
      // A host name must match the certificate. Places are mostly reached by IP address (from
      // their ServerInfo), which certificates seldom name, so addresses and the loopback name
      // rely on the trust store alone.
      if (!hci.getHostName().matches("(?i)[0-9.]+|.*:.*|localhost")) {
        SSLParameters sslParams = ssl.getSSLParameters();
        sslParams.setEndpointIdentificationAlgorithm("HTTPS");
        ssl.setSSLParameters(sslParams);
      }
      if (timeout > 0)
        ssl.setSoTimeout(timeout);
      ssl.startHandshake();
      return ssl;
    }
    return socket;
  }

  private static AppSettings _settings;
}
