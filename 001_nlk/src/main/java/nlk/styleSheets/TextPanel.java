/*
 * Builds the text section of a style sheet panel and keeps its controls in step with the text
 * style of the selected entities: font family and size, bold, italic and underline, text colour,
 * uniform padding, horizontal and vertical alignment, plus popup buttons for inserting math
 * characters. setAttributes pushes style values into the controls and also stores each raw value
 * as a "style" client property on one control. commitStyleChange later reads those stored values
 * back, works out the single attribute the given control changed, sends it to
 * setSelectedEntitiesAttribute on the StyleSheetMod, and calls setAttributes again with the
 * result. setAttributes, commitStyleChange and setEnabled do their work on the Swing event thread,
 * handing it over through small Runnable inner classes that schedule themselves with invokeLater
 * in their constructors. Character picks from the math popups arrive in actionPerformed, which
 * inserts the character into the selected node while the map is in text edit mode.
 */
package nlk.styleSheets;

import core.exception.ImageNotFoundXcp;
import core.util.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.TextAttribute;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import nlk.base.ExtColor;
import nlk.base.ExtInsets;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.util.ColorPickerButton;

/**
 * Each attribute's last known value lives in the "style" client property of one control: the style
 * bits on _boldBtn, the size on _fontSizeCb, the family on _fontNameCb, the horizontal alignment
 * on _alignLeftBtn, the vertical alignment on _alignTopBtn, the colour on _txtColorBtn and the
 * insets on _paddingFld. The visible state of a control is only a display of that stored value.
 */
public class TextPanel extends StylePanel implements ActionListener
{
    /**
     * Editable, so a size outside the preset list can be typed in; commitStyleChangeOnSwingThread
     * parses the typed text and rejects non-numbers and values of zero or less.
     */
    protected JComboBox _fontSizeCb;
    protected Vector    _fontSizes;

    protected JComboBox _fontNameCb;
    /**
     * System font families followed by one extra " " entry, which setAttributes selects when the
     * family is null or not installed.
     */
    protected String[]  _fontNames;

    protected JButton     _boldBtn;
    protected JButton     _italicBtn;
    protected JButton     _underlineBtn;
    protected ColorPickerButton _txtColorBtn;

    /**
     * Shows and accepts one number that is used for all four insets.
     */
    protected JTextField  _paddingFld;

    protected JButton     _alignLeftBtn;
    protected JButton     _alignCenterBtn;
    protected JButton     _alignRightBtn;
    protected JButton     _alignTopBtn;
    protected JButton     _alignVertCenterBtn;
    protected JButton     _alignBottomBtn;

    /**
     * Holds the grid of math character popup buttons; setEnabledOnSwingThread switches it together
     * with the other controls.
     */
    protected ToolPanel   _tpMathCharSet;

