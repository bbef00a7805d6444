/*
 * Runs a modal dialog that pauses the game clock while cargo and inhabitants are moved between two
 * fleets, with a junk store as a third holding area for cargo taken out of fleet1. Every transfer
 * has fleet1 on one side, with either fleet2 or the junk store on the other. Ok closes the dialog
 * only when neither fleet is over cargo capacity or accommodation. Cancel or the title bar close
 * merges the junk store with fleet1's store, and moves between the two fleets stay applied. The
 * caller reads isCancelled() after the modal dialog returns.
 */
package diaspora.solar.object.fleet;

import diaspora.DiasporaContext;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightStoreViewPanel;
import diaspora.freight.TradeItem;
import diaspora.swing.DiasporaSwingUtilities;
import diaspora.swing.LongSpinnerNumberModel;
import diaspora.time.PauseLock;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

@SuppressWarnings("serial")
public class FleetSplitDialog extends JDialog {
	
	/**
	 * Handed to the clock in the constructor and released in release(), so the clock stays paused
	 * for as long as the dialog is open.
	 */
	private final PauseLock pauseLock = new PauseLock("fleet split");

	private final Fleet fleet1;
	private final Fleet fleet2;
	
	private FreightStoreViewPanel freightJunk;
	private FreightStoreViewPanel freightFleet1;
	private FreightStoreViewPanel freightFleet2;

	private FleetInhabitantsViewPanel inhabFleet1;
	private FleetInhabitantsViewPanel inhabFleet2;
	
	private final DiasporaContext context;

	/**
	 * Built with zero capacity. It gets its real capacity in getFreightTransferPanel and is
	 * initialised with the context in the constructor before any panel uses it.
	 */
	private final FreightStore junkStore = new FreightStore("Junk", 0);
	
	/**
	 * Starts true, so any close other than a passed Ok counts as cancelled. Only tryClose sets it
	 * to false.
	 */
	private boolean cancelled = true;
	
	/**
	 * Wraps a component in a panel with a titled border. It frames each fleet list, the junk list
	 * and each spinner.
	 */
	private final JPanel getTitledPanel(Component c, String title) {
		JPanel p = new JPanel(new BorderLayout());
		p.add(c, BorderLayout.CENTER);
		p.setBorder(new TitledBorder(title));
		return p;
	}

