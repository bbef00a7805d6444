/*
 * Modal dialog that lists a faction's structure designs in a sortable, single-selection table. The
 * caller shows it, then reads isCancelled and getSelectedDesign. Ok is enabled only while a row is
 * selected and sets cancelled to false; Cancel, or closing the window, leaves it true. Both
 * buttons hide and dispose the dialog, and the selection stays readable from the table afterwards.
 */
package diaspora.installation;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.faction.FactionStructureDesignView;
import diaspora.renderer.DesignatedString;
import diaspora.renderer.DesignatedStringRenderer;
import diaspora.renderer.DesignationRenderer;
import diaspora.renderer.DoubleRenderer;
import diaspora.renderer.LongRenderer;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.StaticHullDesign;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog for picking a faction structure template to apply to an installation.
 * 
 * 
 *
 */
public class ApplyStructureTemplateDialog extends JDialog
{
	private static final Logger logger = Logger.getLogger(ApplyStructureTemplateDialog.class.getName());
	
	private final DiasporaContext context;
	private final Faction faction;
	private final FactionStructureDesignView tableModel;
	private final JTable table;

	/**
	 * Starts true so that closing the window by its frame button counts as a cancel.
	 */
	private boolean cancelled = true;

	public ApplyStructureTemplateDialog(final Window window, final DiasporaContext context, final Faction faction)
	{
		// Application-modal, so showing the dialog blocks the caller until it is hidden.
		super(window, "Change Template", Dialog.ModalityType.APPLICATION_MODAL);
		
		this.context = context;
		this.faction = faction;
		this.tableModel = new FactionStructureDesignView(faction);
		this.table = new JTable(tableModel);
		
		setLayout(new BorderLayout());				
		
		add(getMainPanel(), BorderLayout.CENTER);		
		add(getButtonsPanel(), BorderLayout.SOUTH);
		
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		setPreferredSize(new Dimension(1200, 400));
	}
	
	private Component getDesignsTablePanel()
	{
		final JPanel designsTablePanel = new JPanel(new BorderLayout());
		
		designsTablePanel.add(new JScrollPane(table), BorderLayout.CENTER);
		
		table.setAutoCreateRowSorter(true);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.getTableHeader().setReorderingAllowed(false);
		// Toggling column 3 twice gives descending order; toggling column 1 then makes it the
		// ascending primary key, with column 3 descending as the secondary key.
		table.getRowSorter().toggleSortOrder(3);
		table.getRowSorter().toggleSortOrder(3);
		table.getRowSorter().toggleSortOrder(1);
		// Single selection means getSelectedRow identifies the one chosen design.
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Renderers are picked by column class, so each typed column is formatted by its matching
		// renderer.
		table.setDefaultRenderer(Designation.class, new DesignationRenderer());
		table.setDefaultRenderer(DesignatedString.class, new DesignatedStringRenderer());
		table.setDefaultRenderer(Long.class, new LongRenderer());
		table.setDefaultRenderer(Double.class, new DoubleRenderer());
		
		designsTablePanel.setPreferredSize(new Dimension(800, 400));
		
		return designsTablePanel;
	}
	
	private final Component getTitledComponent(final Component comp, final String title)
	{
		final JPanel panel = new JPanel(new BorderLayout());
		panel.add(comp, BorderLayout.CENTER);		
		panel.setBorder(new TitledBorder(title));		
		return panel;
	}
	
	private final Component getMainPanel()
	{
		final JPanel panel = new JPanel(new BorderLayout());
		
		panel.add(getTitledComponent(getDesignsTablePanel(), "Designs"), BorderLayout.CENTER);
		
		return panel;
	}
	
	public boolean isCancelled()
	{
		return cancelled;
	}
	
	public StaticHullDesign getSelectedDesign()
	{		
		final int r = table.getSelectedRow();
		// -1 means no row is selected, so null is returned.
		if (r < 0) return null;
		
		// Sorting reorders view rows, so the view index is mapped to the model index before the
		// design is looked up.
		return tableModel.getMember(table.convertRowIndexToModel(r));
	}
	
	private Component getButtonsPanel()
	{
		final JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		
		final JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				cancelled = true;
				setVisible(false);
				dispose();
			}
		});
		
		final JButton ok = new JButton("Ok");		
		ok.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				cancelled = false;
				setVisible(false);
				dispose();
			}
		});
		// Disabled until the selection listener sees a row, so Ok can never confirm an empty
		// selection.
		ok.setEnabled(false);
		
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(final ListSelectionEvent e)
			{
				// Skips intermediate events during a mouse drag and acts only on the settled
				// selection.
				if (!e.getValueIsAdjusting())
				{
					final int r = table.getSelectedRow();
					
					ok.setEnabled(r >= 0);
				}
			}
		});
		
		panel.add(ok);
		panel.add(cancel);
		
		return panel;
	}
}