    public TextPanel(StyleSheetMod styleMod)
    {
        super(styleMod);


        // Populate the list of font-sizes.
        _fontSizes = new Vector();
        // Sizes are stored as strings so setAttributes can select one by fontSize.toString(); for
        // example a stored size of 14 selects the "14" entry.
        _fontSizes.addElement("9");
        _fontSizes.addElement("10");
        _fontSizes.addElement("12");
        _fontSizes.addElement("14");
        _fontSizes.addElement("16");
        _fontSizes.addElement("18");
        _fontSizes.addElement("24");
        _fontSizes.addElement("32");
        _fontSizes.addElement("48");

        _fontSizeCb = new JComboBox(_fontSizes);
        // Because the box is editable, setSelectedItem with a value not in the list still shows
        // it, so a stored size of 20 appears as "20" and a null size appears as " ".
        _fontSizeCb.setEditable(true);
        _fontSizeCb.addItemListener(_itemListener);
        _fontSizeCb.setAlignmentX(JComponent.RIGHT_ALIGNMENT);
        _fontSizeCb.setToolTipText(_i18n.getString("FontSizeTip"));


        // Load all icons for our buttons.
        try
        {
            // The icon path prefix comes from the resource bundle and each image name is appended
            // to it. All loads share one try block, so an ImageNotFoundXcp stops the loads that
            // follow it and is only printed.
            String iPrefix = _i18n.getString("icons");
            _alignLeftBtn =
                new JButton(ImageLoader.getImageAsImageIcon(this, iPrefix+"AlignTxtLeft.gif"));
            fixUpButton(_alignLeftBtn, _i18n.getString("TextAlignLeftTip"));

            _alignCenterBtn =
                new JButton(ImageLoader.getImageAsImageIcon(this, iPrefix+"AlignTxtCenter.gif"));
            fixUpButton(_alignCenterBtn, _i18n.getString("TextAlignCenterTip"));

            _alignRightBtn =
                new JButton(ImageLoader.getImageAsImageIcon(this, iPrefix+"AlignTxtRight.gif"));
            fixUpButton(_alignRightBtn, _i18n.getString("TextAlignRightTip"));


            _alignTopBtn =
                new JButton(ImageLoader.getImageAsImageIcon(this, iPrefix+"AlignTxtTop.gif"));
            fixUpButton(_alignTopBtn, _i18n.getString("TextAlignTopTip"));

            _alignVertCenterBtn =
                new JButton(ImageLoader.getImageAsImageIcon(this, iPrefix+"AlignTxtVCenter.gif"));
            fixUpButton(_alignVertCenterBtn, _i18n.getString("TextAlignMiddleTip"));

            _alignBottomBtn =
                new JButton(ImageLoader.getImageAsImageIcon(this, iPrefix+"AlignTxtBottom.gif"));
            fixUpButton(_alignBottomBtn, _i18n.getString("TextAlignBottomTip"));


            _boldBtn =
                new JButton(ImageLoader.getImageAsImageIcon(this, iPrefix+"Bold.gif"));
            fixUpButton(_boldBtn, _i18n.getString("TextBoldTip"));

            _italicBtn =
                new JButton(ImageLoader.getImageAsImageIcon(this, iPrefix+"Italic.gif"));
            fixUpButton(_italicBtn, _i18n.getString("TextItalicTip"));

            _underlineBtn =
                new JButton(ImageLoader.getImageAsImageIcon(this, iPrefix+"Underline.gif"));
            fixUpButton(_underlineBtn, _i18n.getString("TextUnderlineTip"));

            // The colour button is built from an icon like the others; its chosen colour is read
            // later from its _currentColor field when a change is committed.
            _txtColorBtn = 
                new ColorPickerButton(ImageLoader.getImageAsImageIcon(this,iPrefix+"type_color1.gif"));
            fixUpButton(_txtColorBtn, _i18n.getString("TextColorTip"));
        }
        catch (ImageNotFoundXcp xcp)
        {
            xcp.printStackTrace();
        }


        // Look up the font-families available.
        String[] fontNames = Toolkit.getDefaultToolkit().getFontList();
        
        // The Toolkit list gathered above is kept as a fallback when the GraphicsEnvironment
        // lookup throws.
        try {
		fontNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
	} catch (Exception ex) {
		// do nothing; - toolkit one, should work
	}
        
        // Insert a blank select item at the end so that the setAttribute()
        // method can be flexible in modifying the combo box properly.
        _fontNames = new String[fontNames.length + 1];
        // Worked example: with three installed families the array has length four, the families
        // fill indexes 0 to 2 and index 3 holds " ". The name box is not editable, so
        // setSelectedItem(" ") only works because " " is in the list.
        System.arraycopy(fontNames, 0, _fontNames, 0, fontNames.length);
        _fontNames[fontNames.length] = " ";
        _fontNameCb = new JComboBox(_fontNames);

        _fontNameCb.putClientProperty("iTouchedIt", "true");
        // The family box reports changes through the action listener, while the size box uses the
        // item listener.
        _fontNameCb.addActionListener(_actionListener);
        _fontNameCb.setEditable(false);
        _fontNameCb.setToolTipText(_i18n.getString("FontNameTip"));


        _paddingFld = new JTextField();
        // The field fires its action when the user presses Enter, which is when a typed padding
        // value is committed.
        _paddingFld.addActionListener(_actionListener);
        _paddingFld.setHorizontalAlignment(JTextField.RIGHT);
        _paddingFld.setToolTipText(_i18n.getString("TextPaddingTip"));

        // Data for our Math Buttons.
        JPanel mathPanel = new JPanel(new GridLayout(2, 4, 2, 2));
        mathPanel.setOpaque(false);
        for (int i = 0; i < MathButtons.length; i++)
        {
            // Each MathButtons row gives the image base name, a font family string that is passed
            // as the toolTipText argument, and the table of character codes for the popup grid.
            PopupButton mathBtn =
                buildMathButton((String)MathButtons[i][0],
		                (String)MathButtons[i][1],
                                (int[][])MathButtons[i][2]);
            // The vector keeps every math button so setAttributes can switch them all on or off
            // together.
            _vMathButtons.add(mathBtn);
            mathPanel.add(mathBtn);
        }
        _tpMathCharSet =
            new ToolPanel(this, _i18n.getString("MathCharacterSet"), mathPanel);

        // Layout comes last because it places the controls created above and sizes separators from
        // their preferred sizes.
        layoutPanel();
    }

    /**
     * Loads two images from the icons "math/" folder, the button image and a popup image whose
     * name adds "Popup"; for "Equality" these are math/Equality.gif and math/EqualityPopup.gif.
     * The popup grid gets this panel as its action listener, so a picked character reaches
     * actionPerformed. When an image is missing, the exception is printed and null is returned.
     */
    public PopupButton buildMathButton(String imageName, String toolTipText, int[][] charData)
    {
        PopupButton mathBtn = null;
        try
        {
            String iPrefix = _i18n.getString("icons");
            ImageIcon iconBtn =
                ImageLoader.getImageAsImageIcon(this, iPrefix+"math/"+imageName+".gif");
            ImageIcon iconBtnPopup =
                ImageLoader.getImageAsImageIcon(this, iPrefix+"math/"+imageName+"Popup.gif");
            ImageGridButton imgGridBtn =
                new ImageGridButton(this, iconBtnPopup, toolTipText, charData);
            imgGridBtn.addActionListener(this);

            mathBtn = new PopupButton(this, iconBtn, imgGridBtn);
        }
        catch (ImageNotFoundXcp xcp)
        {
            xcp.printStackTrace();
        }
        return mathBtn;
    }

