/*
 * Swing panel of chart display options. When parent is null it reads and writes the global data
 * configuration; otherwise it uses the parent chart's settings. Each checkbox listener writes its
 * new state to the same store it was initialised from, and most then start a redraw on a
 * background thread. The inner VariationPanel handles the variation reference and unit, and the
 * spinner handles the right-hand space. In per-chart mode an apply button removes the chart's own
 * values, reloads the widgets from the global configuration and repaints.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.graphiques.FrameRequest;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.commun.i18n.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.SystemUtils;

/**
 * The ChangeListener side serves only the right-space spinner.
 */
public class TopBarState extends JPanel implements ChangeListener {
	/**
	 * Null selects global-preferences mode. The apply button and the price-level radio are added
	 * only when this is non-null.
	 */
	private BaseChartPanel parent;
	private VariationPanel varType;
	private JSpinner decEchelle;
	private JCheckBox timeLeftBox;
	private JCheckBox decalageBox;
	private JCheckBox indicBox;
	private JCheckBox dbdBox;
	private JCheckBox positionBox;
	private JCheckBox orderBox;
	private JCheckBox moveBox;
	private JCheckBox moveTypeBox;
	private JCheckBox dividendBox;

	/**
	 * Always the global store. reloadSettings and VariationPanel.reloadFromConfig read only from
	 * it, whatever parent is.
	 */
	private Configuration config = PreferencesStore.getInstance().getDataConfiguration();
	
