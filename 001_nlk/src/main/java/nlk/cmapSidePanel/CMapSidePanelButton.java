package nlk.cmapSidePanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

/** A button of a map window's side panel; pressing it shows or hides its panel. */
public class CMapSidePanelButton extends JToggleButton
{
    CMapSidePanelButton(CMapSidePanel parent, String type, int position, ImageIcon icon, Component panel)
    {
        super(icon);
        _parent = parent;
        _type = type;
        _position = position;
        _panel = panel;
        addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                _parent.display(CMapSidePanelButton.this, isSelected());
            }
        });
    }

    /** True while the button's panel is shown. */
    public boolean isSideButtonDisplayed()
    {
        return _displayed;
    }

    public void setSideButtonNormalIcon(final ImageIcon icon)
    {
        CMapSidePanel.onEventThread(new Runnable()
        {
            public void run()
            {
                setIcon(icon);
            }
        });
    }

    /** Shows the button's panel. */
    public void expandParentSidePanel()
    {
        _parent.display(this, true);
    }

    String getType()
    {
        return _type;
    }

    int getPosition()
    {
        return _position;
    }

    Component getPanel()
    {
        return _panel;
    }

    void setDisplayed(final boolean displayed)
    {
        _displayed = displayed;
        CMapSidePanel.onEventThread(new Runnable()
        {
            public void run()
            {
                setSelected(displayed);
            }
        });
    }

    private final CMapSidePanel _parent;
    private final String _type;
    private final int _position;
    private final Component _panel;
    private volatile boolean _displayed;
}