    /**
     * Stacks, from top to bottom, the font row, a row with the style box and the padding box side
     * by side, the alignment row and the math tool panel, with expanding gaps between them so
     * extra height is shared out. Each group gets an etched titled border in _dlgFont with a small
     * empty inner border.
     */
    public void layoutPanel()
    {
        // A 10 point plain font keeps the combo boxes and the padding field compact.
        Font font = new Font("SansSerif", Font.PLAIN, 10);

        // Parent Container (this) holds all panels aligned vertically.
        Box parentCnt      = Box.createVerticalBox();       // Panels

        Box fontPanel      = Box.createHorizontalBox();     // Fonts Panel

        Box conPanel       = Box.createHorizontalBox();     // Formating Panel
        Box styleCont      = Box.createVerticalBox();
        Box styleStyleCont = Box.createHorizontalBox();
        Box paddingPanel   = Box.createVerticalBox();
        Box styleAlignCont = Box.createHorizontalBox(); 

        // BorderLayout places the single vertical box in the centre, so it takes all of the
        // panel's space.
        setLayout(new BorderLayout());
        add(parentCnt);

        parentCnt.add(fontPanel);
        parentCnt.add(createExpandingVerticalSpace());
        parentCnt.add(conPanel);
            conPanel.add(styleCont);
            conPanel.add(createStaticHorizontalSpace(1));
            conPanel.add(paddingPanel);
        parentCnt.add(createExpandingVerticalSpace());
        parentCnt.add(styleAlignCont);
        parentCnt.add(createExpandingVerticalSpace());
        parentCnt.add(_tpMathCharSet);
        parentCnt.add(createExpandingVerticalSpace());

            // Setup the Fonts Panel
            fontPanel.setBorder
            (BorderFactory.createCompoundBorder
                (BorderFactory.createTitledBorder
                    (new EtchedBorder(),
                        _i18n.getString("textFontPanel"),
                        TitledBorder.LEFT,
                        TitledBorder.TOP,
                        _dlgFont),
                        BorderFactory.createEmptyBorder(0, 3, 3, 3)));

                // Both combo boxes are 20 pixels high and may grow to 1000 pixels wide, so the
                // font row stretches sideways but not in height; the name box prefers 110 pixels
                // and the size box 45.
                final Dimension fontNamDim = new Dimension(110,20);
                _fontNameCb.setFont(font);
                _fontNameCb.setMinimumSize(fontNamDim);
                _fontNameCb.setPreferredSize(new Dimension(fontNamDim));
                _fontNameCb.setMaximumSize  (new Dimension(1000, fontNamDim.height));
                final Dimension fontSizDim = new Dimension(45,20);
                _fontSizeCb.setFont(font);
                _fontSizeCb.setMinimumSize(fontSizDim);
                _fontSizeCb.setPreferredSize(new Dimension(fontSizDim));
                _fontSizeCb.setMaximumSize  (new Dimension(1000, fontSizDim.height));

              fontPanel.add(_fontNameCb);
              fontPanel.add(createStaticHorizontalSpace(5));
              fontPanel.add(_fontSizeCb);

            // Setup the Style Panel
            styleCont.setBorder
            (BorderFactory.createCompoundBorder
                (BorderFactory.createTitledBorder
                    (new EtchedBorder(),
                        _i18n.getString("textStylePanel"),
                        TitledBorder.LEFT,
                        TitledBorder.TOP,_dlgFont),
                        BorderFactory.createEmptyBorder(0, 0, 3, 0)));

             styleCont.add(createExpandingVerticalSpace());
             styleCont.add(styleStyleCont);
             styleCont.add(createExpandingVerticalSpace());
                styleStyleCont.add(createExpandingHorizontalSpace());
                styleStyleCont.add(_boldBtn);
                styleStyleCont.add(createExpandingHorizontalSpace());
                styleStyleCont.add(_italicBtn);
                styleStyleCont.add(createExpandingHorizontalSpace());
                styleStyleCont.add(_underlineBtn);
                styleStyleCont.add(createExpandingHorizontalSpace());
                // A vertical separator would otherwise stretch in the box, so its preferred and
                // maximum height are set to the colour button's height.
                JSeparator jsep = new JSeparator(SwingConstants.VERTICAL);
                int prefH = _txtColorBtn.getPreferredSize().height;
                Dimension prefDim = jsep.getPreferredSize();
                  prefDim.height = prefH;
                  jsep.setPreferredSize(prefDim);
                  jsep.setMaximumSize(new Dimension(prefDim));
                styleStyleCont.add(jsep);
                styleStyleCont.add(createExpandingHorizontalSpace());
                styleStyleCont.add(_txtColorBtn);
                styleStyleCont.add(createExpandingHorizontalSpace());

            // Setup the Padding Panel
            paddingPanel.setBorder
            ( BorderFactory.createCompoundBorder
                (BorderFactory.createTitledBorder
                    (new EtchedBorder(),
                     _i18n.getString("textPadding"), 
                     TitledBorder.CENTER,
                     TitledBorder.TOP,
                     _dlgFont),
                     BorderFactory.createEmptyBorder(0, 5,
                                                     0, 7)));

                // The padding field is fixed at 25 by 25 pixels, large enough for a short number.
                final Dimension txtFldSize = new Dimension(25, 25);
                _paddingFld.setFont(font);
                _paddingFld.setMinimumSize(txtFldSize);
                _paddingFld.setPreferredSize(new Dimension(txtFldSize));
                _paddingFld.setMaximumSize(new Dimension(txtFldSize));
                paddingPanel.add(createExpandingVerticalSpace());
                paddingPanel.add(_paddingFld);
                paddingPanel.add(createExpandingVerticalSpace());


            // Setup the Alignment Panel
            styleAlignCont.setBorder
            (BorderFactory.createCompoundBorder
                (BorderFactory.createTitledBorder
                    (new EtchedBorder(),
                        _i18n.getString("textAlignment"),
                        TitledBorder.LEFT,
                        TitledBorder.TOP,
                        _dlgFont),
                        BorderFactory.createEmptyBorder(0, 0, 3, 0)));
 
                styleAlignCont.add(createExpandingHorizontalSpace());
                styleAlignCont.add(_alignLeftBtn);
                styleAlignCont.add(createStaticHorizontalSpace(2));
                styleAlignCont.add(_alignCenterBtn);
                styleAlignCont.add(createStaticHorizontalSpace(2));
                styleAlignCont.add(_alignRightBtn);
                styleAlignCont.add(createStaticHorizontalSpace(5));
                jsep = new JSeparator(SwingConstants.VERTICAL);
                // This separator is 4 pixels taller than the alignment buttons, and it reuses the
                // jsep, prefH and prefDim locals from the style row.
                prefH = _alignRightBtn.getPreferredSize().height + 4;
                prefDim = jsep.getPreferredSize();
                  prefDim.height = prefH;
                  jsep.setPreferredSize(prefDim);
                  jsep.setMaximumSize(new Dimension(prefDim));
                styleAlignCont.add(jsep);
                styleAlignCont.add(createStaticHorizontalSpace(5));

                styleAlignCont.add(_alignTopBtn);
                styleAlignCont.add(createStaticHorizontalSpace(2));
                styleAlignCont.add(_alignVertCenterBtn);
                styleAlignCont.add(createStaticHorizontalSpace(2));
                styleAlignCont.add(_alignBottomBtn);
                styleAlignCont.add(createExpandingHorizontalSpace());
    }

