package diaspora.settings;

import diaspora.DiasporaContext;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

////////////////////////////////////////////////////////////////////////////////
/**
  * Dialog for configuring game settings.
  *
  ******/

public class SettingsDialog extends JDialog {

  ////////////////////////////////////////////////////////////////////////////
  // Private member data.
  //

  // Slider for configuring the rate at which the player builds new assets.
  private final JSlider playerBuildRateSlider;

  // Slider for configuring the rate at which AI factions build new assets.
  private final JSlider aiBuildRateSlider;

  // Slider for configuring the pace at which storyline plots progress.
  private final JSlider storylineProgressionRateSlider;

  // Slider for configuring the AI economic efficiency.
  private final JSlider aiSupportSlider;

  // Slider for configuring the AI influence gains.
  private final JSlider aiInfluenceSlider;

  // Slider for configuring the research rate.
  private final JSlider researchRateSlider;  

  // Current text for interior faction hostility slider.
  private final JLabel interiorHostilityLabel = new JLabel("");

  // Slider for configuring hostility of Diaspora's interior factions.
  private final JSlider interiorHostilitySlider; 

  // Current text for outcast faction hostility slider.
  private final JLabel outcastHostilityLabel = new JLabel("");

  // Slider for configuring hostility of Diaspora's outcast factions.
  private final JSlider outcastHostilitySlider; 

  // Did the settings dialog cancel?
  private boolean canceled = true;

  ////////////////////////////////////////////////////////////////////////////
  /**
    * Constructor.
    * @param frame parent frame as context
    * @param context game context to use for tune settings
    ******/

