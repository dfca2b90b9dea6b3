package edu.uwf.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * One connection to a service: text lines and Java-serialized objects on the same socket.
 * Lines are read byte by byte, so nothing is read past them; the object streams are created on
 * their first use. Each side sends its lines before its objects.
 */
public class CommHelper {

  public CommHelper(Socket socket) throws IOException {
    _socket = socket;
    _in = socket.getInputStream();
    _out = socket.getOutputStream();
  }

  public Socket getSocket() {
    return _socket;
  }

  public void sendLine(String line) throws CommException {
    try {
      _out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
      _out.flush();
    } catch (IOException e) {
      throw new CommException("sendLine failed", e);
    }
  }

  /** Returns the next line without its end, or null at the end of the stream. */
  public String receiveLine() throws CommException {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    try {
      int b;
      while ((b = _in.read()) != '\n') {
        if (b < 0) {
          if (line.size() == 0)
            return null;
          break;
        }
        line.write(b);
      }
    } catch (IOException e) {
      throw new CommException("receiveLine failed", e);
    }
    String s = new String(line.toByteArray(), StandardCharsets.UTF_8);
    return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
  }

  public void sendObject(Object obj) throws CommException {
    try {
      if (_objOut == null)
        _objOut = new ObjectOutputStream(_out);
      _objOut.reset();
      _objOut.writeObject(obj);
      _objOut.flush();
    } catch (IOException e) {
      throw new CommException("sendObject failed", e);
    }
  }

  public Object receiveObject() throws CommException {
    try {
      if (_objIn == null) {
        _objIn = new ObjectInputStream(_in);
        _objIn.setObjectInputFilter(ObjectInputFilter.Config.createFilter(ALLOWED_CLASSES));
      }
      return _objIn.readObject();
    } catch (IOException | ClassNotFoundException e) {
      throw new CommException("receiveObject failed", e);
    }
  }

  public void closeConnection() {
    try {
      _socket.close();
    } catch (IOException e) {
      // already closed
    }
  }

  /** The classes that requests and replies are made of; any other class is refused. */
  public static final String ALLOWED_CLASSES = "java.**;javax.**;nlk.**;core.**;edu.uwf.**;us.quadenia.**;!*";

  private final Socket _socket;
  private final InputStream _in;
  private final OutputStream _out;
  private ObjectOutputStream _objOut;
  private ObjectInputStream _objIn;
}