    /**
     * Creating an instance is enough: the constructor stores the arguments and queues the instance
     * with invokeLater, and run then calls setAttributes on the event thread, where its thread
     * check passes.
     */
    public class setAttributesOnSwingThread implements Runnable
    {
        protected Integer  fontStyle;
        protected Integer  fontSize;
        protected String   fontName;
        protected Integer  horzTxtAlignment;
        protected Integer  verTxtAlignment;
        protected ExtColor txtColor;
        protected ExtInsets padding;
        public setAttributesOnSwingThread(Integer  _fontStyle, Integer  _fontSize,
                                          String   _fontName,
                                          Integer  _horzTxtAlignment,
                                          Integer  _verTxtAlignment,
                                          ExtColor _txtColor,
                                          ExtInsets _padding)
        {
            fontStyle          = _fontStyle;
            fontSize           = _fontSize;
            fontName           = _fontName;
            horzTxtAlignment   = _horzTxtAlignment;
            verTxtAlignment    = _verTxtAlignment;
            txtColor           = _txtColor;
            padding            = _padding;

            SwingUtilities.invokeLater(this);
        }

        public void run()
        {
            setAttributes(fontStyle, fontSize, fontName,
                          horzTxtAlignment, verTxtAlignment, txtColor, padding);
        }
    }

