/*
 * Builds and runs the Swing side panel that lists a concept map's presentations and the slides of
 * the selected one, and lets the user edit those slides or play them. The presentation list is
 * stored on the focused map's concept map under the transient key "presentation". The chooser, the
 * PresentationTree and the scale checkbox are kept in step with that list's selected entry. A mode
 * field switches the panel between editing and two play modes: enableButtons sets which controls
 * work, and valueChanged either mirrors the tree selection into the map or shows only the chosen
 * slide's entities. Play modes rebind keys in the tree's input map, and stopPresentation undoes
 * those bindings and makes every entity visible again.
 */
package nlk.presentation;

import core.base.Core;
import core.base.CoreDialog;
import core.base.CorePalette;
import core.exception.ImageNotFoundXcp;
import core.util.CoreOptionPane;
import core.util.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ComboBoxEditor;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import nlk.base.GraphicalEntity;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.ObjectId;
import nlk.cmap.CMapWnd;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapSelectVectorOfEntitiesEvt;
import nlk.util.CMapComponent;

/**
 * Panel for creating and displaying presentations. This class is responsible
 * for building the layout of the presentation panel.
 *
 */
public class PresentationBuilderPanel extends JPanel 
          implements ActionListener, TreeSelectionListener {
    /**
     * Construct the panel's layout.
     * @param cwndParent The parent for dialogs.
     * @param core The top level class.
     * @param mod The presentation module.
     */
    public PresentationBuilderPanel(CMapWnd cwndParent, Core core, PresentationMod mod) {
        // The three references are stored before setupLayout because the builders read _module for
        // strings and _cwnd for the focused map. The listener is added afterward because
        // slidesTree only exists once buildSlidePanel has run.
        _core = core;
        _cwnd = cwndParent;
        _module = mod;
        setupLayout();
        slidesTree.addTreeSelectionListener(this);
    }
    
    /**
     * Get the tree that displays the slides.
     * @return The slides tree.
     */
    public PresentationTree getPresentationTree() {
        return slidesTree;
    }
    
    /**
     * Construct the layout.
     */
    protected void setupLayout() {
        // The add order matters. buildSlidePanel creates slidesTree and buildButtonPanel creates
        // scaleToWndCheckBox, and buildPresentationsPanel, through buildPresentationChooser, uses
        // both. Moving it earlier would throw a NullPointerException that the catch below only
        // prints, leaving a partly built panel.
        try {
            setLayout(new BorderLayout());
            add(buildSlidePanel(), BorderLayout.CENTER);
            add(buildButtonPanel(),BorderLayout.SOUTH);
            add(buildPresentationsPanel(),BorderLayout.NORTH);
            // enableButtons touches every button and the chooser, so it must follow all three
            // builders. Starting in PM_EDIT also makes every map entity visible.
            _iPresMode= PM_EDIT;
            enableButtons();
        } catch (Exception exception) {
            // Any failure while building is printed and swallowed, so the constructor returns
            // normally.
            exception.printStackTrace();
        }
    }
    
    /**
     * Stacks three rows in one GridBagLayout by counting cons.gridy down from 3. The slide buttons
     * go in row 3, the label in row 2, and the chooser with its new and delete buttons in row 1,
     * so the chooser ends up on top even though it is added last. Each row ends with a filler
     * panel of weightx 1 that takes the spare width and keeps the buttons packed at the left.
     */
    protected Component buildPresentationsPanel() {
       
        JPanel jpanel = new JPanel();
        jpanel.setLayout(new GridBagLayout());
        GridBagConstraints cons = new GridBagConstraints();
                
        JPanel slidesButtonPanel;
       
        //build slide buttons panel

        addPlusButton = buildButton(addPlusSlideIcon, addPlusSlideROIcon,
                					_module._i18n.getString("addPlusButtonText"),
                					_module._i18n.getString("addPlusButtonToolTip"));
        // Only the five slide buttons get a one-pixel white border; the two presentation buttons
        // keep the border buildButton gave them.
        addPlusButton.setBorder(new LineBorder(Color.WHITE,1));
        
        addButton = buildButton(addSlideIcon, addSlideROIcon,
                			_module._i18n.getString("addButtonText"),
                			_module._i18n.getString("addButtonToolTip"));
        addButton.setBorder(new LineBorder(Color.WHITE,1));

        
        insertButton = buildButton(insertIcon, insertROIcon,
                					_module._i18n.getString("insertButtonText"),
                					_module._i18n.getString("insertButtonToolTip"));
        insertButton.setBorder(new LineBorder(Color.WHITE,1));
        
        
        updateButton = buildButton(updateSlideIcon, updateSlideROIcon,
                				_module._i18n.getString("updateButtonText"),
                				_module._i18n.getString("updateButtonToolTip"));
        updateButton.setBorder(new LineBorder(Color.WHITE,1));

        removeButton = buildButton(removeSlideIcon, removeSlideROIcon,
                				_module._i18n.getString("removeButtonText"),
                				_module._i18n.getString("removeButtonToolTip"));
        removeButton.setBorder(new LineBorder(Color.WHITE,1));
                
        newPresentationButton = buildButton(addPresentationIcon, addPresentationROIcon,
                					_module._i18n.getString("newPresentationButtonText"),
                					_module._i18n.getString("newPresentationToolTip"));
        deletePresentationButton = buildButton(removePresentationIcon, removePresentationROIcon,
                					_module._i18n.getString("deletePresentationButtonText"),
                					_module._i18n.getString("deletePresentationToolTip"));

        slidesButtonPanel = new JPanel(new GridBagLayout());
        slidesButtonPanel.setBackground(BACKGROUND);
        GridBagConstraints jitem = new GridBagConstraints();
        jitem.weightx = 0;
        jitem.weighty = 0;jitem.gridx =0;jitem.gridy = 0;
        jitem.anchor = GridBagConstraints.LINE_START;
        jitem.fill = GridBagConstraints.HORIZONTAL;
        slidesButtonPanel.add(addPlusButton,jitem);
        jitem.gridx++;
        slidesButtonPanel.add(addButton,jitem);
        jitem.gridx++;
        slidesButtonPanel.add(insertButton,jitem);
        jitem.gridx++;
        slidesButtonPanel.add(updateButton,jitem);
        jitem.gridx++;
        slidesButtonPanel.add(removeButton,jitem);
        jitem.weightx = 1;
        jitem.gridx++;
        JPanel pnlX = new JPanel();
        // addButton.getSize() already holds its preferred size because buildButton calls setSize,
        // so the filler gets a button's size before any layout has run.
        pnlX.setMaximumSize(addButton.getSize());
        pnlX.setPreferredSize(addButton.getSize());
        pnlX.setBorder(new LineBorder(Color.WHITE,1));
        pnlX.setBackground(BACKGROUND);
        slidesButtonPanel.add(pnlX, jitem);
        
        cons.gridx = 0; cons.gridy = 3; cons.weightx = 1; cons.fill = GridBagConstraints.HORIZONTAL; 
        jpanel.setBackground(Color.GREEN);
        jpanel.add(slidesButtonPanel,cons);

        
        
        
        cons.gridy--;
        JPanel panel5 = new JPanel(new GridBagLayout());
        panel5.setBackground(BACKGROUND);
        GridBagConstraints gridbagconstraints10 = new GridBagConstraints();
        gridbagconstraints10.weightx = 0.0D;
        gridbagconstraints10.weighty = 0.0D;
        gridbagconstraints10.gridx = 0;
        gridbagconstraints10.gridy = 0;
        gridbagconstraints10.anchor = GridBagConstraints.LINE_START;
        // Row 2 holds the section label, followed by its own width-absorbing filler.
        JLabel jlabel1 = new JLabel(_module._i18n.getString("PresentationsListFunctionalityText"));
        jlabel1.setBackground(BACKGROUND);
        panel5.add(jlabel1, gridbagconstraints10);
        gridbagconstraints10.gridy++;
        gridbagconstraints10.weightx = 1.0D;
        JPanel panel6 = new JPanel();
        panel6.setBackground(BACKGROUND);
        panel5.add(panel6, gridbagconstraints10);
        jpanel.add(panel5, cons);

        
        
        JPanel panel2 = new JPanel(new GridBagLayout());
        panel2.setBackground(BACKGROUND);
        GridBagConstraints gridbagconstraints7 = new GridBagConstraints();
        gridbagconstraints7.weightx = 0.0D;
        gridbagconstraints7.weighty = 0.0D;
        gridbagconstraints7.gridx = 0;
        gridbagconstraints7.gridy = 0;
        gridbagconstraints7.anchor = GridBagConstraints.LINE_START;
        gridbagconstraints7.insets = new Insets(0,0,2,0);
        panel2.add(buildPresentationChooser(), gridbagconstraints7);
        gridbagconstraints7.gridx++;
        gridbagconstraints7.insets = new Insets(0,6,2,4);
        panel2.add(newPresentationButton, gridbagconstraints7);
        gridbagconstraints7.gridx++;
        gridbagconstraints7.insets = new Insets(0,0,2,0);
        panel2.add(deletePresentationButton, gridbagconstraints7);
        gridbagconstraints7.gridx++;
        gridbagconstraints7.insets = new Insets(0,0,2,0);
        gridbagconstraints7.weightx = 1.0D;
        JPanel panel3 = new JPanel();
        panel3.setBackground(BACKGROUND);
        panel2.add(panel3, gridbagconstraints7);

        
        
        cons.gridy--;
        jpanel.add(panel2, cons);

        // Pinning the minimum to the preferred size keeps the BorderLayout north slot from
        // squeezing these rows when the panel is short.
        jpanel.setMinimumSize(jpanel.getPreferredSize());

        return jpanel;
    }
    
    /**
     * Must run after slidesTree and scaleToWndCheckBox exist, because filling the chooser pushes
     * the selected presentation into both.
     */
    protected Component buildPresentationChooser() {
        presentationChooser = new JComboBox();
        presentationChooserEditor = presentationChooser.getEditor();
        presentationChooser.setEditable(true);
        Dimension presentationChooserDimension = new Dimension(200, 24);
        presentationChooser.setMaximumSize(presentationChooserDimension);
        presentationChooser.setPreferredSize(presentationChooserDimension);
        presentationChooser.setMinimumSize(presentationChooserDimension);
        presentationChooser.setBorder(new LineBorder(Color.WHITE,1));
        presentationChooser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionevent) {
                // Both a typed edit and a pick from the list arrive here. A name that matches no
                // presentation, ignoring case, is taken as a new name for the presentation shown
                // in the tree, not as a request for a new presentation.
                // Removing the only item leaves no selection; there is nothing to select or rename.
                if((actionevent.getActionCommand().equalsIgnoreCase("comboBoxEdited") ||
                    actionevent.getActionCommand().equalsIgnoreCase("comboBoxChanged")) && presentationChooser.getSelectedItem() != null) {
                    // The list is fetched again on every event because the map in focus can change
                    // after the chooser was built.
                    PresentationList presentationlist = (PresentationList)_cwnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getTrans("presentation");
                    String presName= presentationChooser.getSelectedItem().toString();
                    if(presName.trim().length() <= 0) {
                        // A blank entry is undone by putting the current presentation's name back
                        // into the chooser.
                        presentationChooser.setSelectedItem(slidesTree._currentPres.getName());
                        return;
                    }
                    Presentation presentation1 =null;
                    // Case-insensitive search. On exit, presentation1 is the first matching
                    // presentation, or null when none matched.
                    for(Enumeration enumeration1 = presentationlist.elements(); enumeration1.hasMoreElements();){
                    	presentation1 = (Presentation)enumeration1.nextElement();
                        if(presentation1.getName().equalsIgnoreCase(presName)) break;
                        else presentation1=null;
                        }
                    // No presentation has the entered name: the current one was renamed
                    if (presentation1==null){
                        // The rename keeps the presentation in the list. It only swaps the chooser
                        // entry, removing the old name and inserting the new one at the same position.
                        presentation1 = slidesTree._currentPres;
                        String presentation1_saveName = presentation1.getName();
                        presentation1.setName(presName);
                    	presentationChooser.removeItem(presentation1_saveName);
                    	// Chooser items are added in list order, so the list index of the renamed
                    	// presentation is also its chooser index.
                    	presentationChooser.insertItemAt(presName, presentationlist.indexOf(presentation1));
                        System.out.println("%%%>>>> Hey Pres Name was changed" +
                        		" from " + presentation1_saveName + " to " + presName +
                        		".");
                    }
                    else{
                    	System.out.println("%%%>>>> Selecting presentation " + presName +  ".");
                    	// Choosing an existing presentation updates the tree, the list's stored
                    	// selection and the checkbox, which shows that presentation's own scale
                    	// flag.
                    	slidesTree.setSelectedPresentation(presentation1);
                    	presentationlist.setSelected(presentationlist.indexOf(presentation1));
                        scaleToWndCheckBox.setSelected(presentation1.isScaledToWnd());
                    }
                }
            }
        });
        // Same font family and style, set to 11 points.
        Font font = presentationChooser.getFont();
        Font font1 = new Font(font.getName(), font.getStyle(), 11);
        presentationChooser.setFont(font1);
        // On first use for a map there is no stored list. One is created with a single
        // default-titled presentation, marked selected and saved on the concept map, so later
        // lookups of the key on this map find it.
        PresentationList presentationlist = (PresentationList)_cwnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getTrans("presentation");
        Presentation presentation = null;
        if(presentationlist == null){
            presentationlist = new PresentationList();
            _cwnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().putTrans("presentation", presentationlist);
            presentation = new Presentation();
            presentation.setName(_module._i18n.getString("Default_Presentation_Title"));
            presentationlist.add(presentation);
            presentationlist.setSelected(0);
        }
        // Items are added in list order, so chooser index i names list element i. When the loop
        // reaches the stored selection, it selects the item just added (the last index) and loads
        // that presentation into the tree and its scale flag into the checkbox.
        Enumeration enumeration = presentationlist.elements();
        Presentation presentation1 = presentationlist.getSelected();
        while(enumeration.hasMoreElements()) {
            presentation = (Presentation)enumeration.nextElement();
            presentationChooser.addItem(presentation.getName());
            if(presentation == presentation1) {
                presentationChooser.setSelectedIndex(presentationChooser.getModel().getSize() - 1);
                slidesTree.setSelectedPresentation(presentation1);
                scaleToWndCheckBox.setSelected(presentation1.isScaledToWnd());
            }
        }
        return presentationChooser;
    }
    
    
    /**
     * Construct the panel that displays the presentation slides.
     * @return The panel component.
     */
    protected Component buildSlidePanel() {
        // The tree is created here, before the other builders run, because the chooser and
        // enableButtons use it.
        slidesTree = new PresentationTree(_module, _cwnd);
        slidesTree.setEditable(true);
        // All five actions are registered now, but only DeleteEntity gets keys here; the slide
        // keys are bound by selectInWindowsPlay and removed by stopPresentation. Each KeyStroke is
        // built from a key code and a modifier mask.
        ActionMap actionmap = slidesTree.getActionMap();
        actionmap.put("NextSlide", new NextSlideAction(this, this));
        actionmap.put("PrevSlide", new PrevSlideAction(this, this));
        actionmap.put("DeleteEntity", new DeleteEntityAction(this, this));
        actionmap.put("StopPresentation", new StopPresAction(this, this));
        actionmap.put("ToggleFullScreen", new TogglePresAction(this, this));
        // getInputMap() returns the tree's WHEN_FOCUSED map, so these bindings act only while the
        // tree has keyboard focus.
        InputMap inputmap = slidesTree.getInputMap();
        inputmap.put(KeyStroke.getKeyStroke(127, 0), "DeleteEntity");
        inputmap.put(KeyStroke.getKeyStroke(8, 0), "DeleteEntity");

        JScrollPane component = new JScrollPane(slidesTree);
        component.setBorder(new LineBorder(Color.WHITE,6));
        component.setAutoscrolls(true);
        // This sets the preferred size of the whole panel, not of the scroll pane.
        setPreferredSize(new Dimension(300, 242));
        return component;
    }
    
    /**
     * Construct the button panel: start, next, previous, stop.
     * @return The button panel.
     */
    protected Component buildButtonPanel() {
    	// Glue at both ends centers the play controls. The checkbox gets its own centered row in
    	// the north slot above them.
    	Box hbox = Box.createHorizontalBox();
      
        startFullScreenButton = buildButton(startFullScreenIcon, startFullScreenROIcon,
                			_module._i18n.getString("showFullScreenButtonText"),
                			_module._i18n.getString("showFullScreenButtonToolTip"));

        startInWindowButton = buildButton(startInWndIcon, startInWndROIcon,
                			_module._i18n.getString("previewButtonText"),
                			_module._i18n.getString("previewButtonToolTip"));
        
        nextButton = buildButton(nextIcon, nextROIcon,
                			_module._i18n.getString("nextButtonText"),
                			_module._i18n.getString("nextButtonToolTip"));
        
        prevButton = buildButton(previousIcon, previousROIcon,
                			_module._i18n.getString("previousButtonText"),
                			_module._i18n.getString("previousButtonToolTip"));
       
        stopButton = buildButton(stopIcon, stopROIcon,
                			_module._i18n.getString("stopButtonText"),
                			_module._i18n.getString("stopButtonToolTip"));
        // Stop, next and previous start disabled; setupLayout then calls enableButtons, which sets
        // them for the current mode anyway.
        stopButton.setEnabled(false);
        
        nextButton.setEnabled(false);
        prevButton.setEnabled(false);
                
        // The checkbox starts checked, but buildPresentationChooser later sets it to the selected
        // presentation's scale flag. Its clicks reach actionPerformed, which stores the flag in
        // that presentation.
        scaleToWndCheckBox = new JCheckBox(_module._i18n.getString("fit_in_full_screen_wnd"),true);
        scaleToWndCheckBox.setToolTipText(_module._i18n.getString("scaleToWndCheckBoxToolTip"));
        scaleToWndCheckBox.setBackground(BACKGROUND);
        scaleToWndCheckBox.addActionListener(this);
        
        hbox.add(Box.createHorizontalGlue());
        hbox.add(startInWindowButton);
        hbox.add(Box.createHorizontalStrut(4));
        hbox.add(startFullScreenButton);
        hbox.add(Box.createHorizontalStrut(16));
        
        hbox.add(prevButton);
        hbox.add(Box.createHorizontalStrut(4));
        hbox.add(stopButton);
        hbox.add(Box.createHorizontalStrut(4));
        hbox.add(nextButton);
        hbox.add(Box.createHorizontalGlue());
        hbox.setBorder(BorderFactory.createEmptyBorder(8,0,0,0));
        
        Box hbox2 = Box.createHorizontalBox();
        hbox2.add(Box.createHorizontalGlue());
        hbox2.add(scaleToWndCheckBox);
        hbox2.add(Box.createHorizontalGlue());

        JPanel button_panel = new JPanel(new BorderLayout());
        button_panel.setBackground(BACKGROUND);
        button_panel.setBorder(BorderFactory.createEmptyBorder(10, 0, 4, 0));
        button_panel.add(hbox2,BorderLayout.NORTH);
        button_panel.add(hbox, BorderLayout.CENTER);
        return button_panel;
    }
    
    /**
     * Builds a fixed-size button wired to this panel's actionPerformed. When icon is null
     * (loadImageIcon returns null for an image it could not load), the text s is shown in a
     * 10-point plain font instead. Otherwise s is not used, and the rollover icon is set only when
     * present. s1 becomes the tooltip when non-null.
     */
    protected JButton buildButton(ImageIcon icon, ImageIcon roicon, String s, String s1) {
        JButton jbutton = new JButton();
        if(icon == null) {
            jbutton.setText(s);
            Font font = jbutton.getFont();
            font = new Font(font.getName(), Font.PLAIN, 10);
            jbutton.setFont(font);
            jbutton.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        } else {
            jbutton.setIcon(icon);
            if(roicon!=null) jbutton.setRolloverIcon(roicon);
            jbutton.setContentAreaFilled(false);
            jbutton.setBorder(null);
        }
        // These buttons are not focusable, so clicking them leaves focus in the tree, whose
        // focused input map carries the slide keys during play.
        jbutton.setFocusable(false);
        jbutton.addActionListener(this);
        jbutton.setBackground(BACKGROUND);
        jbutton.setMargin(new Insets(0, 0, 0, 0));
        // Minimum, maximum and current size are all fixed to the preferred size, so Box and
        // GridBag layouts neither stretch nor shrink the button, and getSize is meaningful before
        // any layout.
        Dimension dimension = new Dimension(jbutton.getPreferredSize());
        jbutton.setMinimumSize(dimension);
        jbutton.setMaximumSize(dimension);
        jbutton.setSize(dimension);
        if(s1 != null){ 
        	jbutton.setToolTipText(s1);
        }
        return jbutton;
    }
    
    
    


    /**
     * Reads the checkbox, which mirrors the selected presentation's scale flag.
     */
    public boolean isScaleToWndChecked() {
        return scaleToWndCheckBox.isSelected();
    }

    /**
     * Applies the control state for _iPresMode. PM_SHOW and PM_PREVIEW share one branch: single
     * selection, no editing or dragging, navigation and stop on, and all slide and presentation
     * editing off. A mode value outside the three constants changes nothing.
     */
    public void enableButtons() {
        switch(_iPresMode) {
        case PM_SHOW:
        case PM_PREVIEW:
	        slidesTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	        slidesTree.setEditable(false);
            slidesTree.setDragEnabled(false);
            nextButton.setEnabled(true);
            prevButton.setEnabled(true);
            stopButton.setEnabled(true);
            addPlusButton.setEnabled(false);
            addButton.setEnabled(false);
            insertButton.setEnabled(false);
            removeButton.setEnabled(false);
            updateButton.setEnabled(false);
            newPresentationButton.setEnabled(false);
            deletePresentationButton.setEnabled(false);
            startInWindowButton.setEnabled(true);
            startFullScreenButton.setEnabled(true);
            presentationChooser.setEnabled(false);
            return;

        // Edit mode allows discontiguous multi-selection so several nodes can be removed at once,
        // and it re-enables every editing control.
        case PM_EDIT:
            slidesTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
            slidesTree.setEditable(true);
            slidesTree.setDragEnabled(true);
            nextButton.setEnabled(false);
            prevButton.setEnabled(false);
            stopButton.setEnabled(false);
            addPlusButton.setEnabled(true);
            addButton.setEnabled(true);
            insertButton.setEnabled(true);
            removeButton.setEnabled(true);
            updateButton.setEnabled(true);
            newPresentationButton.setEnabled(true);
            deletePresentationButton.setEnabled(true);
            startInWindowButton.setEnabled(true);
            startFullScreenButton.setEnabled(true);
            presentationChooser.setEnabled(true);
            // Returning to edit mode makes every entity on the focused map visible again, undoing
            // the per-slide hiding done during play. The for update clause runs setEntityVisible
            // on each entity just read, then the map is redrawn.
            CMapComponent cmapcomponent = _cwnd.getCMapComponentInFocus();
            Enumeration enumeration = cmapcomponent.getGraphicalEntities();
            GraphicalEntity graphicalentity = null;
            for(; enumeration.hasMoreElements(); graphicalentity.setEntityVisible(true))
                graphicalentity = (GraphicalEntity)enumeration.nextElement();

            cmapcomponent.redrawAll();
            return;
        }
    }
    
    /**
     * Moves the selection to the next slide. With no selection it selects row 0; with an entity
     * node selected it steps from that entity's slide. On the last slide getNextSibling is null
     * and nothing changes. The new selection reaches valueChanged, which in play modes shows that
     * slide's entities.
     */
    protected void selectNext() {
        TreePath treePath = slidesTree.getSelectionPath();
        DefaultMutableTreeNode selectedslidenode;
        if(treePath == null){
            slidesTree.setSelectionRow(0);
            return;
        }
        selectedslidenode = (DefaultMutableTreeNode)treePath.getLastPathComponent();
        if(selectedslidenode.getUserObject() instanceof GraphicalEntity) selectedslidenode = (DefaultMutableTreeNode)selectedslidenode.getParent();
        DefaultMutableTreeNode nextselectedslidenode = selectedslidenode.getNextSibling();
        if(nextselectedslidenode != null) {
            TreePath TreePath = new TreePath(nextselectedslidenode.getPath());
            slidesTree.setSelectionPath(TreePath);
            return;
        }
    }
    
    /**
     * Mirror of selectNext: moves to the previous sibling slide, selects row 0 when nothing is
     * selected, and does nothing on the first slide.
     */
    protected void selectPrev() {
        TreePath treePath = slidesTree.getSelectionPath();
        DefaultMutableTreeNode selectedslidenode;
        if(treePath == null){
            slidesTree.setSelectionRow(0);
            return;
        }
        selectedslidenode = (DefaultMutableTreeNode)treePath.getLastPathComponent();
        if(selectedslidenode.getUserObject() instanceof GraphicalEntity) selectedslidenode = (DefaultMutableTreeNode)selectedslidenode.getParent();
        DefaultMutableTreeNode prevselectedslidenode = selectedslidenode.getPreviousSibling();
        if(prevselectedslidenode != null) {
            TreePath TreePath = new TreePath(prevselectedslidenode.getPath());
            slidesTree.setSelectionPath(TreePath);
            return;
        }
    }
    
    /**
     * Returns the position of the selected slide among its siblings, climbing from an entity node
     * to its slide first. With no selection, or when the slide node has no parent, it returns 0.
     * Example: an entity under the third slide gives 2.
     */
    public int getSelectedSlide() {
        TreePath treePath = slidesTree.getSelectionPath();
        if(treePath == null) return 0;
        DefaultMutableTreeNode selectedslidenode = (DefaultMutableTreeNode)treePath.getLastPathComponent();
        if(selectedslidenode.getUserObject() instanceof GraphicalEntity) selectedslidenode = (DefaultMutableTreeNode)selectedslidenode.getParent();
        return selectedslidenode.getParent()!=null ? selectedslidenode.getParent().getIndex(selectedslidenode):0;
    }
    
    /**
     * The mode is set before enableButtons so the edit branch runs and shows every entity again;
     * only then is the module told that edit mode is back.
     */
    public void stopPresentation() {
        _iPresMode = PM_EDIT;
        enableButtons();
        _module.postEnableEditMode(_cwnd.getCMapComponentInFocus());
        // Each stroke bound in selectInWindowsPlay is removed here, and the two DeleteEntity
        // strokes of buildSlidePanel are bound again.
        InputMap inputmap = slidesTree.getInputMap();
        inputmap.remove(KeyStroke.getKeyStroke(39, 0));

        inputmap.remove(KeyStroke.getKeyStroke(40, 0));

        inputmap.remove(KeyStroke.getKeyStroke(34, 0));

        inputmap.remove(KeyStroke.getKeyStroke(34, 2));

        inputmap.remove(KeyStroke.getKeyStroke(35, 2));

        inputmap.remove(KeyStroke.getKeyStroke(32, 0));

        inputmap.remove(KeyStroke.getKeyStroke(37, 0));

        inputmap.remove(KeyStroke.getKeyStroke(38, 0));

        inputmap.remove(KeyStroke.getKeyStroke(33, 0));

        inputmap.remove(KeyStroke.getKeyStroke(33, 2));

        inputmap.remove(KeyStroke.getKeyStroke(36, 2));

        inputmap.remove(KeyStroke.getKeyStroke(8, 0));

        inputmap.remove(KeyStroke.getKeyStroke(27, 0));
        inputmap.remove(KeyStroke.getKeyStroke(84, 0));
        inputmap.remove(KeyStroke.getKeyStroke(84, 1));
        inputmap.put(KeyStroke.getKeyStroke(127, 0), "DeleteEntity");
        inputmap.put(KeyStroke.getKeyStroke(8, 0), "DeleteEntity");
    }    
    
    /**
     * Closes any full-screen view first, then returns to edit mode. The stop button and the
     * StopPresentation action both come here.
     */
    public void selectStop() {
        _module.closeFullScreen(this, false);
        stopPresentation();
    }
    
    /**
     * Disables the palettes and switches to PM_SHOW. Only when coming from edit mode does it hide
     * every entity not on the slide at rowIndex, select that row and disable editing in the
     * module. From preview, the current slide and visibility are kept and rowIndex is ignored.
     * Exceptions are printed, not thrown.
     */
    public void startFullScreenPlay(int rowIndex) {
        try {
            CorePalette.enablePalettes(false);
            // The old mode is kept to tell a fresh start from a switch out of preview.
            int iOldMode = _iPresMode;
            _iPresMode = PM_SHOW;
            if(iOldMode == PM_EDIT) {
                Vector entitiesVector = new Vector(11);
                DefaultMutableTreeNode selectedslidenode = (DefaultMutableTreeNode)slidesTree.getPathForRow(rowIndex).getLastPathComponent();
                DefaultMutableTreeNode treeNode;
                // Collects the user objects of the slide's child nodes, which are the entities on
                // that slide; the for update clause adds each node just read.
                for(Enumeration enumeration = selectedslidenode.children(); enumeration.hasMoreElements(); entitiesVector.add(treeNode.getUserObject()))
                	treeNode = (DefaultMutableTreeNode)enumeration.nextElement();
                
                // Show only the entities that belong to the selected slide
                CMapComponent cmapcomponent = _cwnd.getCMapComponentInFocus();
                Enumeration enumeration = cmapcomponent.getGraphicalEntities();
                GraphicalEntity graphicalentity = null;
                while(enumeration.hasMoreElements())
                {
                    graphicalentity = (GraphicalEntity)enumeration.nextElement();
                    // A resource group is shown when its referenced node is on the slide. Resource
                    // links are left as they are. Any other entity is shown only if it is itself
                    // on the slide.
                    if(graphicalentity instanceof GraphicalResourceGroup)
                        graphicalentity.setEntityVisible(entitiesVector.contains(
                        		((GraphicalResourceGroup)graphicalentity).getGraphicalNodeRef()));
                    else
                    if(!(graphicalentity instanceof GraphicalResourceLink))
                    	graphicalentity.setEntityVisible(entitiesVector.contains(graphicalentity));
                }
                // The mode is already PM_SHOW, so this selection reaches the play branch of
                // valueChanged, which filters visibility again and refreshes the full-screen view.
                slidesTree.setSelectionRow(rowIndex);
                _module.postDisableEditMode(_cwnd.getCMapComponentInFocus());
            }
            enableButtons();
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }
    
    /**
     * Puts the panel in show mode, then asks the module to open the full-screen view.
     */
    public void selectFullScreenPlay(int rowIndex) {
        startFullScreenPlay(rowIndex);
        _module.showFullScreen(this);
    }
    
    /**
     * Starts or resumes windowed preview. The mode is set to PM_PREVIEW before the selection
     * changes, so valueChanged takes its play branch and shows only row 0's entities. Clearing
     * first makes selecting row 0 a real change even when row 0 was already the only selection.
     */
    public void selectInWindowsPlay() {
        try {
            int iOldMode = _iPresMode;
            _iPresMode=PM_PREVIEW;
             if(iOldMode == PM_EDIT){
            	slidesTree.clearSelection();
            	slidesTree.setSelectionRow(0);
                _module.postDisableEditMode(_cwnd.getCMapComponentInFocus());
             }
            enableButtons();
            // Coming from full screen, this brings the show back into the window.
            _module.closeFullScreen(this, true);
            // Binds the slide keys, each a key code with a modifier mask. Stroke (8, 0), bound to
            // DeleteEntity in edit mode, is rebound to PrevSlide. Stroke (127, 0) is removed, so
            // no entity can be deleted from the tree during play.
            InputMap inputmap = slidesTree.getInputMap();
            inputmap.put(KeyStroke.getKeyStroke(39, 0), "NextSlide");
            inputmap.put(KeyStroke.getKeyStroke(40, 0), "NextSlide");
            inputmap.put(KeyStroke.getKeyStroke(34, 0), "NextSlide");
            inputmap.put(KeyStroke.getKeyStroke(34, 2), "NextSlide");
            inputmap.put(KeyStroke.getKeyStroke(35, 2), "NextSlide");
            inputmap.put(KeyStroke.getKeyStroke(32, 0), "NextSlide");
            inputmap.put(KeyStroke.getKeyStroke(37, 0), "PrevSlide");
            inputmap.put(KeyStroke.getKeyStroke(38, 0), "PrevSlide");
            inputmap.put(KeyStroke.getKeyStroke(33, 0), "PrevSlide");
            inputmap.put(KeyStroke.getKeyStroke(33, 2), "PrevSlide");
            inputmap.put(KeyStroke.getKeyStroke(36, 2), "PrevSlide");
            inputmap.put(KeyStroke.getKeyStroke(8, 0), "PrevSlide");
            inputmap.put(KeyStroke.getKeyStroke(27, 0), "StopPresentation");
            inputmap.put(KeyStroke.getKeyStroke(84, 0), "ToggleFullScreen");
            inputmap.put(KeyStroke.getKeyStroke(84, 1), "ToggleFullScreen");
            inputmap.remove(KeyStroke.getKeyStroke(127, 0));
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    

    /**
     * Proposes a free default name and asks for a name in a modal dialog. On OK, it appends a new
     * presentation to the list and the chooser and shows it in the tree. Cancelling leaves
     * everything unchanged.
     */
    public void createPresentation() {
        PresentationList presentationlist = (PresentationList)_cwnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getTrans("presentation");
        Enumeration enumeration = presentationlist.elements();
        Vector vector = new Vector(presentationlist.size());
        // Names are stored lower-cased so the number search and the dialog's duplicate check
        // ignore case.
        for(; enumeration.hasMoreElements(); vector.add(((Presentation)enumeration.nextElement()).getName().toLowerCase()));
        String s = _module._i18n.getString("Default_Presentation_Title");
        int presno = 1;
        // Find the first default title number not already in use
        for(; vector.contains(s.toLowerCase() + " " + presno);presno++);

        // Example: with default title T and existing names "T 1" and "t 3", the loop stops at
        // presno 2 and the proposal is "T 2".
        s = s + " " + presno;
        // The dialog is modal, so setVisible blocks until the user either presses OK with a valid
        // name or cancels; _presName stays null on cancel.
        EditPresNameDLG editpresnamedlg = new EditPresNameDLG(this, s, vector, ADD_MODE);
        editpresnamedlg.setVisible(true);
        String s1 = editpresnamedlg._presName;
        if(s1 == null){
            return;
        }
        Presentation presentation = new Presentation();
        presentation.setName(s1);
        // Appending to both the list and the chooser keeps their indices aligned, and the new
        // presentation becomes the selected entry in each.
        presentationlist.add(presentation);
        presentationlist.setSelected(presentationlist.size() - 1);
        presentationChooser.addItem(presentation.getName());
        presentationChooser.setSelectedIndex(presentationChooser.getModel().getSize() - 1);
        slidesTree.setSelectedPresentation(presentation);

        // Posts a modification event for the focused map.
        _module.postPresModified(_cwnd.getCMapComponentInFocus());
    }
    /**
     * Asks for confirmation, then removes the selected presentation from the list and the chooser
     * and selects its previous neighbour. Example: deleting index 2 of four selects index 1;
     * deleting index 0 selects the new index 0, which was the second entry.
     */
    public void deletePresentation() {
        PresentationList presentationlist = (PresentationList)_cwnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getTrans("presentation");
        // The list's selected index names the presentation the tree currently shows.
        Presentation presentation1 = (Presentation)presentationlist.elementAt(presentationlist.getSelectedIndex());
        Object aobj[] = {
            _module._i18n.getString("Dialog_Yes"), _module._i18n.getString("Dialog_No")
        };
        Object aobj1[] = {
            presentation1.getName()
        };
        if(JOptionPane.showOptionDialog(this, _module._i18n.getString("ConfirmPresDeleteion_Msg", aobj1), _module._i18n.getString("ConfirmPresDeletion_Title"), 2, 0, null, aobj, aobj[0]) == JOptionPane.YES_OPTION) {
            int iSelect = presentationlist.getSelectedIndex();
            // Index of the entry before the removed one, clamped to 0 when the first entry goes.
            if(--iSelect < 0) iSelect = 0;
            presentationlist.remove(presentation1);
            // The chooser item is removed by name, and removeItem drops the first item equal to
            // it.
            presentationChooser.removeItem(presentation1.getName());
            // Always keep at least one presentation
            if(presentationlist.size() <= 0) {
                Presentation presentation = new Presentation();
                presentation.setName(_module._i18n.getString("Default_Presentation_Title"));
                presentationlist.add(presentation);
                // The fresh default is then the only entry, so index 0 is selected.
                iSelect = 0;
                presentationChooser.addItem(presentation.getName());
             }
            
            // The chooser is updated first, then the list, so both end on the same index; the tree
            // is reloaded from the list's selection.
            presentationChooser.setSelectedIndex(iSelect);
            presentationlist.setSelected(iSelect);
            Presentation selectedPresentation = presentationlist.getSelected();
            slidesTree.setSelectedPresentation(selectedPresentation);
            _module.postPresModified(_cwnd.getCMapComponentInFocus());
        }
    }
    /**
     * Removes the given entities, by id, from every slide of every presentation on the focused
     * map. Returns a table from slide id to the vector of ids removed from that slide. Slides that
     * lost nothing are absent, and the table is empty when the map has no presentation list or
     * nothing matched.
     */
    public Hashtable removeGEsFromSlides(Vector vGEs) {
        Hashtable his = new Hashtable(11);
        PresentationList presentationlist = (PresentationList)_cwnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getTrans("presentation");
        if(presentationlist == null) return his;
        Vector vector = new Vector(vGEs.size());
        // Slides are queried by ObjectId, so the entities are reduced to their ids first.
        for(Enumeration enumeration = vGEs.elements(); enumeration.hasMoreElements(); vector.add(((GraphicalEntity)enumeration.nextElement()).getId()));
        boolean recalculateTree = false;
        for(Enumeration enumeration1 = presentationlist.elements(); enumeration1.hasMoreElements();){
        	        Presentation pres = (Presentation)enumeration1.nextElement();
        	        for(Enumeration enumeration = pres.elements(); enumeration.hasMoreElements();){
    	        		Vector vector1;
    	        		Slide slide=(Slide)enumeration.nextElement();
    	        		vector1 = new Vector(11);
    	                for(Enumeration enumeration2 = vector.elements(); enumeration2.hasMoreElements();){
    	                    ObjectId objid = (ObjectId)enumeration2.nextElement();
    	                    if(slide.contains(objid)){
    	                    	vector1.add(objid);slide.remove((Serializable)objid);
    	                    }
    	                }
    	                if(!vector1.isEmpty()) {
    	                	his.put(slide.getId(), vector1);
    	                	// Only changes to the selected presentation require the tree to be
    	                	// rebuilt.
    	                	if(pres==presentationlist.getSelected()) recalculateTree=true;
    	                }
        	        }            
	        // The check runs once per presentation, after all its slides. The tree is rebuilt only
	        // for the selected one, and the flag is reset before the next presentation.
	        if (recalculateTree){
	        	slidesTree.setSelectedPresentation(pres);
	        	recalculateTree=false;
	        }
        }        
        return his;
    }

    /**
     * Background colour shared by the sub-panels and buttons built here.
     */
    public static final Color BACKGROUND = new Color(225, 231, 237);
    /**
     * Values of _iPresMode: editing, full-screen show and in-window preview.
     */
    public static final int PM_EDIT=0;
    public static final int PM_SHOW=1;
    public static final int PM_PREVIEW=2;
    
    protected static final int WIDTH = 310;
    protected static final int HEIGHT = 442;
    
    
    protected Core _core;
    protected CMapWnd _cwnd;
    protected PresentationMod _module;
    /**
     * Starts in edit mode. startFullScreenPlay, selectInWindowsPlay and stopPresentation change
     * it.
     */
    protected int _iPresMode=PM_EDIT;
    /**
     * Its items are presentation names, kept in the same order as the PresentationList.
     */
    protected JComboBox presentationChooser;
    protected ComboBoxEditor presentationChooserEditor;
    protected JCheckBox scaleToWndCheckBox;
    protected PresentationTree slidesTree;
    protected JButton prevButton;
    protected JButton nextButton;
    protected JButton startFullScreenButton;
    protected JButton startInWindowButton;
    protected JButton addButton;
    protected JButton addPlusButton;
    protected JButton insertButton;
    protected JButton removeButton;
    protected JButton stopButton;
    protected JButton updateButton;
    protected JButton newPresentationButton;
    protected JButton deletePresentationButton;
    
    /**
     * Icons are loaded once, when the class is initialised. Any icon that fails to load is null,
     * and its button falls back to text.
     */
    protected final static ImageIcon addPresentationIcon =loadImageIcon("addPresentation.gif");
    protected final static ImageIcon addPresentationROIcon = loadImageIcon("addPresentationRollover.gif");
    protected final static ImageIcon removePresentationIcon = loadImageIcon("removePresentation.gif");
    protected final static ImageIcon removePresentationROIcon = loadImageIcon("removePresentationRollover.gif");
    protected final static ImageIcon addPlusSlideIcon = loadImageIcon("addPlus_Slide.gif");
    protected final static ImageIcon addPlusSlideROIcon = loadImageIcon("addPlusSlideRollover.gif");
    protected final static ImageIcon addSlideIcon = loadImageIcon("add_Slide.gif");
    protected final static ImageIcon addSlideROIcon = loadImageIcon("addSlideRollover.gif");
    protected final static ImageIcon insertIcon = loadImageIcon("insertSlide.gif");
    protected final static ImageIcon insertROIcon = loadImageIcon("insertSlideRollover.gif");
    protected final static ImageIcon updateSlideIcon = loadImageIcon("updateSlide.gif");
    protected final static ImageIcon updateSlideROIcon = loadImageIcon("updateSlideRollover.gif");
    protected final static ImageIcon removeSlideIcon = loadImageIcon("removeSlide.gif");
    protected final static ImageIcon removeSlideROIcon = loadImageIcon("removeSlideRollover.gif");
    protected final static ImageIcon startFullScreenIcon = loadImageIcon("fullscreen.gif");
    protected final static ImageIcon startFullScreenROIcon = loadImageIcon("fullScreenRollover.gif");
    protected final static ImageIcon startInWndIcon = loadImageIcon("preview.gif");
    protected final static ImageIcon startInWndROIcon = loadImageIcon("previewRollover.gif");
    protected final static ImageIcon nextIcon = loadImageIcon("forward.gif");
    protected final static ImageIcon nextROIcon = loadImageIcon("forwardRollover.gif");
    protected final static ImageIcon previousIcon = loadImageIcon("back.gif");
    protected final static ImageIcon previousROIcon = loadImageIcon("backRollover.gif");
    protected final static ImageIcon stopIcon = loadImageIcon("stop.gif");
    protected final static ImageIcon stopROIcon = loadImageIcon("stopRollover.gif");
    
    
    /**
     * This static method is a general utility method that is used to
     * load images as ImageIcons.
     * @param iconName The image file name.
     * @return The icon, or null if it could not be loaded.
     */
    protected static ImageIcon loadImageIcon(String iconName) {
        // A missing image is printed and yields null rather than an exception, so ImageNotFoundXcp
        // cannot break the static initialisation of the icon fields.
        if(iconName == null) return null;
        ImageIcon icon=null;
        try{
        	icon = ImageLoader.getImageAsImageIcon(new StorableList(), iconName);
        }catch(ImageNotFoundXcp exception){
        	exception.printStackTrace();
        }
        return icon;
    }
    
    /**
     * Selects the next slide.
     *
     */
    public static class NextSlideAction extends AbstractAction {
        private final PresentationBuilderPanel owner;

        /**
         * buildSlidePanel passes the same panel for both arguments. _builder is the panel the
         * action calls; owner is only stored.
         */
        public NextSlideAction (PresentationBuilderPanel panel, PresentationBuilderPanel builder){
            owner = panel;
        	_builder = null;
            _builder = builder;
        }

        /**
         * Runs when a stroke bound to NextSlide is pressed while the tree has focus.
         */
        public void actionPerformed(ActionEvent actionevent) {
            _builder.selectNext();
        }
        protected PresentationBuilderPanel _builder;
    }

    /**
     * Selects the previous slide.
     *
     */
    public static class PrevSlideAction extends AbstractAction {
        private final PresentationBuilderPanel owner;

    	public PrevSlideAction(PresentationBuilderPanel panel,PresentationBuilderPanel builder){
    	owner = panel;
            _builder = null;
            _builder = builder;
        }

        /**
         * Runs when a stroke bound to PrevSlide is pressed while the tree has focus.
         */
        public void actionPerformed(ActionEvent actionevent) {
            _builder.selectPrev();
        }
        protected PresentationBuilderPanel _builder;
    }

    /**
     * Stops the presentation.
     *
     */
    public static class StopPresAction extends AbstractAction {
        private final PresentationBuilderPanel owner;

    	public StopPresAction(PresentationBuilderPanel panel,PresentationBuilderPanel builder){
    	owner = panel;
            _builder = null;
            _builder = builder;
        }

        /**
         * Closes full screen and returns to edit mode through selectStop.
         */
        public void actionPerformed(ActionEvent actionevent) {
            _builder.selectStop();
        }
        protected PresentationBuilderPanel _builder;
    }

    /**
     * Switches to full-screen play. Row 0 matters only when starting from edit mode; from preview,
     * startFullScreenPlay keeps the current slide, so the show continues where the preview was.
     */
    public static class TogglePresAction extends AbstractAction {

    	private final PresentationBuilderPanel owner;
    	public TogglePresAction(PresentationBuilderPanel panel,PresentationBuilderPanel builder){
    	owner = panel;
            _builder = null;
            _builder = builder;
        }

        public void actionPerformed(ActionEvent actionevent) {
            _builder.selectFullScreenPlay(0);
        }
        protected PresentationBuilderPanel _builder;
    }

    
    /**
     * Deletes the selected entities in the tree.
     *
     */
    public static class DeleteEntityAction extends AbstractAction {
        private final PresentationBuilderPanel owner;

    	public DeleteEntityAction(PresentationBuilderPanel panel,
    							PresentationBuilderPanel builder) {
    			owner = panel;
            _builder = null;
            
            _builder = builder;
        }

        /**
         * Removes the selected tree nodes, then posts a modification event for the focused map.
         * Its keys are bound only in edit mode.
         */
        public void actionPerformed(ActionEvent actionevent) {
            _builder.slidesTree.removeNodes();
            _builder._module.postPresModified(_builder._cwnd.getCMapComponentInFocus());
        }
        protected PresentationBuilderPanel _builder;
    }

    /**
     * This method is specified in ActionListener and implemented as the central
     * dispatch for all the button presses and other actions performed in the
     * presentation panel.
     * @param event
     */
    public void actionPerformed(ActionEvent event) {
        // The checkbox writes its state into the selected presentation of the focused map, so each
        // presentation keeps its own scale flag.
        if(event.getSource() == scaleToWndCheckBox) {
            PresentationList presentationlist = (PresentationList)_cwnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getTrans("presentation");
            Presentation presentation = presentationlist.getSelected();
            presentation.setScaleToWnd(scaleToWndCheckBox.isSelected());
            return;
        }

        // Buttons are told apart by identity against the fields set in the builders.
        if((event.getSource() instanceof JButton)) {
        	JButton jbutton = (JButton)event.getSource();
	        if(jbutton == startFullScreenButton) {
	           selectFullScreenPlay(0);
	        } else if(jbutton == startInWindowButton) {
	           selectInWindowsPlay();
	        } else if(jbutton == nextButton) {
	           selectNext();
	        } else if(jbutton == prevButton) {
	           selectPrev();
	        } else if(jbutton == stopButton) {
	           selectStop();
	        } else if(jbutton == addButton) {
	           slidesTree.addSlide();
	        } else if(jbutton == addPlusButton) {
	           slidesTree.addSlidePlus();
	        } else if(jbutton == insertButton) {
	           slidesTree.insertIntoSlides();
	        } else if(jbutton == removeButton) {
	           slidesTree.removeNodes();
	        } else if(jbutton == updateButton) {
	           slidesTree.updateSlides();
	        } else if(jbutton == newPresentationButton) {
	           createPresentation();
	        } else if(jbutton == deletePresentationButton) {
	           deletePresentation();
	        }
        }
    }


    /**
     * Coordinate the selection in the tree with the selection in the map. 
     * @param treeselectionevent
     */
    public void valueChanged(TreeSelectionEvent treeselectionevent) {
        // Acts only when exactly one path is selected. An empty or multiple selection, common in
        // edit mode, leaves the map alone.
        TreePath treepath[] = slidesTree.getSelectionPaths();
        if(treepath == null || treepath.length != 1){
            return;
        }
        Vector vector = new Vector(11);
        // An entity node contributes itself and a slide node all its children. Any other node,
        // such as the root, yields an empty vector.
        DefaultMutableTreeNode selectedslidenode = (DefaultMutableTreeNode)treepath[0].getLastPathComponent();
        if(selectedslidenode.getUserObject() instanceof GraphicalEntity)
            vector.add(selectedslidenode.getUserObject());
        else
        if(selectedslidenode.getUserObject() instanceof Slide) {
            for(Enumeration enumeration = selectedslidenode.children(); enumeration.hasMoreElements();)
                vector.add(((DefaultMutableTreeNode)enumeration.nextElement()).getUserObject());

        }
        CMapComponent cmapcomponent = _cwnd.getCMapComponentInFocus();
        // In edit mode the tree selection is mirrored in the map. All entities are deselected,
        // then the collected ones are selected, through events posted to the core.
        if(_iPresMode == PM_EDIT) {
            try {
                CMapDeselectAllEntitiesEvt cmapdeselectallentitiesevt = new CMapDeselectAllEntitiesEvt(_module);
                cmapdeselectallentitiesevt._cmapComp = cmapcomponent;
                _core.postModuleEvt(cmapdeselectallentitiesevt);
                if(!vector.isEmpty()) {
                    CMapSelectVectorOfEntitiesEvt cmapselectvectorofentitiesevt = new CMapSelectVectorOfEntitiesEvt(_module);
                    cmapselectvectorofentitiesevt._cmapComp = cmapcomponent;
                    cmapselectvectorofentitiesevt._vEntities = vector;
                    _core.postModuleEvt(cmapselectvectorofentitiesevt);
                }
            }
            catch(Exception exception) {
                exception.printStackTrace();
            }
        } else {
            // In play modes an entity node is replaced by its slide. setSelectionPath fires this
            // method again, and that call does the showing.
            if(selectedslidenode.getUserObject() instanceof GraphicalEntity) {
            	DefaultMutableTreeNode dm_tree_node = (DefaultMutableTreeNode)selectedslidenode.getParent();
                slidesTree.setSelectionPath(new TreePath(dm_tree_node.getPath()));
                return;
            }
            // Same visibility rule as startFullScreenPlay. With the root selected, the vector is
            // empty and every entity except resource links is hidden.
            Enumeration enumeration1 = cmapcomponent.getGraphicalEntities();
            GraphicalEntity graphicalentity = null;
            while(enumeration1.hasMoreElements())
            {
                graphicalentity = (GraphicalEntity)enumeration1.nextElement();
                if(graphicalentity instanceof GraphicalResourceGroup)
                	graphicalentity.setEntityVisible(vector.contains(((GraphicalResourceGroup)graphicalentity).getGraphicalNodeRef()));
                else
                if(!(graphicalentity instanceof GraphicalResourceLink))
                	graphicalentity.setEntityVisible(vector.contains(graphicalentity));
            }

            // The map is repainted first, then the module refreshes the full-screen view.
            cmapcomponent.redrawAll();
            _module.updateFullScreen(this);
        }
        return;
    }
    /**
     * Dialog modes; the mode only picks the dialog title.
     */
    protected static final int ADD_MODE=0;
    protected static final int RENAME_MODE=1;

    /**
     * Modal dialog asking for a presentation name. _presName stays null unless OK is pressed with
     * a name that is non-empty after trimming and not in _vInvalidNames. The caller reads it after
     * setVisible returns.
     */
    public static class EditPresNameDLG extends CoreDialog implements ActionListener {
        private final PresentationBuilderPanel owner;

    	protected JTextField _jtfName;
        protected Vector _vInvalidNames;
        public String _presName;

        public EditPresNameDLG(PresentationBuilderPanel panel, String defaultpresentationname, Vector vector, int mode) {
            // true makes the dialog modal over the map window.
            super(panel._cwnd, true);
            owner = panel;
            _jtfName = new JTextField(30);
            _vInvalidNames = null;
            _presName = null;
            if(mode == ADD_MODE) setTitle(owner._module._i18n.getString("AddPresentationDialog_Title"));
            else setTitle(owner._module._i18n.getString("RenamePresentationDialog_Title"));
            JPanel jpanel = new JPanel(new BorderLayout());
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(jpanel, BorderLayout.NORTH);
            // Names to reject, expected lower-cased, as createPresentation supplies them.
            _vInvalidNames = vector;
            _jtfName.setText(defaultpresentationname);
            JButton jbutton = new JButton(owner._module._i18n.getString("Dialog_Ok"));
            jbutton.setActionCommand("ok");
            JButton jbutton1 = new JButton(owner._module._i18n.getString("Dialog_Cancel"));
            jbutton1.setActionCommand("cancel");
            // The prompt uses the add message in both modes.
            JLabel jlabel = new JLabel(owner._module._i18n.getString("AddPresentationDialog_Msg"));
            jlabel.setBorder(new EmptyBorder(0, 0, 5, 0));
            jpanel.add(jlabel, BorderLayout.NORTH);
            jpanel.add(_jtfName, BorderLayout.CENTER);
            JPanel jpanel1 = new JPanel(new FlowLayout(2));
            jpanel1.add(jbutton);
            jpanel1.add(jbutton1);
            jpanel.add(jpanel1, BorderLayout.SOUTH);
            jpanel.setBorder(new EmptyBorder(5, 5, 0, 5));
            jbutton.addActionListener(this);
            jbutton1.addActionListener(this);
            pack();
            centerOnCoreWnd();
            setResizable(false);
        }

        public void actionPerformed(ActionEvent actionevent) {
            if(actionevent.getActionCommand().equalsIgnoreCase("ok")) {
                // The trimmed name is checked for emptiness and, lower-cased, against the invalid
                // names; when both checks fail, the duplicate message wins. On either error the
                // message is shown and the dialog stays open.
                String s = _jtfName.getText().trim();
                String s2= null;
                if(s.length() <= 0)
                {
                    s2 = owner._module._i18n.getString("InvalidNameDialog_EmptyMsg");
                }
                if(_vInvalidNames.contains(s.toLowerCase())){
                      s2 = owner._module._i18n.getString("InvalidNameDialog_DuplicateMsg");
                }
                if (s2!=null){
                	CoreOptionPane.showMessage(this, owner._module._i18n.getString("InvalidNameDialog_Title"), s2, 0);
                    return;
                }

                _presName = s;
            }
            // Cancel, and OK with a valid name, both hide and release the dialog.
            hide();
            dispose();
        }
    }
}
