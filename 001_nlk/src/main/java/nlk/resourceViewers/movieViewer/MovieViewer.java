/*
 * Plays a URL with a realized JMF player. The panel puts the player's picture over Play and Stop
 * buttons, keeps the player as its own client property, and starts playback before it is returned.
 * When the window closes, closed reads that property back and closes the player. A null result
 * makes GenericViewer pass the resource to the external viewer.
 */
package nlk.resourceViewers.movieViewer;

import core.base.Core;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.media.CannotRealizeException;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.media.Time;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import nlk.resourceViewers.GenericViewer;

/**
 * Plays movies and sounds with JMF: the picture over Play and Stop buttons (JMF's own control
 * panel needs AWT peers that Java no longer has), started at once and closed with its window.
 * What JMF cannot play goes to the external viewer.
 */
public class MovieViewer extends GenericViewer {

  public MovieViewer(Core core) {
    super(core);
  }

  protected JComponent createComponent(URL url) throws Exception {
    final Player player;
    try {
      player = Manager.createRealizedPlayer(new MediaLocator(url));
    }
    catch (NoPlayerException | CannotRealizeException e) {
      System.err.println("MovieViewer: " + url + ": " + e);
      // Returning null rather than throwing is what sends the resource to the external viewer, or
      // raises NoResourceViewerXcp when none is set.
      return null;
    }
    JPanel panel = new JPanel(new BorderLayout());
    Component visual = player.getVisualComponent();
    // Sound-only media has no visual component, so the panel then holds only the buttons.
    if (visual != null)
      panel.add(visual, BorderLayout.CENTER);
    JButton play = new JButton(_i18n.getString("play")), stop = new JButton(_i18n.getString("stop"));
    play.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Once playback has reached the end, for example 30 of 30 seconds, this rewinds to 0 so
        // Play starts the media again.
        if (player.getMediaTime().getSeconds() >= player.getDuration().getSeconds())
          player.setMediaTime(new Time(0));
        player.start();
      }
    });
    stop.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        player.stop();
      }
    });
    JPanel controls = new JPanel(new FlowLayout(FlowLayout.CENTER));
    controls.add(play);
    controls.add(stop);
    panel.add(controls, BorderLayout.SOUTH);
    // This property is the only link from the panel back to its player, and closed depends on it.
    panel.putClientProperty(Player.class, player);
    player.start();
    return panel;
  }

  /**
   * The component is the panel created by createComponent and handed to this window.
   */
  protected void closed(JComponent component) {
    ((Player) component.getClientProperty(Player.class)).close();
  }

  private static final I18N _i18n = new I18N("nlk.resourceViewers.encodings.ResourceViewers");
}