    /**
     * Synchronized, and when called off the event thread it only queues a
     * setAttributesOnSwingThread and returns, so the controls are not yet updated when such a call
     * returns. On the event thread it updates every control, stores each raw value as that
     * control's "style" client property, refreshes the toggle buttons and sets whether the math
     * buttons are enabled.
     */
    public synchronized void setAttributes(Integer  fontStyle, Integer  fontSize,
                                           String   fontName,
                                           Integer  horzTxtAlignment,
                                           Integer  verTxtAlignment,
                                           ExtColor txtColor,
                                           ExtInsets padding)
    {

        if (!SwingUtilities.isEventDispatchThread())
        {
            new setAttributesOnSwingThread
                    (fontStyle, fontSize, fontName,
                     horzTxtAlignment, verTxtAlignment, txtColor, padding);
            return;
        }

        // bIgnoreChanges is true while the controls below are changed from code and goes back to
        // false at the end of the method.
        bIgnoreChanges = true;

        if (fontName != null && fontName.equals("SanSerif"))
            fontName = "SansSerif"; // Correct the misspelled family name.

        // Font >Style< (bit 1 bold, bit 2 italic, bit 4 underline)
        _boldBtn.putClientProperty("style", fontStyle);
        // All three buttons are cleared first, so a null style leaves bold, italic and underline
        // all off.
        _boldBtn.setSelected(false);
        _italicBtn.setSelected(false);
        _underlineBtn.setSelected(false);
        if (fontStyle != null)
        {
            // Font.BOLD is 1 and Font.ITALIC is 2, so a style of 3 selects bold and italic and
            // leaves underline off, while a style of 6 selects italic and underline.
            _boldBtn.setSelected((Font.BOLD      & fontStyle.intValue()) != 0);
            _italicBtn.setSelected((Font.ITALIC    & fontStyle.intValue()) != 0);
            _underlineBtn.setSelected((4 & fontStyle.intValue()) != 0);
        }

        // Font >Size<
        _fontSizeCb.putClientProperty("style", fontSize);
        // " " is not among the size entries; the editable box shows it as blank text.
        if (fontSize == null) _fontSizeCb.setSelectedItem(" ");
        else                  _fontSizeCb.setSelectedItem(fontSize.toString());


        // Font >Name<
        _fontNameCb.putClientProperty("style", fontName);
        if (fontName == null)
        {
            _fontNameCb.setSelectedItem(" ");
        }
        else
        {
            // Search out a fontName matching in our list. If none can
            // be found select (" ") and clear the fontName client property.
            boolean bFound = false;
            // Only an exact, case-sensitive match against the installed family names selects a
            // family.
            for (int i = 0; i < _fontNames.length; i++)
            {
                if (fontName.equals(_fontNames[i]))
                {
                    _fontNameCb.setSelectedItem(fontName);
                    bFound = true;
                }
            }
            if (!bFound)
            {
                // Clearing the stored family makes a later commit of any real family differ from
                // it; for example a family that is not installed is stored as null and shown as "
                // ".
                _fontNameCb.putClientProperty("style", null);
                _fontNameCb.setSelectedItem(" ");
            }
        }


        // Horizontal alignment: 2 left, 1 center, 3 right.
        _alignLeftBtn.putClientProperty("style", horzTxtAlignment);
        if (horzTxtAlignment == null)
        {
           // A null alignment shows centre as selected but the stored value stays null, so
           // pressing centre still commits 1, because the already-set check in the commit needs a
           // non-null value.
           _alignLeftBtn.setSelected(false);
           _alignRightBtn.setSelected(false);
           _alignCenterBtn.setSelected(true);
        }
        else
        {
            // A value other than 1, 2 or 3 leaves all three horizontal buttons unselected.
            _alignLeftBtn.setSelected
                (  horzTxtAlignment.intValue() == 2);
            _alignRightBtn.setSelected
                (  horzTxtAlignment.intValue() == 3);
            _alignCenterBtn.setSelected
                (  horzTxtAlignment.intValue() == 1);
        }

        // Vertical alignment: 4 top, 1 center, 5 bottom.
        _alignTopBtn.putClientProperty("style", verTxtAlignment);
        if (verTxtAlignment == null)
        {
            // As with horizontal alignment, null shows the middle button selected while the stored
            // value stays null; a value other than 1, 4 or 5 selects none of the three.
            _alignTopBtn.setSelected(false);
            _alignVertCenterBtn.setSelected(true);
            _alignBottomBtn.setSelected(false);
        }
        else
        {
           _alignTopBtn.setSelected
                (  verTxtAlignment.intValue() == 4);
           _alignVertCenterBtn.setSelected
                (  verTxtAlignment.intValue() == 1);
           _alignBottomBtn.setSelected
                (  verTxtAlignment.intValue() == 5);
        }


        _txtColorBtn.putClientProperty("style", txtColor);
        // With no colour, the button shows the panel's background colour, while the stored
        // property stays null.
        if (txtColor == null)
            _txtColorBtn.setColor(new ExtColor(getBackground()));
        else
            _txtColorBtn.setColor(txtColor);


        _paddingFld.putClientProperty("style",padding);
        // Only the left inset is shown, because commits always write the same value to all four
        // sides; ExtInsets of 5 on each side shows "5".
        if (padding == null)
            _paddingFld.setText("");
        else
            _paddingFld.setText(String.valueOf(padding.left));

        // updateToggleBtn is called after all the selection states above are set.
        updateToggleBtn(_alignTopBtn);
        updateToggleBtn(_alignVertCenterBtn);
        updateToggleBtn(_alignBottomBtn);
        updateToggleBtn(_alignLeftBtn);
        updateToggleBtn(_alignRightBtn);
        updateToggleBtn(_alignCenterBtn);
        updateToggleBtn(_boldBtn);
        updateToggleBtn(_italicBtn);
        updateToggleBtn(_underlineBtn);

        // The math buttons are enabled only when a current map exists and is in text edit mode,
        // and this is worked out again on every call.
        boolean bMathEnabled = false;
        if (_styleMod._currentCMap != null &&
            _styleMod._currentCMap.isInTextEditMode())
        {
            bMathEnabled = true;
        }
        for (Enumeration e = _vMathButtons.elements(); e.hasMoreElements() ; )
             ((PopupButton)e.nextElement()).setEnabled(bMathEnabled);

        bIgnoreChanges = false;
    }


    /**
     * Always queues the work with invokeLater, even on the event thread, so it runs after the
     * event being handled has finished, for example after a combo box has settled its new
     * selection.
     */
    public void commitStyleChange(Object obj, int selection)
    {
        new commitStyleChangeOnSwingThread(obj, selection);
    }

