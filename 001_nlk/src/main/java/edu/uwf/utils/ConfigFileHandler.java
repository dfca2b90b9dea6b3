package edu.uwf.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Properties;

/** A settings file of "key=value" lines in a given character encoding. */
public class ConfigFileHandler extends Properties {

  /** Empty, for a file that does not exist yet. */
  public ConfigFileHandler() {
    _encoding = "8859_1";
  }

  public ConfigFileHandler(String path, String encoding) throws IOException {
    _encoding = encoding;
    try (InputStream in = new FileInputStream(path)) {
      load(new InputStreamReader(in, encoding));
    }
  }

  /** Writes every entry to path. */
  public synchronized void save(String path) throws IOException {
    try (OutputStream out = new FileOutputStream(path)) {
      store(new OutputStreamWriter(out, _encoding), null);
    }
  }

  private final String _encoding;
}
