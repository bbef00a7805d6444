/*
 * Shows a modal dialog where the user picks one target participant and, when any supplied effector
 * has an ElectroMagnetic emplacement, one of that target's effectors as well. Selecting a target
 * row stores the participant, clears any chosen effector and reloads the effector table with that
 * participant's effectors. Selection listeners on both tables call checkOk, which enables Ok only
 * once the needed choices are made. Ok clears the cancelled flag and disposes the dialog. Callers
 * then read isCancelled, getTarget and getEffect to turn the choice into an Effect for each
 * emplacement type.
 */
package diaspora.solar.object.fleet.engagement;

import diaspora.hardpoint.EmplacementType;
import diaspora.renderer.DeploymentRenderer;
import diaspora.renderer.DesignatedStringRenderer;
import diaspora.renderer.EffectorResultString;
import diaspora.renderer.EffectorResultStringRenderer;
import diaspora.renderer.EffectorStateString;
import diaspora.renderer.EffectorStateStringRenderer;
import diaspora.renderer.LongFieldProgress;
import diaspora.renderer.LongFieldProgressRenderer;
import diaspora.renderer.LongProgress;
import diaspora.renderer.LongProgressPercentageRenderer;
import diaspora.renderer.LongProgressRenderer;
import diaspora.renderer.LongRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class EffectorTargettingDialog 
	extends JDialog
{
	///////////////
	// CONSTANTS //
	///////////////
	private static final EffectNova EFFECT_NOVA = new EffectNova();
	/**
	 * The Nova, AntiMatter and PhysicalDissociator effects are single shared instances, so every
	 * dialog's getEffect hands out the same object for those types.
	 */
	private static final EffectAM EFFECT_AM = new EffectAM();
	private static final EffectPD EFFECT_PD = new EffectPD();
	private static final TableCellRenderer LONG_RENDERER = new LongRenderer();
	private static final TableCellRenderer LONG_FIELD_PROGRESS_RENDERER = new LongFieldProgressRenderer();
	private static final TableCellRenderer LONG_PROGRESS_RENDERER = new LongProgressRenderer();
	private static final TableCellRenderer LONG_PROGRESS_PCT_RENDERER = new LongProgressPercentageRenderer();
	private static final TableCellRenderer PARTICIPANT_RENDERER = new ParticipantRenderer();
	private static final TableCellRenderer DEPLOYMENT_RENDERER = new DeploymentRenderer();
	private static final TableCellRenderer EFFECTOR_RENDERER = new EffectorRenderer();
	private static final TableCellRenderer EFFECTOR_STATE_STRING_RENDERER = new EffectorStateStringRenderer();
	private static final TableCellRenderer EFFECTOR_RESULT_STRING_RENDERER = new EffectorResultStringRenderer();
	private static final TableCellRenderer DESIGNATED_STRING_RENDERER = new DesignatedStringRenderer();
	/**
	 * Returned by getEffect for ElectroMagnetic when no effector was chosen, and for any type the
	 * switch does not list.
	 */
	private static final Effect EFFECT_NULL = new EffectNull();

	/////////////
	// HELPERS //
	/////////////
	private final JPanel getTitledPanel(Component component,String title)
	{
		// BorderLayout CENTER makes the wrapped component fill the area inside the titled border.
		JPanel result = new JPanel(new BorderLayout());
		result.add(component,BorderLayout.CENTER);
		result.setBorder(new TitledBorder(title));
		
		return(result);
	}
	
	///////////////
	// VARIABLES //
	///////////////
	private final List<Effector> effectors;
	private final List<Participant> targets;
	/**
	 * Null until a target row is selected, and reset to null when the selection is cleared.
	 */
	private Participant target = null;
	/**
	 * Set only through the EM effector table, and reset whenever the target changes, so an
	 * effector picked for an earlier target is never carried over.
	 */
	private Effector targetEffector = null;
	/**
	 * Starts true, and only the Ok button sets it false, so closing the window through its frame
	 * also reports a cancel.
	 */
	private boolean cancelled = true;
	private final JButton ok = new JButton("Ok");
	/**
	 * Set in the constructor when at least one effector is ElectroMagnetic. It decides both
	 * whether the EM table is shown and whether checkOk demands an effector.
	 */
	private boolean requireEMParams = false;
	
	//////////////////
	// CONSTRUCTORS //
	//////////////////
	public EffectorTargettingDialog(Window parent, List<Effector> effectors,List<Participant> targets)
	{
		// APPLICATION_MODAL makes setVisible(true) block the caller until the dialog is disposed,
		// so the getters can be read straight afterwards.
		super(parent,"Targetting",ModalityType.APPLICATION_MODAL);
		
		this.effectors = effectors;
		this.targets = targets;
		
		setLayout(new BorderLayout());
		
		final ParticipantView targetView = new ParticipantView(targets);
		final JTable targetTable = createParticipantViewTable(targetView);

		JPanel tableViews = new JPanel(new BorderLayout());

		JPanel temp;
		JScrollPane scroller;

		scroller = new JScrollPane(targetTable);
		scroller.setPreferredSize(new Dimension(600,400));

		tableViews.add(getTitledPanel(scroller,"Select Target"),BorderLayout.CENTER);

		temp = new JPanel();
		temp.setLayout(new BoxLayout(temp,BoxLayout.Y_AXIS));

		// A single ElectroMagnetic effector is enough to set the flag. Other types fall through
		// the switch, which has no default, and change nothing.
		for (Effector e : effectors)
		{
			switch (e.getEmplacement().getType())
			{
			case ElectroMagnetic:
				requireEMParams = true;
				break;
			}
		}
		
		// The effector model and table are built even when EM is not required, because the target
		// listener always pushes participants into effectorView. The table is only added to the
		// layout when requireEMParams is set.
		final EffectorView effectorView = new EffectorView();
		final JTable effectorTable = createEffectorViewTable(effectorView);
		
		if (requireEMParams)
		{
			JPanel effectorPanel = new JPanel(new BorderLayout());

			scroller = new JScrollPane(effectorTable);
			scroller.setPreferredSize(new Dimension(600,200));

			effectorPanel.add(scroller,BorderLayout.CENTER);
			effectorPanel.setBorder(new TitledBorder("EM"));

			temp.add(effectorPanel);
			
			effectorTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
			{
				@Override
				public void valueChanged(ListSelectionEvent event)
				{
					// Intermediate events fired while a selection is still being adjusted are
					// skipped, so the effector is resolved once per final choice.
					if (event.getValueIsAdjusting()) return;

					if (effectorTable.getSelectedRow() >= 0)
					{
						// The table is sorted, so the view row must be converted to a model index
						// before looking up the effector. Otherwise the wrong row would be picked.
						targetEffector = effectorView.getEffector(effectorTable.convertRowIndexToModel(effectorTable.getSelectedRow()));
						checkOk();
					}
					else
					{
						targetEffector = null;
						checkOk();
					}
				}
			});
		}
		
		tableViews.add(temp,BorderLayout.SOUTH);

		add(tableViews,BorderLayout.CENTER);

		targetTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent event)
			{
				if (event.getValueIsAdjusting()) return;
				
				if (targetTable.getSelectedRow() >= 0)
				{
					// The same view-to-model conversion is needed here because the participant
					// table is sorted too.
					target = targetView.getParticipant(targetTable.convertRowIndexToModel(targetTable.getSelectedRow()));

					// The target has changed, so any chosen effector is dropped. The effector
					// table reloads later on the event thread through setParticipants.
					targetEffector = null;
					
					// setParticipants takes a list, so the single target is wrapped in a
					// one-element list. This local hides the targets field.
					List<Participant> targets = new LinkedList<Participant>();
					targets.add(target);
					
					effectorView.setParticipants(targets);
					
					checkOk();
				}
				else
				{
					target = null;
					targetEffector = null;
					
					checkOk();
				}
			}
		});
		
		JPanel control = new JPanel(new FlowLayout());
		
		ok.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				cancelled = false;
				setVisible(false);
				dispose();
			}
		});
		
		control.add(ok);
		// Ok starts disabled because nothing is selected yet; checkOk turns it on later.
		ok.setEnabled(false);

		final JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				cancelled = true;
				
				setVisible(false);
				dispose();
			}
		});
		
		control.add(cancel);
		
		add(control,BorderLayout.SOUTH);
		// Disposing on close leaves cancelled at its initial true.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}

	private final JTable createParticipantViewTable(ParticipantView targetView)
	{
		JTable result = new JTable(targetView);
		result.setAutoCreateRowSorter(true);
		result.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		result.getTableHeader().setReorderingAllowed(false);

		List<RowSorter.SortKey> sortKeys;
		
		sortKeys = new LinkedList<RowSorter.SortKey>();
		// Rows sort by column 1 ascending first, with column 0 descending breaking ties.
		sortKeys.add(new RowSorter.SortKey(1, SortOrder.ASCENDING));
		sortKeys.add(new RowSorter.SortKey(0, SortOrder.DESCENDING));

		result.getRowSorter().setSortKeys(sortKeys);
		result.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		result.setDefaultRenderer(Participant.class, PARTICIPANT_RENDERER);
		result.setDefaultRenderer(Long.class, LONG_RENDERER);
		result.setDefaultRenderer(LongFieldProgress.class, LONG_FIELD_PROGRESS_RENDERER);
		result.setDefaultRenderer(LongProgress.class, LONG_PROGRESS_PCT_RENDERER);
		result.setDefaultRenderer(DeploymentArea.class, DEPLOYMENT_RENDERER);
		result.setRowHeight(result.getRowHeight() * 4);

		TableColumnModel model = result.getColumnModel();
		
		model.getColumn(0).setPreferredWidth(125);
		model.getColumn(1).setPreferredWidth(125);

		return(result);
	}
	
	private final JTable createEffectorViewTable(EffectorView effectorView)
	{
		JTable result = new JTable(effectorView);
		result.setAutoCreateRowSorter(true);
		result.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		result.getTableHeader().setReorderingAllowed(false);

		// Toggling the effector column twice leaves it descending. Toggling State next puts State
		// in front as the primary key, ascending, with Effector descending as the tie-break.
		result.getRowSorter().toggleSortOrder(EffectorView.COL_EFFECTOR);
		result.getRowSorter().toggleSortOrder(EffectorView.COL_EFFECTOR);
		result.getRowSorter().toggleSortOrder(EffectorView.COL_STATE);
		
		result.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		result.setDefaultRenderer(Effector.class,EFFECTOR_RENDERER);
		result.setDefaultRenderer(EffectorStateString.class,EFFECTOR_STATE_STRING_RENDERER);
		result.setDefaultRenderer(EffectorResultString.class,EFFECTOR_RESULT_STRING_RENDERER);
		result.setRowHeight(result.getRowHeight() * 3);
		
		TableColumnModel model = result.getColumnModel();
		
		model.getColumn(EffectorView.COL_EFFECTOR).setPreferredWidth(75);
		model.getColumn(EffectorView.COL_STATE).setPreferredWidth(100);
		model.getColumn(EffectorView.COL_RESULT).setPreferredWidth(50);

		return(result);
	}
	
	/**
	 * Example: with a target selected and an EM effector required but none chosen, Ok stays
	 * disabled. With no EM effectors, a target alone enables it.
	 */
	private final void checkOk()
	{
		if (target == null)
		{
			ok.setEnabled(false);
		}
		else
		{
			if (requireEMParams && (targetEffector == null))
			{
				ok.setEnabled(false);
				return;
			}
			
			ok.setEnabled(true);
		}
	}
	
	///////////////////////
	// GETTERS & SETTERS //
	///////////////////////
	public boolean isCancelled()
	{
		return(cancelled);
	}

	public Participant getTarget()
	{
		return(target);
	}
	
	/**
	 * For ElectroMagnetic, each call builds a new EffectDisableEffector around the chosen
	 * effector. The other listed types return the shared constants.
	 */
	public Effect getEffect(EmplacementType type)
	{
		switch (type)
		{
		case ElectroMagnetic:
			if (targetEffector == null)
			{
				return(EFFECT_NULL);
			}
			
			return(new EffectDisableEffector(targetEffector));
			
		case NovaEmission:
			return(EFFECT_NOVA);
			
		case AntiMatter:
			return(EFFECT_AM);
			
		case PhysicalDissociator:
			return(EFFECT_PD);
			
		default:
			return(EFFECT_NULL);
		}
	}
}