    /**
     * The constructor stores the changed control and queues itself; run compares that control
     * against each field of the panel to find which attribute changed.
     */
    public class commitStyleChangeOnSwingThread implements Runnable
    {
        protected Object obj;
        protected int    selection;
        public commitStyleChangeOnSwingThread(Object _obj, int _selection)
        {
            obj = _obj; selection = _selection;
            SwingUtilities.invokeLater(this);
        }

        public void run()
        {
            // A panel that is turned off commits nothing.
            if (!TextPanel.this.isEnabled()) return;

            // First retrieve current style properties.
            Integer fontStyle   = (Integer) 
                _boldBtn.getClientProperty("style");
            Integer fontSize    = (Integer) 
                _fontSizeCb.getClientProperty("style");
            String fontName    = (String) 
                _fontNameCb.getClientProperty("style");
            Integer horzAlign   = (Integer) 
                _alignLeftBtn.getClientProperty("style");
            Integer vertAlign   = (Integer) 
                _alignTopBtn.getClientProperty("style");
            ExtColor txtColor   = (ExtColor) 
                _txtColorBtn.getClientProperty("style");
            ExtInsets padding = (ExtInsets) 
                _paddingFld.getClientProperty("style");

            Object newValue = null;
            String style    = null;

            // Determine what changed and retreive that property.
            if (obj == _boldBtn)
            {
                style = "text.font.style"; 
                // A click flips one style bit with XOR and keeps the others; for a stored style of
                // 3 a bold click gives 3 ^ 1 = 2, and a null style gives just 1.
                if (fontStyle == null)
                    newValue = new Integer(1);
                else
                    newValue = new Integer(fontStyle.intValue() ^ 1);
                fontStyle = (Integer)newValue;
            }
            else if (obj == _italicBtn)
            {
                style = "text.font.style";
                if (fontStyle == null)
                    newValue = new Integer(2);
                else
                    newValue = new Integer(fontStyle.intValue() ^ 2);
                fontStyle = (Integer)newValue;
            }
            else if (obj == _underlineBtn)
            {
                style = "text.font.style";
                if (fontStyle == null)
                    newValue = new Integer(4);
                else
                    newValue = new Integer(fontStyle.intValue() ^ 4);
                fontStyle = (Integer)newValue;
            }
            else if (obj == _alignLeftBtn)
            {
                // Pressing an alignment that is already stored commits nothing; for example a
                // stored 2 makes a left click return here.
                if (horzAlign != null && horzAlign.intValue() == 2)
                    return;
                style = "text.horizontal_alignment"; 
                horzAlign = new Integer(2);
                newValue = horzAlign;
            }
            else if (obj == _alignRightBtn)
            {
                if (horzAlign != null && horzAlign.intValue() == 3)
                    return;
                style = "text.horizontal_alignment";
                horzAlign = new Integer(3);
                newValue = horzAlign;
            }
            else if (obj == _alignCenterBtn)
            {
                if (horzAlign != null && horzAlign.intValue() == 1)
                    return;
                style = "text.horizontal_alignment";
                horzAlign = new Integer(1);
                newValue = horzAlign;
            }
            else if (obj == _alignTopBtn)
            {
                if (vertAlign != null && vertAlign.intValue() == 4)
                    return;
                style = "text.vertical_alignment";
                vertAlign = new Integer(4);
                newValue = vertAlign;
            }
            else if (obj == _alignBottomBtn)
            {
                if (vertAlign != null && vertAlign.intValue() == 5)
                    return;
                style = "text.vertical_alignment";
                vertAlign = new Integer(5);
                newValue = vertAlign;
            }
            else if (obj == _alignVertCenterBtn)
            {
                if (vertAlign != null && vertAlign.intValue() == 1)
                    return;
                style = "text.vertical_alignment";
                vertAlign = new Integer(1);
                newValue = vertAlign;
            }
            else if (obj == _fontSizeCb)
            {
                try
                {
                   // new Integer(String) throws for text such as "abc" or " ", and the catch below
                   // leaves newValue null.
                   newValue = new Integer((String)_fontSizeCb.getSelectedItem());
                }catch(Exception _e) {
                   // Non-numeric input leaves newValue null.
                }

                // Unparsable, zero or negative sizes put the last stored size back and beep.
                // When no size was stored, the typed text stays in the box.
                if ((newValue == null) || ((Integer)newValue).intValue() <= 0)
                {
                    if (fontSize != null)
                    {
                        _fontSizeCb.putClientProperty("iTouchedIt", "true");
                        _fontSizeCb.setSelectedItem(fontSize.toString());
                    }
                    // Alert the user somehow, that data is invalid.
                    Toolkit.getDefaultToolkit().beep();
                    return;
                }
                else
                {
                    // A size equal to the stored one commits nothing, so reselecting "14" when 14
                    // is stored returns here.
                    if (fontSize != null &&
                        (((Integer)newValue).intValue() == fontSize.intValue()))
                        return;
                    style = "text.font.size";
                    fontSize = (Integer)newValue;
                }
            }
            else if (obj == _fontNameCb)
            {
                newValue =
                    _fontNameCb.getSelectedItem();

                // The blank entry and the family already stored both commit nothing.
                if (newValue == null ||
                    ((String)newValue).equals(" ") ||
                    ((String)newValue).equals(fontName)) return;

                style    = "text.font.name";
                fontName = (String)newValue;
            }
            else if (obj == _paddingFld)
            {
                String newVal = _paddingFld.getText();
                // Empty or all-space text returns at once, with no beep and no reset of the field.
                if (newVal.trim().equals("")) return;
                int iNewVal;
                try
                {
                    iNewVal = Integer.parseInt(newVal);
                }
                catch (NumberFormatException nfe)
                {
                    iNewVal = -1; // Non-numeric input is treated as invalid.
                }
                // Worked example: "-3" or "abc" both end with iNewVal below zero, so the field is
                // reset to the stored left inset, or to empty text when none is stored, and a beep
                // sounds; "8" becomes insets of 8 on all four sides.
                if (iNewVal < 0)
                {
                    _paddingFld.setText(padding  == null ? "" : ""+padding.left);
                    // Alert the user somehow, that data is invalid.
                    Toolkit.getDefaultToolkit().beep();
                    return;
                }
                else
                {
                    if (padding != null && padding.left == iNewVal)
                        return;
                    style = "insets";
                    padding = new ExtInsets(iNewVal, iNewVal, iNewVal, iNewVal);
                    newValue = padding;
                }
            }
            else if (obj == _txtColorBtn)
            {
                ExtColor newColor = _txtColorBtn._currentColor;
                // An identical colour object or one that equals the stored colour commits nothing.
                if (newColor == txtColor || newColor.equals(txtColor))
                    return;
                style = "text.color";
                txtColor = newColor;
                newValue = newColor;
            }

            // When obj is none of the controls above, style and newValue are both still null at
            // this call.
            _styleMod.setSelectedEntitiesAttribute(style, newValue);

            // The refresh runs at once because this code is on the event thread, and it stores the
            // new value as the control's "style" property for the next commit.
            setAttributes(fontStyle, fontSize, fontName,
                          horzAlign, vertAlign, txtColor, padding);
        }
    }

