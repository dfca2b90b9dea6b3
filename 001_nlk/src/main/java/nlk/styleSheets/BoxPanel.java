/*
 * A Swing style panel for the selected nodes of the current concept map. It edits background and
 * shadow colour, border shape, and the background image and its draw mode, and it aligns or
 * stretches several selected nodes. setAttributes loads values into the controls on the event
 * dispatch thread and saves each one as a "style" client property. commitStyleChange runs off that
 * thread: it compares a control's current value with its saved property, sends any change through
 * the style module's setSelectedEntitiesAttribute, then calls setAttributes to refresh the
 * controls. Align and stretch work out new positions and post one
 * CMapModifyVectorOfEntitiesLocationEvt per action. Stretching keeps state between calls and
 * resets it when the selection changes, the axis boxes change, or a CMapChanged event comes from
 * another module.
 */
package nlk.styleSheets;

import core.util.CoreOptionPane;
import core.util.EventSynchronizer;
import core.util.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import nlk.base.DrawingContext;
import nlk.base.ExtColor;
import nlk.base.ExtIcon;
import nlk.base.ExtPoint;
import nlk.base.GraphicalEntity;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.PositionalEntity;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.cmap.CMapChangedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapModifyVectorOfEntitiesLocationEvt;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.event.resourceManager.GetPlaceInfoRepEvt;
import nlk.util.CMapComponent;
import nlk.util.ColorPickerButton;
import nlk.util.FolderFetcher;
import nlk.util.GeneralUtils;
import nlk.util.IconButtonInfo;
import nlk.util.IconPickerButton;
import nlk.util.ServerList;
import nlk.util.resourceChoosers.OpenDialog;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * The box style panel.  Allows user to change border shape and color, as well
 * as other nodes options (i.e., background color, image).
*/
public class BoxPanel extends StylePanel implements ActionListener {

	/**
	 * A Class to maintain information required for the stretching process
	*/
	public class StretchInfo {
		/**
		 * The node being stretched; the same object is also added to vStretchEntitys, which is
		 * used for membership and size checks.
		 */
		PositionalEntity pe = null;
		/**
		 * The node's location when tracking was last reset. Every stretch step scales from this
		 * saved point, not from the node's current spot, so rounding from earlier steps does not
		 * build up.
		 */
		Point ptOrigPos = new Point();
    }