	public TopBarState(BaseChartPanel parent) {
		this.parent = parent;
		this.setLayout(new MigLayout("wrap 1"));
		this.setOpaque(false);
		
		this.timeLeftBox = new JCheckBox(Messages.get("lib.time.bar.left"));
		timeLeftBox.setOpaque(false);
		// Every option checkbox below follows this pattern except moveBox and moveTypeBox: the
		// initial state comes from global config without a parent and from the chart settings with
		// one, and the listener writes back to that same store.
		if (parent == null)
			timeLeftBox.setSelected(config.getBoolean("time.left", true));
		else
			timeLeftBox.setSelected(parent.getSettings().getBoolean("time.left", true));
		timeLeftBox.addActionListener(e -> {
			if (parent == null)
				config.setProperty("time.left", timeLeftBox.isSelected());
			else
				parent.getSettings().setBoolean("time.left", timeLeftBox.isSelected());
		});
		
		this.dividendBox = new JCheckBox(Messages.get("lib.dividend.active"));
		dividendBox.setOpaque(false);
		if (parent == null)
			dividendBox.setSelected(config.getBoolean("dividend.onoff", false));
		else
			dividendBox.setSelected(parent.getSettings().getBoolean("dividend.onoff", false));
		// Dividends change the data as well as the drawing. Globally a recompute request is
		// dispatched; for one chart, its data source is reloaded.
		dividendBox.addActionListener(e -> {
			if (parent == null) {
				config.setProperty("dividend.onoff", dividendBox.isSelected());
				notifyDividendChange();
			} else {
				parent.getSettings().setBoolean("dividend.onoff", dividendBox.isSelected());
				parent.reload(parent.getSettings().getDataSource());
			}
		});
	
		this.decalageBox = new JCheckBox(Messages.get("lib.keep.shift.graph"));
		decalageBox.setOpaque(false);
		if (parent == null)
			decalageBox.setSelected(config.getBoolean("keep.shift.graph", false));
		else 
			decalageBox.setSelected(parent.getSettings().getBoolean("keep.shift.graph"));
		// No redraw is started, so the new value is only picked up by later chart actions.
		decalageBox.addActionListener(e -> {
			if (parent == null) {
				config.setProperty("keep.shift.graph", decalageBox.isSelected());
			} else
				parent.getSettings().setBoolean("keep.shift.graph", decalageBox.isSelected());
		});

		this.indicBox = new JCheckBox(Messages.get("lib.show.indic.value"));
		indicBox.setOpaque(false);
		if (parent == null)
			indicBox.setSelected(config.getBoolean("show.indic.value", false));
		else
			indicBox.setSelected(parent.getSettings().getBoolean("show.indic.value"));
		indicBox.addActionListener(e -> {
			if (parent == null)
				config.setProperty("show.indic.value", indicBox.isSelected());
			else
				parent.getSettings().setBoolean("show.indic.value", indicBox.isSelected());
			refreshScreen();
		});
		
		this.dbdBox = new JCheckBox(Messages.get("lib.show.dbd.graph"));
		dbdBox.setOpaque(false);
		if (parent == null)
			dbdBox.setSelected(config.getBoolean("dbd", false));
		else
			dbdBox.setSelected(parent.getSettings().getBoolean("dbd"));
		dbdBox.addActionListener(e -> {
			if (parent == null)
				config.setProperty("dbd", dbdBox.isSelected());
			else
				parent.getSettings().setBoolean("dbd", dbdBox.isSelected());
			refreshScreen();
		});

		this.positionBox = new JCheckBox(Messages.get("lib.show.position.graph"));
		positionBox.setOpaque(false);
		if (parent == null)
			positionBox.setSelected(config.getBoolean("show.ptf.position", true));
		else
			positionBox.setSelected(parent.getSettings().getBoolean("show.ptf.position", true));
		positionBox.addActionListener(e -> {
			if (parent == null)
				config.setProperty("show.ptf.position", positionBox.isSelected());
			else
				parent.getSettings().setBoolean("show.ptf.position", positionBox.isSelected());
			refreshScreen();
		});

		this.orderBox = new JCheckBox(Messages.get("lib.show.order.graph"));
		orderBox.setOpaque(false);
		if (parent == null)
			orderBox.setSelected(config.getBoolean("show.ptf.order", true));
		else
			orderBox.setSelected(parent.getSettings().getBoolean("show.ptf.order", true));
		orderBox.addActionListener(e -> {
			if (parent == null)
				config.setProperty("show.ptf.order", orderBox.isSelected());
			else
				parent.getSettings().setBoolean("show.ptf.order", orderBox.isSelected());
			refreshScreen();
		});

		// varAlertBox is declared further down as a field, so its position does not affect use
		// here.
		this.varAlertBox = new JCheckBox(Messages.get("lib.show.var.alert.horiz"));
		varAlertBox.setOpaque(false);
		if (parent == null)
			varAlertBox.setSelected(config.getBoolean("show.var.alert.horiz", true));
		else
			varAlertBox.setSelected(parent.getSettings().getBoolean("show.var.alert.horiz", true));
		varAlertBox.addActionListener(e -> {
			if (parent == null)
				config.setProperty("show.var.alert.horiz", varAlertBox.isSelected());
			else
				parent.getSettings().setBoolean("show.var.alert.horiz", varAlertBox.isSelected());
			refreshScreen();
		});
		
		// Both frame-movement options always go to the global config, even for a chart panel, and
		// trigger no redraw.
		this.moveBox = new JCheckBox(Messages.get("lib.move.all.frames"));
		moveBox.setOpaque(false);
		moveBox.setSelected(config.getBoolean("move.all.frames", true));
		moveBox.addActionListener(e -> {
			config.setProperty("move.all.frames", moveBox.isSelected());
		});
		
		this.moveTypeBox = new JCheckBox(Messages.get("lib.move.type.frames"));
		moveTypeBox.setOpaque(false);
		moveTypeBox.setSelected(config.getBoolean("move.type.frames", true));
		moveTypeBox.addActionListener(e -> {
			config.setProperty("move.type.frames", moveTypeBox.isSelected());
		});
		
		this.varType = new VariationPanel();
		
		// The stored global value is the default, and a chart's own getRightSpace replaces it.
		// SpinnerNumberModel throws IllegalArgumentException if this value is outside 1 to 500.
		int spval = config.getInt("gra.space.last", ColorSettingsPanel.defaultLength);
		if (parent != null)
			spval = parent.getSettings().getRightSpace();
		SpinnerNumberModel spinnerModel = new SpinnerNumberModel(spval, 1, 500, 1);
		decEchelle = new JSpinner(spinnerModel);
		decEchelle.addChangeListener(this);
		
		JButton reset = Buttons.createButton(Messages.get("verb.apply"));
		reset.setToolTipText(Messages.get("tip.pref.color2"));
		// This listener dereferences parent without a check; it is only reachable because the
		// button is added only when parent is non-null. For example, with global dividends false
		// and the chart's flag true, old == !true gives true, so a recompute is dispatched after
		// the reset.
		reset.addActionListener(e -> {
			boolean old = config.getBoolean("dividend.onoff", false);
			// the dividend setting of this graph differs from the global one
			boolean dividend = old == !parent.getSettings().getBoolean("dividend.onoff", false);
			// The reset must run before reloadSettings so the chart's dropped values no longer
			// override what the widgets show.
			resetGraphSettings();
			reloadSettings();
			if (dividend)
				notifyDividendChange();
			repaintGraph();
		});
		
		this.add(timeLeftBox);
		this.add(dividendBox);
		this.add(varType);
		// split 3 puts the label, the spinner and the pixels label on one row.
		this.add(new JLabel(Messages.get("lib.right.space")),"split 3, gapleft 0.5u");
		this.add(decEchelle,"gapleft 2u");
		this.add(new JLabel("pixels"),"gapleft 2u");
		this.add(indicBox);
		this.add(decalageBox);
		// These three boxes are still built and wired on commodities platforms; they are only left
		// out of the layout.
		if (!PlatformInfo.isCommodities()) {
			this.add(dbdBox);
			this.add(positionBox);
			this.add(orderBox);
		}
		this.add(varAlertBox);
		if (!PlatformInfo.isPlatform() && !PlatformInfo.isCommodities() && !SystemUtils.IS_OS_MAC_OSX) {
			this.add(moveBox);
			this.add(moveTypeBox);
		}
		// The empty pushy label takes the spare vertical space so the apply row sits at the
		// bottom.
		if (this.parent != null) {
			this.add(new JLabel(),"pushy");
			this.add(new JLabel(Messages.get("lib.defaultcolors2")), "gapleft 5, split");
			this.add(reset, "gapleft 20, wrap");
		}
	}
	
