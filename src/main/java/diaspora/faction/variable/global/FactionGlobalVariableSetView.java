/*
 * Shows a FactionGlobalVariableSet as a three-column Swing table of key, type and value, kept
 * current by listening to the set. Callbacks may arrive on any thread while the set's lock is
 * held, so each one only schedules work with invokeLater. The row list is replaced or edited, and
 * table events fired, on the event dispatch thread. Call dispose to stop listening.
 */
package diaspora.faction.variable.global;

import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.ConstantTerm;

import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class FactionGlobalVariableSetView extends AbstractTableModel implements
        FactionGlobalVariableSetListener {

    private final FactionGlobalVariableSet variables;

    /**
     * Read and changed only on the event dispatch thread; empty until the image scheduled during
     * construction runs.
     */
    private ArrayList<FactionGlobalVariable> variableList = new ArrayList<FactionGlobalVariable>();

    private static final int COL_KEY = 0;

    private static final int COL_TYPE = 1;

    private static final int COL_VALUE = 2;

    public FactionGlobalVariableSetView(FactionGlobalVariableSet variables) {
        this.variables = variables;
        // Registering triggers the image callback, so the first rows show up once the event thread
        // runs it, not when the constructor returns.
        variables.addFactionGlobalVariableSetListener(this);
    }

    public FactionGlobalVariable getVariable(int i) {
        return this.variableList.get(i);
    }
    
    public void dispose() {
        this.variables.removeFactionGlobalVariableSetListener(this);
    }

    @Override
    public int getRowCount() {
        return this.variableList.size();
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
        case COL_KEY:
            return "Key";
        case COL_TYPE:
            return "Type";
        case COL_VALUE:
            return "Value";
        }
        // Only indices outside the three columns reach this, giving for example "col 5".
        return "col " + col;
    }

    @Override
    public Class<?> getColumnClass(int col) {
        switch (col) {
        case COL_KEY:
            return String.class;
        case COL_TYPE:
            return TermType.class;
        case COL_VALUE:
            return ConstantTerm.class;
        }
        return Object.class;
    }

    @Override
    public Object getValueAt(int row, int col) {
        FactionGlobalVariable var = this.variableList.get(row);
        switch (col) {
        case COL_KEY:
            return var.getKey().getDefinition().getKey();
        case COL_TYPE:
            return var.getKey().getDefinition().getType();
        case COL_VALUE:
            return var.getTerm();
        }
        return null;
    }

    /**
     * Swaps in the whole list and refreshes the table; the image arrives in the set's key order.
     */
    @Override
    public void factionGlobalVariableImage(FactionGlobalVariableSet variables,
            final ArrayList<FactionGlobalVariable> image) {

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                FactionGlobalVariableSetView.this.variableList = image;
                fireTableDataChanged();
            }
        });
    }

    @Override
    public void factionGlobalVariableAdded(FactionGlobalVariableSet variables,
            final FactionGlobalVariable var) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // New rows go at the end, so after additions the rows follow arrival order rather
                // than key order.
                int row = variableList.size();
                FactionGlobalVariableSetView.this.variableList.add(row, var);
                fireTableRowsInserted(row, row);
            }
        });
    }

    @Override
    public void factionGlobalVariableUpdated(
            FactionGlobalVariableSet variables, final FactionGlobalVariable var) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Rows are found by key equality, that is, by definition; if no row matches, the
                // event is dropped with no table change.
                for (int row = 0; row < variableList.size(); row++) {
                    if (variableList.get(row).getKey().equals(var.getKey())) {
                        FactionGlobalVariableSetView.this.variableList.set(row, var);
                        fireTableRowsUpdated(row, row);
                        return;
                    }
                }
            }
        });
    }

    @Override
    public void factionGlobalVariableRemoved(
            FactionGlobalVariableSet variables, final FactionGlobalVariable var) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Uses the same key match as updates. The row index is taken before removal, so
                // fireTableRowsDeleted names the row that went away.
                for (int row = 0; row < variableList.size(); row++) {
                    if (variableList.get(row).getKey().equals(var.getKey())) {
                        FactionGlobalVariableSetView.this.variableList.remove(row);
                        fireTableRowsDeleted(row, row);
                        return;
                    }
                }
            }
        });
    }
}