    // Make sure the other controls shut off.
    public void setEnabled(boolean bEnabled)
    {
        // The change is queued, so isEnabled checks made before the queued runnable runs still see
        // the previous state.
        new setEnabledOnSwingThread(bEnabled);
    }

    public class setEnabledOnSwingThread implements Runnable
    {
        protected boolean bEnabled;
        public setEnabledOnSwingThread(boolean _bEnabled)
        {
            bEnabled = _bEnabled;
            SwingUtilities.invokeLater(this);
        }

        /**
         * Disabling also makes the size box and padding field read-only and hands the toggle
         * buttons to setCompDisabled. Enabling turns everything back on and replays the stored
         * style values through setAttributes, which restores the selection states and recomputes
         * whether the math buttons may be enabled. superSetEnabled comes last in both cases.
         */
        public void run()
        {
            if (!bEnabled)
            {
                _fontSizeCb.setEnabled(false);
                _fontNameCb.setEnabled(false);
                _paddingFld.setEnabled(false);
                _tpMathCharSet.setEnabled(false);

                _fontSizeCb.setEditable(false);
                _paddingFld.setEditable(false);

                setCompDisabled(_boldBtn);
                setCompDisabled(_italicBtn);
                setCompDisabled(_underlineBtn);
                setCompDisabled(_alignLeftBtn);
                setCompDisabled(_alignRightBtn);
                setCompDisabled(_alignCenterBtn);
                setCompDisabled(_alignTopBtn);
                setCompDisabled(_alignVertCenterBtn);
                setCompDisabled(_alignBottomBtn);
                setCompDisabled(_txtColorBtn);
            }
            else
            {
                _fontSizeCb.setEnabled(true);
                _fontNameCb.setEnabled(true);
                _paddingFld.setEnabled(true);
                _tpMathCharSet.setEnabled(true);

                _fontSizeCb.setEditable(true);
                _paddingFld.setEditable(true);

                _boldBtn.setEnabled(true);
                _italicBtn.setEnabled(true);
                _underlineBtn.setEnabled(true);
                _alignLeftBtn.setEnabled(true);
                _alignRightBtn.setEnabled(true);
                _alignCenterBtn.setEnabled(true);
                _alignTopBtn.setEnabled(true);
                _alignVertCenterBtn.setEnabled(true);
                _alignBottomBtn.setEnabled(true);
                _txtColorBtn.setEnabled(true);

                Integer  fontStyle = (Integer)  _boldBtn.getClientProperty("style");
                Integer  fontSize  = (Integer)  _fontSizeCb.getClientProperty("style");
                String   fontName  = (String)   _fontNameCb.getClientProperty("style");
                Integer  horzTxtAlignment = (Integer) _alignLeftBtn.getClientProperty("style");
                Integer  verTxtAlignment  = (Integer) _alignTopBtn.getClientProperty("style");
                ExtColor txtColor          = (ExtColor)  _txtColorBtn.getClientProperty("style");
                ExtInsets padding = (ExtInsets)     _paddingFld.getClientProperty("style");

                setAttributes(fontStyle, fontSize, fontName,
                              horzTxtAlignment, verTxtAlignment, txtColor, padding);
            }
            superSetEnabled(bEnabled); 
        }
    }

