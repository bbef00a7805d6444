/*
 * Runs a modal dialog where the user sorts cargo and inhabitants between the fleet that remains
 * and the fleet to be destroyed. Cargo moves out of the remaining fleet into a temporary junk
 * store, and inhabitants move in either direction between the two fleets. Two tabs hold view
 * panels over these stores and fleets. The arrow buttons between them call the transfer methods
 * directly, so every change lands on the live fleets as it happens. Ok succeeds only once the
 * remaining fleet fits its cargo and accommodation, and afterwards the caller reads isCancelled.
 */
package diaspora.solar.object.fleet;

import diaspora.DiasporaContext;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightStoreViewPanel;
import diaspora.swing.DiasporaSwingUtilities;
import diaspora.swing.LongSpinnerNumberModel;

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
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

public class FleetMemberDestroyDialog extends JDialog
{
	/**
	 * The fleet that stays: its freight store is edited directly, and its load and inhabitants are
	 * what tryClose checks.
	 */
	private final Fleet fleetRemain;
	/**
	 * Only its inhabitants are shown and changed here; its freight store is counted only when the
	 * junk store's capacity is set.
	 */
	private final Fleet fleetDestroy;
	
	private FreightStoreViewPanel freightJunk;
	private FreightStoreViewPanel freightFleetRemain;
	private FleetInhabitantsViewPanel inhabFleetRemain;
	private FleetInhabitantsViewPanel inhabFleetDestroy;
	private final DiasporaContext context;
	/**
	 * Holds cargo dumped from the remaining fleet. It is created with capacity 0, initialised with
	 * the context in the constructor before any panel uses it, and given its real capacity in
	 * getFreightTransferPanel.
	 */
	private final FreightStore junkStore = new FreightStore("Junk",0);
	
	/**
	 * Wraps c in a BorderLayout panel so it fills the centre, under a titled border labelled t.
	 */
	private final JPanel getTitledPanel(final Component c,final String t)
	{
		final JPanel p=new JPanel(new BorderLayout());
		p.add(c,BorderLayout.CENTER);
		p.setBorder(new TitledBorder(t));
		return p;
	}
	