  public SettingsDialog(JFrame frame, DiasporaContext context) {
    // Modal: when setVisible(true) is called on this dialog, it blocks until Ok, Cancel or the
    // window close disposes it, and only then should the caller read isCanceled() and the getters.
    super(frame, "Settings", true);
    
    // Initialize the sliders.
    // They range from 10 to 80, mapped to rates with a 10x factor.
    playerBuildRateSlider =
      new JSlider(0, 10, 80, 
        (int) (10.0 * context.getSettingsManager().getPlayerBuildRate()));

    // Same 10x mapping as the player slider, so a stored rate of 2.5 starts the thumb at 25.
    // Snap-to-ticks with minor spacing 1 keeps any integer in 10..80 reachable, so
    // getAIBuildRate() yields steps of 0.1.
    aiBuildRateSlider =
      new JSlider(0, 10, 80, 
        (int) (10.0 * context.getSettingsManager().getAIBuildRate()));

    // The cast truncates rather than rounds, so a stored rate such as 1.29 opens at 12 and, if the
    // dialog is accepted unchanged, comes back as 1.2.
    storylineProgressionRateSlider =
      new JSlider(0, 10, 80,
        (int) (10.0 * context.getSettingsManager().
          getStorylineProgressionRate()));

    // Economic efficiency varies from 25% to 500%.
    aiSupportSlider = 
      new JSlider(0, 25, 500,
        (int) (100.0 * context.getSettingsManager().getAISupportFactor()));

    // Influence gain varies from 25% to 500%.
    aiInfluenceSlider =
      new JSlider(0, 25, 500,
        (int) (100.0 * context.getSettingsManager().getAIInfluenceFactor()));

    // Research rate varies from 25% to 500%.
    researchRateSlider =
      new JSlider(0, 25, 500,
        (int) (100.0 * context.getSettingsManager().getResearchRate()));

    // Interior faction hostility slider has a different range than others.
    interiorHostilitySlider = 
      new JSlider(0, 1, 4, context.getSettingsManager().getInteriorHostility());

   // Outcast faction hostility slider has a different range than others.
    outcastHostilitySlider = 
      new JSlider(0, 1, 4, context.getSettingsManager().getOutcastHostility());

    // Initialize layout manager.
    setLayout(new BorderLayout());

    // Set up components.
    JPanel panel = new JPanel();
    // Panels stack top to bottom in the order they are added below, which is the order the user
    // sees.
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

    // Add panels for each configuration option.
    panel.add(getPlayerBuildRatePanel());
    panel.add(getAIBuildRatePanel());
    panel.add(getStorylineProgressionRatePanel());
    panel.add(getEconomyPanel());
    panel.add(getInfluencePanel());
    panel.add(getResearchRatePanel()); 
    // The hostility panels take the context because their labels show the current level's text
    // before any slider change fires.
    panel.add(getInteriorHostilityPanel(context));
    panel.add(getOutcastHostilityPanel(context));

    // Add everything for layout.
    add(panel, BorderLayout.CENTER);

    // Add buttons.
    JPanel buttonPanel = new JPanel(new FlowLayout());

    // Ok clears canceled explicitly, so the result reflects the last button pressed.
    buttonPanel.add(getJButton("Ok", new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        canceled = false;
        close();
      }
    }));

    // Closing the window through its frame control sets neither flag, so canceled keeps its
    // initial true and that close reads as Cancel.
    buttonPanel.add(getJButton("Cancel", new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        canceled = true;
        close();
      }
    }));

    add(buttonPanel, BorderLayout.SOUTH);

    // Set the default close operation.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
  }

  ////////////////////////////////////////////////////////////////////////////
  /**
    * Creates a panel for configuring player build rate.
    * @return the built panel
    ******/

  private JPanel getPlayerBuildRatePanel() {
    JPanel panel = new JPanel(new BorderLayout());

    JLabel label = new JLabel("Increasing build pace speeds up construction " +
      "of ships and stations for players.");
    label.setFont(label.getFont().deriveFont(Font.ITALIC));
    panel.add(label, BorderLayout.NORTH);

    // Keys must equal slider values, not displayed rates: the label "3" sits at slider value 30,
    // which getPlayerBuildRate() returns as 3.0.
    Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
    labelTable.put(10, getLabel("1"));
    labelTable.put(20, getLabel("2"));
    labelTable.put(30, getLabel("3"));
    labelTable.put(40, getLabel("4"));
    labelTable.put(50, getLabel("5"));
    labelTable.put(60, getLabel("6"));
    labelTable.put(70, getLabel("7"));
    labelTable.put(80, getLabel("8"));

    // Major spacing 10 lines up with the label keys. Because a custom label table is set
    // afterwards, it replaces the generated numeric labels.
    playerBuildRateSlider.setMajorTickSpacing(10);
    playerBuildRateSlider.setMinorTickSpacing(1);
    playerBuildRateSlider.setPaintTicks(true);
    playerBuildRateSlider.setPaintLabels(true);
    playerBuildRateSlider.setSnapToTicks(true);
    playerBuildRateSlider.setLabelTable(labelTable);

    panel.setBorder(new TitledBorder("Player Build Pace"));
    panel.add(playerBuildRateSlider, BorderLayout.CENTER);

    return panel;
  }

  ////////////////////////////////////////////////////////////////////////////
  /**
    * Creates a panel for configuring AI build rate.
    * @return the built panel
    ******/

  private JPanel getAIBuildRatePanel() {
    JPanel panel = new JPanel(new BorderLayout());

    JLabel label = new JLabel("Increasing build pace speeds up construction " +
      "of ships and stations for NPC factions.");
    label.setFont(label.getFont().deriveFont(Font.ITALIC));
    panel.add(label, BorderLayout.NORTH);

    // Same key-to-value layout as the player panel, and the slider getter divides by 10 in the
    // same way.
    Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
    labelTable.put(10, getLabel("1"));
    labelTable.put(20, getLabel("2"));
    labelTable.put(30, getLabel("3"));
    labelTable.put(40, getLabel("4"));
    labelTable.put(50, getLabel("5"));
    labelTable.put(60, getLabel("6"));
    labelTable.put(70, getLabel("7"));
    labelTable.put(80, getLabel("8"));

    aiBuildRateSlider.setMajorTickSpacing(10);
    aiBuildRateSlider.setMinorTickSpacing(1);
    aiBuildRateSlider.setPaintTicks(true);
    aiBuildRateSlider.setPaintLabels(true);
    aiBuildRateSlider.setSnapToTicks(true);
    aiBuildRateSlider.setLabelTable(labelTable);

    panel.setBorder(new TitledBorder("AI Build Pace"));
    panel.add(aiBuildRateSlider, BorderLayout.CENTER);

    return panel;
  }

  ////////////////////////////////////////////////////////////////////////////
  /**
    * Creates a panel for configuring storyline progression rate.
    * @return the built panel
    ******/

  private JPanel getStorylineProgressionRatePanel() {
    JPanel panel = new JPanel(new BorderLayout());

    JLabel label = new JLabel("Increasing storyline pace accelerates early " +
      "game storyline progression.");
    label.setFont(label.getFont().deriveFont(Font.ITALIC));
    panel.add(label, BorderLayout.NORTH);

    // Labels 1..8 show the rate after dividing by 10, while the slider itself holds 10..80.
    Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
    labelTable.put(10, getLabel("1"));
    labelTable.put(20, getLabel("2"));
    labelTable.put(30, getLabel("3"));
    labelTable.put(40, getLabel("4"));
    labelTable.put(50, getLabel("5"));
    labelTable.put(60, getLabel("6"));
    labelTable.put(70, getLabel("7"));
    labelTable.put(80, getLabel("8"));

    storylineProgressionRateSlider.setMajorTickSpacing(10);
    storylineProgressionRateSlider.setMinorTickSpacing(1);
    storylineProgressionRateSlider.setPaintTicks(true);
    storylineProgressionRateSlider.setPaintLabels(true);
    storylineProgressionRateSlider.setSnapToTicks(true);
    storylineProgressionRateSlider.setLabelTable(labelTable);

    panel.setBorder(new TitledBorder("Storyline Pace"));
    panel.add(storylineProgressionRateSlider, BorderLayout.CENTER);

    return panel;
  }

  ////////////////////////////////////////////////////////////////////////////
  /**
    * Creates a panel for configuring AI economic efficiency
    * @return the built panel
    ******/

  private JPanel getEconomyPanel() {
    JPanel panel = new JPanel(new BorderLayout());

    JLabel label = new JLabel("AI economic efficiency affects the number of " +
      "ships that non-player factions can support per system.");
    label.setFont(label.getFont().deriveFont(Font.ITALIC));
    panel.add(label, BorderLayout.NORTH);
    
    // No label table is set, so the slider paints its own numbers at each major tick (25, 50 ...
    // 500), which read directly as percentages. Snapping to minor ticks of 5 means
    // getAISupportFactor() moves in steps of 0.05.
    aiSupportSlider.setMajorTickSpacing(25);
    aiSupportSlider.setMinorTickSpacing(5);
    aiSupportSlider.setPaintTicks(true);
    aiSupportSlider.setPaintLabels(true);
    aiSupportSlider.setSnapToTicks(true);

    panel.setBorder(new TitledBorder("AI Economic Efficiency (%)"));
    panel.add(aiSupportSlider, BorderLayout.CENTER);

    return panel;
  }

  ////////////////////////////////////////////////////////////////////////////
  /**
    * Creates a panel for configuring AI influence gain.
    * @return the built panel
    ******/

  private JPanel getInfluencePanel() {
    JPanel panel = new JPanel(new BorderLayout());

    JLabel label = new JLabel("AI influence can be spent to change their " +
      "Government policies.");
    label.setFont(label.getFont().deriveFont(Font.ITALIC));
    panel.add(label, BorderLayout.NORTH);
    
    // Percent slider like the economy one: 150 on the slider becomes a factor of 1.5.
    aiInfluenceSlider.setMajorTickSpacing(25);
    aiInfluenceSlider.setMinorTickSpacing(5);
    aiInfluenceSlider.setPaintTicks(true);
    aiInfluenceSlider.setPaintLabels(true);
    aiInfluenceSlider.setSnapToTicks(true);

    panel.setBorder(new TitledBorder("AI Influence Gain (%)"));
    panel.add(aiInfluenceSlider, BorderLayout.CENTER);

    return panel;
  }

  ////////////////////////////////////////////////////////////////////////////
  /**
    * Creates a panel for configuring research rate.
    * @return the built panel
    ******/

  private JPanel getResearchRatePanel() {
    JPanel panel = new JPanel(new BorderLayout());

    JLabel label = new JLabel("The research rate affects the chances of " +
      "success of all kinds of research task.");
    label.setFont(label.getFont().deriveFont(Font.ITALIC));
    panel.add(label, BorderLayout.NORTH);

    // Percent slider, divided by 100 in getResearchRate(), so 75 means 0.75.
    researchRateSlider.setMajorTickSpacing(25);
    researchRateSlider.setMinorTickSpacing(5);
    researchRateSlider.setPaintTicks(true);
    researchRateSlider.setPaintLabels(true);
    researchRateSlider.setSnapToTicks(true);

    panel.setBorder(new TitledBorder("Research Rate (%)"));
    panel.add(researchRateSlider, BorderLayout.CENTER);

    return panel;
  }

  ////////////////////////////////////////////////////////////////////////////
  /**
    * Creates a panel for configuring interior faction hostility.
    * @param context game context for settings lookups
    * @return the built panel
    ******/

  private JPanel getInteriorHostilityPanel(DiasporaContext context) {
    // The label is filled in before it is placed so the panel opens with text matching the stored
    // level, not an empty string.
    JPanel panel = new JPanel(new BorderLayout());

    // Add status label for interior hostility.
    updateInteriorHostilityLabel(
      context.getSettingsManager().getInteriorHostility());
    interiorHostilityLabel.setFont(
      interiorHostilityLabel.getFont().deriveFont(Font.ITALIC));
    panel.add(interiorHostilityLabel, BorderLayout.NORTH);

    // Configure slider.
    interiorHostilitySlider.setMajorTickSpacing(1);
    interiorHostilitySlider.setPaintTicks(true);
    interiorHostilitySlider.setPaintLabels(true);
    interiorHostilitySlider.setSnapToTicks(true);

    // Keeps the description in step with the thumb while it moves. The stored setting itself is
    // not changed here; the caller reads getInteriorHostility() afterwards.
    interiorHostilitySlider.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent event) {
        updateInteriorHostilityLabel(interiorHostilitySlider.getValue());
      }
    });

    // Add to panel.
    panel.setBorder(new TitledBorder("Interior Faction Hostility"));
    panel.add(interiorHostilitySlider, BorderLayout.CENTER);

    return panel;
  }

  ////////////////////////////////////////////////////////////////////////////
  /**
    * Creates a panel for configuring outcast faction hostility.
    * @param context game context for settings lookups
    * @return the built panel
    ******/

  private JPanel getOutcastHostilityPanel(DiasporaContext context) {
    JPanel panel = new JPanel(new BorderLayout());

    // Add status label for outcast hostility.
    updateOutcastHostilityLabel(
      context.getSettingsManager().getOutcastHostility());
    outcastHostilityLabel.setFont(
      outcastHostilityLabel.getFont().deriveFont(Font.ITALIC));
    panel.add(outcastHostilityLabel, BorderLayout.NORTH);

    // Configure slider.
    outcastHostilitySlider.setMajorTickSpacing(1);
    outcastHostilitySlider.setPaintTicks(true);
    outcastHostilitySlider.setPaintLabels(true);
    outcastHostilitySlider.setSnapToTicks(true);

    // Mirrors the interior listener and updates only the description label.
    outcastHostilitySlider.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent event) {
        updateOutcastHostilityLabel(outcastHostilitySlider.getValue());
      }
    });

    // Add to panel.
    panel.setBorder(new TitledBorder("Outcast Faction Hostility"));
    panel.add(outcastHostilitySlider, BorderLayout.CENTER);

    return panel;
  }

  ////////////////////////////////////////////////////////////////////////////
  /**
    * Returns a label.
    * @param text text for the label
    * @return the built JLabel
    ******/

  private JLabel getLabel(String text) {
    return new JLabel(text);
  }

  ////////////////////////////////////////////////////////////////////////////
  /**
    * Returns a button.
    * @param text text for the button
    * @param listener listener for button presses
    * @return the built JButton
    ******/

  private JButton getJButton(String text, ActionListener listener) {
    JButton button = new JButton(text);
    button.addActionListener(listener);
    return button;
  }

  ////////////////////////////////////////////////////////////////////////////
  /**
    * We're done; hide and dispose the dialog.
    ******/

  private void close() {
    // Hiding first releases the modal setVisible(true) call. dispose() then frees the window, but
    // the sliders still hold their values for the getters.
    setVisible(false);
    dispose();
  }

  ////////////////////////////////////////////////////////////////////////////
  /**
    * Did the dialog cancel?
    * @return true if cancel'd, false if ok'd
    ******/

  public boolean isCanceled() {
    return canceled;
  }

  ////////////////////////////////////////////////////////////////////////////
  /**
    * Returns the player build rate.
    * @return player build rate
    ******/

  public double getPlayerBuildRate() {
    // Inverse of the constructor's 10x mapping: slider 15 returns 1.5, so the result always lies
    // in 1.0..8.0.
    return ((double) playerBuildRateSlider.getValue()) / 10.0;
  }

  ////////////////////////////////////////////////////////////////////////////
  /**
    * Returns the AI build rate.
    * @return AI build rate
    ******/

  public double getAIBuildRate() {
    return ((double) aiBuildRateSlider.getValue()) / 10.0;
  }

  ////////////////////////////////////////////////////////////////////////////
  /**
    * Returns the storyline progression rate.
    * @return storyline progression rate
    ******/

  public double getStorylineProgressionRate() {
    return ((double) storylineProgressionRateSlider.getValue()) / 10.0;
  }

  ////////////////////////////////////////////////////////////////////////////
  /**
    * Returns the AI economic efficiency factor.
    * @return AI economic efficiency factor
    ******/

  public double getAISupportFactor() {
    // Inverse of the 100x mapping: slider 25..500 returns 0.25..5.0.
    return ((double) aiSupportSlider.getValue()) / 100.0;
  }

  ////////////////////////////////////////////////////////////////////////////
  /**
    * Returns the AI influence gain factor.
    * @return AI influence gain factor
    ******/

  public double getAIInfluenceFactor() {
    return ((double) aiInfluenceSlider.getValue()) / 100.0;
  }

  ////////////////////////////////////////////////////////////////////////////
  /**
    * Returns the research rate.
    * @return the research rate
    ******/

  public double getResearchRate() {
    return ((double) researchRateSlider.getValue()) / 100.0;
  }

  ////////////////////////////////////////////////////////////////////////////
  /**
    * Returns the interior faction hostility setting.
    * @return the interior faction hostility setting
    ******/

  public int getInteriorHostility() {
    // The slider bounds keep this within 1..4, matching the cases handled by the label switch.
    return (int) interiorHostilitySlider.getValue();
  }

  ////////////////////////////////////////////////////////////////////////////
  /**
    * Returns the outcast faction hostility setting.
    * @return the outcast faction hostility setting
    ******/

  public int getOutcastHostility() {
    return (int) outcastHostilitySlider.getValue();
  }

  ////////////////////////////////////////////////////////////////////////////
  /**
    * Updates the interior hostility label.
    * @param level hostility level to reflect in the label
    ******/

  private void updateInteriorHostilityLabel(int level) {
    // The cases cover exactly the slider range 1..4. The default branch is only reachable if a
    // stored value lies outside it, in which case JSlider clamps the thumb but this label receives
    // the raw value.
    switch (level) {
      case 1:
        interiorHostilityLabel.setText("Interior factions largely ignore " +
          "player.");
        break;
      case 2:
        interiorHostilityLabel.setText("The Second Colonial Empire views " +
          "player as a rival.");
        break;
      case 3:
        interiorHostilityLabel.setText("Border tensions with interior " +
          "factions.");
        break;
      case 4:
        interiorHostilityLabel.setText("Interior factions view player as " +
          "a rival");
        break;
      default:
        interiorHostilityLabel.setText("???");
        break;
    }
  }

  ////////////////////////////////////////////////////////////////////////////
  /**
    * Updates the outcast hostility label.
    * @param level hostility level to reflect in the label
    ******/

  private void updateOutcastHostilityLabel(int level) {
    // Same 1..4 coverage as the interior label, with a placeholder for any other level.
    switch (level) {
      case 1:
        outcastHostilityLabel.setText("Outcast factions largely ignore " +
          "player.");
        break;
      case 2:
        outcastHostilityLabel.setText("Outcast factions may demand " +
          "resources from player.");
        break;
      case 3:
        outcastHostilityLabel.setText("Border tensions with outcast " +
          "factions.");
        break;
      case 4:
        outcastHostilityLabel.setText("Outcast factions view player as " +
          "a rival");
        break;
      default:
        outcastHostilityLabel.setText("???");
        break;
    }
  }

}
