/*
 * Base panel for history sub-views: holds the calculator and a preferences mapper keyed by the
 * runtime subclass. While attached to a displayed hierarchy, it listens to the shared level
 * synchronization and, optionally, to what-if draw changes. Listeners are added in addNotify and
 * removed in removeNotify. Subclasses react through setWhatIf and onLevelSynchronization(int),
 * which do nothing by default.
 */
package com.cyleno.history.ui;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.ui.api.PreferencesMapper;
import com.cyleno.ui.impl.Utilities;
import com.cyleno.ui.impl.WhatIfProvider;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class AbstractSubComponent extends JPanel {

	protected final HistoryCalculator calculator;
	protected final PreferencesMapper prefsMapper;
	private final PropertyChangeListener whatIfListner;
	private final ChangeListener levelListener;
	
	public AbstractSubComponent(HistoryCalculator calculator, boolean registerWhatIf) {
		super(new BorderLayout());
		this.calculator = calculator;
		// The node is derived from the current lottery's preferences and getClass(), so each
		// concrete subclass gets its own node.
		Preferences prefs = Utilities.nodeForClass(Lottery.getCurrent().getPreferences(), getClass()); 
		prefsMapper = PreferencesMapper.forClass(getClass(), prefs); 
		// Left null when not requested; addNotify and removeNotify check for null before
		// registering or unregistering.
		if(registerWhatIf) {
			whatIfListner = createWhatIfListener();
		} else {
			whatIfListner = null;
		}

		if (Utilities.isAquaLaF()) {
			setBackground(Utilities.getControlBackground());
		};

		levelListener = new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				onLevelSynchronization();
			}
		};
	}

	public abstract JComponent getOptions();

	@Override
	public void addNotify() {
		super.addNotify();
		if(null != whatIfListner) {
			WhatIfProvider.getDefault().addListener(whatIfListner);
		}
		LevelSynchronization.getDefault().addChangeListener(levelListener);
	}

	@Override
	public void removeNotify() {
		if(null != whatIfListner) {
			WhatIfProvider.getDefault().removeListener(whatIfListner);
		}
		LevelSynchronization.getDefault().removeChangeListener(levelListener);
		super.removeNotify();
	}
	
	protected void setWhatIf(Draw d) {};
	
	/**
	 * Takes the synchronized level when synchronization is enabled, otherwise 0, and clamps it to
	 * 0..depth-1. For example, with depth 5, a synced level of 7 gives 4 and a level of -2 gives
	 * 0.
	 */
	protected final int getInitialLevel() {
		LevelSynchronization ls = LevelSynchronization.getDefault();
		int level = 0;
		if(ls.isEnabled()) {
			level = ls.getLevel();
		}
		level = Math.max(0, level);
		level = Math.min(calculator.getSettings().getDepth() -1, level);
		return level;
	}
	
	/**
	 * Change events are ignored while synchronization is disabled.
	 */
	private void onLevelSynchronization() {
		LevelSynchronization ls = LevelSynchronization.getDefault();
		if(! ls.isEnabled()) {
			return;
		}
		onLevelSynchronization(ls.getLevel());
	}
	
	protected void onLevelSynchronization(int level) {		
	}

	/**
	 * Sets the level on the shared LevelSynchronization that each attached sub-component listens
	 * to.
	 */
	protected final void synchronizeLevel(int newLevel) {
		LevelSynchronization.getDefault().setLevel(newLevel);
	}
	
	private PropertyChangeListener createWhatIfListener() {
		return new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Only the "whatIfDraw" property is handled. Its new value may be null, which asks
				// subclasses to clear the what-if draw.
				if("whatIfDraw".equals(evt.getPropertyName())) {
					Draw d = (Draw)evt.getNewValue();
					setWhatIf(d);
				}
			}};
	}
	
	}