    /**
     * Each grid button of a math popup reports here, with the character code in the event's
     * modifiers and a font family in the action command.
     */
    public void actionPerformed(ActionEvent evt)
    {
        // While editing text, insert the chosen math character.
        // The character code arrives in the event's modifiers.
        if (evt.getModifiers() >= 0 && _styleMod._currentCMap.isInTextEditMode())
        {
            // Only the first selected entity receives the character, and only when it is a
            // GraphicalNode.
            GraphicalEntity ge = (GraphicalEntity)
            _styleMod._currentCMap.getSelectedGraphicalEntitys().nextElement();

            if (ge instanceof GraphicalNode)
            {
                GraphicalNode gn = (GraphicalNode)ge;

                gn.addText((char)evt.getModifiers());

                gn.getSelectionStart();
                gn.getSelectionEnd();
                // The cursor position is read after the insert, so the new character sits just
                // before it.
                int cursPos  = gn.getCursorPos();

                // Selecting that one character lets the local styles below apply only to it; with
                // the cursor at 5, positions 4 to 5 are styled and the selection start then moves
                // back to 5.
                gn.setSelectionStart(cursPos - 1);
                gn.setSelectionEnd(cursPos);

                // Use the font named by the action command so the character renders.
                gn.localStylesAddStyleInfo(TextAttribute.FAMILY, evt.getActionCommand());
                // The character is also set to regular weight in the chosen family.
                gn.localStylesAddStyleInfo(TextAttribute.WEIGHT, TextAttribute.WEIGHT_REGULAR);

                gn.setSelectionStart(cursPos);

                // After the redraw, the map's window is brought to the front and the map takes
                // focus, so the user can keep typing in the node.
                _styleMod._currentCMap.redrawEntity(ge);
                _styleMod._currentCMap.getContainingCoreWnd().toFront();
                _styleMod._currentCMap.requestFocus();
            }
        }
    }


    /**
     * One popup button per MathButtons row, in table order, filled by the constructor.
     */
    protected Vector _vMathButtons = new Vector();
    /**
     * Each of these tables is the character data for one popup grid; every inner array is one row,
     * and rows hold two to four entries depending on the table.
     */
    public static final int[][] MathEquality =
    {{0x2264, 0x2265},{0x227A, 0x227B},{0x22B2, 0x22B3},{0x2260, 0x2261},{0x2248,0x2245},{0x221D, -1}};

    public static final int[][] MathOperator =
    {{0x00B1, 0x2213},{0x00D7, 0x00F7},{0x2217, 0x22C5},{0x2218, 0x2219},{0x2297,0x2295}};

    public static final int[][] MathArrow =
    {{0x2190, 0x2194, 0x2192},{0x2191, 0x2195, 0x2193},{0x21D0, 0x21D4, 0x21D2},{0x21D1, 0x21D5, 0x21D3},{0x21A6,0x21B2, 0x2329}};

    public static final int[][] MathSymbol =
    {{0x2202, 0x2207,0x221E},{0x2111, 0x211C, 0x2135},{0x2220, 0x22A5, 0x221F},{0x2113, 0x2118, 0x00B0},{0x210F,0x222B, 0x22C4},{0x220F, 0x2210, 0x2211}};

    public static final int[][] MathLogic =
    {{0x2234, 0x2235},{0x220A, 0x2203},{0x2200, 0x00AC},{0x2227, 0x2228}};

    public static final int[][] MathSet =
    {{0x2208, 0x2209},{0x222A, 0x2229},{0x22C3, 0x22C2},{0x2282, 0x2283},{0x2286,0x2287},{0x2284, 0x2205}};

    public static final int[][] MathGreekLower =
    {{0x03B1, 0x03B2, 0x03C7, 0x03B4},
     {0x03B5, 0x03D5, 0x03C6, 0x03B3},
     {0x03B7, 0x03B9, 0x03BA, 0x03BB},
     {0x03BC, 0x03BD, 0x03BF, 0x03C0},
     {0x03D6, 0x03B8, 0x03D1, 0x03C1},
     {0x03C3, 0x03C2, 0x03C4, 0x03C5},
     {0x03C9, 0x03BE, 0x03C8, 0x03B6}};

    public static final int[][] MathGreekUpper =
    {{0x0391, 0x0392, 0x03A7, 0x0394},
     {0x0395, 0x03A6, 0x0393, 0x0397},
     {0x0399, 0x039A, 0x039B, 0x039C},
     {0x039D, 0x039F, 0x03A0, 0x0398},
     {0x03A1, 0x03A3, 0x03A4, 0x03A5},
     {0x03A9, 0x039E, 0x03A8, 0x0396}};

    /**
     * Each row is an image base name, a font family string and a character table, read by the
     * constructor in this order and cast to String, String and int[][].
     */
    public static final Object[][] MathButtons =
    {{"Equality",    "Lucida Sans",   MathEquality},
     {"Operators",   "Lucida Sans",   MathOperator},
     {"Arrows",      "Lucida Sans",   MathArrow},
     {"Symbols",     "Lucida Sans",   MathSymbol},
     {"Logic",       "Lucida Sans",   MathLogic},
     {"Sets",        "Lucida Sans",   MathSet},
     {"GreekLower",  "Lucida Bright", MathGreekLower},
     {"GreekUpper",  "Lucida Bright", MathGreekUpper}};


}