	private JCheckBox varAlertBox;

	/**
	 * Global mode stores the raw spinner value under gra.space.last, while chart mode stores an
	 * int under space.last. A repaint follows for any source.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		if (e.getSource() == decEchelle) {
			if (parent == null)
				config.setProperty("gra.space.last", decEchelle.getModel().getValue());
			else
				parent.getSettings().setInt("space.last", ((Number)decEchelle.getModel().getValue()).intValue());
		}
		repaintGraph();
	}
	
	/**
	 * Removing through keySet() drops the matching entries from the chart's properties. Clearing
	 * the level object stops resolveVarValue from forcing the price-level reference.
	 */
	private void resetGraphSettings() {
		parent.getSettings().getProperties().keySet()
			.removeIf(
					s -> ("gra.keep.shift.graph".equals(s) || "gra.time.left".equals(s) || "gra.dividend.onoff".equals(s)
					|| "gra.show.arrow.var".equals(s) || "gra.var.intra.veille".equals(s))
					|| "gra.dbd".equals(s) || "gra.show.ptf.position".equals(s) || "gra.show.indic.value".equals(s)
					|| "gra.show.ptf.order".equals(s) || "gra.show.var.alert.horiz".equals(s)
					|| "gra.space.last".equals(s) || "gra.var.last.unit".equals(s));
		parent.getSettings().setLevelObject((ObjetGraphique)null);
	}
	