	/**
	 * The clock is paused before the tabs are built. The tab builders assign the view-panel fields
	 * that the button listeners, the close handlers and release() read later, so they must run
	 * here, before the dialog can be shown.
	 */
	public FleetSplitDialog(Window owner, Fleet fleet1, Fleet fleet2, DiasporaContext context) {
		super(owner, "Fleet Split", Dialog.ModalityType.APPLICATION_MODAL);
		this.context = context;
		junkStore.init(context);
		context.getClock().pause(pauseLock);
		this.fleet1 = fleet1;
		this.fleet2 = fleet2;
		
		setLayout(new BorderLayout());

		JTabbedPane tab = new JTabbedPane();
		this.add(tab, BorderLayout.CENTER);
		
		tab.addTab("Commodities", getFreightTransferPanel());
		tab.addTab("Inhabitants", getInhabitantsTransferPanel());
		
		JPanel pico = new JPanel(new FlowLayout());
		JButton ok = new JButton("Ok");
		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				tryClose();
			}
		});
		pico.add(ok);
		JButton cc = new JButton("Cancel");
		cc.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Merges the junk store with fleet1's store, then releases the panels and the
				// clock lock before hiding and disposing the dialog.
				freightJunk.getFreightStore().mergeWith(freightFleet1.getFreightStore());
				cancelled = true;
				release();
				setVisible(false);
				dispose();
			} 			
		});
		pico.add(cc);
		
		this.add(pico, BorderLayout.SOUTH);
		
		// Covers closing from the title bar, which bypasses the Cancel button. Unless Ok closed the
		// dialog, junk is merged back into fleet1; the clock lock is released here as well.
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				if (cancelled)
					freightJunk.getFreightStore().mergeWith(freightFleet1.getFreightStore());
				release();
			}
		});
		
		// Disposing on the title-bar close fires windowClosed, which is what lets the listener
		// above do the cleanup for that path.
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setPreferredSize(new Dimension(1200, 600));
	}

	/**
	 * Places fleet1's list in the centre and fleet2's list on the east, with a column holding the
	 * recall and distribute buttons between them.
	 */
	private Component getInhabitantsTransferPanel() {
		JPanel p = new JPanel(new BorderLayout());

		inhabFleet1 = new FleetInhabitantsViewPanel(fleet1, context);
		inhabFleet2 = new FleetInhabitantsViewPanel(fleet2, context);

		// Multiple selection lets one transfer cover several age rows at once.
		inhabFleet1.getTable().getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		inhabFleet2.getTable().getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		p.add(getTitledPanel(inhabFleet2, fleet2.getName()), BorderLayout.EAST);

		JPanel y = new JPanel(new BorderLayout());
		y.add(getTitledPanel(inhabFleet1, fleet1.getName()), BorderLayout.CENTER);
		
		JPanel pico = new JPanel();
		pico.setLayout(new BoxLayout(pico, BoxLayout.Y_AXIS));
		pico.add(Box.createVerticalGlue());
		
		JButton dec = new JButton("<");
		dec.setToolTipText("recall");
		dec.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int[] sel = inhabFleet2.getTable().getSelectedRows();
				if (sel.length>0) {
					// Both spinners start at zero and cannot go below zero, so only non-negative
					// counts are asked for.
					LongSpinnerNumberModel m1 = new LongSpinnerNumberModel(0, 0, Long.MAX_VALUE);
					LongSpinnerNumberModel m2 = new LongSpinnerNumberModel(0, 0, Long.MAX_VALUE);
			        JSpinner j1 = DiasporaSwingUtilities.createLongJSpinner(m1);
			        JSpinner j2 = DiasporaSwingUtilities.createLongJSpinner(m2);
					JPanel p = new JPanel(new FlowLayout());
					p.add(getTitledPanel(j1, "Males"));
					p.add(getTitledPanel(j2, "Females"));
					
					if (JOptionPane.showOptionDialog(FleetSplitDialog.this,
							p, "Transfer inhabitants", 
							JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, 
							null, null, null) == JOptionPane.OK_OPTION) {
						long am1 = m1.getValue();
						long am2 = m2.getValue();
						// The same requested counts are applied to every selected row, each capped
						// at what that row holds. For example, asking for 10 males over rows
						// holding 4 and 20 moves 4 from the first row and 10 from the second.
						for (int i : sel) {
							int age = inhabFleet2.getAge(i);
							long ma = Math.min(inhabFleet2.getMales(i), am1);
							long fe = Math.min(inhabFleet2.getFemales(i), am2);
							// Adding to one fleet and subtracting the same counts from the other
							// keeps the combined population of each age unchanged.
							fleet1.addInhabitants(age, ma, fe);
							fleet2.addInhabitants(age, -ma, -fe);
						}
					}
				}
			}
		});
		pico.add(dec);
		
		JButton inc = new JButton(">");
		inc.setToolTipText("distribute");
		inc.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int[] sel = inhabFleet1.getTable().getSelectedRows();
				if (sel.length>0) {
					LongSpinnerNumberModel m1 = new LongSpinnerNumberModel(0, 0, Long.MAX_VALUE);
					LongSpinnerNumberModel m2 = new LongSpinnerNumberModel(0, 0, Long.MAX_VALUE);
			        JSpinner j1 = DiasporaSwingUtilities.createLongJSpinner(m1);
			        JSpinner j2 = DiasporaSwingUtilities.createLongJSpinner(m2);
					JPanel p = new JPanel(new FlowLayout());
					p.add(getTitledPanel(j1, "Males"));
					p.add(getTitledPanel(j2, "Females"));
					
					if (JOptionPane.showOptionDialog(FleetSplitDialog.this,
							p, "Transfer inhabitants", 
							JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, 
							null, null, null) == JOptionPane.OK_OPTION) {
						long am1 = m1.getValue();
						long am2 = m2.getValue();
						// Mirrors the recall loop, taking from fleet1's selected rows and adding
						// to fleet2.
						for (int i : sel) {
							int age = inhabFleet1.getAge(i);
							long ma = Math.min(inhabFleet1.getMales(i), am1);
							long fe = Math.min(inhabFleet1.getFemales(i), am2);
							fleet1.addInhabitants(age, -ma, -fe);
							fleet2.addInhabitants(age, ma, fe);
						}
					}
				}
			}
		});
		pico.add(inc);

		pico.add(Box.createVerticalGlue());

		y.add(pico, BorderLayout.EAST);
		
		p.add(y, BorderLayout.CENTER);

		return p;
	}

	private Component getFreightTransferPanel() {
		JPanel p = new JPanel(new BorderLayout());
		
		// Junk capacity is the sum of both fleets' capacities. For example, 100 and 50 give the
		// junk store 150.
		junkStore.setCapacity(fleet1.getFreightStore().getCapacity() + fleet2.getFreightStore().getCapacity());
		
		// The junk view has no fleet, and all three views use fleet1's faction.
		freightJunk = new FreightStoreViewPanel(null, fleet1.getFaction(), junkStore, context, true);
		freightFleet1 = new FreightStoreViewPanel(fleet1, fleet1.getFaction(), fleet1.getFreightStore(), context, true);
		freightFleet2 = new FreightStoreViewPanel(fleet2, fleet1.getFaction(), fleet2.getFreightStore(), context, true);
		
		freightJunk.getContentsTable().getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		freightFleet1.getContentsTable().getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		freightFleet2.getContentsTable().getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		p.add(getTitledPanel(freightJunk, "Junk"), BorderLayout.WEST);
		p.add(getTitledPanel(freightFleet2, fleet2.getName()), BorderLayout.EAST);

		JPanel y = new JPanel(new BorderLayout());
		y.add(getTitledPanel(freightFleet1, fleet1.getName()), BorderLayout.CENTER);
		
		JPanel pico = new JPanel();
		pico.setLayout(new BoxLayout(pico, BoxLayout.Y_AXIS));		
		pico.add(Box.createVerticalGlue());

		JButton dec = new JButton("<");
		dec.setToolTipText("dispose");
		dec.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int[] sel = freightFleet1.getContentsTable().getSelectedRows();
				if (sel.length>0) {
					// The amount is asked for once and then applied to each selected item
					// separately.
					Long amount = getTransferAmount(Long.MAX_VALUE);
					if (amount != null) {
						for (int i=sel.length-1; i>=0; i--) {
							// Converting the view row to the model index keeps the item lookup
							// right when the table is sorted or filtered.
							sel[i] = freightFleet1.getContentsTable().convertRowIndexToModel(sel[i]);
							FreightItem fi = freightFleet1.getFreightStoreContentsView().getItem(sel[i]);
							try {
								freightFleet1.getFreightStore().transferTo(fi.getType(), fi.getSubType(), amount, junkStore, false);
							} catch (Exception ee) {
								JOptionPane.showMessageDialog(FleetSplitDialog.this, ee.getMessage(), "Unable to transfer",
										JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				}
			}
		});
		pico.add(dec);
		
		JButton dec2 = new JButton("<|");
		dec2.setToolTipText("dispose over limit");
		dec2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// For each selected item whose type has a limit, moves the load above that limit
				// to junk. For example, a load of 120 with a limit of 100 moves 20. Types with no
				// limit, or with a load at or below the limit, are skipped. The excess is worked
				// out for the whole type but moved under the item's subtype.
				int[] sel = freightFleet1.getContentsTable().getSelectedRows();
				if (sel.length>0) {
					for (int i=sel.length-1; i>=0; i--) {
						sel[i] = freightFleet1.getContentsTable().convertRowIndexToModel(sel[i]);
						FreightItem fi = freightFleet1.getFreightStoreContentsView().getItem(sel[i]);
						Long limit = freightFleet1.getFreightStore().getLimit(fi.getType());
						if (limit != null) {
							long amount = freightFleet1.getFreightStore().getLoad(fi.getType()) - limit;
							if (amount > 0) {
								try {
									freightFleet1.getFreightStore().transferTo(fi.getType(), fi.getSubType(), amount, junkStore, false);
								} catch (Exception ee) {
									JOptionPane.showMessageDialog(FleetSplitDialog.this, ee.getMessage(), "Unable to transfer",
											JOptionPane.ERROR_MESSAGE);
								}
							}
						}
					}
				}
			}
		});
		pico.add(dec2);
		
		JButton inc = new JButton(">");
		inc.setToolTipText("restore");
		inc.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Restores selected junk items to fleet1, using the same per-item amount and error
				// handling as dispose.
				int[] sel = freightJunk.getContentsTable().getSelectedRows();
				if (sel.length>0) {
					Long amount = getTransferAmount(Long.MAX_VALUE);
					if (amount != null) {
						for (int i=sel.length-1; i>=0; i--) {
							sel[i] = freightJunk.getContentsTable().convertRowIndexToModel(sel[i]);
							FreightItem fi = freightJunk.getFreightStoreContentsView().getItem(sel[i]);
							try {
								freightJunk.getFreightStore().transferTo(fi.getType(), fi.getSubType(), amount, fleet1.getFreightStore(), false);
							} catch (Exception ee) {
								JOptionPane.showMessageDialog(FleetSplitDialog.this, ee.getMessage(), "Unable to transfer",
										JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				}
			}
		});
		pico.add(inc);

		pico.add(Box.createVerticalGlue());
		
		y.add(pico, BorderLayout.WEST);
		
		JPanel pico2 = new JPanel();
		pico2.setLayout(new BoxLayout(pico2, BoxLayout.Y_AXIS));		
		pico2.add(Box.createVerticalGlue());

		JButton dec2_1 = new JButton("<");
		dec2_1.setToolTipText("recall");
		dec2_1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Recalls selected items from fleet2 into fleet1.
				int[] sel = freightFleet2.getContentsTable().getSelectedRows();
				if (sel.length>0) {
					Long amount = getTransferAmount(Long.MAX_VALUE);
					if (amount != null) {
						for (int i=sel.length-1; i>=0; i--) {
							sel[i] = freightFleet2.getContentsTable().convertRowIndexToModel(sel[i]);
							FreightItem fi = freightFleet2.getFreightStoreContentsView().getItem(sel[i]);
							try {
								freightFleet2.getFreightStore().transferTo(fi.getType(), fi.getSubType(), amount, fleet1.getFreightStore(), false);
							} catch (Exception ee) {
								JOptionPane.showMessageDialog(FleetSplitDialog.this, ee.getMessage(), "Unable to transfer",
										JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				}
			}
		});
		pico2.add(dec2_1);

		JButton fill = new JButton("|>");
		fill.setToolTipText("fill");
		fill.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Moves each trade item that fleet1.getDistributionTo(fleet2) yields from fleet1
				// to fleet2. It uses the four-argument transferTo without the try/catch used by
				// the other buttons, so an exception here is not shown as a message.
				for (TradeItem ti : fleet1.getDistributionTo(fleet2)) {
					fleet1.getFreightStore().transferTo(ti.getType(), ti.getSubType(), ti.getVolume(), fleet2.getFreightStore());
				}
			}
		});
		pico2.add(fill);

		JButton inc2_1 = new JButton(">");
		inc2_1.setToolTipText("distribute");
		inc2_1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Distributes selected items from fleet1 to fleet2.
				int[] sel = freightFleet1.getContentsTable().getSelectedRows();
				if (sel.length>0) {
					Long amount = getTransferAmount(Long.MAX_VALUE);
					if (amount != null) {
						for (int i=sel.length-1; i>=0; i--) {
							sel[i] = freightFleet1.getContentsTable().convertRowIndexToModel(sel[i]);
							FreightItem fi = freightFleet1.getFreightStoreContentsView().getItem(sel[i]);
							try {
								freightFleet1.getFreightStore().transferTo(fi.getType(), fi.getSubType(), amount, fleet2.getFreightStore(), false);
							} catch (Exception ee) {
								JOptionPane.showMessageDialog(FleetSplitDialog.this, ee.getMessage(), "Unable to transfer",
										JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				}
			}
		});
		pico2.add(inc2_1);

		pico2.add(Box.createVerticalGlue());
		
		y.add(pico2, BorderLayout.EAST);
		
		p.add(y, BorderLayout.CENTER);
		
		return p;
	}
	
	/**
	 * Runs four checks in order: cargo on fleet1, cargo on fleet2, inhabitants on fleet1,
	 * inhabitants on fleet2. The first one that fails shows its message and leaves the dialog
	 * open. Negative available capacity counts as overloaded with cargo. Only when all four pass
	 * does it mark the dialog as not cancelled and close it.
	 */
	private final void tryClose() {
		if (fleet1.getFreightStore().getAvailableCapacity() < 0) {
			JOptionPane.showMessageDialog(this, fleet1.getName() + " is overloaded with cargo",
					"Overloaded fleet", JOptionPane.ERROR_MESSAGE);
		} else if (fleet2.getFreightStore().getAvailableCapacity() < 0) {
			JOptionPane.showMessageDialog(this, fleet2.getName() + " is overloaded with cargo",
					"Overloaded fleet", JOptionPane.ERROR_MESSAGE);
		} else if (fleet1.getTotalInhabitants() > fleet1.getTotalAccommodation()) {
			JOptionPane.showMessageDialog(this, fleet1.getName() + " is overloaded with inhabitants",
					"Overloaded fleet", JOptionPane.ERROR_MESSAGE);
		} else if (fleet2.getTotalInhabitants() > fleet2.getTotalAccommodation()) {
			JOptionPane.showMessageDialog(this, fleet2.getName() + " is overloaded with inhabitants",
					"Overloaded fleet", JOptionPane.ERROR_MESSAGE);
		} else {
			cancelled = false;
			release();
			setVisible(false);
			dispose();
		}
	}

	/**
	 * Shows a spinner bounded to the range 0..maxAmount. It returns the value on OK and null on
	 * Cancel or on closing the prompt. Every caller here passes Long.MAX_VALUE.
	 */
	private Long getTransferAmount(long maxAmount) {
		LongSpinnerNumberModel m1 = new LongSpinnerNumberModel(0, 0, maxAmount);
        JSpinner j1 = DiasporaSwingUtilities.createLongJSpinner(m1);
		JPanel p = new JPanel(new BorderLayout());
		p.add(j1, BorderLayout.CENTER);
		p.setBorder(new TitledBorder("Amount"));
		if (JOptionPane.showOptionDialog(this,
				p, "Transfer", 
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, 
				null, null, null) == JOptionPane.OK_OPTION) {
			return m1.getValue();
		} else {
			return null;
		}
	}

	/**
	 * Disposes the five view panels and releases the clock lock. It is reached from Ok or Cancel,
	 * and also from windowClosed once the dialog is disposed.
	 */
	private void release() {
		freightFleet1.dispose();
		freightFleet2.dispose();
		freightJunk.dispose();
		inhabFleet1.dispose();
		inhabFleet2.dispose();
		context.getClock().release(pauseLock);
	}

	/**
	 * True unless Ok passed every overload check.
	 */
	public boolean isCancelled() {
		return cancelled;
	}

}
