/*
 * Checks the current package, creates filter settings and optionally lets the user customize them.
 * It then validates the settings and filters on a background RequestProcessor. The worker wraps
 * filter in a progress handle whose Controller carries cancellation and progress texts to the
 * filter. filter replaces the package's tickets only after the whole stream has been read.
 */
package com.cyleno.filtering.impl;

import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.filtering.api.FilterProvider;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.api.FilterValidationResult;
import com.cyleno.license.LicenseManager;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Cancellable;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.util.lookup.Lookups;

/**
 * Filters the current ticket package with a filter of the given provider: keeps the tickets
 * that pass, saves the package and tells how many passed.
 */
public class FilterPackageAction extends AbstractAction {

    private static final RequestProcessor RP = new RequestProcessor(FilterPackageAction.class);

    private final FilterProvider provider;
    private final boolean skipCustomizer;

    private FilterPackageAction(FilterProvider provider, boolean skipCustomizer) {
        this.provider = provider;
        this.skipCustomizer = skipCustomizer;
        TicketPackage pkg = TicketPackage.getCurrent();
        // The enabled state is set once, from the package current at construction; actionPerformed
        // checks the package again.
        setEnabled(null != pkg && provider.isSupported(pkg.getConfig()));
    }

    /**
     * @param skipCustomizer false to let the user customize the filter before filtering,
     * true to filter with the provider's settings as they are
     */
    public static FilterPackageAction create(FilterProvider provider, boolean skipCustomizer) {
        return new FilterPackageAction(provider, skipCustomizer);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final TicketPackage pkg = TicketPackage.getCurrent();
        if (null == pkg) {
            tell(NbBundle.getMessage(FilterPackageAction.class, "Msg_NoPackage"));
            return;
        }
        // Null when the provider does not support the config or failed to create settings.
        final FilterSettings settings = Utils.createFilterSettings(provider, pkg.getConfig());
        if (null == settings) {
            tell(NbBundle.getMessage(FilterPackageAction.class, "Msg_FilterNotSupported"));
            return;
        }
        if (!settings.checkLicense()) {
            LicenseManager.showRegisterNowDialog();
            return;
        }
        // When the customizer is shown, cancelling its dialog stops the action; the dialog gets no
        // input selector or ticket factory.
        if (!skipCustomizer && !new CustomizeFilterPanel(settings, null, null).showDialog()) {
            return;
        }
        FilterValidationResult fvr = new FilterValidationResult();
        // Validated again because the skip path never showed a dialog, and the settings' check of
        // the selected draws applies on either path.
        settings.validate(fvr);
        if (fvr.hasErrors()) {
            tell(NbBundle.getMessage(FilterPackageAction.class, "Msg_InvalidFilter", CustomizeFilterPanel.join("\n", fvr.getErrors())));
            return;
        }
        RP.post(new Runnable() {
            @Override
            public void run() {
                Controller controller = new Controller();
                controller.handle = ProgressHandle.createHandle(
                        NbBundle.getMessage(FilterPackageAction.class, "Progress_FilterPackage", settings.getDisplayName()), controller);
                // The work units are tickets; filter reports how many it has read so far.
                controller.handle.start(pkg.getTicketCount());
                try {
                    int total = pkg.getTicketCount();
                    int kept = filter(pkg, settings, controller);
                    // A result of -1 means the user cancelled, so no message is shown.
                    if (kept >= 0) {
                        tell(NbBundle.getMessage(FilterPackageAction.class, "Msg_PackageFiltered", kept, total));
                    }
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                } finally {
                    controller.handle.finish();
                }
            }
        });
    }

    /**
     * Runs the filter over the package's tickets, replaces them by those that pass and saves the package.
     * @return how many tickets passed, -1 if cancelled (the package then stays as it was)
     */
    static int filter(TicketPackage pkg, FilterSettings settings, Controller controller) throws IOException {
        TicketConfig config = pkg.getConfig();
        TicketFilter filter = settings.createFilters(1)[0];
        TicketBuffer tb = new TicketFactory(config).createTicketBuffer();
        List<Ticket> kept = new ArrayList<Ticket>();
        // The controller is passed in the lookup so filters can find it as TaskController; prepare
        // runs before the stream is opened, and finish runs however the loop ends.
        filter.prepare(config, Lookups.fixed(controller));
        try {
            TicketInputStream in = pkg.createStream();
            try {
                // done starts at 1, so the progress after the first ticket reads 1 and after the
                // tenth reads 10.
                for (int done = 1; in.read(tb); done++) {
                    if (controller.isCancelRequested()) {
                        // Returning here skips setTickets, so a cancelled run leaves the package's
                        // tickets as they were; the finally blocks still close the stream and
                        // finish the filter.
                        return -1;
                    }
                    if (filter.accept(tb)) {
                        // The same buffer is passed to every read, so each kept ticket gets a
                        // clone of its numbers.
                        kept.add(new Ticket(config, tb.getMainNumbers().clone()));
                    }
                    controller.handle.progress(done);
                }
            } finally {
                in.close();
            }
        } finally {
            filter.finish();
        }
        pkg.setTickets(kept);
        return kept.size();
    }

    private static void tell(String message) {
        // notifyLater does not block, so this works from the RequestProcessor thread as well as
        // from the event thread.
        DialogDisplayer.getDefault().notifyLater(new NotifyDescriptor.Message(message));
    }

    /** Cancellation through the progress handle, which also shows the filters' progress texts. */
    static final class Controller implements TaskController, Cancellable {

        /**
         * Volatile because cancel() and the filtering loop in RP may run on different threads.
         */
        private volatile boolean cancelled;
        /**
         * Set right after construction, since creating the handle needs this controller as its
         * Cancellable.
         */
        ProgressHandle handle;

        @Override
        public boolean isCancelRequested() {
            return cancelled;
        }

        @Override
        public void progress(String message) {
            handle.progress(message);
        }

        @Override
        public boolean cancel() {
            cancelled = true;
            return true;
        }
    }
}