	/**
	 * setSelected on these buttons fires no ActionEvent, so the checkbox listeners do not write
	 * the reloaded values back to the chart settings.
	 */
	private void reloadSettings() {
		timeLeftBox.setSelected(config.getBoolean("time.left", true));
		indicBox.setSelected(config.getBoolean("show.indic.value", false));
		decalageBox.setSelected(config.getBoolean("keep.shift.graph", false));
		dbdBox.setSelected(config.getBoolean("dbd", false));
		positionBox.setSelected(config.getBoolean("show.ptf.position", true));
		orderBox.setSelected(config.getBoolean("show.ptf.order", true));
		varAlertBox.setSelected(config.getBoolean("show.var.alert.horiz", true));
		varType.reloadFromConfig();
		dividendBox.setSelected(config.getBoolean("dividend.onoff", false));
		// The listener is detached so that setValue does not trigger stateChanged, which would
		// write space.last to the chart and repaint mid-reload.
		decEchelle.removeChangeListener(this);
		int spval = config.getInt("gra.space.last", ColorSettingsPanel.defaultLength);
		decEchelle.setValue(spval);
		decEchelle.addChangeListener(this);
		// Writes the spinner's value back to the global key so it holds a value even if it was
		// missing before.
		config.setProperty("gra.space.last", decEchelle.getModel().getValue());
	}
	
	/**
	 * Inside the anonymous Thread, this is the thread object, and that is what FrameRequest
	 * receives. Without a screen listener the parent is asked to update directly.
	 */
	private void refreshScreen() {
		new Thread(){
			@Override
			public void run() {
				if (ContexteBourse.getEcranListener()!= null) {
					ContexteBourse.getEcranListener().dispatch(new FrameRequest(this, AbstractGraphPanel.onlyRedrawMode, null));
				} else {
					parent.updateDisplay(DividendDialog.defaultMode);
				}
			}
		}.start();
	}
	
	/**
	 * Global mode repaints every chart through the screen listener; in every other case the parent
	 * repaints itself.
	 */
	private void repaintGraph() {
		new Thread(() -> {
			if (parent == null && ContexteBourse.getEcranListener() != null) {
				ContexteBourse.getEcranListener().repaintAll();
			} else {
				parent.repaintGraph();
			}
		}).start();
	}
	
	/**
	 * Uses computeRedrawMode rather than the onlyRedrawMode used by refreshScreen.
	 */
	private void notifyDividendChange() {
		new Thread() {
			@Override
			public void run() {
				ContexteBourse.getEcranListener().dispatch(
						new FrameRequest(this, AbstractGraphPanel.computeRedrawMode, null));
			}
		}.start();
	}
	
	/**
	 * A non-static inner class, so it shares parent and config with the outer panel and must be
	 * built after both are set.
	 */
	private class VariationPanel extends JPanel implements ActionListener {
		private JCheckBox varEnableBox;
		private JRadioButton veilleBox;
		private JRadioButton ouvertureBox;
		private JRadioButton levelBox;
		private JRadioButton varPcBox;
		private JRadioButton varEcartBox;
		
