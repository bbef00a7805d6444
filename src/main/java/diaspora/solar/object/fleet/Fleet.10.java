package diaspora.solar.object.fleet;
import diaspora.DiasporaContext;
import diaspora.command.ToolAction;
import diaspora.faction.Faction;
import diaspora.faction.diplomacy.CombatConclusionAttachment;
import diaspora.faction.diplomacy.DiplomaticEvent;
import diaspora.faction.diplomacy.DiplomaticEventType;
import diaspora.faction.diplomacy.TreatyType;
import diaspora.freight.FreightStoreMarketListener;
import diaspora.galactic.GalacticViewMode;
import diaspora.galactic.object.GalacticObject;
import diaspora.solar.SolarCanvas;
import diaspora.solar.SolarModel;
import diaspora.solar.SovereigntyClaim;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.engagement.AutoEngagement;
import diaspora.solar.object.fleet.engagement.EngagementDialog;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.FleetMemberListener;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.sound.DiasporaAudioClip;
import diaspora.sound.DiasporaAudioPlaybackParameters;
import diaspora.sound.DiasporaAudioPlayer;
import diaspora.time.PauseLock;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class Fleet extends SolarObject implements FleetMemberListener, GalacticObject, FreightStoreMarketListener
{
  private static final Stroke outlineStroke = new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND);

  // The faction this fleet is responsible to.
  protected Faction faction;

  // Tool actions.
  protected ToolAction orbitPrimaryAction;
  protected ToolAction solarCommandAction;
  protected ToolAction galacticCommandAction;
  protected ToolAction dockAction;
  protected ToolAction communicateAction;
  protected ToolAction interceptToolAction;
  protected ToolAction propertiesAction;
  protected ToolAction designationToolAction;
  protected ToolAction callInDeliveryToolAction;
  protected ToolAction callForCollectionToolAction;

  // The current task the fleet is executing.
  protected volatile FleetTask task = null;

  // The fleet that this fleet is intercepting.
  protected Fleet intercepting = null;

  // Display.
  protected Designation designation = Designation.None;

  /*
   * AI Context
   */

  protected Map<Integer, String> aiStringContext = new TreeMap<Integer, String>();
  protected Map<Integer, Long> aiIntegerContext = new TreeMap<Integer, Long>();
  protected Map<Integer, Set<String>> aiStringSetContext = new TreeMap<Integer, Set<String>>();

  /*
   * Internal caching
   */

  private final FleetCapabilities fleetCapabilities = new FleetCapabilities();

  /*
   * Internals
   */

  private final ArrayList<FleetListener> listeners = new ArrayList<FleetListener>();

  private final List<FleetMember> constituents = new LinkedList<FleetMember>();

  /*
   * Inhabitant management
   */

  private long totalInhabitants = 0;
  private long[] maleInhabitants = new long[256];
  private long[] femaleInhabitants = new long[256];

  /**
   * Jump range ring colors.
   */
  private static final Color JUMP_RANGE_COLOR;

  private static final Color JUMP_RANGE_COLOR_FADED;

  // Locking.
  private final PauseLock combatLock = new PauseLock("interception");

  private static final DiasporaAudioPlaybackParameters SOUND_ENGAGEMENT;

  private static final Condition noEngagement;
  private static boolean engagementInProgress;

  @Override
  public void drawGalacticForeground(Graphics2D g2d, double zoomLevel, Rectangle clip, List<GalacticObject> selection, GalacticViewMode galacticViewMode, GalacticObject lastClicked)
  {
    AffineTransform previous = g2d.getTransform();
    g2d.transform(this.getGalacticPositionalTransform());

    if (this.fleetCapabilities.jumpDriveRange > 0 && this.isMobile())
    {
      // Jump range is scaled by 20000 into galactic units. For example, a range of 3 gives a ring
      // of radius 60000.
      double jrange = this.fleetCapabilities.jumpDriveRange * 20000;

      Stroke original = g2d.getStroke();

      Ellipse2D.Double ring = new Ellipse2D.Double(-jrange, -jrange, 2 * jrange, 2 * jrange);
      
      g2d.setColor(JUMP_RANGE_COLOR);
      g2d.fill(ring);

      // The width is divided by zoom, so the outline stays about one pixel on screen under the
      // galactic transform.
      g2d.setStroke(SolarCanvas.getStroke((float)(1/zoomLevel)));
      g2d.setColor(JUMP_RANGE_COLOR_FADED);
      g2d.draw(ring);
      
      g2d.setStroke(original);
    }

    // The shape transform is applied after the ring, so it scales only the fleet marker and not
    // the range ring.
    g2d.transform(this.getGalacticShapeTransform(zoomLevel));

    Path2D.Double shape = this.fleetCapabilities.drawProperties.getShape();

    // Sanity check.
    if (designation == null)
      designation = Designation.None;

    g2d.setColor(designation.getPrimaryColor());
    g2d.fill(shape);

    g2d.setColor(designation.getSecondaryColor());
    g2d.setStroke(outlineStroke);
    g2d.draw(shape);

    // The caller's transform is restored so that later objects draw in the right place.
    g2d.setTransform(previous);
  }

  public boolean isPlayerCommandable()
  {
    // Wizard mode lets any fleet be commanded. The isPlayerCommandable branches in the action
    // lists therefore cover only non-player fleets in that mode.
    return this.faction.isPlayerFaction() || this.context.isWizardMode();
  }

  @Override
  public ToolAction[] getSolarActions()
  {
    if (this.faction.isPlayerFaction())
    {
      if (this.isMobile())
        return new ToolAction[] { this.locateAction, this.watchAction, this.propertiesAction, this.orbitPrimaryAction, this.solarCommandAction };
      else
        return new ToolAction[] { this.locateAction, this.watchAction, this.propertiesAction, this.solarCommandAction };
    }
    else if (this.isPlayerCommandable())
    {
      if (this.isMobile())
        return new ToolAction[] { this.locateAction, this.watchAction, this.propertiesAction, this.communicateAction, this.orbitPrimaryAction, this.solarCommandAction };
      else
        return new ToolAction[] { this.locateAction, this.watchAction, this.propertiesAction, this.communicateAction, this.solarCommandAction };
    }
    else if (this.faction.getGroup().isDiplomatic())
      return new ToolAction[] { this.locateAction, this.watchAction, this.propertiesAction, this.communicateAction, this.interceptToolAction };
    else
      return new ToolAction[] { this.locateAction, this.watchAction, this.propertiesAction, this.interceptToolAction };
  }

  @Override
  public ToolAction[] getInfoActions()
  {
    if (this.faction.isPlayerFaction())
      return new ToolAction[] { this.locateAction, this.watchAction, this.dockAction };
    else if (this.faction.getGroup().isDiplomatic())
      return new ToolAction[] { this.locateAction, this.watchAction, this.communicateAction, this.interceptToolAction };
    else
      return new ToolAction[] { this.locateAction, this.watchAction, this.interceptToolAction };
  }

  @Override
  public ToolAction[] getTabularActions()
  {
    if (this.faction.isPlayerFaction())
    {
      if (this.isMobile())
        return new ToolAction[] { this.locateAction, this.watchAction, this.propertiesAction, this.callInDeliveryToolAction, this.callForCollectionToolAction, this.designationToolAction, this.orbitPrimaryAction };
      else
        return new ToolAction[] { this.locateAction, this.watchAction, this.propertiesAction, this.callInDeliveryToolAction, this.callForCollectionToolAction, this.designationToolAction };
    }
    else if (this.faction.getGroup().isDiplomatic())
    {
      // An active trade treaty with the player adds the delivery and collection actions.
      if (this.faction.getRelationTo(this.context.getFactionManager().getPlayerFaction()).isActiveTreaty(TreatyType.Trade))
        return new ToolAction[] { this.locateAction, this.watchAction, this.propertiesAction, this.communicateAction, this.interceptToolAction, this.callInDeliveryToolAction, this.callForCollectionToolAction };
      else
        return new ToolAction[] { this.locateAction, this.watchAction, this.propertiesAction, this.communicateAction, this.interceptToolAction };
    }
    else
    {
      if (this.faction.getRelationTo(this.context.getFactionManager().getPlayerFaction()).isActiveTreaty(TreatyType.Trade))
        return new ToolAction[] { this.locateAction, this.watchAction, this.propertiesAction, this.interceptToolAction, this.callInDeliveryToolAction, this.callForCollectionToolAction };
      else
        return new ToolAction[] { this.locateAction, this.watchAction, this.propertiesAction, this.interceptToolAction };
    }
  }

  @Override
  public ToolAction[] getGalacticActions()
  {
    if (this.faction.isPlayerFaction())
      return new ToolAction[] { this.locateAction, this.watchAction, this.propertiesAction, this.galacticCommandAction };
    else if (this.isPlayerCommandable())
      return new ToolAction[] { this.locateAction, this.watchAction, this.propertiesAction, this.communicateAction, this.galacticCommandAction };
    else if (this.faction.getGroup().isDiplomatic())
      return new ToolAction[] { this.locateAction, this.watchAction, this.propertiesAction, this.communicateAction, this.interceptToolAction };
    else
      return new ToolAction[] { this.locateAction, this.watchAction, this.propertiesAction, this.interceptToolAction };
  }

  //
  // Intercept/engage handling
  //

  public void clearIntercept(Fleet intercept)
  {
    // getLock is called statically, so every fleet shares one lock. Nested calls such as
    // clearIntercept inside engageImpl work only because ReentrantLock lets the holder lock again.
    ReentrantLock lock = Fleet.getLock();
    lock.lock();
    try
    {
      if (this.intercepting != intercept)
        return;
      this.stop();
    }
    finally
    {
      lock.unlock();
    }
  }

  public void restoreDockState(Map<FleetMember, FleetMember> mapping)
  {
    ReentrantLock lock = Fleet.getLock();
    lock.lock();
    try
    {
      // Undock all members.
      for (FleetMember member : this.constituents)
        member.undock();
      for (Map.Entry<FleetMember, FleetMember> entry : mapping.entrySet())
      {
        // Find the new representative for the original member.
        FleetMember key = entry.getKey();
        if (key.isDestroyed())
          continue;
        FleetMember member = entry.getValue();
        // If the old carrier was destroyed, this follows what that carrier was docked with. For
        // example, with A on B, B on C, and B destroyed, A redocks onto C. A null value ends the
        // chain.
        while (member != null && member.isDestroyed())
          member = mapping.get(member);
        if (member == null || member.isDestroyed())
          continue;

        // Redock.
        key.setDocked(member);
      }
    }
    finally
    {
      lock.unlock();
    }
  }

  public Map<FleetMember, FleetMember> getDockState()
  {
    ReentrantLock lock = Fleet.getLock();
    lock.lock();
    try
    {
      // Maps every member, undocked ones to null, so restoreDockState can rebuild the same layout
      // after combat.
      Map<FleetMember, FleetMember> map = new HashMap<FleetMember, FleetMember>();
      for (FleetMember member : this.constituents)
        map.put(member, member.getDockedWith());
      return map;
    }
    finally
    {
      lock.unlock();
    }
  }

  public void engage(final Fleet target)
  {
    // Hands off to the task manager when called on the event thread, because engageSingle may
    // block waiting for another engagement; blocking there would stop the queued queryEngage from
    // ever running and releasing the wait.
    if (SwingUtilities.isEventDispatchThread())
    {
      this.context.getTaskManager().execute(new Runnable()
      {
        public void run()
        {
          Fleet.this.engageSingle(target);
        }

        @Override
        public String toString()
        {
          return "Fleet.Engage";
        }
      });
    }
    else
      this.engageSingle(target);
  }

  private void engageSingle(final Fleet target)
  {
    try
    {
      ReentrantLock lock = this.getLock();
      lock.lock();
      try
      {
        // Only one engagement runs at a time across all fleets. The flag is static, await releases
        // the lock while waiting, and queryEngage clears the flag and signals in its finally. The
        // lock held here must be the one noEngagement was created from.
        while (Fleet.engagementInProgress)
          Fleet.noEngagement.await();
        Fleet.engagementInProgress = true;
        // The query shows modal dialogs, so it runs later on the event thread, after this lock is
        // released.
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            Fleet.this.queryEngage(target);
          }
        });
      }
      finally
      {
        lock.unlock();
      }
    }
    catch (InterruptedException e)
    {
      // Ignored.
    }
  }

  private void queryEngage(Fleet other)
  {
    ReentrantLock lock = Fleet.this.getLock();
    lock.lock();
    try
    {
      // Conditions are checked again because fleets may be destroyed, retargeted or change owner
      // between scheduling and running.
      if (Fleet.this.isDestroyed() || other.isDestroyed())
        return;
      if (Fleet.this.intercepting != other)
        return;
      if (Fleet.this.getFaction() == other.getFaction())
        return;

      // Normalize locals.
      Fleet player = null;
      Fleet npc = null;
      Faction playerFaction = this.context.getFactionManager().getPlayerFaction();
      if (Fleet.this.faction == playerFaction)
      {
        player = Fleet.this;
        npc = other;
      }
      else if (other.getFaction() == playerFaction)
      {
        player = other;
        npc = Fleet.this;
      }

      // If the player is not involved, do a simplified (auto-resolve) battle.
      if (player == null)
      {
        new AutoEngagement(Fleet.this, other, this.context).resolve();
        return;
      }

      final Fleet finalPlayer = player;
      final Fleet finalNPC = npc;
      this.context.getFrameManager().getSolarFrame().watch(finalPlayer);
      // Game time stays paused during the prompts and the combat. It is released in the finally,
      // including after a cancel.
      this.context.getClock().pause(this.combatLock);
      try
      {
        // Check hostility.
        boolean hostile = Fleet.this.faction.isHostileTowards(other.getFaction()) || other.getFaction().isConvenienceFaction();
        if (hostile)
        {
          String message1;
          if (finalPlayer == Fleet.this)
            message1 = finalPlayer.getName() + " is engaging " + finalNPC.getName() + " in " + Fleet.this.solarModel.getName();
          else
            message1 = finalPlayer.getName() + " is engaged by " + finalNPC.getName() + " in " + Fleet.this.solarModel.getName();

          // Engage with no further confirmation.
          DiasporaAudioClip audioClip = this.context.getAudioManager().getClip(Fleet.SOUND_ENGAGEMENT.getClipName());
          DiasporaAudioPlayer audioPlayer = null;
          // The engagement sound plays only while the dialog is open and is removed in the
          // finally. A missing clip just means silence.
          if (audioClip != null)
          {
            audioPlayer = this.context.getAudioManager().getPlayer(audioClip);
            audioPlayer.add(Fleet.SOUND_ENGAGEMENT);
          }
          try
          {
            JOptionPane.showMessageDialog(this.context.getFrameManager().getSolarFrame(), message1, "Fleet Engagement", JOptionPane.WARNING_MESSAGE);
          }
          finally
          {
            if (audioPlayer != null)
              audioPlayer.remove(Fleet.SOUND_ENGAGEMENT);
          }
          
          // Engage.
          engageImpl(finalPlayer, finalNPC, this.context);
        }
        else if (finalPlayer == Fleet.this)
        {
          Faction npcFaction = other.getFaction();

          DiasporaAudioClip audioClip = this.context.getAudioManager().getClip(Fleet.SOUND_ENGAGEMENT.getClipName());
          DiasporaAudioPlayer audioPlayer = null;
          if (audioClip != null)
          {
            audioPlayer = this.context.getAudioManager().getPlayer(audioClip);
            audioPlayer.add(Fleet.SOUND_ENGAGEMENT);
          }
          try
          {
            Object[] options = new Object[] { "Ok", "Cancel" };
            int choice = JOptionPane.showOptionDialog(
              this.context.getFrameManager().getSolarFrame(),
              finalPlayer.getName() + " is engaging " + finalNPC.getName() + " in " + Fleet.this.solarModel.getName() + "\nThis is an act of war on " + npcFaction.getFullName(false) + ", proceed?",
              "Confirm engagement", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options,
              options[1]);
            // Cancel is the default, and anything but Ok, including closing the dialog, drops the
            // intercept without declaring war.
            if (choice != JOptionPane.OK_OPTION)
            {
              finalPlayer.clearIntercept(other);
              return;
            }
            // Confirming the attack makes the player faction hostile to the target faction before
            // combat starts.
            playerFaction.setHostileTowards(npcFaction);
          }
          finally
          {
            if (audioPlayer != null)
              audioPlayer.remove(Fleet.SOUND_ENGAGEMENT);
          }
          
          // Engage.
          engageImpl(finalPlayer, finalNPC, this.context);
        }
      }
      finally
      {
        this.context.getClock().release(this.combatLock);
      }
    }
    finally
    {
      // Runs on every exit, including the early returns above, so a waiting engageSingle is always
      // woken.
      Fleet.engagementInProgress = false;
      Fleet.noEngagement.signal();
      lock.unlock();
    }
  }

  public static void engageImpl(Fleet player, Fleet npc, DiasporaContext context)
  {
    ReentrantLock lock = Fleet.getLock();
    lock.lock();
    try
    {
      if (player.isDestroyed() || npc.isDestroyed())
        return;

      // Capture pre-battle locals.
      SolarModel solarModel = player.getSolarModel();
      Faction primarySovereign = solarModel.getPrimarySovereign();

      // Reset the clock rate.
      context.getClockController().setRate(1);

      // Capture pre-battle losses data.
      boolean systemHadPlayerSovereignty = player.isSovereign();
      double startingPlayerVolume = player.getVolume();
      boolean systemHadNPCSovereignty = npc.isSovereign();
      double startingNPCVolume = npc.getVolume();
      long startingNPCInhabitants = npc.getTotalAccommodation();

      // Redistribute to ensure all fleet members with capability X contain some. 
      player.redistributePlayerMunitions();

      // Momentarily clear fleet intercepts.
      player.clearIntercept(npc);
      npc.clearIntercept(player);

      // Capture pre-battle dock states.
      Map<FleetMember, FleetMember> playerDockState = player.getDockState();
      Map<FleetMember, FleetMember> npcDockState = npc.getDockState();

      // Run through the GUI giving the user ability to select and launch weapons during the engagement.
      EngagementDialog dialog = new EngagementDialog(context.getFrameManager().getSolarFrame(), player, npc, context);
      dialog.pack();
      dialog.setVisible(true);

      Faction npcFaction = npc.getFaction();
      Faction playerFaction = player.getFaction();
      double playerLosses = 0;
      // A fleet with no members left is destroyed and counted as a total loss.
      if (player.getNumberOfMembers() == 0)
      {
        player.destroy();
        playerLosses = 1;
      }
      else
      {
        // Dock the fleet back together.
        player.restoreDockState(playerDockState);
        player.updateFleetCapabilities();

        // Calculate player losses.
        playerLosses = 1 - player.getVolume() / startingPlayerVolume;

        // Redistribute ammo once more to cover any weapon losses.
        player.redistributePlayerMunitions();
      }

      // Report the outcome of combat to diplomacy.
      context.getFactionManager().dispatchDiplomaticEvent(new DiplomaticEvent(DiplomaticEventType.CombatConclusion, npc.getFaction(), player.getFaction(), new CombatConclusionAttachment(
          solarModel, playerLosses, systemHadPlayerSovereignty)));

      double npcLosses = 0;
      if (npc.getNumberOfMembers() == 0)
      {
        npc.destroy();
        npcLosses = 1;

        // Check for conquest loot.
        if (!player.isDestroyed())
        {
          Faction finalPrimarySovereign = solarModel.getPrimarySovereign();
          // Conquest is offered only if a non-player faction held primary sovereignty before the
          // battle and nobody holds it now.
          if (primarySovereign != null && !primarySovereign.isPlayerFaction() && finalPrimarySovereign == null)
          {
            int choice = JOptionPane.showConfirmDialog(context.getFrameManager().getSolarFrame(), "Claim sovereignty of this system?", "Claim Sovereignty", JOptionPane.YES_NO_OPTION);
            if (choice == JOptionPane.YES_OPTION)
              solarModel.setConquestClaim(new SovereigntyClaim(context.getFactionManager().getPlayerFaction(), context.getClock().getTimeInMillans()));
          }
        }
      }
      else
      {
        // Dock the fleet back together.
        npc.restoreDockState(npcDockState);
        npc.updateFleetCapabilities();

        // Calculate NPC losses.
        npcLosses = 1 - npc.getVolume() / startingNPCVolume;
      }

      context.getFactionManager().dispatchDiplomaticEvent(new DiplomaticEvent(DiplomaticEventType.CombatConclusion, player.getFaction(), npc.getFaction(), new CombatConclusionAttachment(
          solarModel, npcLosses, systemHadNPCSovereignty)));

      // Post combat bookkeeping for the faction that got attacked.
      npcFaction.getFactionController().factionFleetPostPlayerCombat(solarModel, npc, player, startingNPCInhabitants);
    }
    finally
    {
      lock.unlock();
    }
  }

  public void killInhabitants(long kills)
  {
    ReentrantLock lock = this.getLock();
    lock.lock();
    try
    {
      long count = kills;
      long startingInhabitants = this.totalInhabitants;
      // Zero or negative kills, or an empty fleet, changes nothing and notifies no listener.
      if (kills <= 0 || startingInhabitants <= 0)
        return;

      // Apply a percentage hit.
      for (int i = 0; i < this.maleInhabitants.length; ++i)
      {
        // Each age slot loses kills in proportion to its share. For example, 300 of 1000
        // inhabitants and 50 kills gives 15. Truncation leaves a remainder in count, which the
        // random pass below takes.
        long mkills = (long)(((double)this.maleInhabitants[i]) * ((double)kills) / ((double)startingInhabitants));
        this.maleInhabitants[i] -= mkills;
        this.totalInhabitants -= mkills;
        count -= mkills;
        long fkills = (long)(((double)this.femaleInhabitants[i]) * ((double)kills) / ((double)startingInhabitants));
        this.femaleInhabitants[i] -= fkills;
        this.totalInhabitants -= fkills;
        count -= fkills;
      }

      // Apply randomly so people with more remaining get attacked more.
      while (count > 0)
      {
        long random = Math.abs(this.context.getRandomizer().nextLong()) % this.totalInhabitants;
        for (int i = 0; i < this.maleInhabitants.length; ++i)
        {
          if (random <= this.maleInhabitants[i])
          {
            this.maleInhabitants[i] -= 1;
            this.totalInhabitants -= 1;
            break;
          }
          random -= this.maleInhabitants[i];
          if (random <= this.femaleInhabitants[i])
          {
            this.femaleInhabitants[i] -= 1;
            this.totalInhabitants -= 1;
            break;
          }
          random -= this.femaleInhabitants[i];
        }
        count -= 1;
      }

      // Inform listeners of the update.
      long[] finalMale = maleInhabitants.clone();
      long[] finalFemale = femaleInhabitants.clone();
      for (FleetListener listener : this.listeners)
        listener.fleetInhabitantsUpdated(this, finalMale, finalFemale);
    }
    finally
    {
      lock.unlock();
    }
  }

  @Override
  public void dailyTick()
  {
    // Nothing.
  }

  /*
   * AI Context
   */

  public final Map<Integer, String> getAIStringContext()
  {
    ReentrantLock lock = Fleet.this.getLock();
    lock.lock();
    try
    {
      // Returns the stored map itself, not a copy. The lock covers only the field read.
      return this.aiStringContext;
    }
    finally
    {
      lock.unlock();
    }
  }

  public final void setAIStringContext(Map<Integer, String> aiStringContext)
  {
    ReentrantLock lock = Fleet.this.getLock();
    lock.lock();
    try
    {
      this.aiStringContext = aiStringContext;
    }
    finally
    {
      lock.unlock();
    }
  }

  public final Map<Integer, Long> getAIIntegerContext()
  {
    ReentrantLock lock = Fleet.this.getLock();
    lock.lock();
    try
    {
      return this.aiIntegerContext;
    }
    finally
    {
      lock.unlock();
    }
  }

  public final void setAIIntegerContext(Map<Integer, Long> aiIntegerContext)
  {
    ReentrantLock lock = Fleet.this.getLock();
    lock.lock();
    try
    {
      this.aiIntegerContext = aiIntegerContext;
    }
    finally
    {
      lock.unlock();
    }
  }

  public final Map<Integer, Set<String>> getAIStringSetContext()
  {
    ReentrantLock lock = Fleet.this.getLock();
    lock.lock();
    try
    {
      return this.aiStringSetContext;
    }
    finally
    {
      lock.unlock();
    }
  }

  public final void setAIStringSetContext(Map<Integer, Set<String>> aiStringSetContext)
  {
    ReentrantLock lock = Fleet.this.getLock();
    lock.lock();
    try
    {
      this.aiStringSetContext = aiStringSetContext;
    }
    finally
    {
      lock.unlock();
    }
  }

  public final void putAIStringValue(int key, String value)
  {
    ReentrantLock lock = Fleet.this.getLock();
    lock.lock();
    try
    {
      this.aiStringContext.put(key, value);
    }
    finally
    {
      lock.unlock();
    }
  }

  public final String getAIStringValue(int key)
  {
    ReentrantLock lock = Fleet.this.getLock();
    lock.lock();
    try
    {
      return this.aiStringContext.get(key);
    }
    finally
    {
      lock.unlock();
    }
  }

  /**
   * @return True if the fleet has an active task to travel to a target.
   */
  public final boolean hasActiveTravelTask()
  {
    ReentrantLock lock = Fleet.this.getLock();
    lock.lock();
    try
    {
      // The task is volatile and read twice. Holding the lock keeps both reads in step with
      // changes made under it.
      return this.task != null && this.task.isActiveTravelTask();
    }
    finally
    {
      lock.unlock();
    }
  }

  /**
   * @return True if the fleet has an active task to join a fleet.
   */
  public final boolean hasActiveJoinTask()
  {
    ReentrantLock lock = Fleet.this.getLock();
    lock.lock();
    try
    {
      return this.task != null && this.task.isActiveJoinTask();
    }
    finally
    {
      lock.unlock();
    }
  }

  /**
   * @return True if the fleet has an active task to construct a given object.
   */
  public final boolean hasActiveBuildTask(SolarObject object)
  {
    ReentrantLock lock = Fleet.this.getLock();
    lock.lock();
    try
    {
      return this.task != null && this.task.isBuildTask(object);
    }
    finally
    {
      lock.unlock();
    }
  }
}
