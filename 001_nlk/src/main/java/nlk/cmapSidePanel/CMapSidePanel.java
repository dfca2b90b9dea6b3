package nlk.cmapSidePanel;

import core.base.Module;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The side panel of a map window: a strip of buttons on the window's edge, one for each panel a
 * module added (such as the collaboration panel), ordered by position. Pressing a button shows its
 * panel beside the map; pressing it again hides it. May be called from any thread; the window
 * changes on the event thread.
 */
public class CMapSidePanel extends JPanel
{
    public CMapSidePanel()
    {
        super(new BorderLayout());
        _strip.setLayout(new BoxLayout(_strip, BoxLayout.Y_AXIS));
        _content.setVisible(false);
        add(_strip, BorderLayout.EAST);
        add(_content, BorderLayout.CENTER);
    }

    /**
     * Adds a button of the given type, showing icon (rolloverIcon and selectedIcon when given) and
     * title as its tool tip, that shows panel. A button of the same type is replaced.
     */
    public void addSidePanelButton(ImageIcon icon, ImageIcon rolloverIcon, ImageIcon selectedIcon, String title,
                                   String type, final Component panel, Module module, int position)
    {
        removeSidePanelButton(type);
        final CMapSidePanelButton button = new CMapSidePanelButton(this, type, position, icon, panel);
        button.setRolloverIcon(rolloverIcon);
        button.setSelectedIcon(selectedIcon);
        button.setToolTipText(title);
        final int index;
        synchronized (_buttons)
        {
            int i = 0;
            while (i < _buttons.size() && ((CMapSidePanelButton) _buttons.elementAt(i)).getPosition() <= position)
                i++;
            _buttons.insertElementAt(button, index = i);
        }
        onEventThread(new Runnable()
        {
            public void run()
            {
                _strip.add(button, index);
                _content.add(panel, button.getType());
                revalidate();
            }
        });
    }

    /** The button of the given type, or null. */
    public CMapSidePanelButton getSidePanelButton(String type)
    {
        synchronized (_buttons)
        {
            for (int i = 0; i < _buttons.size(); i++)
                if (((CMapSidePanelButton) _buttons.elementAt(i)).getType().equals(type))
                    return (CMapSidePanelButton) _buttons.elementAt(i);
        }
        return null;
    }

    /** Removes the button of the given type and its panel. */
    public void removeSidePanelButton(String type)
    {
        final CMapSidePanelButton button = getSidePanelButton(type);
        if (button == null)
            return;
        _buttons.removeElement(button);
        onEventThread(new Runnable()
        {
            public void run()
            {
                if (button.isSelected())
                    _content.setVisible(false);
                _strip.remove(button);
                _content.remove(button.getPanel());
                revalidate();
                repaint();
            }
        });
    }

    /** Shows the panel of button beside the map, or hides it. */
    void display(final CMapSidePanelButton button, final boolean show)
    {
        synchronized (_buttons)
        {
            for (int i = 0; i < _buttons.size(); i++)
                ((CMapSidePanelButton) _buttons.elementAt(i)).setDisplayed(show && _buttons.elementAt(i) == button);
        }
        onEventThread(new Runnable()
        {
            public void run()
            {
                if (show)
                    _cards.show(_content, button.getType());
                _content.setVisible(show);
                revalidate();
            }
        });
    }

    static void onEventThread(Runnable r)
    {
        if (SwingUtilities.isEventDispatchThread())
            r.run();
        else
            SwingUtilities.invokeLater(r);
    }

    private final Vector _buttons = new Vector();
    private final JPanel _strip = new JPanel();
    private final CardLayout _cards = new CardLayout();
    private final JPanel _content = new JPanel(_cards);
}
