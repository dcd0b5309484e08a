package com.cyleno.predictor.support;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.predictor.api.Predictor;
import com.cyleno.predictor.api.PredictorOutput;
import com.cyleno.wn.WinningNumbersImpl;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JLabel;
import javax.swing.event.ChangeListener;

import org.openide.util.ChangeSupport;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

/**
 * Predictions of the next draw, computed in the background and stored under their task ids.
 * Changes are fired on the event dispatch thread.
 */
public class PredictionsCache {

    private static final RequestProcessor RP = new RequestProcessor(PredictionsCache.class.getName());
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static Draw predictionDraw;
    private static Draw predictionBasis;

    private final Map<Integer, PredictorOutput> values = new ConcurrentHashMap<Integer, PredictorOutput>();
    private final ChangeSupport changes = new ChangeSupport(this);
    private volatile boolean available;
    private int generation;

    /** Drops the current predictions and computes new ones with {@code predictor}, without blocking. */
    public void refresh(final Predictor predictor, Collection<? extends SinglePredictionRunnable> tasks) {
        final List<SinglePredictionRunnable> batch = new ArrayList<SinglePredictionRunnable>(tasks);
        final int gen;
        synchronized (this) {
            gen = ++generation;
            values.clear();
            available = true;
        }
        fireChange();
        RP.post(new Runnable() {
            @Override
            public void run() {
                for (SinglePredictionRunnable task : batch) {
                    PredictorOutput output;
                    try {
                        output = task.run(predictor);
                    } catch (RuntimeException e) {
                        Exceptions.printStackTrace(e);
                        output = PredictorOutput.NA;
                    }
                    synchronized (PredictionsCache.this) {
                        if (gen != generation) {
                            return;
                        }
                        values.put(task.getId(), output);
                    }
                    fireChange();
                }
            }
        });
    }

    /** Stops the running predictions and forgets all. */
    public void clear() {
        synchronized (this) {
            generation++;
            values.clear();
            available = false;
        }
        fireChange();
    }

    /** True once predictions were requested and until they are cleared, also while they are computed. */
    public boolean isAvailable() {
        return available;
    }

    /** The prediction of task {@code key}, or null while it is not computed. */
    public PredictorOutput getValue(int key) {
        return values.get(key);
    }

    /** Marks a cell of the prediction row: italic, and grey while the value is computed. */
    public Component prepareRenderer(Component rendererComponent, int key) {
        rendererComponent.setFont(rendererComponent.getFont().deriveFont(Font.ITALIC));
        if (null == getValue(key)) {
            rendererComponent.setForeground(Color.GRAY);
            if (rendererComponent instanceof JLabel) {
                ((JLabel) rendererComponent).setText(NbBundle.getMessage(PredictionsCache.class, "LBL_Computing"));
            }
        }
        return rendererComponent;
    }

    public void addChangeListener(ChangeListener l) {
        changes.addChangeListener(l);
    }

    public void removeChangeListener(ChangeListener l) {
        changes.removeChangeListener(l);
    }

    public static boolean isPredictionDraw(Draw d) {
        return null != d && d.equals(getPredictionDraw());
    }

    /**
     * The next draw of the current lottery, with unknown numbers: dated after the latest draw by the
     * interval that followed the draw before it (so a twice-weekly rhythm is kept). Stable while the draws don't change.
     */
    public static synchronized Draw getPredictionDraw() {
        WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
        List<Draw> draws = null == wn ? Collections.<Draw>emptyList() : wn.getDraws();
        int n = draws.size();
        Draw last = n == 0 ? null : draws.get(n - 1);
        if (null == predictionDraw || !Objects.equals(last, predictionBasis)) {
            TicketConfig config = null == last ? Lottery.getCurrent().getDrawConfig() : last.getConfig();
            long lastDate = null == last ? System.currentTimeMillis() : last.getDate().getTime();
            int back = Math.min(n - 1, 2);
            long step = back < 1 ? DAY : draws.get(n - back).getDate().getTime() - draws.get(n - back - 1).getDate().getTime();
            int[] unknown = new int[config.getMainNumberCount()];
            Arrays.fill(unknown, config.getMinNumber() - 1);
            predictionDraw = new Draw(new Date(lastDate + Math.max(step, DAY)), config, unknown);
            predictionBasis = last;
        }
        return predictionDraw;
    }

    private void fireChange() {
        if (EventQueue.isDispatchThread()) {
            changes.fireChange();
        } else {
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    changes.fireChange();
                }
            });
        }
    }
}