	public FleetMemberDestroyDialog(final Window owner,final Fleet fleetRemain,final Fleet fleetDestroy,final DiasporaContext context)
	{
		// APPLICATION_MODAL makes setVisible(true) block the caller until the dialog hides, so
		// isCancelled can be read right after.
		super(owner,"Fleet Member Destruction",Dialog.ModalityType.APPLICATION_MODAL);
		this.context=context;
		this.junkStore.init(context);
		this.fleetRemain=fleetRemain;
		this.fleetDestroy=fleetDestroy;
		setLayout(new BorderLayout());
		final JTabbedPane tabs=new JTabbedPane();
		add(tabs,BorderLayout.CENTER);
		// Both tab builders must run here, because they assign the four view panel fields that
		// release disposes without a null check.
		tabs.addTab("Commodities",getFreightTransferPanel());
		tabs.addTab("Inhabitants",getInhabitantsTransferPanel());
		final JPanel buttonPanel=new JPanel(new FlowLayout());
		final JButton okButton=new JButton("Ok");
		okButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				tryClose();
			}
		});
		buttonPanel.add(okButton);
		final JButton cancelButton=new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
                // Combines the junk store with the remaining fleet's store before marking the
                // dialog cancelled; dispose then fires windowClosed, which sees cancelled as true.
                FleetMemberDestroyDialog.this.freightJunk.getFreightStore().mergeWith(FleetMemberDestroyDialog.this.freightFleetRemain.getFreightStore());
				cancelled=true;
				release();
				setVisible(false);
				dispose();
			}
		});
		buttonPanel.add(cancelButton);
		add(buttonPanel,BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosed(final WindowEvent e)
			{
				// Any close but Ok's merges the junk back into the remaining fleet's store; on Ok
				// the disposed cargo stays behind.
				if (cancelled)
					FleetMemberDestroyDialog.this.freightJunk.getFreightStore().mergeWith(FleetMemberDestroyDialog.this.freightFleetRemain.getFreightStore());
				release();
			}
		});
		// Closing from the title bar disposes the dialog with cancelled still at its default of
		// true, so windowClosed treats it as a cancel.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setPreferredSize(new Dimension(1200,600));
	}
	
	private Component getInhabitantsTransferPanel()
	{
		final JPanel content=new JPanel(new BorderLayout());
		inhabFleetRemain=new FleetInhabitantsViewPanel(fleetRemain,context);
		inhabFleetDestroy=new FleetInhabitantsViewPanel(fleetDestroy,context);
		inhabFleetRemain.getTable().getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		inhabFleetDestroy.getTable().getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		content.add(getTitledPanel(inhabFleetDestroy,fleetDestroy.getName()),BorderLayout.EAST);
		
		final JPanel p2=new JPanel(new BorderLayout());
		p2.add(getTitledPanel(inhabFleetRemain,fleetRemain.getName()),BorderLayout.CENTER);
		
		final JPanel buttonPanel=new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel,BoxLayout.Y_AXIS));
		
		buttonPanel.add(Box.createVerticalGlue());
		final JButton recall=new JButton("<");
		recall.setToolTipText("recall");
		recall.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				// Recall moves inhabitants from the fleet to be destroyed back to the remaining
				// fleet.
				final int[] indices=inhabFleetDestroy.getTable().getSelectedRows();
				if (indices.length>0)
				{
					final LongSpinnerNumberModel snm1 =new LongSpinnerNumberModel(0,0,Long.MAX_VALUE);
					final LongSpinnerNumberModel snm2 =new LongSpinnerNumberModel(0,0,Long.MAX_VALUE);
					final JSpinner sp1=DiasporaSwingUtilities.createLongJSpinner(snm1);
					final JSpinner sp2=DiasporaSwingUtilities.createLongJSpinner(snm2);
					final JPanel dlg=new JPanel(new FlowLayout());
					dlg.add(getTitledPanel(sp1,"Males"));
					dlg.add(getTitledPanel(sp2,"Females"));
					// The null options array gives the standard Ok and Cancel buttons; any other
					// result, including closing the prompt, moves nothing.
					if (JOptionPane.showOptionDialog(FleetMemberDestroyDialog.this,dlg,"Transfer inhabitants",JOptionPane.OK_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE,null,null,null)==JOptionPane.OK_OPTION)
					{
						final long males=snm1.getValue();
						final long females=snm2.getValue();
						// The entered counts cap each selected row separately. With 10 males
						// entered, a row holding 4 gives 4 and a row holding 25 gives 10, so up to
						// 14 males move.
						for (final int index : indices)
						{
							final int age=inhabFleetDestroy.getAge(index);
							final long curr_males=Math.min(inhabFleetDestroy.getMales(index),males);
							final long curr_females=Math.min(inhabFleetDestroy.getFemales(index),females);
							fleetRemain.addInhabitants(age,curr_males,curr_females);
							// Adding negative counts removes them from the source, so for each age
							// the total across both fleets stays the same.
							fleetDestroy.addInhabitants(age,-curr_males,-curr_females);
						}
					}
					
				}
			}
		});
		buttonPanel.add(recall);
		
		final JButton condemn=new JButton(">");
		condemn.setToolTipText("condemn");
		condemn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				// Condemn mirrors recall, moving inhabitants from the remaining fleet onto the one
				// to be destroyed.
				final int[] indices=inhabFleetRemain.getTable().getSelectedRows();
				if (indices.length>0)
				{
					final LongSpinnerNumberModel snm1 =new LongSpinnerNumberModel(0,0,Long.MAX_VALUE);
					final LongSpinnerNumberModel snm2 =new LongSpinnerNumberModel(0,0,Long.MAX_VALUE);
					final JSpinner sp1=DiasporaSwingUtilities.createLongJSpinner(snm1);
					final JSpinner sp2=DiasporaSwingUtilities.createLongJSpinner(snm2);
					final JPanel dlg=new JPanel(new FlowLayout());
					dlg.add(getTitledPanel(sp1,"Males"));
					dlg.add(getTitledPanel(sp2,"Females"));
					if (JOptionPane.showOptionDialog(FleetMemberDestroyDialog.this,dlg,"Transfer inhabitants",JOptionPane.OK_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE,null,null,null)==JOptionPane.OK_OPTION)
					{
						final long males=snm1.getValue();
						final long females=snm2.getValue();
						for (final int index : indices)
						{
							final int age=inhabFleetRemain.getAge(index);
							final long curr_males=Math.min(inhabFleetRemain.getMales(index),males);
							final long curr_females=Math.min(inhabFleetRemain.getFemales(index),females);
							fleetRemain.addInhabitants(age,-curr_males,-curr_females);
							fleetDestroy.addInhabitants(age,curr_males,curr_females);
						}
					}
					
				}
			}
		});
		buttonPanel.add(condemn);
		
		buttonPanel.add(Box.createVerticalGlue());
		p2.add(buttonPanel,BorderLayout.EAST);
		
		content.add(p2,BorderLayout.CENTER);
		return content;
	}
	
	private Component getFreightTransferPanel()
	{
		// The junk store can hold as much as both fleets together, so dumping does not hit its own
		// limit; the sum is taken once, when the tab is built.
		junkStore.setCapacity(fleetRemain.getFreightStore().getCapacity()+fleetDestroy.getFreightStore().getCapacity());
		// The junk view has no fleet behind it and takes only the remaining fleet's faction.
		freightJunk=new FreightStoreViewPanel(null,fleetRemain.getFaction(),junkStore,context,true);
		freightFleetRemain=new FreightStoreViewPanel(fleetRemain,fleetRemain.getFaction(),fleetRemain.getFreightStore(),context,true);
		freightJunk.getContentsTable().getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		freightFleetRemain.getContentsTable().getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		final JPanel content=new JPanel(new BorderLayout());
		content.add(getTitledPanel(freightJunk,"Junk"),BorderLayout.WEST);
		
		final JPanel p2=new JPanel(new BorderLayout());
		p2.add(getTitledPanel(freightFleetRemain,fleetRemain.getName()),BorderLayout.CENTER);
		
		final JPanel buttonPanel=new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel,BoxLayout.Y_AXIS));
		
		buttonPanel.add(Box.createVerticalGlue());
		
		final JButton exTo=new JButton("<");
		exTo.setToolTipText("dispose");
		exTo.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				final int[] indices=freightFleetRemain.getContentsTable().getSelectedRows();
				if (indices.length>0)
				{
					// One amount applies to every selected row; a cancelled prompt returns null
					// and nothing moves.
					final Long l=getTransferAmount(Long.MAX_VALUE);
					if (l!=null)
					{
						// Rows are handled from the last selected to the first, so if a transfer
						// removes a row from the view, the rows still to come keep their indices.
						for (int i=indices.length-1;i>=0;--i)
						{
							// Selection indices are in view order and the table may be sorted, so
							// each one is converted to a model index before the item is looked up.
							final int index=freightFleetRemain.getContentsTable().convertRowIndexToModel(indices[i]);
							final FreightItem fi=freightFleetRemain.getFreightStoreContentsView().getItem(index);
							try
							{
								freightFleetRemain.getFreightStore().transferTo(fi.getType(),fi.getSubType(),l,junkStore,false);
							}
							catch (final Exception err)
							{
								JOptionPane.showMessageDialog(FleetMemberDestroyDialog.this,err.getMessage(),"Unable to transfer",JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				}
			}
		});
		buttonPanel.add(exTo);
		
		final JButton exToOverCapacity=new JButton("<|");
		exToOverCapacity.setToolTipText("dispose over limit");
		exToOverCapacity.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				final int[] indices=freightFleetRemain.getContentsTable().getSelectedRows();
				if (indices.length>0)
				{
					for (int i = indices.length-1; i >= 0; --i)
					{
						final int index=freightFleetRemain.getContentsTable().convertRowIndexToModel(indices[i]);
						final FreightItem fi=freightFleetRemain.getFreightStoreContentsView().getItem(index);
						// A null limit means this type has no cap, and the row is skipped.
						final Long cap=freightFleetRemain.getFreightStore().getLimit(fi.getType());
						if (cap!=null)
						{
							// Excess is worked out per row from the current load: a load of 130
							// against a limit of 100 dumps 30 of this item's subtype.
							final long excess=freightFleetRemain.getFreightStore().getLoad(fi.getType())-cap;
							if (excess>0)
							{
								try
								{
									freightFleetRemain.getFreightStore().transferTo(fi.getType(),fi.getSubType(),excess,junkStore,false);
								}
								catch (final Exception err)
								{
									JOptionPane.showMessageDialog(FleetMemberDestroyDialog.this,err.getMessage(),"Unable to transfer",JOptionPane.ERROR_MESSAGE);
								}
							}
						}
					}
				}
			}
		});
		buttonPanel.add(exToOverCapacity);
		
		final JButton exFrom=new JButton(">");
		exFrom.setToolTipText("restore");
		exFrom.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				// Restore moves the chosen amount of each selected junk item back into the
				// remaining fleet's store.
				final int[] indices=freightJunk.getContentsTable().getSelectedRows();
				if (indices.length>0)
				{
					final Long l=getTransferAmount(Long.MAX_VALUE);
					if (l!=null)
					{
						for (int i=indices.length-1;i>=0;--i)
						{
							final int index=freightJunk.getContentsTable().convertRowIndexToModel(indices[i]);
							final FreightItem fi=freightJunk.getFreightStoreContentsView().getItem(index);
							try
							{
								freightJunk.getFreightStore().transferTo(fi.getType(),fi.getSubType(),l,fleetRemain.getFreightStore(),false);
							}
							catch (final Exception err)
							{
								JOptionPane.showMessageDialog(FleetMemberDestroyDialog.this,err.getMessage(),"Unable to transfer",JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				}
			}
		});
		buttonPanel.add(exFrom);
		
		buttonPanel.add(Box.createVerticalGlue());
		
		p2.add(buttonPanel,BorderLayout.WEST);
		
		content.add(p2,BorderLayout.CENTER);
		return content;
	}
	
	private final void tryClose()
	{
		// Negative available capacity means the remaining fleet carries more than it can hold.
		// Cargo is checked before inhabitants, and only the first failure is reported.
		if (fleetRemain.getFreightStore().getAvailableCapacity()<0)
			JOptionPane.showMessageDialog(this,fleetRemain.getName()+" is overloaded with cargo","Overloaded fleet",JOptionPane.ERROR_MESSAGE);
		else if (fleetRemain.getTotalInhabitants()>fleetRemain.getTotalAccommodation())
			JOptionPane.showMessageDialog(this,fleetRemain.getName()+" is overloaded with inhabitants","Overloaded fleet",JOptionPane.ERROR_MESSAGE);
		else
		{
			// Only this path sets cancelled to false, so windowClosed leaves the junk where it is.
			cancelled=false;
			release();
			setVisible(false);
			dispose();
		}
	}
	
	/**
	 * Asks for one amount between 0 and limit in a spinner. It returns the value on Ok, and null
	 * on Cancel or close.
	 */
	private Long getTransferAmount(final long limit)
	{
		final LongSpinnerNumberModel snm=new LongSpinnerNumberModel(0,0,limit);
		final JSpinner sp=DiasporaSwingUtilities.createLongJSpinner(snm);
		final JPanel content=new JPanel(new BorderLayout());
		content.add(sp,BorderLayout.CENTER);
		content.setBorder(new TitledBorder("Amount"));
		if (JOptionPane.showOptionDialog(this,content,"Transfer",JOptionPane.OK_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE,null,null,null)==JOptionPane.OK_OPTION)
			return snm.getValue();
		else
			return null;
	}
	
	/**
	 * Disposes the four view panels. It runs on Ok or Cancel and again from windowClosed.
	 */
	private void release()
	{
		freightFleetRemain.dispose();
		freightJunk.dispose();
		inhabFleetRemain.dispose();
		inhabFleetDestroy.dispose();
	}
	
	/**
	 * Starts as true, so any close that does not pass through tryClose counts as cancelled.
	 */
	private boolean cancelled=true;
	
	/**
	 * Read after the modal dialog returns; true unless Ok closed it.
	 */
	public boolean isCancelled()
	{
		return cancelled;
	}
}