    /**
	 * Constructor.  Loads the icons and labels and gets everything running.
	 *
	 */
	public BoxPanel(StyleSheetMod mod) {
		super(mod);
		// Every control is built inside this one try block; an exception is printed and
		// construction goes on to layoutPanel.
		try {
			String strIconPath = _i18n.getString("icons");
			ImageIcon colorIcon = null;
			ImageIcon colorIconHot = null;

			// Each icon path is the localized "icons" prefix with a file name appended.
			colorIcon = ImageLoader.getImageAsImageIcon(this, strIconPath + "fillColor.gif");
			_backColorBtn = new ColorPickerButton(colorIcon);
			fixUpButton(_backColorBtn, _i18n.getString("ObjectColorTip"));
			colorIcon = ImageLoader.getImageAsImageIcon(this, strIconPath + "shadowColor.gif");

			_shadowColorBtn = new ColorPickerButton(colorIcon);
			fixUpButton(_shadowColorBtn, _i18n.getString("ObjectShadowColorTip"));

			// Three border shape choices. The Integer values 1, 2 and 3 are what commitStyleChange
			// writes as "border.shape" and what setAttributes selects by value.
			IconButtonInfo bi[] = new IconButtonInfo[3];
			for (int i = 0; i < 3; i++)
				bi[i] = new IconButtonInfo();

			bi[0].buttonIcon = ImageLoader.getImageAsImageIcon(this, strIconPath + "square.gif");
			bi[1].buttonIcon = ImageLoader.getImageAsImageIcon(this, strIconPath + "roundRect.gif");
			bi[2].buttonIcon = ImageLoader.getImageAsImageIcon(this, strIconPath + "circle.gif");

			// getSelectedValue returns these values, and commitStyleChange compares them by
			// intValue with the saved shape.
			bi[0].value = new Integer(1);
			bi[1].value = new Integer(2);
			bi[2].value = new Integer(3);

			ImageIcon shape =
				ImageLoader.getImageAsImageIcon(this, strIconPath + "borderShape.gif");
			_shapeBtn = new IconPickerButton(bi, -1, shape);
			fixUpButton(_shapeBtn, _i18n.getString("ObjectShapeTip"));

			_backImageBtn = new JButton();
			_backImageBtn.setIcon(ImageLoader.getImageAsImageIcon(this, strIconPath + "addImg.gif"));
			fixUpButton(_backImageBtn, _i18n.getString("SetBackground"));
			_noBackImageBtn = new JButton();
			_noBackImageBtn.setIcon(
				ImageLoader.getImageAsImageIcon(this, strIconPath + "removeImg.gif"));
			fixUpButton(_noBackImageBtn, _i18n.getString("RemoveBackground"));
			_biFullBtn = new JButton();
			_biFullBtn.setIcon(
				ImageLoader.getImageAsImageIcon(this, strIconPath + "originalImgFont.gif"));
			fixUpButton(_biFullBtn, _i18n.getString("fullImageTip"));
			_biTileBtn = new JButton();
			_biTileBtn.setIcon(
				ImageLoader.getImageAsImageIcon(this, strIconPath + "tileImgFont.gif"));
			fixUpButton(_biTileBtn, _i18n.getString("tileImageTip"));
			_biCropBtn = new JButton();
			_biCropBtn.setIcon(
				ImageLoader.getImageAsImageIcon(this, strIconPath + "cropFitText.gif"));
			fixUpButton(_biCropBtn, _i18n.getString("cropImageIip"));
			_biScaleBtn = new JButton();
			_biScaleBtn.setIcon(
				ImageLoader.getImageAsImageIcon(this, strIconPath + "scaleFitConcept.gif"));
			fixUpButton(_biScaleBtn, _i18n.getString("scaleImageTip"));

			_moveScaleImageBtn = new JButton();
			_moveScaleImageBtn.setIcon(
				ImageLoader.getImageAsImageIcon(this, strIconPath + "repositionImg.gif"));
			fixUpButton(_moveScaleImageBtn, _i18n.getString("ManuallyRepositionBackground"));
			_cropImageBtn = new JButton();
			_cropImageBtn.setIcon(ImageLoader.getImageAsImageIcon(this, strIconPath + "cropImg.gif"));
			fixUpButton(_cropImageBtn, _i18n.getString("ManuallyCropBackground"));

			// Six align choices: the first three are horizontal-edge modes (AH_), the last three
			// vertical-edge modes (AV_). alignNodes switches on these values.
			IconButtonInfo biAlign[] = new IconButtonInfo[6];
			for (int i = 0; i < 6; i++)
				biAlign[i] = new IconButtonInfo();
			biAlign[0].buttonIcon = ImageLoader.getImageAsImageIcon(this, strIconPath + "AlignLeft.gif");
			biAlign[1].buttonIcon = ImageLoader.getImageAsImageIcon(this, strIconPath + "AlignCenter.gif");
			biAlign[2].buttonIcon = ImageLoader.getImageAsImageIcon(this, strIconPath + "AlignRight.gif");
			biAlign[3].buttonIcon = ImageLoader.getImageAsImageIcon(this, strIconPath + "AlignTop.gif");
			biAlign[4].buttonIcon =
				ImageLoader.getImageAsImageIcon(this, strIconPath + "AlignMiddle.gif");
			biAlign[5].buttonIcon =
				ImageLoader.getImageAsImageIcon(this, strIconPath + "AlignBottom.gif");

			biAlign[0].value = new Integer(AH_LEFT);
			biAlign[1].value = new Integer(AH_CENTER);
			biAlign[2].value = new Integer(AH_RIGHT);
			biAlign[3].value = new Integer(AV_TOP);
			biAlign[4].value = new Integer(AV_CENTER);
			biAlign[5].value = new Integer(AV_BOTTOM);

			biAlign[0].text = _i18n.getString("Align_Left_text");
			biAlign[1].text = _i18n.getString("Align_Center_text");
			biAlign[2].text = _i18n.getString("Align_Right_text");
			biAlign[3].text = _i18n.getString("Align_Top_text");
			biAlign[4].text = _i18n.getString("Align_Middle_text");
			biAlign[5].text = _i18n.getString("Align_Bottom_text");
			biAlign[5].toolTip = "Align the bottoms of the selected Nodes";
			ImageIcon align =
				ImageLoader.getImageAsImageIcon(this, strIconPath + "Align.gif");
			_alignModeBtn = new IconPickerButton(biAlign, -1, align);

			fixUpButton(_alignModeBtn, _i18n.getString("ObjectAlignTip"));

			_spaceEvenlyRBtn = new JCheckBox(_i18n.getString("alignSpaceEvenly"));
			// Space evenly enables the fixed-gap box, and the fixed-gap box enables the gap field.
			// The same rule is applied again at the end of setAttributes.
			_spaceEvenlyRBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					if (_spaceEvenlyRBtn.isSelected()) {
						_fixedGapRBtn.setEnabled(true);
						if (_fixedGapRBtn.isSelected()) {
							_gapTxt.setEnabled(true);
						} else {
							_gapTxt.setEnabled(false);
						}
					} else {
						_fixedGapRBtn.setEnabled(false);
						_gapTxt.setEnabled(false);
					}
				}
			});
			_fixedGapRBtn = new JCheckBox(_i18n.getString("alignFixedGap"));
			// Only switches the gap field; this listener does not look at the space-evenly box.
			_fixedGapRBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					_fixedGapRBtn.setEnabled(true);
					if (_fixedGapRBtn.isSelected()) {
						_gapTxt.setEnabled(true);
					} else {
						_gapTxt.setEnabled(false);
					}
				}
			});
			// A default gap of 22. alignNodes writes the same value back when the text will not
			// parse as an int.
			_gapTxt = new JTextField("22");
			_gapTxt.setHorizontalAlignment(JTextField.RIGHT);
			// Both start disabled because the space-evenly box starts unchecked.
			_fixedGapRBtn.setEnabled(false);
			_gapTxt.setEnabled(false);
			_lessStretchBtn = new JButton();
			_lessStretchBtn.setIcon(
				ImageLoader.getImageAsImageIcon(this, strIconPath + "reduceStrech.gif"));
			fixUpButton(_lessStretchBtn, _i18n.getString("ObjectShrinkTip"));

			// Slider action events reach this panel's actionPerformed, which turns slider movement
			// into calls to stretchSelectedNodes.
			_stretchSlider = new StretchSlider();
			_stretchSlider.addActionListener(this);
			_stretchSlider.setToolTipText(_i18n.getString("ObjectStretchSliderTip"));

			_moreStretchBtn = new JButton();
			_moreStretchBtn.setIcon(
				ImageLoader.getImageAsImageIcon(this, strIconPath + "expandStrech.gif"));
			fixUpButton(_moreStretchBtn, _i18n.getString("ObjectStretchTip"));

			// Both axis boxes start checked to match the true defaults of bHorz and bVert, so the
			// first stretch is not reset by an axis mismatch.
			_horizontalStretchBtn = new JCheckBox(_i18n.getString("stretchHorz"), true);
			_horizontalStretchBtn.setToolTipText(_i18n.getString("ObjectStretchHorzTip"));

			_verticalStretchBtn = new JCheckBox(_i18n.getString("stretchVert"), true);
			_verticalStretchBtn.setToolTipText(_i18n.getString("ObjectStretchVertTip"));

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Layout runs after the try block; the panel then registers handleCMapChanged for
		// CMapChanged events.
		layoutPanel();

		// listen for any CMapChanged events so we can clean up our vectors, etc.
		mod._core.registerForModuleEvt(mod, new CMapChangedEvt(), this, "handleCMapChanged", 5);
	}

	/* layoutPanel
	 *
	 *	Layout this Panel
	 */
	public void layoutPanel() {
		Font f = new Font("SansSerif", Font.PLAIN, 10);
		// A horizontal box holds two vertical columns: colour, shadow and shape on the left;
		// background image, align and stretch on the right.
		Box b1 = Box.createHorizontalBox();
		this.setLayout(new BorderLayout());
		this.add(b1);

		Box column1 = Box.createVerticalBox();
		Box column2 = Box.createVerticalBox();
		b1.add(column1);

		b1.add(createExpandingHorizontalSpace());
		b1.add(column2);

		b1.add(createExpandingVerticalSpace());

		Box bbgColor = Box.createHorizontalBox();
		Box bbgShadow = Box.createHorizontalBox();
		Box bgShape = Box.createHorizontalBox();
		column1.add(bbgColor);
		column1.add(bbgShadow);
		column1.add(bgShape);

		Box bbgImg = Box.createHorizontalBox();
		Box align = Box.createHorizontalBox();
		Box stretch = Box.createHorizontalBox();

		column2.add(bbgImg);
		column2.add(createExpandingVerticalSpace());
		column2.add(align);
		column2.add(createExpandingVerticalSpace());
		column2.add(stretch);

		// background color button
		TitledBorder bgColorBorder =
			BorderFactory.createTitledBorder(
				new EtchedBorder(),
				_i18n.getString("colorLabel"),
				TitledBorder.LEFT,
				TitledBorder.TOP,
				_dlgFont);
		bbgColor.setBorder(bgColorBorder);
		bbgColor.add(createExpandingVerticalSpace());
		bbgColor.add(_backColorBtn);
		bbgColor.add(createExpandingVerticalSpace());

		TitledBorder shadowColorBorder =
			BorderFactory.createTitledBorder(
				new EtchedBorder(),
				_i18n.getString("shadowLabel"),
				TitledBorder.LEFT,
				TitledBorder.TOP,
				_dlgFont);
		bbgShadow.setBorder(shadowColorBorder);
		bbgShadow.add(createExpandingVerticalSpace());
		bbgShadow.add(_shadowColorBtn);
		bbgShadow.add(createExpandingVerticalSpace());

		// border shape button
		TitledBorder bgShapeBorder =
			BorderFactory.createTitledBorder(
				new EtchedBorder(),
				_i18n.getString("shapeLabel"),
				TitledBorder.LEFT,
				TitledBorder.TOP,
				_dlgFont);
		bgShape.setBorder(bgShapeBorder);
		bgShape.add(createExpandingVerticalSpace());
		bgShape.add(_shapeBtn);
		bgShape.add(createExpandingVerticalSpace());

		// background image button
		TitledBorder bgImgBorder =
			BorderFactory.createTitledBorder(
				new EtchedBorder(),
				_i18n.getString("backgroundImageLabel"),
				TitledBorder.LEFT,
				TitledBorder.TOP,
				_dlgFont);
		bbgImg.setBorder(bgImgBorder);

		Box b_backImages = Box.createVerticalBox();
		Box b_backImgTypes1 = Box.createVerticalBox();
		Box b_backImgTypes2 = Box.createVerticalBox();
		Box b_backImgTypes3 = Box.createVerticalBox();

		// The vertical separators are twice one image button's height, so each spans a column of
		// two stacked buttons.
		int hght = 2 * _biFullBtn.getPreferredSize().height;
		JSeparator sep;
		Dimension dim;

		bbgImg.add(createExpandingHorizontalSpace());
		bbgImg.add(b_backImages);

		bbgImg.add(createStaticHorizontalSpace(3));
		sep = new JSeparator(JSeparator.VERTICAL);
		dim = sep.getPreferredSize();
		dim.height = hght;
		sep.setPreferredSize(dim);
		// The maximum size is capped too, so BoxLayout does not grow the separator. A copy is
		// passed so the preferred and maximum sizes are not the same Dimension object.
		sep.setMaximumSize(new Dimension(dim));
		bbgImg.add(sep);
		bbgImg.add(createStaticHorizontalSpace(3));

		bbgImg.add(b_backImgTypes1);
		bbgImg.add(createStaticHorizontalSpace(3));
		bbgImg.add(b_backImgTypes2);
		bbgImg.add(createStaticHorizontalSpace(3));

		sep = new JSeparator(JSeparator.VERTICAL);
		dim = sep.getPreferredSize();
		dim.height = hght;
		sep.setPreferredSize(dim);
		sep.setMaximumSize(new Dimension(dim));
		bbgImg.add(sep);
		bbgImg.add(createStaticHorizontalSpace(3));

		bbgImg.add(b_backImgTypes3);
		bbgImg.add(createExpandingHorizontalSpace());

		b_backImages.add(createExpandingVerticalSpace());
		b_backImages.add(_backImageBtn);
		b_backImages.add(createExpandingVerticalSpace());
		b_backImages.add(_noBackImageBtn);
		b_backImages.add(createExpandingVerticalSpace());

		b_backImgTypes1.add(createExpandingVerticalSpace());
		b_backImgTypes1.add(_biFullBtn);
		b_backImgTypes1.add(createExpandingVerticalSpace());
		b_backImgTypes1.add(_biTileBtn);
		b_backImgTypes1.add(createExpandingVerticalSpace());

		b_backImgTypes2.add(createExpandingVerticalSpace());
		b_backImgTypes2.add(_biCropBtn);
		b_backImgTypes2.add(createExpandingVerticalSpace());
		b_backImgTypes2.add(_biScaleBtn);
		b_backImgTypes2.add(createExpandingVerticalSpace());

		b_backImgTypes3.add(createExpandingVerticalSpace());
		b_backImgTypes3.add(_moveScaleImageBtn);
		b_backImgTypes3.add(createExpandingVerticalSpace());
		b_backImgTypes3.add(_cropImageBtn);
		b_backImgTypes3.add(createExpandingVerticalSpace());

		////////////////////////
		// ALIGN

		TitledBorder alignBorder =
			BorderFactory.createTitledBorder(
				new EtchedBorder(),
				_i18n.getString("alignLabel"),
				TitledBorder.LEFT,
				TitledBorder.TOP,
				_dlgFont);
		// The empty border adds one pixel of padding below the titled etched border around the
		// align group.
		CompoundBorder cb =
			BorderFactory.createCompoundBorder(alignBorder, BorderFactory.createEmptyBorder(0, 0, 1, 0));
		align.setBorder(cb);

		// align buttons
		_spaceEvenlyRBtn.setBorder(null);
		_spaceEvenlyRBtn.setFont(_dlgFont);
		_spaceEvenlyRBtn.setOpaque(false);

		_fixedGapRBtn.setBorder(null);
		_fixedGapRBtn.setFont(_dlgFont);
		_fixedGapRBtn.setOpaque(false);

		// Distance between aligned objects
		_gapTxt.setFont(_dlgFont);
		// The minimum, preferred and maximum sizes are all 20 by 18, so BoxLayout keeps the gap
		// field at that size. Each gets its own Dimension.
		Dimension size = new Dimension(20, 18);
		_gapTxt.setMinimumSize(size);
		_gapTxt.setPreferredSize(new Dimension(size));
		_gapTxt.setMaximumSize(new Dimension(size));

		// Layout the align components
		Box alignLeftBox = Box.createVerticalBox();
		alignLeftBox.setBackground(Color.red);
		Box alignBox1 = Box.createHorizontalBox();
		Box alignBox3 = Box.createHorizontalBox();

		// add to box panel
		align.add(_alignModeBtn);
		align.add(createStaticHorizontalSpace(2));
		align.add(alignLeftBox);
		alignLeftBox.add(alignBox1);
		alignLeftBox.add(alignBox3);

		// add like this in order to keep everything left justified
		alignBox1.add(_spaceEvenlyRBtn);
		// The trailing glue takes the spare width, so the checkbox stays at the left edge.
		alignBox1.add(createExpandingHorizontalSpace());
		alignBox3.add(_fixedGapRBtn);
		alignBox3.add(_gapTxt);
		alignBox3.add(createExpandingHorizontalSpace());

		////////////////////
		// Stretch

		TitledBorder stretchBorder =
			BorderFactory.createTitledBorder(
				new EtchedBorder(),
				_i18n.getString("stretchLabel"),
				TitledBorder.LEFT,
				TitledBorder.TOP,
				_dlgFont);
		stretch.setBorder(stretchBorder);

		// Stretch Buttons
		_horizontalStretchBtn.setFont(_dlgFont);
		// A one-pixel empty border replaces the checkbox's default border so the two axis boxes
		// stack tightly.
		_horizontalStretchBtn.setBorder(new EmptyBorder(1, 1, 1, 1));
		_horizontalStretchBtn.setOpaque(false);

		_verticalStretchBtn.setFont(_dlgFont);
		_verticalStretchBtn.setBorder(new EmptyBorder(1, 1, 1, 1));
		_verticalStretchBtn.setOpaque(false);

		Dimension sz2 = new Dimension(50, 18);

		//Layout the Stretch Components
		Box strBox1 = Box.createVerticalBox();

		// Add to us
		stretch.add(_lessStretchBtn);
		// The slider sits between the shrink and grow buttons; the two axis checkboxes stack to
		// their right in strBox1.
		stretch.add(_stretchSlider);
		stretch.add(_moreStretchBtn);
		stretch.add(strBox1);
		stretch.add(createExpandingHorizontalSpace());

		strBox1.add(_horizontalStretchBtn);
		strBox1.add(_verticalStretchBtn);
	}

	/** Encapsulation of call to Swing thread while maintaining intent.
	 * This class makes the call to setAttributes on the swing thread.
	*/
	public class setAttributesOnSwingThread implements Runnable {
		/** Sets up the attributes data and fires this swing thread off */
		public setAttributesOnSwingThread(ExtColor backColor, Icon backImg, Integer backImgDM, ExtColor shadowColor, Integer shape) {
			// Saves the arguments for run; the constructor schedules itself, so callers need no
			// reference to the object.
			this.backColor = backColor;
			this.backImg = backImg;
			this.backImgDM = backImgDM;
			this.shadowColor = shadowColor;
			this.shape = shape;
			// invokeLater queues run on the event dispatch thread and returns at once.
			SwingUtilities.invokeLater(this);
		}
		
		/** Body of thread, calls setAttributes with supplied parameters */
		public void run() {
			// Runs on the event dispatch thread, so the thread check in setAttributes passes and
			// the update goes ahead.
			setAttributes(backColor, backImg, backImgDM, shadowColor, shape);
		}
		
		protected ExtColor backColor;
		protected Icon backImg;
		protected Integer backImgDM;
		protected ExtColor shadowColor;
		protected Integer shape;
		
	}

	/**
	 * Makes sure the values that have been passed in are set on the StyleSheetPanels.
	 *
	*/
	public void setAttributes(ExtColor backColor, Icon backImg, Integer backImgDM, ExtColor shadowColor, Integer shape) {
		// When called off the event dispatch thread, this queues itself there and returns at once,
		// so the controls update later, not when the call returns.
		if (!SwingUtilities.isEventDispatchThread()) {
			new setAttributesOnSwingThread(backColor, backImg, backImgDM, shadowColor, shape);
			return;
		}
		
		/** Handle case where the style has been cleared out **/
		_backColorBtn.putClientProperty("style", backColor);
		if (backColor == null) {
			// A null style shows the panel's own background colour, so the button looks empty.
			_backColorBtn.setColor(new ExtColor(getBackground()));
		} else {
			_backColorBtn.setColor(backColor);
		}

		// The shadow button is re-enabled on every update, even after the panel was disabled.
		_shadowColorBtn.putClientProperty("style", shadowColor);
		_shadowColorBtn.setEnabled(true);
		if (shadowColor == null) {
			_shadowColorBtn.setColor(new ExtColor(getBackground()));
		} else {
			_shadowColorBtn.setColor(shadowColor);
		}

		// shape may be null; the picker is asked to select whatever value was given.
		_shapeBtn.putClientProperty("style", shape);
		_shapeBtn.setSelectedValue(shape);

		_backImageBtn.putClientProperty("style", backImg);
		// The draw mode is stored as "styleDM" beside the image, and both are read back by
		// commitStyleChange.
		_backImageBtn.putClientProperty("styleDM", backImgDM);
		_backImageBtn.setEnabled(true);

		// draw mode 1 means the background image is not drawn
		if (backImg != null && (backImgDM == null || backImgDM.intValue() != 1)) {
			// An image that is drawn turns on the removal and draw mode buttons. Exactly one mode
			// button is selected for modes 2, 3, 4, 5 or null: null or 5 selects full, 2 tile, 4
			// crop, 3 scale. For example, backImgDM 3 selects only the scale button; any other
			// value selects none.
			_noBackImageBtn.setEnabled(true);
			_biFullBtn.setEnabled(true);
			_biTileBtn.setEnabled(true);
			_biCropBtn.setEnabled(true);
			_biScaleBtn.setEnabled(true);

			// The reposition and manual-crop buttons stay disabled in both branches and in
			// setEnabled.
			_moveScaleImageBtn.setEnabled(false);
			_cropImageBtn.setEnabled(false);
			_biFullBtn.setSelected((backImgDM == null || backImgDM.intValue() == 5));
			_biTileBtn.setSelected((backImgDM != null && backImgDM.intValue() == 2));
			_biCropBtn.setSelected((backImgDM != null && backImgDM.intValue() == 4));
			_biScaleBtn.setSelected((backImgDM != null && backImgDM.intValue() == 3));

		} else {
			// No image, or draw mode 1: every image option except adding one is disabled and
			// cleared.
			_noBackImageBtn.setEnabled(false);
			_biFullBtn.setEnabled(false);
			_biTileBtn.setEnabled(false);
			_biCropBtn.setEnabled(false);
			_biScaleBtn.setEnabled(false);

			_biFullBtn.setSelected(false);
			_biTileBtn.setSelected(false);
			_biCropBtn.setSelected(false);
			_biScaleBtn.setSelected(false);
			_moveScaleImageBtn.setEnabled(false);
			_cropImageBtn.setEnabled(false);
		}
		// Each of the four mode buttons is passed to the inherited updateToggleBtn after its
		// selected flag has been set.
		updateToggleBtn(_biFullBtn);
		updateToggleBtn(_biTileBtn);
		updateToggleBtn(_biCropBtn);
		updateToggleBtn(_biScaleBtn);
		
		// The align picker is cleared on every update, so no earlier alignment shows as chosen.
		_alignModeBtn.setSelectedValue(null);
		
		// enable and disable as appropriate align and stretch area
		Enumeration en = _styleMod.getCurrentCMapComponent().getSelectedGraphicalEntitys();
		
		// Counts the selected PositionalEntity objects and stops at two, since only "at least two"
		// matters. Other kinds of selected entities are ignored.
		int count = 0;
		while (count < 2 && en.hasMoreElements()) {
			Object obj = en.nextElement();
			if (obj instanceof PositionalEntity) {
				count++;
			}
		}
		// With zero or one positional node, every align and stretch control is disabled; with two
		// or more, all are enabled.
		if (count < 2) { // Can't align or stretch a single selected Node.
			_alignModeBtn.setEnabled(false);
			_spaceEvenlyRBtn.setEnabled(false);
			_lessStretchBtn.setEnabled(false);
			_stretchSlider.setEnabled(false);
			_moreStretchBtn.setEnabled(false);
			_horizontalStretchBtn.setEnabled(false);
			_verticalStretchBtn.setEnabled(false);
		} else {
			_alignModeBtn.setEnabled(true);
			_spaceEvenlyRBtn.setEnabled(true);
			_lessStretchBtn.setEnabled(true);
			_stretchSlider.setEnabled(true);
			_moreStretchBtn.setEnabled(true);
			_horizontalStretchBtn.setEnabled(true);
			_verticalStretchBtn.setEnabled(true);
		}

		// Repeats the space-evenly listener rule against the new enabled state. When fewer than
		// two nodes are selected, space evenly was just disabled, so the fixed-gap box and the gap
		// field are disabled too.
		if (_spaceEvenlyRBtn.isEnabled() && _spaceEvenlyRBtn.isSelected()) {
			_fixedGapRBtn.setEnabled(true);
			if (_fixedGapRBtn.isSelected()) {
				_gapTxt.setEnabled(true);
			} else {
				_gapTxt.setEnabled(false);
			}
		} else {
			_fixedGapRBtn.setEnabled(false);
			_gapTxt.setEnabled(false);
		}
	}

	/** Encapsulation of call to commitStyleChange while maintaining intent.
	 * This class makes the call to commitStyleChange on the non-Swing thread
	*/
	public class commitStyleChangeOnNonSwingThread implements Runnable {
		/** Sets up the relevant variables and fires off the thread */
		public commitStyleChangeOnNonSwingThread(Object source, int changeMode) {
			// Saves the source control and mode for run; changeMode is passed through unchanged.
			this.obj = source;
			this.selection = changeMode;

			// A new daemon thread is started for each commit, so model updates, dialogs and the
			// blocking place-info query below run off the event dispatch thread. A daemon thread
			// does not keep the JVM alive.
			Thread thr = new Thread(this, "BoxPanel-CommitStyle");
			thr.setDaemon(true);
			thr.start();
		}
		
		/** Function called in this thread to effect changes to go off */
		public void run() {
			// On this thread the event dispatch check in commitStyleChange fails, so the commit
			// goes ahead.
			commitStyleChange(obj, selection);
		}

		protected Object obj;
		protected int selection;
	}
	
	/**
	 * Makes sure that the changes that have been made on our panel are set on the model.
	 */
	public void commitStyleChange(Object source, int changeMode) {
		// A disabled panel commits nothing.
		if (!isEnabled()) {
			return;
		}

		// A call from the event dispatch thread is moved to a new background thread and returns at
		// once.
		if (SwingUtilities.isEventDispatchThread()) {
			new commitStyleChangeOnNonSwingThread(source, changeMode);
			return;
		}

		// The last committed values are read from the client properties that setAttributes saved.
		// Each branch below replaces only the value it changes, and all five go to setAttributes
		// at the end.
		ExtColor backColor = (ExtColor) _backColorBtn.getClientProperty("style");
		Icon backImg = (Icon) _backImageBtn.getClientProperty("style");
		Integer backImgDM = (Integer) _backImageBtn.getClientProperty("styleDM");
		ExtColor shadowColor = (ExtColor) _shadowColorBtn.getClientProperty("style");
		Integer shape = (Integer) _shapeBtn.getClientProperty("style");

		String commitAttr = null;
		Object commitValue = null;
		// One ObjectId is shared by every setSelectedEntitiesAttribute call in this commit. For
		// example, the shadow colour and the has-shadow flag carry the same action id.
		ObjectId actionId = new ObjectId();

		// Changed the background color
		{
			// If the picked colour equals the saved one, nothing happens. A null saved colour or a
			// null picked colour always counts as a change.
			if (source == _backColorBtn) {
				if (backColor != null && _backColorBtn._currentColor != null &&
					_backColorBtn._currentColor.equals(backColor)) {
					return; // not actually a change
				}
				backColor = _backColorBtn._currentColor;
				commitAttr = "background.color";
				commitValue =backColor;
			} else if (source == _shadowColorBtn) {

				// A shadow change writes two attributes: "border.shadow.color" at once, then
				// "border.has.shadow" as the commit. That flag is true only for a non-null colour
				// that is not transparent; a transparent colour commits false.
				if (shadowColor != null && _shadowColorBtn._currentColor != null &&
					_shadowColorBtn._currentColor.equals(shadowColor)) {

					System.out.println("No Change in shadow Color!");
					return; // NO CHANGE IN VALUE
				}

				shadowColor = _shadowColorBtn._currentColor;
				_styleMod.setSelectedEntitiesAttribute("border.shadow.color", shadowColor, actionId);
				System.out.println("Shadow Color is " + ((shadowColor == null) ? "null" : shadowColor.toString()) + " isTrans = " + ((shadowColor != null && shadowColor.isTransparent()) ? "TRUE" : "FALSE"));
				System.out.println("Shadow is " + ((shadowColor != null && !shadowColor.isTransparent()) ? "On" : "Off"));

				commitAttr = "border.has.shadow";
				commitValue = new Boolean((shadowColor != null && !shadowColor.isTransparent()));

			} else if (source == _shapeBtn) {
				// Shapes are compared by int value. A null saved or picked shape always counts as
				// a change.
				Integer val = (Integer) _shapeBtn.getSelectedValue();
				if (shape != null && val != null && val.intValue() == shape.intValue()) {
					return; // NO CHANGE IN VALUE
				}
				shape = val;
				commitAttr = "border.shape";
				commitValue = shape;
			} else if (source == _backImageBtn) {
				// Replacing an existing image first asks for confirmation with Yes and No options;
				// the commit goes on only when showMessage returns 0.
				if (backImg != null) {
					// Do you want to ...
					String blah[] = {
						_i18n.getString("Yes"),
						_i18n.getString("No")
					};

					// Display the new panel
					int n =
						CoreOptionPane.showMessage(
							_styleMod._coreWnd,
							_i18n.getString("changeBackgroundImage"),
							_i18n.getString("changeBackgroundImageText"),
							blah,
							_i18n.getString("selectLabel"));

					if (n != 0) {
						return;
					}
				}

				// Finds where the image chooser should open. First it asks the folder fetcher for
				// resource info based on the map's cached server and project ids.
				CMapComponent comp = _styleMod.getCurrentCMapComponent();
				FolderFetcher folderF = _styleMod.getFolderFetcher();

				ResourceInfo ri =
					comp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
				ResourceInfo startRI = null;

				ViewEntry startNode = null;
				try {
					{
						startRI =
							folderF.getResourceInfo(
								ri.getCachedServerId(),
								ri.getCachedProjectId(),
								ri.getCachedProjectId(),
								"guess",
								"guess",
								null);
						startNode = new ViewEntry(startRI);
					}
				} catch (Exception e) {

					// If that throws, it falls back. When the map's server id matches the local
					// one by string form, it opens at the local info. Otherwise it posts a
					// GetPlaceInfoEvt to the map's server and blocks until one GetPlaceInfoRepEvt
					// reply gives a place to open at.
					try {
						ResourceInfo rirep = folderF.getLocalInfo();
						ObjectId oidCMapRef, oidVueCMap = null;
						ObjectId oidLocal = rirep.getCachedServerId();
						oidCMapRef = ri.getCachedServerId();

						if (oidLocal.toString().equals(oidCMapRef.toString())) {
							startNode = new ViewEntry(rirep);
						} else {
							ServerInfo si =
								ServerList.getServerList().getServerInfo(ri.getCachedServerId());

							GetPlaceInfoEvt evt = new GetPlaceInfoEvt(_styleMod, si, "guess", "guess", null);
							EventSynchronizer syn = new EventSynchronizer(_styleMod._core, _styleMod);
							syn.addEventToPost(evt);
							syn.addExpectedReplyEvent(new GetPlaceInfoRepEvt());
							syn.setNrExpectedReplies(1);
							syn.setTimeout(-1);
							syn.go(0L, 17);
							GetPlaceInfoRepEvt rep = (GetPlaceInfoRepEvt) syn.getReplyEvent();
							PlaceInfo pi = rep._placeInfo;
							startNode = new ViewEntry(pi);
						}
					} catch (Exception e2) {
						// If the fallback also fails, startNode stays null and the chooser opens
						// with no start entry.
						e2.printStackTrace();
						startNode = null;
					}
				}

				OpenDialog d = new OpenDialog(folderF, 4, _styleMod._coreWnd, startNode);
				d.setTitle(_i18n.getString("setBackgroundImage"));
				d.centerOnCoreWnd();
				// Only a showDlg result of 1 goes on. A null selection, an image that will not
				// load, or an ExtIcon that Java cannot show ends the commit with nothing written.
				if (d.showDlg() == 1) {
					ResourceInfo ri2 = d.getSelectedItem();
					if (ri2 == null) {
						return;
					}
					backImg = (Icon) _styleMod.getImage(ri2);
					if (backImg == null || !((ExtIcon) backImg).isImageSupportedByJava()) {
						return;
					}
					System.out.println("SS: Commiting change in background image");
				} else {
					return; // the chooser was cancelled
				}

				commitAttr = "background.bitmap";
				commitValue = backImg;
				// If there was no draw mode, or mode 1 (not drawn), mode 5 is written first. That
				// is the value the full-image button commits, so the new image appears.
				if (backImgDM == null || backImgDM.intValue() == 1) {
					backImgDM = new Integer(5);
					_styleMod.setSelectedEntitiesAttribute(
						"background.bitmap.draw_mode",
						backImgDM,
						actionId);
				}
			} else if (source == _noBackImageBtn) {
				// Removal writes draw mode 1 and then commits a null "background.bitmap". With no
				// image, nothing is written, but setAttributes still refreshes the controls.
				if (backImg != null) {
					commitAttr = "background.bitmap";
					backImg = null;
					commitValue = null;
					backImgDM = new Integer(1);
					_styleMod.setSelectedEntitiesAttribute("background.bitmap.draw_mode", backImgDM, actionId);
				}
			} else if (source == _biFullBtn) {
				// The four mode buttons commit 5 (full), 3 (scale), 2 (tile) and 4 (crop), the
				// same values setAttributes uses to pick the selected button. They commit without
				// checking for a change.
				commitAttr = "background.bitmap.draw_mode";
				commitValue = backImgDM = new Integer(5);
			} else if (source == _biScaleBtn) {
				commitAttr = "background.bitmap.draw_mode";
				commitValue = backImgDM = new Integer(3);
			} else if (source == _biTileBtn) {
				commitAttr = "background.bitmap.draw_mode";
				commitValue = backImgDM = new Integer(2);
			} else if (source == _biCropBtn) {
				commitAttr = "background.bitmap.draw_mode";
				commitValue = backImgDM = new Integer(4);
			} else if (source == _alignModeBtn) {
				// Align and stretch commit no attribute; they post location events themselves, and
				// the closing setAttributes still refreshes the controls.
				alignNodes();
			} else if (source == _lessStretchBtn) {
				// Each click moves the stretch factor by 0.10 down or up, using the same path as a
				// slider click.
				stretchSelectedNodes(-CLICK_STRETCH_PERCENTAGE);
			} else if (source == _moreStretchBtn) {
				stretchSelectedNodes(CLICK_STRETCH_PERCENTAGE);
			}

			// At most one attribute is committed here; other writes, such as the shadow colour or
			// draw mode, were made above with the same actionId.
			if (commitAttr != null) {
				System.out.println("SS: Committing " + commitAttr);
				_styleMod.setSelectedEntitiesAttribute(commitAttr, commitValue, actionId);
			}
			// Called from this background thread, setAttributes queues itself on the event
			// dispatch thread. It stores the new values as client properties and updates the
			// enabled state of the controls.
			setAttributes(backColor, backImg, backImgDM, shadowColor, shape);
		}
	}

	/* setEnabled
	 *
	 *	Override setEnabled to disable swing components.
	*/
	public void setEnabled(boolean bEnabled) {
		// Always deferred through invokeLater, so the controls and the panel's enabled flag change
		// after this call returns, not during it.
		new setEnabledOnSwingThread(bEnabled);
	}

	/** Encapsulation of call to superSetEnabled while maintaining intent.
	 * This class makes the call to superSetEnabled on the swing thread.
	*/
	public class setEnabledOnSwingThread implements Runnable {
		public setEnabledOnSwingThread(boolean bEnabled) {
			this.bEnabled = bEnabled;
			SwingUtilities.invokeLater(this);
		}

		public void run() {
			// Disabling passes the buttons to the inherited setCompDisabled and calls
			// setEnabled(false) directly on the checkboxes, slider and gap field. The gap field is
			// also made read-only.
			if (bEnabled == false) {
				setCompDisabled(_backColorBtn);
				setCompDisabled(_shadowColorBtn);
				setCompDisabled(_shapeBtn);
				setCompDisabled(_backImageBtn);
				setCompDisabled(_noBackImageBtn);
				setCompDisabled(_biFullBtn);
				setCompDisabled(_biTileBtn);
				setCompDisabled(_biCropBtn);
				setCompDisabled(_biScaleBtn);
				setCompDisabled(_moveScaleImageBtn);
				setCompDisabled(_cropImageBtn);
				setCompDisabled(_alignModeBtn);
				_spaceEvenlyRBtn.setEnabled(false);
				_fixedGapRBtn.setEnabled(false);
				_gapTxt.setEnabled(false);
				_gapTxt.setEditable(false);
				setCompDisabled(_lessStretchBtn);
				_stretchSlider.setEnabled(false);
				setCompDisabled(_moreStretchBtn);
				_horizontalStretchBtn.setEnabled(false);
				_verticalStretchBtn.setEnabled(false);
			} else {
				// Enabling turns on the basic buttons and disables align and stretch. It then
				// calls setAttributes with the saved client properties, which decides the image,
				// align and stretch controls from the image state and how many nodes are selected.
				_backColorBtn.setEnabled(true);
				_shadowColorBtn.setEnabled(true);
				_shapeBtn.setEnabled(true);
				_backImageBtn.setEnabled(true);
				_noBackImageBtn.setEnabled(true);
				_biFullBtn.setEnabled(true);
				_biTileBtn.setEnabled(true);
				_biCropBtn.setEnabled(true);
				_biScaleBtn.setEnabled(true);
				// These two stay disabled, as they do in setAttributes.
				_moveScaleImageBtn.setEnabled(false);
				_cropImageBtn.setEnabled(false);

				// Disable align and stretch
				_alignModeBtn.setEnabled(false);
				_gapTxt.setEditable(true);
				_spaceEvenlyRBtn.setEnabled(false);
				_lessStretchBtn.setEnabled(false);
				_stretchSlider.setEnabled(false);
				_moreStretchBtn.setEnabled(false);
				_horizontalStretchBtn.setEnabled(false);
				_verticalStretchBtn.setEnabled(false);

				ExtColor backColor = (ExtColor) _backColorBtn.getClientProperty("style");
				Icon backImg = (Icon) _backImageBtn.getClientProperty("style");
				Integer backImgDM = (Integer) _backImageBtn.getClientProperty("styleDM");
				ExtColor shadowColor = (ExtColor) _shadowColorBtn.getClientProperty("style");
				Integer shape = (Integer) _shapeBtn.getClientProperty("style");

				setAttributes(backColor, backImg, backImgDM, shadowColor, shape);
			}
			// The panel's own state is passed to the inherited superSetEnabled last, after the
			// child controls have been set.
			superSetEnabled(bEnabled);
		}
		protected boolean bEnabled;
	}

	/* actionPerformed
	 *
	 *	Handles the events of the stretch slider
	 */
	public void actionPerformed(ActionEvent event) {
		// Only events from the stretch slider are handled; the shrink and grow buttons reach
		// stretchSelectedNodes through commitStyleChange.
		if (event.getSource() != _stretchSlider) {
			return;
		}
		int sliderPos = _stretchSlider.getSliderPos();
		// "slider_finished" sets iLastSliderPos back to 0, so the next drag counts its changes
		// from zero. No nodes are moved.
		if (event.getActionCommand().equalsIgnoreCase("slider_finished")) {
			iLastSliderPos = 0;
			return;
		}
		// "slider_clicked" uses the whole slider position as the percent change and does not
		// update iLastSliderPos.
		if (event.getActionCommand().equalsIgnoreCase("slider_clicked")) {
			stretchSelectedNodes(sliderPos);
			return;
		}

		// Any other command is a drag step, and only the change since the last event is applied.
		// For example, positions 5 then 12 stretch by 5 and then 7, a total of 12 percent points.
		stretchSelectedNodes(sliderPos - iLastSliderPos);
		iLastSliderPos = sliderPos;
	}

	/**
	 * When a CMapChanged event occurs, we know that we should clear out the vectors of stretch info
	 * no matter what, because any changes therein are old, and would result in errors were we 
	 * to continue to move selected Nodes that previously may have been stretched.
	*/
	public void handleCMapChanged(CMapChangedEvt event) {
		// Have observe all CMapChanged Events so we can reset ourselves when needed.
		if (event.getOriginatingModule() != _styleMod) {
			// Only events from other modules clear the list. Moves this module posted leave
			// tracking in place, so a drag keeps scaling from the same saved positions. An empty
			// list makes the next stretchSelectedNodes see unknown entities and reset.
			vStretchEntitys.removeAllElements();
		}
	}

	/**
	 * Each colour, shape and image control keeps its last committed model value in client
	 * properties, written by setAttributes.
	 */
	private ColorPickerButton _backColorBtn;
	private ColorPickerButton _shadowColorBtn;
	private IconPickerButton _shapeBtn;
	private JButton _backImageBtn;
	private JButton _noBackImageBtn;
	private JButton _biFullBtn;
	private JButton _biTileBtn;
	private JButton _biCropBtn;
	private JButton _biScaleBtn;
	private JButton _moveScaleImageBtn;
	private JButton _cropImageBtn;

	// align stuff
	private IconPickerButton _alignModeBtn;
	/**
	 * The space-evenly, fixed-gap and gap controls are read by alignNodes; their enabled states
	 * follow the chain kept by the listeners and setAttributes.
	 */
	private JCheckBox _spaceEvenlyRBtn;
	private JCheckBox _fixedGapRBtn;
	private JTextField _gapTxt;

	//stretch stuff
	private JButton _lessStretchBtn;
	private StretchSlider _stretchSlider;
	private JButton _moreStretchBtn;
	private JCheckBox _horizontalStretchBtn;
	private JCheckBox _verticalStretchBtn;

	// Stuff for stretch code
	protected int iLastSliderPos = 0;
	/**
	 * The center of the union of the tracked nodes' bounds at the last reset, used as the fixed
	 * point of scaling. It is null when nothing is tracked.
	 */
	protected Point ptCenter = null;
	protected Vector vStretchEntitys = new Vector(11); // Holds Entitys when multiple EO's are selected
	/**
	 * Holds one StretchInfo per entry of vStretchEntitys, in the same order, with each node's
	 * saved position.
	 */
	protected Vector vStretchInfos = new Vector(11); // holds the StretchInfo of each entity
	/**
	 * The running scale factor, where 1 means the original layout; each stretch adds percent /
	 * 100.
	 */
	protected double dLastPercent = 1; // this tell the amount that the objects were stretched by by Thumb Movement
	/**
	 * The axis flags used by the last stretch. A mismatch with the checkboxes forces a reset.
	 */
	protected boolean bHorz = true;
	protected boolean bVert = true;

	// Alignment Constants
	public static final int AH_LEFT = 0;
	/**
	 * The align values double as IconPickerButton values and as switch cases in alignNodes.
	 */
	public static final int AH_CENTER = 1;
	public static final int AH_RIGHT = 2;

	public static final int AV_TOP = 3;
	public static final int AV_CENTER = 4;
	public static final int AV_BOTTOM = 5;

	/**
	 * Percent points per click of the shrink or grow buttons, for a change of 0.10 in the scale
	 * factor.
	 */
	protected static final int CLICK_STRETCH_PERCENTAGE = 10;

	/**
	 * Function to implement stretching in both the horizontal and vertical by
	 * the supplied percentage amount, each time Nodes supplied to the service are
	 * moved in accordance with the amount they should be moved.  This call is 
	 * made on the non-swing thread.
	 * @param percent The amount (in percent) to stretch the nodes
	*/
	protected synchronized void stretchSelectedNodes(int percent) {

		// It is synchronized because slider events and button commits can call it from different
		// threads, and both read and replace the stretch state fields.
		CMapComponent comp = _styleMod.getCurrentCMapComponent();
		Enumeration en = comp.getSelectedGraphicalEntitys();
		DrawingContext dc = comp.getDrawingContext();
		Vector vEntitys = null;
		boolean bReset = false;

		// Changing which axes are stretched starts a new run from the nodes' current positions.
		if (bHorz != _horizontalStretchBtn.isSelected() || bVert != _verticalStretchBtn.isSelected()) {
			// Our mode has changed in the middle of things.
			bReset = true;
		}
		bHorz = _horizontalStretchBtn.isSelected();
		bVert = _verticalStretchBtn.isSelected();

		double dPercent = ((double) percent) / 100.0D;
		// With both boxes unchecked, both axes are stretched.
		if (!(bHorz || bVert)) {
			bVert = bHorz = true;
		}

		vEntitys = new Vector(vStretchInfos.size());
		// Collects the selected positional nodes; any node that is not tracked yet forces a reset.
		while (en.hasMoreElements()) {
			Object obj = en.nextElement();
			if (obj instanceof PositionalEntity) {
				vEntitys.add(obj);
				if (!vStretchEntitys.contains(obj)) {
					bReset = true;
				}
			}
		}
		// A change in count, such as a node being deselected, also forces a reset.
		if (vEntitys.size() != vStretchEntitys.size()) {
			bReset = true;
		}

		// should we clear?
		if (bReset) {

			// A reset starts a new run: the factor goes back to 1, and every node's current
			// position and bounds are saved again.
			iLastSliderPos = 0;
			ptCenter = null;
			dLastPercent = 1.0d;
			Rectangle r = null;
			vStretchInfos = new Vector(vEntitys.size());
			vStretchEntitys = new Vector(vEntitys.size());
			// Compute the center
			for (Enumeration ene = vEntitys.elements(); ene.hasMoreElements(); ) {
				StretchInfo si = new StretchInfo();
				si.pe = (PositionalEntity) ene.nextElement();
				si.ptOrigPos.x = si.pe.getX();
				si.ptOrigPos.y = si.pe.getY();

				// update the center
				Rectangle rt = ((GraphicalEntity) si.pe).getBounds(dc);
				if (r == null) {
					r = rt;
				} else {
					r.add(rt);
				}

				// Do recording
				vStretchInfos.add(si);
				vStretchEntitys.add(si.pe);
			}

			if (r != null) {
				// The center is cut down to whole pixels.
				ptCenter = new Point((int) r.getCenterX(), (int) r.getCenterY());
			}
		}

		// Now move em!
		if (ptCenter == null || vStretchInfos == null || vStretchInfos.isEmpty()) {
			ptCenter = null;
			dLastPercent = 1.0d;
			vStretchInfos = new Vector(11);
			return;
		}
		// For example, a reset then one grow click gives 1.0 + 0.10 = 1.10, and a node at x 200
		// with center x 100 moves to (200 - 100) * 1.10 + 100 = 210. A second click gives 1.20 and
		// x 220; a shrink click from 1.0 gives 0.90 and x 190.
		double dCurrentPercent = dLastPercent + dPercent;

		// Since we are moving the objects, lets do it right with stuff
		// like undo and full messages.
		CMapModifyVectorOfEntitiesLocationEvt evt = new CMapModifyVectorOfEntitiesLocationEvt(_styleMod);
		// The first move after a reset gets a null action id; later moves in the same run use
		// CMapEvt.ignoreActionId.
		evt._actionId = (bReset) ? null : CMapEvt.ignoreActionId;
		evt._cmapComp = comp;
		// The entities and the point values are paired by index; the points are built in
		// vStretchInfos order.
		evt._vEntities = vEntitys;
		evt._vExtPointValues = new Vector(vStretchInfos.size());

		for (int i = 0; i < vStretchInfos.size(); i++) {
			StretchInfo si = (StretchInfo) vStretchInfos.elementAt(i);
			ExtPoint np = new ExtPoint(si.ptOrigPos.x, si.ptOrigPos.y);
			// Only checked axes are scaled; an unchecked axis keeps the saved coordinate. The
			// result is cut to an int after scaling.
			if (bHorz) {
				// scale the distance from the center
				np.x = (int) (((double) (si.ptOrigPos.x - ptCenter.x)) * dCurrentPercent) + ptCenter.x;
			}
			if (bVert) {
				np.y = (int) (((double) (si.ptOrigPos.y - ptCenter.y)) * dCurrentPercent) + ptCenter.y;
			}
			evt._vExtPointValues.add(np);
		}
		// A failed post is printed, and dLastPercent is still moved forward to the new factor.
		try {
			_styleMod._core.postModuleEvt(evt);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// remember the last percentage
		dLastPercent = dCurrentPercent;
	}

	/**
	 * Function to take the supplied align mode and compute where the selected nodes should lie
	 * on the non-Swing thread.
	*/
	protected void alignNodes() {
		// The picked align mode comes from the picker as an Integer.
		int alignMode = ((Integer) _alignModeBtn.getSelectedValue()).intValue();
		CMapComponent comp = _styleMod.getCurrentCMapComponent();
		Enumeration en = comp.getSelectedGraphicalEntitys();
		DrawingContext dc = comp.getDrawingContext();
		Vector vEntitys = null;
		// isVertical is true for left, center and right alignment. It picks the axis passed to
		// sortEntitysByCoords and the axis along which even spacing places the nodes.
		boolean isVertical = (alignMode == AH_LEFT) || (alignMode == AH_CENTER) || (alignMode == AH_RIGHT);

		vEntitys = new Vector(11);

		while (en.hasMoreElements()) {
			Object obj = en.nextElement();
			if (obj instanceof PositionalEntity) {
				vEntitys.add(obj);
			}
		}

		// vChanges is attached to the event before it is filled. The loop adds one point for each
		// node, so the event holds them all by the time it is posted.
		Vector vChanges = new Vector(vEntitys.size() - 1);

		// sort
		Vector realInfo = GeneralUtils.sortEntitysByCoords(vEntitys, isVertical, 1, dc);

		// this fires a Bunch of Location Events all at once
		CMapModifyVectorOfEntitiesLocationEvt evt = new CMapModifyVectorOfEntitiesLocationEvt(_styleMod);
		// realInfo is the sorted list and also the event's entity list, so removing the first node
		// below takes it out of the event too.
		evt._cmapComp = comp;
		evt._vEntities = realInfo;
		evt._vExtPointValues = vChanges;

		// doalignment
		PositionalEntity pe = (PositionalEntity) realInfo.elementAt(0); //master
		// The first node in sorted order is the reference: it does not move, and the rest align to
		// its bounds. The event then lists only the other nodes, in the same order as their points
		// in vChanges.
		realInfo.removeElementAt(0);

		Rectangle rMaster = ((GraphicalEntity) pe).getBounds(dc);
		Point offset = null;

		// Fixed gap counts only when its box is both enabled and checked.
		boolean evenSpace = _spaceEvenlyRBtn.isSelected();
		boolean fixedGap = (_fixedGapRBtn.isEnabled() && _fixedGapRBtn.isSelected() ? true : false);
		int gap = 0;
		if (evenSpace) {
			if (fixedGap) {
				try {
					// Text that will not parse is replaced with 22, and 22 is used.
					gap = Integer.parseInt(_gapTxt.getText());
				} catch (Exception ec) {
					_gapTxt.setText("22");
					gap = 22;
				}
			} else {
				// get gap of old space
				Rectangle rSlave = ((GraphicalEntity) realInfo.elementAt(0)).getBounds(dc);
				if (isVertical) {
					gap = rSlave.y - (rMaster.y + rMaster.height);
				} else {
					gap = rSlave.x - (rMaster.x + rMaster.width);
				}
				if (gap <= 0) {
					gap = 1;
				}
			}
		}

		// start is the first free coordinate past the reference on the spacing axis. For example,
		// x 50 plus width 80 plus gap 10 gives 140.
		int start = rMaster.x + rMaster.width + gap;
		if (isVertical) {
			start = rMaster.y + rMaster.height + gap;
		}

		// there is no give and take in a Point, so I will use an extPoint just so I can get x,y quickly
		for (Enumeration ene = realInfo.elements(); ene.hasMoreElements(); ) {
			PositionalEntity subPe = (PositionalEntity) ene.nextElement();

			Rectangle rSlave = ((GraphicalEntity) subPe).getBounds(dc);
			ExtPoint loc = new ExtPoint(subPe.getX(), subPe.getY()); // upper left corner of subentity
			// offsetSub is the distance from the node's bounds corner to its location. Alignment
			// works on bounds, and adding the offset turns the result back into a location. For
			// example, AH_CENTER with a reference at x 100 and width 200 and a node 60 wide puts
			// the bounds at 100 + 70 = 170.
			Point offsetSub = new Point(loc.x - rSlave.x, loc.y - rSlave.y);
			// The point is added before it is changed; it is the same object, so the event posts
			// the values set below.
			vChanges.add(loc);
			// handle the alignment cases
			switch (alignMode) {
				case AH_LEFT :
					loc.x = (rMaster.x + offsetSub.x); // aligning left edges offsets are zero
					break;
				case AH_CENTER :
					loc.x = (rMaster.x + ((rMaster.width - rSlave.width) / 2) + offsetSub.x);
					break;
				case AH_RIGHT :
					loc.x = (rMaster.x + rMaster.width) - rSlave.width + offsetSub.x;
					break;
				case AV_TOP :
					loc.y = (rMaster.y + offsetSub.y);
					break;
				case AV_CENTER :
					loc.y = (rMaster.y + ((rMaster.height - rSlave.height) / 2) + offsetSub.y);
					break;
				case AV_BOTTOM :
					loc.y = (rMaster.y + rMaster.height) - rSlave.height + offsetSub.y;
					break;
			}

			// space all of the subbies evenly across
			if (evenSpace) {
				// Each node goes at start, and start moves on by the node's size plus the gap. For
				// example, start 140, widths 60 and gap 10 give 140, then 210.
				if (isVertical) {
					loc.y = start + offsetSub.y;
					start = start + gap + rSlave.height;
				} else {
					loc.x = start + offsetSub.x;
					start = start + gap + rSlave.width;
				}
			}
		}

		// All moved nodes go out in one event; a failure is printed, and the stretch list is then
		// not cleared.
		try {
			_styleMod._core.postModuleEvt(evt);

			// Forget the stretch tracking information of the moved entities.  handleCMapChanged
			// is not called since this call might not result in CMapChanged being fired.
			vStretchEntitys.removeAllElements();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