		public VariationPanel() {
			this.setLayout(new MigLayout("wrap 1, ins 0"));
			this.setOpaque(false);
			
			this.varEnableBox = new JCheckBox(Messages.get("lib.affpcvariation"));
			varEnableBox.setHorizontalAlignment(SwingConstants.CENTER);
			varEnableBox.setOpaque(false);
			varEnableBox.setActionCommand("show.arrow.var");
			if (parent == null)
				varEnableBox.setSelected(config.getBoolean("show.arrow.var", true));
			else
				varEnableBox.setSelected(parent.getSettings().getBoolean("show.arrow.var", true));
			varEnableBox.addActionListener(this);
			
			// The reference is always read from global config. In chart mode, resolveVarValue uses
			// this value only as the fallback default.
			Object prop = config.getProperty("var.intra.veille");
			int idx = parseVarType(String.valueOf(prop));
			// the mnemonic holds the variation reference: 0 previous close, 1 open, 2 price level
			this.veilleBox = new JRadioButton(Messages.get("lib.lastclose"));
			veilleBox.setOpaque(false);
			veilleBox.setMnemonic(0);
			// The reference and unit choices stay disabled while the variation display is off.
			// actionPerformed and reloadFromConfig keep this in step.
			veilleBox.setEnabled(varEnableBox.isSelected());
			if (parent == null)
				veilleBox.setSelected(idx == 0);
			else
				veilleBox.setSelected(resolveVarValue(idx) == 0);
			veilleBox.addActionListener(this);
			veilleBox.setActionCommand("radio.var.type");
			
			this.ouvertureBox = new JRadioButton(Messages.get("lib.priceopen"));
			ouvertureBox.setOpaque(false);
			ouvertureBox.setMnemonic(1);
			ouvertureBox.setEnabled(varEnableBox.isSelected());
			if (parent == null)
				ouvertureBox.setSelected(idx == 1);
			else
				ouvertureBox.setSelected(resolveVarValue(idx) == 1);
			ouvertureBox.addActionListener(this);
			ouvertureBox.setActionCommand("radio.var.type");
			
			this.levelBox = new JRadioButton(Messages.get("lib.pricelevel"));
			levelBox.setOpaque(false);
			levelBox.setMnemonic(2);
			levelBox.setEnabled(varEnableBox.isSelected());
			if (parent == null)
				levelBox.setSelected(idx == 2);
			else
				levelBox.setSelected(resolveVarValue(idx) == 2);
			levelBox.addActionListener(this);
			levelBox.setActionCommand("radio.var.type");
			
			ButtonGroup varTypeGroup = new ButtonGroup();
			varTypeGroup.add(veilleBox);
			varTypeGroup.add(ouvertureBox);
			varTypeGroup.add(levelBox);
			
			// the mnemonic holds the variation unit: 0 percent, 1 difference
			this.varPcBox = new JRadioButton(Messages.get("word.percent"));
			varPcBox.setOpaque(false);
			varPcBox.setMnemonic(0);
			varPcBox.setEnabled(varEnableBox.isSelected());
			// The unit is stored as a boolean: true means percent (mnemonic 0), false means
			// difference.
			if (parent == null)
				varPcBox.setSelected(config.getBoolean("var.last.unit", true));
			else
				varPcBox.setSelected(parent.getSettings().getBoolean("var.last.unit", true));
			varPcBox.addActionListener(this);
			varPcBox.setActionCommand("radio.var.unit");
			this.varEcartBox = new JRadioButton(Messages.get("lib.write.according"));
			varEcartBox.setOpaque(false);
			varEcartBox.setMnemonic(1);
			varEcartBox.setEnabled(varEnableBox.isSelected());
			if (parent == null)
				varEcartBox.setSelected(!config.getBoolean("var.last.unit", true));
			else
				varEcartBox.setSelected(!parent.getSettings().getBoolean("var.last.unit", true));
			varEcartBox.addActionListener(this);
			varEcartBox.setActionCommand("radio.var.unit");
			
			ButtonGroup varTypeGroup2 = new ButtonGroup();
			varTypeGroup2.add(varPcBox);
			varTypeGroup2.add(varEcartBox);
			
			this.add(varEnableBox);
			
			this.add(veilleBox, "gapleft 50, split 3, sgx larg");
			this.add(ouvertureBox, "gapleft 20");
			// In global mode the level radio stays in its group but is not shown. A blank label
			// ends the row so the unit radios start on a new line.
			if (parent != null)
				this.add(levelBox, "gapleft 20");
			else
				this.add(new JLabel(), "wrap");
			this.add(varPcBox, "gapleft 50, split 2, sgx larg");
			this.add(varEcartBox, "gapleft 20");
		}
		
