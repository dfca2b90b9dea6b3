package nlk.synCollab.client;

import static nlk.GuiHelper.*;
import static org.junit.Assert.*;

import core.base.Core;

import edu.uwf.io.CommHelper;
import edu.uwf.net.HostConnectionInfo;

import java.io.File;
import java.io.FileWriter;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import nlk.Main;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.resio.LockToken;
import nlk.resio.RequestHandler;
import nlk.resio.ResourceServiceComm;
import nlk.resourceViewerFactory.ResourceViewerFactoryMod;
import nlk.serverManager.CmapPingClient;
import nlk.serverManager.ServerEntry;
import nlk.serverManager.SourceInfo;
import nlk.synCollab.common.ExtSerByteArray;
import nlk.synCollab.messages.CollaborationRequestFromServiceMessage;
import nlk.synCollab.messages.CollaborationResponseFromClientMessage;
import nlk.synCollab.messages.Message;
import nlk.synCollab.utils.CollaborationUtils;
import nlk.util.CMapComponent;
import nlk.util.FolderFetcher;
import nlk.util.ServerList;

import java.awt.event.WindowEvent;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import nlk.base.ExtPoint;
import nlk.event.cmap.CMapEntityAddedEvt;
import nlk.event.cmap.CMapEntityTextModifiedEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.event.cmap.CMapVectorOfEntitiesDeletedEvt;
import nlk.event.cmap.CMapVectorOfEntitiesLocationModifiedEvt;
import nlk.event.synCollab.CollaborationSessionMasterChangedEvt;
import nlk.synCollab.common.Packet;
import nlk.synCollab.messages.AbortCollaborationRequestMessage;
import nlk.synCollab.messages.ActionMessage;
import nlk.synCollab.messages.ChatMessage;
import nlk.synCollab.messages.ClientJoinedSessionMessage;
import nlk.synCollab.messages.GetMapFromClientMessage;
import nlk.synCollab.messages.MapClosedMessage;
import nlk.synCollab.messages.SendMapToClientMessage;
import nlk.synCollab.utils.CollaborationStorableEventHandler;
import nlk.util.storableEvents.EntityAddedAction;
import nlk.util.storableEvents.StorableEventHandler;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import nlk.exception.resio.ResioXcp;
import nlk.refactor.RefactorMod;
import nlk.synCollab.messages.CollaborationRequestFromClientMessage;
import nlk.synCollab.messages.CollaborationResponseFromServiceMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client as ./run client starts it, with the map server (and the stand-in collaboration service
 * it hosts) in a process of its own on loopback. The other member of a session is played by Peer,
 * which speaks the collaboration protocol itself.
 */
public class CollaborationModTest {

  static final ObjectId S = new ObjectId("S-collab-test");
  static File _dir;
  static int _port;
  static Process _server;
  static Core _core;
  static ObjectId _root;

  @BeforeClass
  public static void start() throws Exception {
    _dir = Files.createTempDirectory("collab").toFile();
    try (ServerSocket s = new ServerSocket(0)) {
      _port = s.getLocalPort();
    }
    startServer();
    File client = new File(_dir, "client");
    client.mkdir();
    write(new File(client, "profile.xml"), "<profile><server id=\"" + S + "\"><account name=\"admin\" password=\"admin\"/>"
          + "</server></profile>");
    _core = Main.start(client.getPath());
    // the place, as File/Add Place... adds it
    ServerInfo si = (ServerInfo) ((Vector) CmapPingClient.sendPing("cmapV3", new HostConnectionInfo("127.0.0.1", _port, 8001, "normal"),
                                                        3000)).get(0);
    ServerList.getServerList().getServerListManager().addServerEntry(new ServerEntry(si, new SourceInfo()));
    _root = ResourceServiceComm.getRootFolderId(S);
  }

