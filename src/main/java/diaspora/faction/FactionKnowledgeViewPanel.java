/*
 * Shows one faction's proficiency knowledge in a sortable table backed by a ProficienciesView. A
 * listener on the faction's FactionKnowledge calls refresh on the view for every image or
 * single-proficiency change. While the parent frame is visible, a fixed-delay task on the renderer
 * executor also runs the view's update on the Swing event thread every 50 ms.
 * setParentFrameVisible starts and stops that task under the shared BigLock, and dispose clears
 * the open flag and unregisters the listener.
 */
package diaspora.faction;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.info.InfoPanel;
import diaspora.renderer.ProficiencyLevelRenderer;
import diaspora.renderer.StringRenderer;
import diaspora.swing.TabComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class FactionKnowledgeViewPanel extends InfoPanel {
    private final DiasporaContext context;
    private final Faction faction;
    private final ProficienciesView proficienciesView;
    /**
     * Starts true and is set to false only by dispose.
     */
    public boolean open = true;
    private final JTable proficienciesTable;
    /**
     * The polling task runs this on the Swing event thread through invokeAndWait.
     */
    private final Runnable r = new Runnable() {
        @Override
        public void run() {
            proficienciesView.update();
        }
    };
    /**
     * Handle of the polling task, or null when none is scheduled; read and replaced only while
     * BigLock is held in setParentFrameVisible.
     */
    private ScheduledFuture<?> future;

    /**
     * Both callbacks ignore their arguments and just refresh the view.
     */
    private final FactionKnowledgeListener factionKnowledgerListener = new FactionKnowledgeListener() {
        @Override
        public void factionKnowledgeImage(FactionKnowledge fk, Map<Proficiency, ProficiencyLevel> imageCopy) {
            proficienciesView.refresh();
        }

        @Override
        public void factionProficiencyChanged(FactionKnowledge fk, Proficiency proficiency, ProficiencyLevel value) {
            proficienciesView.refresh();
        }
    };

    public FactionKnowledgeViewPanel(final DiasporaContext context, Faction faction) {
        super("Knowledge");
        this.context = context;
        this.faction = faction;
        proficienciesView = new ProficienciesView(faction.getFactionKnowledge());
        setLayout(new BorderLayout());

        // Paired with the removal in dispose; until then the knowledge object keeps a reference to
        // this panel through the listener.
        faction.getFactionKnowledge().addFactionKnowledgeListener(factionKnowledgerListener);

        proficienciesTable = new JTable(proficienciesView);
        proficienciesTable.setAutoCreateRowSorter(true);
        proficienciesTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        proficienciesTable.getTableHeader().setReorderingAllowed(false);
        // The first toggle sorts column 0 ascending.
        proficienciesTable.getRowSorter().toggleSortOrder(0);
        proficienciesTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // Applied to every column whose model reports String or ProficiencyLevel as its class.
        proficienciesTable.setDefaultRenderer(String.class, new StringRenderer());
        proficienciesTable.setDefaultRenderer(ProficiencyLevel.class, new ProficiencyLevelRenderer());

        // The model must report at least two columns or getColumn fails here.
        proficienciesTable.getColumnModel().getColumn(0).setPreferredWidth(200);
        proficienciesTable.getColumnModel().getColumn(1).setPreferredWidth(100);

        add(getTitledComponent(new JScrollPane(proficienciesTable), "Proficiencies"), BorderLayout.CENTER);
        setPreferredSize(new Dimension(400, 200));

    }

    @Override
    public TabComponent getTabComponent() {
        return tabComponent;
    }

    @Override
    public void dispose() {
        open = false;
        faction.getFactionKnowledge().removeFactionKnowledgeListener(factionKnowledgerListener);
    }


    @Override
    public void setParentFrameVisible(boolean visible) {
        // Scheduling and cancelling share one lock, so two concurrent calls cannot both schedule a
        // task.
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            if (visible) {
                // Repeated visible=true calls leave an existing task running instead of stacking
                // another.
                if (future == null || future.isCancelled()) {
                    future = context.getRendererExecutorService().scheduleWithFixedDelay(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // invokeAndWait blocks the executor thread until update finishes,
                                // so each 50 ms delay counts from the end of the previous update;
                                // the exception is swallowed because a task that throws gets no
                                // further runs under scheduleWithFixedDelay.
                                SwingUtilities.invokeAndWait(r);
                            } catch (Exception e) {
                            }
                        }
                    }, 50L, 50L, TimeUnit.MILLISECONDS);
                }
            } else {
                if (future != null) {
                    // cancel(false) lets an update already in progress finish; clearing the field
                    // lets the next visible call schedule anew.
                    future.cancel(false);
                    future = null;
                }
            }
        } finally {
            lock.unlock();
        }
    }

    private final ReentrantLock getLock() {
        return BigLock.getLock();
    }

    private final Component getTitledComponent(Component c, String title) {
        JPanel p = new JPanel(new BorderLayout());
        p.add(c, BorderLayout.CENTER);
        p.setBorder(new TitledBorder(title));
        return p;
    }

}
