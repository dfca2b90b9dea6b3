package edu.uwf.server;

import edu.uwf.io.CommHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Hosts services on one TCP port. Services are loaded by class name (public no-arg constructor)
 * and kept when initService() answers true. Each accepted connection names its service in a first
 * line and is handed to that service's handleRequest on a bounded pool of workers.
 */
public class ServiceHost {

  public ServiceHost(int port, int backlog, int clientLimit, int readTimeout) {
    _port = port;
    _backlog = backlog;
    _clientLimit = clientLimit;
    _readTimeout = readTimeout;
  }

  /** Loads, initializes and adds the service of the given class; null if it could not start. */
  public Service addService(String className) {
    try {
      Service service = (Service) Class.forName(className).getDeclaredConstructor().newInstance();
      if (!service.initService())
        return null;
      _services.put(service.getServiceName(), service);
      return service;
    } catch (Exception e) {
      System.err.println("ServiceHost: could not load service " + className + ": " + e);
      return null;
    }
  }

  public Service getService(String name) {
    return (Service) _services.get(name);
  }

  public Enumeration getServices() {
    return _services.elements();
  }

  /**
   * Makes every connection TLS over the accepted socket, with the key of the factory; with
   * needClientAuth only clients whose certificate the factory trusts are served.
   */
  public void setSSLSocketFactory(SSLSocketFactory factory, boolean needClientAuth) {
    _sslFactory = factory;
    _needClientAuth = needClientAuth;
  }

  /** Starts listening; the port is taken from the constructor (0 picks a free one). */
  public synchronized void start(InetAddress bindAddr) throws IOException {
    _serverSocket = new ServerSocket(_port, _backlog, bindAddr);
    _port = _serverSocket.getLocalPort();
    _pool = Executors.newFixedThreadPool(_clientLimit);
    Thread acceptor = new Thread(this::acceptLoop, "ServiceHost:" + _port);
    acceptor.setDaemon(true);
    acceptor.start();
  }

  public int getPort() {
    return _port;
  }

  /** Stops accepting and stops the services that agree to stop. */
  public synchronized void stop() {
    try {
      if (_serverSocket != null)
        _serverSocket.close();
    } catch (IOException e) {
      // closing anyway
    }
    if (_pool != null)
      _pool.shutdownNow();
    for (Enumeration e = _services.keys(); e.hasMoreElements();) {
      Object name = e.nextElement();
      if (((Service) _services.get(name)).okToStopService())
        _services.remove(name);
    }
  }

  private void acceptLoop() {
    while (!_serverSocket.isClosed()) {
      try {
        Socket socket = _serverSocket.accept();
        _pool.execute(() -> serve(socket));
      } catch (Exception e) {
        if (!_serverSocket.isClosed())
          e.printStackTrace();
      }
    }
  }

  private void serve(Socket socket) {
    CommHelper ch = null;
    try {
      socket.setSoTimeout(_readTimeout);
      if (_sslFactory != null) {
        SSLSocket ssl = (SSLSocket) _sslFactory.createSocket(socket, socket.getInetAddress().getHostAddress(), socket.getPort(), true);
        ssl.setUseClientMode(false);
        ssl.setNeedClientAuth(_needClientAuth);
        socket = ssl;
      }
      ch = new CommHelper(socket);
      String name = ch.receiveLine();
      Service service = name == null ? null : getService(name.trim());
      if (service == null) {
        System.err.println("ServiceHost: no such service: " + name);
        ch.closeConnection();
        return;
      }
      service.handleRequest(ch, true);
    } catch (Exception e) {
      e.printStackTrace();
      if (ch != null)
        ch.closeConnection();
    }
  }

  private int _port;
  private final int _backlog;
  private final int _clientLimit;
  private final int _readTimeout;
  private final Hashtable _services = new Hashtable();
  private ServerSocket _serverSocket;
  private ExecutorService _pool;
  private SSLSocketFactory _sslFactory;
  private boolean _needClientAuth;
}
