/*
 * Toggles the shared LevelSynchronization enabled flag from a menu. The checkbox menu item is
 * created lazily once and is updated on every toggle, so its tick always matches the flag.
 */
package com.cyleno.history.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

import org.openide.util.NbBundle;
import org.openide.util.actions.Presenter;

/**
 * Action to toggle {@link LevelSynchronization#isEnabled()}.
 */
public final class SynchronizeLevelsAction extends AbstractAction implements Presenter.Menu {

    /**
     * Stays null until getMenuPresenter is first called, so actionPerformed has to check it before
     * syncing the tick.
     */
    private javax.swing.JCheckBoxMenuItem menuItem = null;

    public SynchronizeLevelsAction() {
        super(NbBundle.getMessage(SynchronizeLevelsAction.class,
                "CTL_SynchronizeLevelsAction"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        LevelSynchronization ls = LevelSynchronization.getDefault();
        // The flag is re-read after setting it, so the checkbox shows the value actually stored.
        ls.setEnabled(!ls.isEnabled());
        if (null != menuItem) {
            menuItem.setSelected(ls.isEnabled());
        }

    }

    public JMenuItem getMenuPresenter() {
        // Reuses one item across calls, so later toggles update the same visible checkbox.
        if (null == menuItem) {
            menuItem = new JCheckBoxMenuItem(this);
            menuItem.setSelected(LevelSynchronization.getDefault().isEnabled());
        }
        return menuItem;
    }
}