  @AfterClass
  public static void stop() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      for (java.awt.Window w : java.awt.Window.getWindows())
        w.dispose();
    });
    _core.terminate();
    _server.destroy();
    _server.waitFor();
  }

  static void write(File f, String text) throws Exception {
    try (FileWriter w = new FileWriter(f)) {
      w.write(text);
    }
  }

  /**
   * Opening a map another client holds offers to ask to collaborate or to edit a copy; the request
   * reaches the lock holder, who denies it: the map is shown as an untitled copy with the message.
   */
  @Test
  public void aDeniedRequestLeavesAnUntitledCopy() throws Exception {
    ResourceInfo m = saveMap("Rivers");
    Peer pat = new Peer().listen();
    pat.lock(m);
    CMapWnd wnd = open(m);
    JOptionPane ask = answer("Collaborate", "Bea");
    assertTrue(text(ask), text(ask).contains("\"Rivers\""));
    CollaborationRequestFromServiceMessage req = pat.receive(pat._listener, CollaborationRequestFromServiceMessage.class);
    assertEquals(m.getResourceId(), req.getCmapResId());
    assertEquals("Bea", req.getRequestingClientName());
    assertTrue(CollaborationUtils.isCompatible(pat.connect(CollaborationUtils.getVersionMessage(req.getRequestId()))));
    pat.send(new CollaborationResponseFromClientMessage(req.getRequestId(), m.getResourceId(), pat._id, "collaboration_denied"));
    JOptionPane denied = answer("OK", null);
    assertTrue(text(denied), text(denied).startsWith("The user who edits this map denied your request"));
    until(() -> wnd.getTitle().equals("Untitled"));
    assertEquals("[water]", labels(wnd));

    // edit a copy instead
    SwingUtilities.invokeAndWait(wnd::dispose);
    CMapWnd again = open(m);
    answer("Edit a copy", null);
    until(() -> again.getTitle().equals("Untitled"));
    assertNotEquals(m.getResourceId(), again.getResourceInfo().getResourceId());
    pat.close();
  }

  /**
   * Accepted: the requester gets the master's map and the edits of both sides in the service's
   * order (an edit the map already holds is dropped), lists the members, chats and saves the chat;
   * when the other leaves it is told, and when it leaves too the session ends and the lock is free.
   */
  @Test
  public void anAcceptedRequesterEditsAndChatsWithTheMaster() throws Exception {
    ResourceInfo m = saveMap("Lakes");
    ObjectId res = m.getResourceId();
    Peer pat = new Peer().listen();
    LockToken token = pat.lock(m);
    Vector heard = new Vector();
    _core.registerForModuleEvt(null, new CMapEntityTextModifiedEvt(), new Object() {
      public void text(CMapEntityTextModifiedEvt e) {
        if (e.getOriginatingModule() instanceof CollaborationMod)
          heard.add(e._text);
      }
    }, "text", 1);
    CMapWnd wnd = open(m);
    answer("Collaborate", "Bea");
    CollaborationRequestFromServiceMessage req = pat.receive(pat._listener, CollaborationRequestFromServiceMessage.class);
    pat.connect(CollaborationUtils.getVersionMessage(req.getRequestId()));
    CollaborationResponseFromClientMessage yes = new CollaborationResponseFromClientMessage(req.getRequestId(), res, pat._id,
                                                                                           "collaboration_accepted");
    yes.setLockHolderClientName("Pat");
    yes.setLockToken(token);
    pat.send(yes);
    assertEquals("Bea", pat.receive(ClientJoinedSessionMessage.class).getSessionClientInfo().getClientName());
    ObjectId bea = pat.receive(GetMapFromClientMessage.class).getClientId();

    // Pat's own edits: one that is in the map sent (client sequence 0), then the later ones
    ConceptMap pats = (ConceptMap) ResourceServiceComm.readResource(S, res);
    GraphicalConceptMap view = (GraphicalConceptMap) pats.getGraphicalRepRefs().nextElement();
    GraphicalNode water = (GraphicalNode) view.getGraphicalEntityRefs().nextElement();
    CollaborationStorableEventHandler h = new CollaborationStorableEventHandler(null, null, "Pat");
    CMapEntityTextModifiedEvt ice = new CMapEntityTextModifiedEvt();
    ice._ge = water;
    ice._text = "ice";
    pat.send(new ActionMessage(res, pat._id, new Packet(h.handleCMapEntityModifiedEvt(ice), 0)));
    water.getNodeRef().setLabel("ice");
    pat.send(new SendMapToClientMessage(res, pat._id, bea, pats, new Vector(), -1, 0));
    ice._text = "frost";
    pat.send(new ActionMessage(res, pat._id, new Packet(h.handleCMapEntityModifiedEvt(ice), 1)));
    GraphicalConcept steam = new GraphicalConcept(new Concept("steam"));
    CMapEntityAddedEvt added = new CMapEntityAddedEvt();
    added._ge = steam;
    pat.send(new ActionMessage(res, pat._id, new Packet(h.handleCMapEntityAddedEvt(added), 2)));
    CMapVectorOfEntitiesLocationModifiedEvt moved = new CMapVectorOfEntitiesLocationModifiedEvt();
    moved._vEntities = new Vector(Collections.singleton(steam));
    moved._vExtPointValues = new Vector(Collections.singleton(new ExtPoint(300, 40)));
    pat.send(new ActionMessage(res, pat._id, new Packet(h.handleCMapEntityModifiedEvt(moved), 3)));
    CMapComponent c = wnd.getCMapComponentInFocus();
    until(() -> labels(wnd).equals("[frost, steam]") && node(c, "steam").getY() == 40);
    assertEquals("[frost]", heard.toString());
    CMapVectorOfEntitiesDeletedEvt deleted = new CMapVectorOfEntitiesDeletedEvt();
    deleted._vEntities = new Vector(Collections.singleton(steam));
    pat.send(new ActionMessage(res, pat._id, new Packet(h.handleCMapEntityDeletedEvt(deleted), 4)));
    until(() -> labels(wnd).equals("[frost]"));

    // Bea's edits reach Pat, numbered after Pat's five
    GraphicalConcept rain = c.addConcept("rain", 100, 300, new ObjectId());
    ActionMessage a = pat.receive(ActionMessage.class);
    assertEquals(bea, a.getClientId());
    assertEquals(0, a.getPacket().getClientSequenceNumber());
    assertEquals(5, a.getPacket().getServiceSequenceNumber());
    assertTrue(a.getPacket().getAction() instanceof EntityAddedAction);
    assertEquals("rain", ((GraphicalNode) a.getPacket().getAction().getVectorOfEntities().firstElement()).getNodeLabel());
    CMapModifyEntityTextEvt relabel = new CMapModifyEntityTextEvt();
    relabel._cmapComp = c;
    relabel._ge = rain;
    relabel._text = "snow";
    _core.postModuleEvt(relabel);
    a = pat.receive(ActionMessage.class);
    assertEquals(6, a.getPacket().getServiceSequenceNumber());
    assertEquals("snow", a.getPacket().getAction().get(StorableEventHandler.TEXT_KEY));

    // the members, and a chat saved to a file
    until(() -> "[Pat, Bea]".equals(contacts(wnd)));
    pat.send(new ChatMessage(res, pat._id, "hello"));
    assertEquals("hello", pat.receive(ChatMessage.class).getMessageBody());    // passed on to all, Pat too
    JTextField line = find(wnd, JTextField.class, null);
    SwingUtilities.invokeAndWait(() -> {
      line.setText("hi Pat");
      line.postActionEvent();
    });
    ChatMessage hi = pat.receive(ChatMessage.class);
    assertEquals(bea, hi.getClientId());
    assertEquals("hi Pat", hi.getMessageBody());
    File chat = new File(_dir, "chat.txt");
    click(wnd.getJMenuBar(), "Save Chat...");
    JFileChooser fc = window(JFileChooser.class);
    SwingUtilities.invokeAndWait(() -> {
      fc.setSelectedFile(chat);
      fc.approveSelection();
    });
    until(() -> chat.length() > 0);
    assertEquals("Pat: hello\nBea: hi Pat\n", new String(Files.readAllBytes(chat.toPath())).replace(System.lineSeparator(), "\n"));

    // Pat leaves, then Bea closes the map: the session ends and frees the map's lock
    _core.registerForModuleEvt(null, new CollaborationSessionMasterChangedEvt(null, null, null), new Object() {
      public void master(CollaborationSessionMasterChangedEvt e) {
        heard.add(e._newMasterClientId);
      }
    }, "master", 1);
    pat.send(new MapClosedMessage(res, pat._id));
    until(() -> "[Bea]".equals(contacts(wnd)) && heard.contains(bea));      // Bea is the master now
    SwingUtilities.invokeAndWait(() -> wnd.dispatchEvent(new WindowEvent(wnd, WindowEvent.WINDOW_CLOSING)));
    until(() -> {
      try {
        return ResourceServiceComm.lockResource(S, res, new ObjectId()) != null;
      } catch (Exception e) {
        return false;
      }
    });
    pat.close();
  }

  /**
   * The client that holds a map (made and saved here) answers requests: it denies one, then
   * accepts one, hands its lock to the service and sends its map; the other's edits reach it and its
   * panel lists who is in the session. Audio, which the service offers, ends in the code's message
   * without a microphone. The other leaves: the panel shows it. A lost connection is reported.
   */
  @Test
  public void theLockHolderAcceptsSendsItsMapAndHearsWhoLeaves() throws Exception {
    CMapComponent c = RefactorMod.getRefactorMod().newMap("Untitled", S, _root);
    CMapWnd wnd = (CMapWnd) c.getContainingCoreWnd();
    c.addConcept("cloud", 100, 100, new ObjectId());
    click(wnd.getJMenuBar(), "Save");
    answer("OK", "Skies");
    until(() -> wnd.getTitle().equals("Skies"));
    ObjectId res = wnd.getResourceInfo().getResourceId();

    Peer pat = new Peer();
    assertTrue(CollaborationUtils.isCompatible(pat.connect(CollaborationUtils.getVersionMessage())));
    pat.send(new CollaborationRequestFromClientMessage(res, "Skies", null, pat._id, "Pat", "pat@example"));
    answer("Deny", null);
    assertEquals("collaboration_denied", pat.receive(CollaborationResponseFromServiceMessage.class).getCollaborationResponse());
    pat.send(new CollaborationRequestFromClientMessage(res, "Skies", null, pat._id, "Pat", "pat@example"));
    JOptionPane ask = answer("Accept", "Bea");
    assertEquals("Pat asks to collaborate with you on the map \"Skies\".", text(ask));
    CollaborationResponseFromServiceMessage yes = pat.receive(CollaborationResponseFromServiceMessage.class);
    assertEquals("collaboration_accepted", yes.getCollaborationResponse());
    assertEquals("[Bea]", yes.getSessionClients().values().toString());
    SendMapToClientMessage sent = pat.receive(SendMapToClientMessage.class);
    assertTrue(sent.isEstimatingBandwidth());
    GraphicalConceptMap view = (GraphicalConceptMap) sent.getCmap().getGraphicalRepRefs().nextElement();
    assertEquals("cloud", ((GraphicalNode) view.getGraphicalEntityRefs().nextElement()).getNodeLabel());
    // the lock is the service's now: the client that held it cannot take it again
    ObjectId bea = yes.getClientId();
    try {
      ResourceServiceComm.lockResource(S, res, bea);
      fail("the lock stayed with the client");
    } catch (ResioXcp e) {
      assertEquals(ResioXcp.RESOURCE_ALREADY_LOCKED, e.getCode());
    }

    GraphicalConcept rain = new GraphicalConcept(new Concept("rain"));
    CMapEntityAddedEvt added = new CMapEntityAddedEvt();
    added._ge = rain;
    pat.send(new ActionMessage(res, pat._id, new Packet(new CollaborationStorableEventHandler(null, null, "Pat")
                                                            .handleCMapEntityAddedEvt(added), 0)));
    until(() -> labels(wnd).equals("[cloud, rain]"));
    until(() -> "[Bea, Pat]".equals(contacts(wnd)));

    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      click(wnd, "Talk");
      until(() -> printed.toString().contains("ClientMultimediaHandler::startTransmitting: Exception starting stream transmission"));
    } finally {
      System.setOut(out);
    }

    pat.send(new MapClosedMessage(res, pat._id));
    until(() -> "[Bea]".equals(contacts(wnd)));
    _server.destroy();
    _server.waitFor();
    try {
      JOptionPane lost = answer("OK", null);
      assertTrue(text(lost), text(lost).startsWith("The connection to the collaboration service was lost and the collaboration has ended."));
      until(() -> wnd.getTitle().equals("Untitled"));
      assertFalse("no chat to save once the session ended", find(wnd.getJMenuBar(), AbstractButton.class, "Save Chat...").isEnabled());
    } finally {
      startServer();
    }
  }

  /** The holder accepts after the requester cancelled: its session alone keeps the lock until it closes the map. */
  @Test
  public void aLateAcceptKeepsTheLockUntilTheHolderCloses() throws Exception {
    CMapComponent c = RefactorMod.getRefactorMod().newMap("Untitled", S, _root);
    CMapWnd wnd = (CMapWnd) c.getContainingCoreWnd();
    click(wnd.getJMenuBar(), "Save");
    answer("OK", "Dunes");
    until(() -> wnd.getTitle().equals("Dunes"));
    ObjectId res = wnd.getResourceInfo().getResourceId();
    Peer pat = new Peer();
    pat.connect(CollaborationUtils.getVersionMessage());
    pat.send(new CollaborationRequestFromClientMessage(res, "Dunes", null, pat._id, "Pat", "pat@example"));
    window(JOptionPane.class);
    pat.send(new AbortCollaborationRequestMessage(res, pat._id));
    pat.close();
    answer("Accept", "Bea");
    until(() -> "[Bea]".equals(contacts(wnd)));
    SwingUtilities.invokeAndWait(() -> wnd.dispatchEvent(new WindowEvent(wnd, WindowEvent.WINDOW_CLOSING)));
    until(() -> {
      try {
        return ResourceServiceComm.lockResource(S, res, new ObjectId()) != null;
      } catch (Exception e) {
        return false;
      }
    });
  }

  /** A lock holder whose client speaks another version of the protocol cannot answer: the requester is told. */
  @Test
  public void aLockHolderOfAnotherProtocolVersionIsReported() throws Exception {
    ResourceInfo m = saveMap("Ponds");
    Peer pat = new Peer().listen();
    pat.lock(m);
    CMapWnd wnd = open(m);
    answer("Collaborate", "Bea");
    CollaborationRequestFromServiceMessage req = pat.receive(pat._listener, CollaborationRequestFromServiceMessage.class);
    assertEquals("ClientVersionNewer", pat.connect("CollaborationProtocolVersion:2.0:" + req.getRequestId()));
    JOptionPane told = answer("OK", null);
    assertTrue(text(told), text(told).startsWith("The client of the user who edits this map cannot collaborate with this client."));
    until(() -> wnd.getTitle().equals("Untitled"));
    pat.close();
  }

  /** The map server in a JVM of its own (one place per JVM), with the test's class path. */
  static void startServer() throws Exception {
    File dir = new File(_dir, "server");
    dir.mkdir();
    write(new File(dir, "serverconfig.txt"), "server.port=" + _port + "\nserver.ip.address=127.0.0.1\n"
          + "server.bind.address=127.0.0.1\nserver.name=S1\nserver.id=" + S + "\n");
    Vector cmd = new Vector();
    cmd.add(System.getProperty("java.home") + "/bin/java");
    for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments())
      if (arg.startsWith("-Xbootclasspath"))
        cmd.add(arg);
    Collections.addAll(cmd, "-cp", System.getProperty("java.class.path"), "nlk.resio.PrivServer");
    _server = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
        .redirectOutput(new File(dir, "server.log")).start();
    until(() -> {
      try (Socket s = new Socket("127.0.0.1", _port)) {
        return true;
      } catch (Exception e) {
        return false;
      }
    });
  }

  /** A map named name with one concept, "water", saved into the root folder of the map server. */
  static ResourceInfo saveMap(String name) throws Exception {
    ConceptMap map = new ConceptMap();
    GraphicalConceptMap view = new GraphicalConceptMap(map);
    Concept water = new Concept("water");
    map.addConceptRef(water);
    view.addGraphicalEntityRef(new GraphicalConcept(water));
    ResourceInfo ri = new ResourceInfo(name, "", "admin", "admin", new MIMEType("x-cmap", "x-storable"));
    return ResourceServiceComm.saveResource(S, _root, ri, map, false);
  }

  /** Opens the map as a double click in the Views window does; its window. */
  static CMapWnd open(ResourceInfo ri) throws Exception {
    new Thread(() -> {
      try {
        ResourceViewerFactoryMod.getResourceViewerFactory().showResourceInWindow(
          new FolderFetcher(_core, null).getResourceReader(S, _root, ri.getResourceId()), ri.getResourceName(), true, null, null);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }).start();
    return wnd(ri.getResourceName());
  }

  /** The showing map window with that title. */
  static CMapWnd wnd(String title) throws Exception {
    CMapWnd[] found = new CMapWnd[1];
    until(() -> {
      for (Enumeration e = _core.getAllWndInstances("CMapWnd"); e.hasMoreElements();) {
        CMapWnd w = (CMapWnd) e.nextElement();
        if (w.isShowing() && w.getTitle().equals(title))
          found[0] = w;
      }
      return found[0] != null;
    });
    return found[0];
  }

  /** Answers the prompt that shows with the button, typing name into its field first when given. */
  static JOptionPane answer(String button, String name) throws Exception {
    JOptionPane prompt = window(JOptionPane.class);
    if (name != null)
      SwingUtilities.invokeAndWait(() -> find(prompt, JTextField.class, null).setText(name));
    click(prompt, button);
    until(() -> !prompt.isShowing());
    return prompt;
  }

  static String text(JOptionPane prompt) {
    Object m = prompt.getMessage();
    return String.valueOf((m instanceof Object[]) ? ((Object[]) m)[0] : m);
  }

  /** The labels of the nodes of the window's map, sorted. */
  static String labels(CMapWnd wnd) {
    Vector v = new Vector();
    for (Enumeration e = wnd.getCMapComponentInFocus().getGraphicalEntities(); e.hasMoreElements();) {
      Object ge = e.nextElement();
      if (ge instanceof GraphicalNode)
        v.add(((GraphicalNode) ge).getNodeLabel());
    }
    Collections.sort(v);
    return v.toString();
  }

  static String contacts(CMapWnd wnd) {
    JList list = find(wnd, JList.class, null);
    return (list == null) ? null : String.valueOf(Collections.list(((javax.swing.DefaultListModel) list.getModel()).elements()));
  }

  /** The other member of a session, speaking the collaboration protocol on its own. */
  static class Peer {
    final ObjectId _id = new ObjectId();
    CommHelper _listener, _session;

    /** The connection on which the service passes on the first request for a map this member holds. */
    Peer listen() throws Exception {
      _listener = talk();
      _listener.sendObject(CollaborationUtils.getRequestListenerMessage(_id));
      _listener.receiveObject();
      return this;
    }

    LockToken lock(ResourceInfo ri) throws Exception {
      return ResourceServiceComm.lockResource(S, ri.getResourceId(), _id);
    }

    /** Opens a session connection with the handshake; the service's answer. */
    String connect(String version) throws Exception {
      _session = talk();
      _session.sendObject(version);
      return (String) _session.receiveObject();
    }

    void send(Message m) throws Exception {
      _session.sendObject(new ExtSerByteArray(m));
    }

    /** The next message of that kind on the connection; others are skipped. */
    <T> T receive(CommHelper ch, Class<T> type) throws Exception {
      while (true) {
        Object o = ch.receiveObject();
        if (o instanceof ExtSerByteArray)
          o = ((ExtSerByteArray) o).getDeserializedObject();
        if (type.isInstance(o))
          return type.cast(o);
      }
    }

    <T> T receive(Class<T> type) throws Exception {
      return receive(_session, type);
    }

    void close() {
      for (CommHelper ch : new CommHelper[] {_listener, _session})
        if (ch != null)
          ch.closeConnection();
    }

    private static CommHelper talk() throws Exception {
      CommHelper ch = RequestHandler.talkToService(S, "CollaborationService");
      ch.getSocket().setSoTimeout(20000);
      return ch;
    }
  }
}
