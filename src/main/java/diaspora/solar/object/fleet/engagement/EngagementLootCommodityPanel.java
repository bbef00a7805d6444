/*
 * Lets the winner of an engagement sort commodities among three freight stores before the defeated
 * fleet is destroyed: its own cargo, a loot store filled from the loser, and a junk store for
 * discarded goods. The constructor builds the view through getFreightTransferPanel, which sizes
 * the two temporary stores, fills the loot store and wires arrow buttons that move selected rows
 * between stores. Buttons without a star ask for an amount through getTransferAmount; the starred
 * "all" buttons do not. The Ok button calls tryClose, which refuses to finish while the winner's
 * available capacity is negative, and otherwise releases the views, destroys the loser's members
 * and disposes the dialog.
 */
package diaspora.solar.object.fleet.engagement;

import diaspora.DiasporaContext;
import diaspora.faction.Group;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightStoreViewPanel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.swing.DiasporaSwingUtilities;
import diaspora.swing.LongSpinnerNumberModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

public class EngagementLootCommodityPanel extends JPanel {

	/**
	 * Owning dialog; tryClose hides and disposes it, but only once the winner's cargo fits.
	 */
	private final EngagementDialog dialog;
	
	//this is the winner of the engagement 
	private final Fleet fleetWinner;
	//this is the defeated fleet, whose cargo becomes loot
	private final Fleet fleetLoser;
	
	//this is the commodities disposed of as junk
	private FreightStoreViewPanel freightJunk;
	//this is the winner fleet's own cargo
	private FreightStoreViewPanel freightWinner;
	//this is the loot taken from the loser fleet
	private FreightStoreViewPanel freightLoot;
	/**
	 * Passed to every freight view and used to initialise junkStore.
	 */
	private final DiasporaContext context;
	
	/**
	 * Gives each of the three freight views its heading: "Junk", the loser's name or the winner's
	 * name.
	 */
	private final JPanel getTitledPanel(final Component component, final String title) {
		final JPanel examplePanel = new JPanel(new BorderLayout());
		examplePanel.add(component, BorderLayout.CENTER);
		examplePanel.setBorder(new TitledBorder(title));
		return examplePanel;
	}
	
	/**
	 * Both temporary stores start with zero capacity; getFreightTransferPanel resizes them before
	 * any view is built on them, and nothing in this class moves junkStore's contents anywhere
	 * when the dialog closes.
	 */
	private final FreightStore junkStore = new FreightStore("Junk", 0L);
	private final FreightStore lootStore = new FreightStore("Loot", 0L);
	
	public EngagementLootCommodityPanel(final EngagementDialog dialog, 
			final Fleet fleetWin, final Fleet fleetLose, 
			final DiasporaContext context) {
		super();
		this.dialog = dialog;
		this.context = context;
		this.junkStore.init(this.context);
		
		// load data
		this.fleetWinner = fleetWin;
		this.fleetLoser = fleetLose;
		
		// create layout for panel
		setLayout(new BorderLayout());
		
		// Must run after both fleet fields are assigned, because building the panel reads their
		// stores, factions, names and members.
		final Component freightPanel = getFreightTransferPanel();
		add(freightPanel, BorderLayout.CENTER);
		
		final JPanel ps = new JPanel(new FlowLayout());
	    JButton buttonSubmit = new JButton("Ok");
	    buttonSubmit.addActionListener(new ActionListener() {
	        public void actionPerformed(final ActionEvent event) {
	        	// The Ok button does not close directly; tryClose may refuse and leave the panel
	        	// open.
	        	tryClose();
	        }
	    });
	    ps.add(buttonSubmit);
	    add(ps, BorderLayout.SOUTH);
	    setPreferredSize(new Dimension(1200, 600));
	}
	
