package diaspora.solar.object.fleet.interdiction;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.galactic.GalacticModel;
import diaspora.galactic.object.DeepSpace;
import diaspora.galactic.object.GalacticObject;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.sound.DiasporaAudioClip;
import diaspora.sound.DiasporaAudioPlaybackParameters;
import diaspora.sound.DiasporaAudioPlayer;
import diaspora.time.PauseLock;

import java.awt.geom.Point2D;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * A utility class for interdicting fleets
 *
 */
public final class InterdictionUtil {
  /**
   * Clip name is looked up through the audio manager; when no clip exists, the alert dialogs still
   * show without sound.
   */
  private static final DiasporaAudioPlaybackParameters SOUND_INTERDICTION =
      new DiasporaAudioPlaybackParameters("dive02.wav",3,1);

  private InterdictionUtil() {
    ;
  }

  /**
   * Checks whether a fleet arriving at deep space region ds is caught by fleets in nearby deep
   * space regions. A player fleet can be stopped by hostile computer fleets; a computer fleet the
   * player would interdict gives the player a choice. Returns early once one interdiction has
   * happened.
   */
  public static void checkDeepSpaceInterdiction(final Fleet fleet,
                                                final DeepSpace ds,
                                                final long arrivalTime,
                                                final Point2D.Double destination,
                                                final DiasporaContext context) {
    if (fleet.getFaction().isPlayerFaction()) { // Player fleet interdicted by computer fleets.
      Map<Faction,List<Fleet>> foeForces = null;
      // A hostile fleet qualifies only when both its jump range and its SEW range reach the parsec
      // distance between the two regions. With distance 3.0, jump 4.0 and SEW 2.5, it does not
      // qualify.
      for (GalacticObject otherGO : context.getGalacticModel().getObjectsNear(ds)) {
        if (otherGO instanceof DeepSpace) {
          final DeepSpace otherDS = (DeepSpace) otherGO;
          final double distance = GalacticModel.getParsecDistance(otherDS, ds);
          // The shared big lock guards reading solar model fleet sets. It is released before any
          // dialog or controller query, so the Swing thread is never waited on while holding it.
          final ReentrantLock rl = getLock();
          rl.lock();
          try {
            // Interdiction is automatic, depending on the jump and SEW range
            for (Fleet f2 : otherDS.getSolarModel().getFleets()) {
              if (!f2.getFaction().isPlayerFaction() &&
                  f2.getJumpRange() >= distance && // Energized enough to jump to us...
                  f2.getSEWRange() >= distance && // ...and enough SEW to see us...
                  f2.getFaction().isHostileTowards(fleet.getFaction())) { // ... and hostile.
                // The map is created lazily, so null means no foe has been found yet. It is keyed
                // by Faction in a TreeMap, so Faction must be Comparable and factions are queried
                // in their natural order.
                if (foeForces == null) {
                  foeForces = new TreeMap<Faction,List<Fleet>>();
                }
                List<Fleet> factionFleets = foeForces.get(f2.getFaction());
                if (factionFleets == null) {
                  factionFleets = new LinkedList<Fleet>();
                  foeForces.put(f2.getFaction(), factionFleets);
                }
                factionFleets.add(f2);
              } // For each fleet in close range.
            }
          } finally {
            rl.unlock();
          }
          // foeForces is never cleared between regions, so foes from earlier regions are offered
          // again on later iterations. The first faction whose controller returns a fleet wins.
          if (foeForces != null && foeForces.size() > 0) {
            for (Map.Entry<Faction,List<Fleet>> factionForces : foeForces.entrySet()) {
              final Faction faction = factionForces.getKey();
              final List<Fleet> forces = factionForces.getValue();
              final Fleet interdictingFleet = faction.getFactionController().queryInterdict(fleet, forces);
              if (interdictingFleet != null) {
                // Execute interdiction
                interdictingFleet.getSolarModel().addSolarObject(fleet);
                interdictingFleet.setMotionSegments(null, arrivalTime);
                interdictingFleet.stop();
                // TODO: is this valid? should find an empty port first instead?
                fleet.setLocation(interdictingFleet.getX(), interdictingFleet.getY());
                // The game clock stays paused while the modal dialog and the engagement run. The
                // release sits in finally, so the clock resumes even if invokeAndWait fails or is
                // interrupted.
                final PauseLock interdictionLock = new PauseLock("interdiction");
                context.getClock().pause(interdictionLock);
                try {
                  // invokeAndWait blocks the calling thread until the modal dialog closes and
                  // engageImpl returns. This method therefore must not be called on the Swing
                  // event thread, where invokeAndWait throws.
                  SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                      DiasporaAudioClip clip =
                          context.getAudioManager().getClip(
                              SOUND_INTERDICTION.getClipName());
                      DiasporaAudioPlayer player = null;
                      if (clip != null) {
                        player = context.getAudioManager().getPlayer(clip);
                        player.add(SOUND_INTERDICTION);
                      }
                      // The sound is removed in finally, so it stops even if the dialog throws.
                      try {
                        JOptionPane.showMessageDialog(context.getFrameManager().getSolarFrame(),
                                                      fleet.getName() + " interdicted by " +
                                                      interdictingFleet.getFaction().getPlayerAttitude() +
                                                      " fleet " + interdictingFleet.getName() +
                                                      " in " + ds.getSolarModel().getName(),
                                                      "Fleet Interdiction",
                                                      JOptionPane.WARNING_MESSAGE);
                      } finally {
                        if (player != null) {
                          player.remove(SOUND_INTERDICTION);
                        }
                      }
                      // TODO: Handle potential return value -- retreat never happens, he's already jumped
                      Fleet.engageImpl(fleet, interdictingFleet, context);
                    }
                  });
                } catch (Exception e) {
                  ;
                } finally {
                  context.getClock().release(interdictionLock);
                }
                // Jump cancelled due to interdiction
                return;
              } // For if an interdicting fleet was chosen.
            } // For each hostile faction.
          } // For if hostile forces are found.
        } // For each deep space region.
      } // For each nearby galactic object.
    } else if (context.getFactionManager().getPlayerFaction().wouldInterdict(fleet.getFaction())) {
        // We are about to engage an enemy
        List<Force> forces = null;
        // Unlike the branch above, this one gathers every qualifying player fleet from all nearby
        // regions into one list before asking the player once.
        for (GalacticObject otherGO : context.getGalacticModel().getObjectsNear(ds)) {
          if (otherGO instanceof DeepSpace) {
            final DeepSpace otherDS = (DeepSpace) otherGO;
            final double distance = GalacticModel.getParsecDistance(otherDS, ds);
            final ReentrantLock rl = getLock();
            rl.lock();
            try {
              // Interdiction is automatic, depending on the jump and SEW range
              for (Fleet f2 : otherDS.getSolarModel().getPlayerFleets()) {
                if (f2.getJumpRange() >= distance && // Energized enough to jump to it...
                    f2.getSEWRange() >= distance) { // ...and enough SEW to see it.
                  if (forces == null) {
                    forces = new LinkedList<Force>();
                  }
                  forces.add(new Force(f2));
                } // For each fleet in close range.
              }
            } finally {
              rl.unlock();
            }
          } // For each deep space region.
        } // For each nearby galactic object.
        // The player decides in the deep space dialog, which is given the arrival time and
        // destination. The jump result is left to that dialog, and this method does not return
        // early here.
        if (forces != null && forces.size() > 0) {
          final PauseLock interdictionLock = new PauseLock("interdiction");
          context.getClock().pause(interdictionLock);
          try {
            final List<Force> finalForces = forces;
            SwingUtilities.invokeAndWait(new Runnable() {
              @Override
              public void run() {
                DiasporaAudioClip clip =
                    context.getAudioManager().getClip(
                        SOUND_INTERDICTION.getClipName());
                DiasporaAudioPlayer player = null;
                if (clip != null) {
                  player = context.getAudioManager().getPlayer(clip);
                  player.add(SOUND_INTERDICTION);
                }
                try {
                  JOptionPane.showMessageDialog(context.getFrameManager().getSolarFrame(),
                                                fleet.getFaction().getPlayerAttitude() + " fleet " + fleet.getName() +
                                                " in " + ds.getSolarModel().getName() + " can be interdicted",
                                                "Fleet Interdiction",
                                                JOptionPane.WARNING_MESSAGE);
                } finally {
                  if (player != null) {
                    player.remove(SOUND_INTERDICTION);
                  }
                }
                DeepSpaceInterdictionDialog dsid = new DeepSpaceInterdictionDialog(context.getFrameManager().getGalaxyFrame(),
                                                                                   finalForces,
                                                                                   new Force(fleet),
                                                                                   ds,
                                                                                   arrivalTime,
                                                                                   destination,
                                                                                   context);
                dsid.pack();
                dsid.setVisible(true);
              }
            });
          } catch (Exception e) {
            ;
          } finally {
            context.getClock().release(interdictionLock);
          }
        } // For if friendly forces are found.
      } // For when not player.
    } // For static method.

      /**
       * Check for possible interdiction occurrence involving the given fleet.
       * @param fleet
       *   the fleet to move
       * @param clockTimeStamp
       *   the start time
       */
  public static void checkArterialInterdiction(final Fleet fleet,
                                               final long clockTimeStamp,
                                               final DiasporaContext context) {
    final SolarModel solarModel = fleet.getSolarModel();
    if (fleet.getFaction().isPlayerFaction()) {
      // TODO: move deeplog interdiction code here
      Map<Faction,List<Fleet>> foeForces = null;
      final ReentrantLock rl = getLock();
      rl.lock();
      try {
        Set<Fleet> fleets = solarModel.getFleets();
        if (fleets.size() > 0) {
          // A TreeSet copy gives a stable ordering. It also keeps the loop unaffected if
          // updateNavigationalConfiguration moves a fleet out of the system's set.
          Set<Fleet> solarFleets = new TreeSet<Fleet>(fleets);
          for (Fleet f2 : solarFleets) {
            if (!f2.getFaction().isPlayerFaction()) {
              // TODO: verify this is a valid assumption (if computer is fleeing, it has to have done a jump)
              f2.updateNavigationalConfiguration(clockTimeStamp);
              if (f2.getSolarModel() == solarModel) {
                // Automatically interdicted if within range of a hostile force.
                /* TODO: Move some of this logic to the task time/event time validate fcn
                 * hopefully it can be moved to the task time/event times vs. the partially complete segment...
                 * ...Otherwise models can get out of sync in a confusing way
                 * Like a fleet staying in the arterial til the end of the time unit,
                 * and then either jumping through interdiction or spring back in.
                 */
                final double dy = f2.getY() - fleet.getY();
                final double dx = f2.getX() - fleet.getX();
                final double distanceSquared = dx * dx + dy * dy;
                final double distance = Math.sqrt(distanceSquared);
                if(distance < Fleet.RANGE && f2.getFaction().isHostileTowards(fleet.getFaction())) {
                  if (foeForces == null) {
                    foeForces = new TreeMap<Faction,List<Fleet>>();
                  }
                  List<Fleet> factionFleets = foeForces.get(f2.getFaction());
                  if (factionFleets == null) {
                    factionFleets = new LinkedList<Fleet>();
                    foeForces.put(f2.getFaction(), factionFleets);
                  }
                  factionFleets.add(f2);
                }
              } // For fleets in solar system (one at a time for multi-system movement)
            } // For computer fleets.
          } // For all fleets in the solar system as of the current executing time step.
        } // For when fleets exist in the system
      } finally {
        rl.unlock();
      }
      // Only the first faction whose controller picks a fleet interdicts; the remaining factions
      // are skipped by the return.
      if (foeForces != null) {
        for (Map.Entry<Faction,List<Fleet>> factionForces : foeForces.entrySet()) {
          final Faction faction = factionForces.getKey();
          final List<Fleet> forces = factionForces.getValue();
          final Fleet interdictingFleet = faction.getFactionController().queryInterdict(fleet, forces);
          if (interdictingFleet != null) {
            final PauseLock interdictionLock = new PauseLock("interdiction");
            context.getClock().pause(interdictionLock);
            try {
              SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                  DiasporaAudioClip clip =
                      context.getAudioManager().getClip(SOUND_INTERDICTION.getClipName());
                  DiasporaAudioPlayer player = null;
                  if (clip != null) {
                    player = context.getAudioManager().getPlayer(clip);
                    player.add(SOUND_INTERDICTION);
                  }
                  try {
                    JOptionPane.showMessageDialog(context.getFrameManager().getSolarFrame(),
                                                  fleet.getName() + " interdicted by " +
                                                  interdictingFleet.getFaction().getPlayerAttitude() +
                                                  " fleet " + interdictingFleet.getName() +
                                                  " in " + solarModel.getName(),
                                                  "Fleet Interdiction",
                                                  JOptionPane.WARNING_MESSAGE);
                  } finally {
                    if (player != null) {
                      player.remove(SOUND_INTERDICTION);
                    }
                  }
                  // Engage
                  Fleet.engageImpl(fleet, interdictingFleet, context);
                  // TODO: force the computer player status to ENGAGING (and have the target fleet engaged by new fleet?
                  //      Would need to reverse roles at movement time (new fleet's sensors = player fleet,
                  //      or have it zoom up on the killer and go active.
                }
              });
            } catch (Exception e) {
              ;
            } finally {
              context.getClock().release(interdictionLock);
            }
            // Executed interdiction
            return;
          } // For if an interdicting fleet was chosen.
        } // For each hostile faction in range of the fleet.
      } // For whether any hostile forces are in range of the fleet.
    } else if (context.getFactionManager().getPlayerFaction().wouldInterdict(fleet.getFaction())) {
      // We are about to engage an enemy!
      List<Force> forces = null;
      final ReentrantLock rl = getLock();
      rl.lock();
      try {
        Set<Fleet> fleets = solarModel.getPlayerFleets();
        if (fleets.size() > 0) {
          Set<Fleet> solarFleets = new TreeSet<Fleet>(fleets);
          for (Fleet f2 : solarFleets) {
            // TODO: verify this is a valid assumption (if computer is fleeing, it has to have done a jump)
            f2.updateNavigationalConfiguration(clockTimeStamp);
            if (f2.getSolarModel() == solarModel) {
              // Can interdict if within range of the fleet.
              /* TODO: Move some of this logic to the task time/event time validate fcn
               * hopefully it can be moved to the task time/event times vs. the partially complete segment...
               * ...Otherwise models can get out of sync in a confusing way
               * Like a fleet staying in the arterial til the end of the time unit,
               * and then either jumping through interdiction or spring back in.
               */
              final double dy = f2.getY() - fleet.getY();
              final double dx = f2.getX() - fleet.getX();
              final double distanceSquared = dx * dx + dy * dy;
              final double distance = Math.sqrt(distanceSquared);
              if(distance < Fleet.RANGE) {
                if (forces == null) {
                  forces = new LinkedList<Force>();
                }
                forces.add(new Force(f2));
              }
            } // For fleets in solar system (one at a time for multi-system movement)
          } // For all player fleets in the solar system as of the current executing time step.
        } // For when player fleets exist in the system
      } finally {
        rl.unlock();
      }
      if (forces != null && forces.size() > 0) {
        final List<Force> finalForces = forces;
        final PauseLock interdictionLock = new PauseLock("interdiction");
        context.getClock().pause(interdictionLock);
        try {
          SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
              DiasporaAudioClip clip =
                  context.getAudioManager().getClip(SOUND_INTERDICTION.getClipName());
              DiasporaAudioPlayer player = null;
              if (clip != null) {
                player = context.getAudioManager().getPlayer(clip);
                player.add(SOUND_INTERDICTION);
              }
              try {
                JOptionPane.showMessageDialog(context.getFrameManager().getSolarFrame(),
                                              fleet.getFaction().getPlayerAttitude() + " fleet " + fleet.getName() +
                                              " in " + solarModel.getName() + " can be interdicted",
                                              "Fleet Interdiction",
                                              JOptionPane.WARNING_MESSAGE);
              } finally {
                if (player != null) {
                  player.remove(SOUND_INTERDICTION);
                }
              }
              ArterialInterdictionDialog aid = new ArterialInterdictionDialog(context.getFrameManager().getGalaxyFrame(),
                                                                              finalForces,
                                                                              new Force(fleet),
                                                                              context);
              aid.pack();
              aid.setVisible(true);
            }
          });
        } catch (Exception e) {
          ;
        } finally {
          context.getClock().release(interdictionLock);
        }
      } // For whether any player fleets are in range of the fleet.
    } // For when the player would interdict the fleet.
  }

  /**
   * All interdiction checks share the single global lock from BigLock.
   */
  public static ReentrantLock getLock() {
    return BigLock.getLock();
  }
}