		/**
		 * Each button's action command selects its branch, and every branch ends with a redraw
		 * request.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			if ("show.arrow.var".equals(e.getActionCommand())) {
				if (parent == null)
					config.setProperty("show.arrow.var", varEnableBox.isSelected());
				else
					parent.getSettings().setBoolean("show.arrow.var", varEnableBox.isSelected());
				veilleBox.setEnabled(varEnableBox.isSelected());
				ouvertureBox.setEnabled(varEnableBox.isSelected());
				levelBox.setEnabled(varEnableBox.isSelected());
				varPcBox.setEnabled(varEnableBox.isSelected());
				varEcartBox.setEnabled(varEnableBox.isSelected());
			} else if ("radio.var.type".equals(e.getActionCommand())) {
				JRadioButton radioEvent = (JRadioButton)e.getSource();
				if (parent == null)
					config.setProperty("var.intra.veille", radioEvent.getMnemonic());
				else {
					parent.getSettings().setInt("var.intra.veille", radioEvent.getMnemonic());
					// Choosing previous close or open clears the level object; otherwise
					// resolveVarValue would keep returning 2.
					if (radioEvent.getMnemonic() == 0 || radioEvent.getMnemonic() == 1)
						parent.getSettings().setLevelObject((ObjetGraphique)null);
				}
			} else if ("radio.var.unit".equals(e.getActionCommand())) {
				JRadioButton radioEvent = (JRadioButton)e.getSource();
				if (parent == null)
					config.setProperty("var.last.unit", radioEvent.getMnemonic() == 0);
				else
					parent.getSettings().setBoolean("var.last.unit", radioEvent.getMnemonic() == 0);
			}
			refreshScreen();
		}
		
		/**
		 * Called only from reloadSettings after an apply. It reads global keys, so the widgets
		 * show the defaults the chart now falls back to.
		 */
		private void reloadFromConfig() {
			int veillemode = parseVarType(String.valueOf(config.getProperty("var.intra.veille")));
			varEnableBox.setSelected(config.getBoolean("show.arrow.var", true));
			veilleBox.setSelected(veillemode == 0);
			ouvertureBox.setSelected(veillemode == 1);
			levelBox.setSelected(veillemode == 2);
			veilleBox.setEnabled(config.getBoolean("show.arrow.var", true));
			ouvertureBox.setEnabled(config.getBoolean("show.arrow.var", true));
			levelBox.setEnabled(config.getBoolean("show.arrow.var", true));
			varPcBox.setSelected(config.getBoolean("var.last.unit", true));
			varPcBox.setEnabled(config.getBoolean("show.arrow.var", true));
			varEcartBox.setSelected(!config.getBoolean("var.last.unit", true));
			varEcartBox.setEnabled(config.getBoolean("show.arrow.var", true));
		}
		
		/**
		 * A level object overrides the stored reference and forces 2. Otherwise the chart's stored
		 * int is returned, with val as the default; for example, no stored value and val 1 gives
		 * 1.
		 */
		private int resolveVarValue(int val) {
			if (parent.getSettings().getLevelObject() == null)
				return parent.getSettings().getInt("var.intra.veille", val);
			return 2;
		}
	}
	
	// accepts the older boolean form of the setting as well as the numeric one
	private int parseVarType(String value) {
		// String.valueOf turns a missing property into "null", so a missing value counts as 0.
		// "false" maps to 1. A numeric string is returned unchecked, so "7" gives 7, which selects
		// no radio. Anything unparsable gives 0.
		if ("true".equals(value) || "null".equals(value)) // unset.
			return 0;
		else if ("false".equals(value))
			return 1;
		else {
			try {
				int ltype = Integer.parseInt(value);
				return ltype;
			} catch (NumberFormatException nfe) {
				return 0;
			}
		}
	}
}