	private Component getFreightTransferPanel() {
		// Each temporary store can hold the cargo of both fleets together; for example, capacities
		// of 500 and 300 give junk and loot 800 each.
		junkStore.setCapacity(fleetWinner.getFreightStore().getCapacity() + 
				fleetLoser.getFreightStore().getCapacity());
		lootStore.setCapacity(fleetWinner.getFreightStore().getCapacity() + 
				fleetLoser.getFreightStore().getCapacity());
		// The junk view has no owning fleet (null), and all three views are built for the winner's
		// faction.
		freightJunk = new FreightStoreViewPanel(null, fleetWinner.getFaction(), 
				junkStore, context, true);
		freightWinner = new FreightStoreViewPanel(fleetWinner, fleetWinner.getFaction(), 
				fleetWinner.getFreightStore(), context, true);
		freightLoot = new FreightStoreViewPanel(fleetLoser, fleetWinner.getFaction(), 
				lootStore, context, true);
		
		// Merges the loser's freight store with lootStore, so the loot view starts with the
		// defeated fleet's cargo.
		fleetLoser.getFreightStore().mergeWith(lootStore);
		// Members of a loser in the Abandoned group add no further loot; otherwise each member
		// adds its loot to lootStore with a factor of 1.0.
		if (fleetLoser.getFaction().getGroup()!=Group.Abandoned)
			for (FleetMember fleetMember : fleetLoser.getConstituents())
				fleetMember.addLoot(lootStore, 1.0);
		// Multiple-interval selection lets one button press move several commodity rows at once.
		freightJunk.getContentsTable().getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		freightWinner.getContentsTable().getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		freightLoot.getContentsTable().getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		final JPanel examplePanel = new JPanel(new BorderLayout());
		examplePanel.add(getTitledPanel(freightJunk, "Junk"), BorderLayout.WEST);
		examplePanel.add(getTitledPanel(freightLoot, fleetLoser.getName()), BorderLayout.EAST);
		
		final JPanel winnerPanel = new JPanel(new BorderLayout());
		winnerPanel.add(getTitledPanel(freightWinner, fleetWinner.getName()), BorderLayout.CENTER);
		
		// add winner buttons
		final JPanel winnerButtons = new JPanel();
		winnerButtons.setLayout(new BoxLayout(winnerButtons, BoxLayout.Y_AXIS));
		winnerButtons.add(Box.createVerticalGlue());
		// The arrows point the way goods move on screen: this button column sits between junk on
		// the left and the winner on the right, so < sends winner cargo to junk and > brings it
		// back.
		JButton disposeWinnerButton = new JButton("<");
		disposeWinnerButton.setToolTipText("dispose");
	    disposeWinnerButton.addActionListener(new ActionListener() {
	        public void actionPerformed(final ActionEvent event) {
				final int[] indeces = freightWinner.getContentsTable().getSelectedRows();
				if (indeces.length>0) {
					// The amount is asked once and applied to every selected row; a cancelled
					// prompt returns null and aborts the whole transfer.
					final Long amount = getTransferAmount(Long.MAX_VALUE);
					if (amount!=null)
						for (int i=indeces.length-1;i>=0;i--) {
							// Selected indices are view rows; converting them to model indices
							// picks the right item even when the table is sorted or filtered.
							final int ix = freightWinner.getContentsTable().convertRowIndexToModel(indeces[i]);
							FreightItem freightitem = freightWinner.getFreightStoreContentsView().getItem(ix);
							try {
								freightWinner.getFreightStore().transferTo(freightitem.getType(), freightitem.getSubType(), 
										amount, junkStore, false);
							} catch (final Exception e1) {
								// A failing row only reports its message, and the loop goes on
								// with the remaining rows.
								JOptionPane.showMessageDialog(EngagementLootCommodityPanel.this, e1.getMessage(), "Unable to transfer", JOptionPane.ERROR_MESSAGE);
							}
						}
				}
	        }
	    });
		winnerButtons.add(disposeWinnerButton);
		JButton restoreButton = new JButton(">");
		restoreButton.setToolTipText("restore");
	    restoreButton.addActionListener(new ActionListener() {
	        public void actionPerformed(final ActionEvent event) {
				final int[] indeces = freightJunk.getContentsTable().getSelectedRows();
				if (indeces.length>0) {
					final Long amount = getTransferAmount(Long.MAX_VALUE);
					if (amount!=null)
						for (int i=indeces.length-1;i>=0;i--) {
							final int ix = freightJunk.getContentsTable().convertRowIndexToModel(indeces[i]);
							FreightItem freightItem = freightJunk.getFreightStoreContentsView().getItem(ix);
							try {
								freightJunk.getFreightStore().transferTo(freightItem.getType(), freightItem.getSubType(), 
										amount, fleetWinner.getFreightStore(), false);
							} catch (final Exception e1) {
								JOptionPane.showMessageDialog(EngagementLootCommodityPanel.this, e1.getMessage(), "Unable to transfer", JOptionPane.ERROR_MESSAGE);
							}
						}
				}
	        }
	    });
		winnerButtons.add(restoreButton);
		JButton restoreAllButton = new JButton("*>");
		restoreAllButton.setToolTipText("restore all");
	    // Unlike >, there is no prompt: each selected row is transferred with Long.MAX_VALUE as
	    // the amount, and only selected rows are affected, not the whole junk store.
	    restoreAllButton.addActionListener(new ActionListener() {
	        public void actionPerformed(final ActionEvent event) {
				final int[] indeces = freightJunk.getContentsTable().getSelectedRows();
				if (indeces.length>0) {
					for (int i=indeces.length-1;i>=0;i--) {
						final int ix = freightJunk.getContentsTable().convertRowIndexToModel(indeces[i]);
						FreightItem freightItem = freightJunk.getFreightStoreContentsView().getItem(ix);
						try {
							freightJunk.getFreightStore().transferTo(freightItem.getType(), freightItem.getSubType(), 
									Long.MAX_VALUE, fleetWinner.getFreightStore(), false);
						} catch (final Exception e1) {
							JOptionPane.showMessageDialog(EngagementLootCommodityPanel.this, e1.getMessage(), "Unable to transfer", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
	        }
	    });
		winnerButtons.add(restoreAllButton);
	    winnerButtons.add(Box.createVerticalGlue());
		winnerPanel.add(winnerButtons, BorderLayout.WEST);
		
		// add loser buttons
		final JPanel lootButtons = new JPanel();
		lootButtons.setLayout(new BoxLayout(lootButtons, BoxLayout.Y_AXIS));
		lootButtons.add(Box.createVerticalGlue());
		// This column sits between the winner on the left and the loot on the right, so < moves
		// loot into the winner's hold, while << skips the winner and sends it straight to junk.
		JButton lootButton = new JButton("<");
		lootButton.setToolTipText("loot");
	    lootButton.addActionListener(new ActionListener() {
	        public void actionPerformed(final ActionEvent event) {
				final int[] indeces = freightLoot.getContentsTable().getSelectedRows();
				if (indeces.length>0) {
					final Long amount = getTransferAmount(Long.MAX_VALUE);
					if (amount!=null)
						for (int i=indeces.length-1;i>=0;i--) {
							final int ix = freightLoot.getContentsTable().convertRowIndexToModel(indeces[i]);
							FreightItem freightItem = freightLoot.getFreightStoreContentsView().getItem(ix);
							try {
								freightLoot.getFreightStore().transferTo(freightItem.getType(), freightItem.getSubType(), 
										amount, fleetWinner.getFreightStore(), false);
							} catch (final Exception e1) {
								JOptionPane.showMessageDialog(EngagementLootCommodityPanel.this, e1.getMessage(), "Unable to transfer", JOptionPane.ERROR_MESSAGE);
							}
						}
				}
	        }
	    });
	    lootButtons.add(lootButton);
		JButton lootAllButton = new JButton("<*");
		lootAllButton.setToolTipText("loot all");
	    // Same as the loot button but without a prompt, passing Long.MAX_VALUE for each selected
	    // row.
	    lootAllButton.addActionListener(new ActionListener() {
	        public void actionPerformed(final ActionEvent event) {
				final int[] indeces = freightLoot.getContentsTable().getSelectedRows();
				if (indeces.length>0) {
					for (int i=indeces.length-1;i>=0;i--) {
						final int ix = freightLoot.getContentsTable().convertRowIndexToModel(indeces[i]);
						FreightItem freightItem = freightLoot.getFreightStoreContentsView().getItem(ix);
						try {
							freightLoot.getFreightStore().transferTo(freightItem.getType(), freightItem.getSubType(), 
									Long.MAX_VALUE, fleetWinner.getFreightStore(), false);
						} catch (final Exception e1) {
							JOptionPane.showMessageDialog(EngagementLootCommodityPanel.this, e1.getMessage(), "Unable to transfer", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
	        }
	    });
	    lootButtons.add(lootAllButton);
	    JButton disposeLootButton = new JButton("<<");
	    disposeLootButton.setToolTipText("dispose");
	    disposeLootButton.addActionListener(new ActionListener() {
	        public void actionPerformed(final ActionEvent event) {
				final int[] indeces = freightLoot.getContentsTable().getSelectedRows();
				if (indeces.length>0) {
					final Long amount = getTransferAmount(Long.MAX_VALUE);
					if (amount!=null)
						for (int i=indeces.length-1;i>=0;i--) {
							final int ix = freightLoot.getContentsTable().convertRowIndexToModel(indeces[i]);
							FreightItem freightItem = freightLoot.getFreightStoreContentsView().getItem(ix);
							try {
								freightLoot.getFreightStore().transferTo(freightItem.getType(), freightItem.getSubType(), 
										amount, junkStore, false);
							} catch (final Exception e1) {
								JOptionPane.showMessageDialog(EngagementLootCommodityPanel.this, e1.getMessage(), "Unable to transfer", JOptionPane.ERROR_MESSAGE);
							}
						}
				}
	        }
	    });
	    lootButtons.add(disposeLootButton);
	    JButton disposeAllLootButton = new JButton("<<*");
	    disposeAllLootButton.setToolTipText("dispose all");
	    // Discards each selected loot row with Long.MAX_VALUE as the amount, without asking.
	    disposeAllLootButton.addActionListener(new ActionListener() {
	        public void actionPerformed(final ActionEvent event) {
				final int[] indeces = freightLoot.getContentsTable().getSelectedRows();
				if (indeces.length>0) {
					for (int i=indeces.length-1;i>=0;i--) {
						final int ix = freightLoot.getContentsTable().convertRowIndexToModel(indeces[i]);
						FreightItem freightItem = freightLoot.getFreightStoreContentsView().getItem(ix);
						try {
							freightLoot.getFreightStore().transferTo(freightItem.getType(), freightItem.getSubType(), 
									Long.MAX_VALUE, junkStore, false);
						} catch (final Exception e1) {
							JOptionPane.showMessageDialog(EngagementLootCommodityPanel.this, e1.getMessage(), "Unable to transfer", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
	        }
	    });
	    lootButtons.add(disposeAllLootButton);
	    lootButtons.add(Box.createVerticalGlue());
		winnerPanel.add(lootButtons, BorderLayout.EAST);
		examplePanel.add(winnerPanel, BorderLayout.CENTER);
		return examplePanel;		
	}

	private final void tryClose() {
		// Closing is blocked while the winner's available capacity is below zero; for example, -20
		// shows the error and keeps the dialog open, while 0 is accepted. The user must dispose of
		// or restore goods first.
		if (fleetWinner.getFreightStore().getAvailableCapacity()<0) {
			JOptionPane.showMessageDialog(this, fleetWinner.getName()+" is overloaded with commodities", "Overloaded fleet", JOptionPane.ERROR_MESSAGE);
		} else {
			// The views are disposed before any loser member is destroyed and before the dialog
			// goes away.
			release();
			// destroy the loser fleet; an abandoned fleet still holding cargo keeps its immobile members
			if (fleetLoser.getFaction().getGroup()==Group.Abandoned) {
				// For an Abandoned loser, lootStore is merged with the loser's freight store
				// before the loser's load is checked.
				lootStore.mergeWith(fleetLoser.getFreightStore());
				// An abandoned fleet whose store ends up empty loses all its members. If any load
				// remains, only members that are mobile and not already destroyed are destroyed,
				// so immobile members survive with the cargo.
				if (fleetLoser.getFreightStore().getLoad()==0) {
					for (FleetMember fm : fleetLoser.getConstituents()) {
						fm.destroy();
					}
				} else {
					for (FleetMember fm : fleetLoser.getConstituents()) {
						if (fm.isMobile() && !fm.isDestroyed())
								fm.destroy();
					}
				}
			} else
				for (FleetMember fm : fleetLoser.getConstituents()) {
					// A loser outside the Abandoned group has every member destroyed, whatever
					// loot was left behind.
					fm.destroy();
				}
			dialog.setVisible(false);
			dialog.dispose();
		}
	}

	/**
	 * Shows a spinner from 0 to max, starting at 0, inside an OK/Cancel dialog. It returns the
	 * chosen value only on OK; Cancel or closing the window returns null, which callers treat as
	 * aborting the transfer. A confirmed 0 is returned as is.
	 */
	private Long getTransferAmount(final long max) {
		final LongSpinnerNumberModel m = new LongSpinnerNumberModel(0L,0L,max);
		final JSpinner spinner = DiasporaSwingUtilities.createLongJSpinner(m);
		final JPanel examplePanel = new JPanel(new BorderLayout());
		examplePanel.add(spinner, BorderLayout.CENTER);
		examplePanel.setBorder(new TitledBorder("Amount"));
		if (JOptionPane.showOptionDialog(this, examplePanel, "Transfer", JOptionPane.OK_CANCEL_OPTION, 
				JOptionPane.QUESTION_MESSAGE, null, null, null)==JOptionPane.OK_OPTION)
			return (Long) m.getValue();
		else return null;
	}
	
	/**
	 * Disposes the three freight views; tryClose calls this only on the successful path.
	 */
	private void release() {
		freightWinner.dispose();
		freightLoot.dispose();
		freightJunk.dispose();
	}
}
