package diaspora.solar.object.fleet;
import diaspora.faction.Faction;
import diaspora.faction.diplomacy.TreatyType;
import diaspora.freight.FreightStoreMarketListener;
import diaspora.galactic.action.GalacticPointAction;
import diaspora.galactic.object.GalacticObject;
import diaspora.resource.ResourceZone;
import diaspora.solar.PlayerRouteConstraint;
import diaspora.solar.action.SolarObjectAction;
import diaspora.solar.action.SolarPointAction;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitableStar;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.Planet;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.VisitablePlanet;
import diaspora.solar.object.fleet.member.FleetMemberListener;
import diaspora.solar.object.fleet.task.BuildBaseTask;
import diaspora.solar.object.fleet.task.BuildStationTask;
import diaspora.solar.object.fleet.task.DeepSpaceJumpTask;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.JumpTask;
import diaspora.solar.object.fleet.task.PlanetaryLandingTask;
import diaspora.solar.object.fleet.task.SchwarzschildJumpTask;
import diaspora.solar.object.fleet.task.SystemJumpTask;
import diaspora.time.DiasporaClock;
import diaspora.time.PauseLock;
import diaspora.util.StringUtil;
import java.awt.geom.Point2D;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * A fleet as a solar object. Each player command is held as an action field; its validity test
 * gates what the interface offers, and its act method turns the click into a task or a rendezvous.
 */
public class Fleet extends SolarObject implements FleetMemberListener, GalacticObject, FreightStoreMarketListener {
    protected Faction faction;
    /**
     * Null means the fleet has no current task. The field is volatile, so a task set on one thread
     * is seen by readers on other threads.
     */
    protected volatile FleetTask task = null;
    private final FleetCapabilities fleetCapabilities = new FleetCapabilities();

    private PlayerRouteConstraint routeConstraint;

    // ACTIONS

    private final GalacticPointAction galacticPointTransfuseJumpAction = new GalacticPointAction() {
        @Override
        public String getName() {
            return "Jump (transfuse)";
        }

        @Override
        public boolean isValid() {
            // A jump range of zero or less hides the jump even for a mobile fleet.
            return fleetCapabilities.isMobile && fleetCapabilities.jumpDriveRange > 0d;
        }

        @Override
        public void act(Point2D.Double clickPos, int flags, DiasporaClock clock) {
            // Without a current task there is nothing to chain onto, so the jump is issued on its
            // own even when flag bit 1 is set. The same happens when the bit is clear, which
            // replaces the current task.
            if(task == null || (flags & 1) == 0) {
                transfuseJump(clickPos);
                return;
            }

            // flag bit 1 set: chain the jump onto the current task
            JumpTask lastJumpTask = task.getLastJumpTask();
            // A chained jump is planned from where the last queued jump ends, not from where the
            // fleet is now. If nothing is queued yet, it is planned from the current system.
            if(lastJumpTask != null) {
                // If the last jump is any other jump type, neither branch runs and nothing is
                // appended.
                if(lastJumpTask instanceof SystemJumpTask) {
                    SystemJumpTask systemJumpTask = (SystemJumpTask) lastJumpTask;
                    JumpTask jumpTask = getTransfuseJumpTask(systemJumpTask.getTarget(), clickPos, null);
                    // A null task means no jump could be planned; the click is then dropped
                    // without feedback.
                    if(jumpTask != null) {
                        task.appendChainedTask(jumpTask);
                    }
                } else if(lastJumpTask instanceof DeepSpaceJumpTask) {
                    DeepSpaceJumpTask deepSpaceJumpTask = (DeepSpaceJumpTask) lastJumpTask;
                    // A deep space target is resolved to its solar model before planning, so the
                    // next leg can start from that point.
                    JumpTask jumpTask = getTransfuseJumpTask(context.getGalacticModel().peekDeepSpaceSolarModel(deepSpaceJumpTask.getTarget()), clickPos, null);
                    if(jumpTask != null) {
                        task.appendChainedTask(jumpTask);
                    }
                }
            } else {
                JumpTask jumpTask = getTransfuseJumpTask(solarModel, clickPos, null);
                if(jumpTask != null) {
                    task.appendChainedTask(jumpTask);
                }
            }
        }
    };

    private final GalacticPointAction galacticPointGeneralJumpAction = new GalacticPointAction() {
        @Override
        public String getName() {
            return "Jump (general)";
        }

        @Override
        public boolean isValid() {
            return fleetCapabilities.isMobile && fleetCapabilities.jumpDriveRange > 0d;
        }

        @Override
        public void act(Point2D.Double clickPos, int flags, DiasporaClock clock) {
            if(task == null || (flags & 1) == 0) {
                generalJump(clickPos);
                return;
            }

            // flag bit 1 set: chain the jump onto the current task
            JumpTask lastJumpTask = task.getLastJumpTask();
            if(lastJumpTask != null) {
                if(lastJumpTask instanceof SystemJumpTask) {
                    SystemJumpTask systemJumpTask = (SystemJumpTask) lastJumpTask;
                    // Unlike the transfuse jump, the general jump passes the player route
                    // constraint into planning, both when chaining and in generalJump.
                    JumpTask jumpTask = getGeneralJumpTask(systemJumpTask.getTarget(), clickPos, routeConstraint, null);
                    if(jumpTask != null) {
                        task.appendChainedTask(jumpTask);
                    }
                } else if(lastJumpTask instanceof DeepSpaceJumpTask) {
                    DeepSpaceJumpTask deepSpaceJumpTask = (DeepSpaceJumpTask) lastJumpTask;
                    JumpTask jumpTask = getGeneralJumpTask(context.getGalacticModel().peekDeepSpaceSolarModel(deepSpaceJumpTask.getTarget()), clickPos, routeConstraint, null);
                    if(jumpTask != null) {
                        task.appendChainedTask(jumpTask);
                    }
                }
            } else {
                JumpTask jumpTask = getGeneralJumpTask(solarModel, clickPos, routeConstraint, null);
                if(jumpTask != null) {
                    task.appendChainedTask(jumpTask);
                }
            }
        }
    };

    private final SolarPointAction moveAction = new SolarPointAction() {
        @Override
        public String getName() {
            return "Move";
        }

        @Override
        public boolean isValid() {
            // A mobile fleet without positive acceleration cannot be given a move order.
            return fleetCapabilities.isMobile && fleetCapabilities.acceleration > 0.0;
        }

        @Override
        public void act(Point2D.Double clickPos, int flags, DiasporaClock clock) {
            moveTo(clickPos.x, clickPos.y, 0d);
        }
    };

    private final SolarPointAction stopAction = new SolarPointAction() {
        @Override
        public String getName() {
            return "Stop";
        }

        @Override
        public boolean isValid() {
            // Stop is always offered, even for fleets that cannot move.
            return true;
        }

        @Override
        public void act(Point2D.Double clickPos, int flags, DiasporaClock clock) {
            // Clears the queued task as well as halting motion.
            setTask(null);
            stop();
        }
    };
    
    private final SolarObjectAction buildOrbitalAction = new SolarObjectAction() {
        @Override
        public String getName() {
            return "Build orbital station";
        }

        @Override
        public boolean isValidTarget(int flags, SolarObject target) {
            // The build, jump and landing actions, and every general object action, accept only a
            // plain click. Any flag bit set makes the target invalid.
            if(flags != 0) {
                return false;
            }
            return BuildStationTask.canFleetAchieve(Fleet.this, target);
        }

        @Override
        public void act(Point2D.Double clickPos, int flags, SolarObject target, Object parameter, DiasporaClock clock) {
            // warn player about occupying
            if(faction.occupationWillBreachContainmentDemand(solarModel)
                    && JOptionPane.showConfirmDialog(context.getFrameManager().getSolarFrame(), "Occupying this system will breach demands placed upon you.\nThis may have severe consequences, proceed?", "Confirm build", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
                return;
            }

            // The second confirmation is about other factions already present in the system.
            // Cancelling either dialog returns before anything is built.
            List<Faction> nonZeroState = getNonPlayerLocalOccupiers();
            if(nonZeroState.size() > 0 && JOptionPane.showConfirmDialog(context.getFrameManager().getSolarFrame(), StringUtil.listToString(nonZeroState) + " occupy this system.\nThis will be reduce relations, proceed?", "Confirm build", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
                return;
            }

            if(target instanceof OrbitalResourceField) {
                // For a resource field, the parameter is the ResourceZone the player picked from
                // getParameters. For any other Orbitable, the parameter is ignored.
                ResourceZone zone = (ResourceZone) parameter;
                buildOrbital((OrbitalResourceField) target, zone.getType());
            } else if(target instanceof Orbitable) {
                buildOrbital((Orbitable) target);
            }
        }

        @Override
        public List<Object> getParameters(int flags, SolarObject target) {
            if(target instanceof OrbitalResourceField) {
                OrbitalResourceField orf = (OrbitalResourceField) target;
                List<Object> parameters = new LinkedList<Object>();
                for(ResourceZone resourceZone : orf.getResourceZones()) {
                    parameters.add(resourceZone);
                }
                return parameters;
            }
            // Null means the target needs no parameter choice.
            return null;
        }
    };

    private final SolarObjectAction buildBaseAction = new SolarObjectAction() {
        @Override
        public String getName() {
            return "Build base station";
        }

        @Override
        public boolean isValidTarget(int flags, SolarObject target) {
            if(flags != 0) {
                return false;
            }
            if(target instanceof VisitablePlanet) {
                 Planet p = (Planet) target;
                 return BuildBaseTask.canFleetAchieve(Fleet.this, (Planet) target);
            }
            return false;
        }

        @Override
        public void act(Point2D.Double clickPos, int flags, SolarObject target, Object parameter, DiasporaClock clock) {
            // warn player about occupying
            if(faction.occupationWillBreachContainmentDemand(solarModel)
                    && JOptionPane.showConfirmDialog(context.getFrameManager().getSolarFrame(), "Occupying this system will breach demands placed upon you.\nThis may have severe consequences, proceed?", "Confirm build", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
                return;
            }

            List<Faction> nonZeroState = getNonPlayerLocalOccupiers();
            if(nonZeroState.size() > 0 && JOptionPane.showConfirmDialog(context.getFrameManager().getSolarFrame(), StringUtil.listToString(nonZeroState) + " occupy this system.\nThis will be reduce relations, proceed?", "Confirm build", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
                return;
            }

            // The parameter is one of the planet's resource zones offered by getParameters.
            ResourceZone zone = (ResourceZone) parameter;
            buildBase((Planet) target, zone.getType());
        }

        @Override
        public List<Object> getParameters(int flags, SolarObject target) {
            // The cast relies on isValidTarget having accepted only VisitablePlanet targets.
            VisitablePlanet planet = (VisitablePlanet) target;
            List<Object> parameters = new LinkedList<Object>();
            for(ResourceZone resourceZone : planet.getResourceZones()) {
                parameters.add(resourceZone);
            }
            return parameters;
        }
    };

    private final SolarObjectAction schwarzschildJumpAction = new SolarObjectAction() {
        @Override
        public String getName() {
            return "Schwarzschild Jump";
        }

        @Override
        public boolean isValidTarget(int flags, SolarObject target) {
            if(flags != 0) {
                return false;
            }
            if(target instanceof OrbitableStar) {
                 return SchwarzschildJumpTask.canFleetAchieve(Fleet.this, (OrbitableStar) target);
            }
            return false;
        }

        @Override
        public void act(Point2D.Double clickPos, int flags, SolarObject target, Object parameter, DiasporaClock clock) {
            // The cast relies on isValidTarget having accepted only OrbitableStar targets.
            schwarzschildJump((OrbitableStar) target);
        }

        @Override
        public List<Object> getParameters(int flags, SolarObject target) {
            return null;
        }
    };

    private final SolarObjectAction planetaryLandingAction = new SolarObjectAction() {
        @Override
        public String getName() {
            return "Land";
        }

        @Override
        public boolean isValidTarget(int flags, SolarObject target) {
            if(flags != 0) {
                return false;
            }
            if(target instanceof VisitablePlanet) {
                 return PlanetaryLandingTask.canFleetAcheive(Fleet.this, (Planet) target);
            }
            return false;
        }

        @Override
        public void act(Point2D.Double clickPos, int flags, SolarObject target, Object parameter, DiasporaClock clock) {
            planetaryLanding((Planet) target);
        }

        @Override
        public List<Object> getParameters(int flags, SolarObject target) {
            return null;
        }
    };

    private final GeneralObjectAction importAction = new GeneralObjectAction() {
        // One rendezvous action instance is shared by every rendezvous this command issues.
        private final RendezvousAction action = new ImportRendezvousAction();

        @Override
        public String getName() {
            return "Import";
        }

        @Override
        protected boolean isValidGeneralTarget(int flags, Object target) {
            if(flags != 0) {
                return false;
            }
            // A planet stands in for its linked fleet. A planet with no linked fleet gives null
            // and is rejected below.
            Fleet other = null;
            if(target instanceof Fleet) {
                other = (Fleet) target;
            } else if(target instanceof Planet) {
                other = ((Planet) target).getLinkedFleet();
            }
            // A fleet cannot rendezvous with itself, whether it is targeted directly or through a
            // planet it is linked to.
            if(other == null || other == Fleet.this) {
                return false;
            }
            // same faction, this is always valid
            if(other.getFaction() == faction) {
                return true;
            }
            // different faction, need an active trade treaty
            return faction.getRelationTo(other.getFaction()).isActiveTreaty(TreatyType.Trade);
        }

        @Override
        protected List<Object> getGeneralParameters(int flags, Object target) {
            return null;
        }

        @Override
        protected void actGeneral(Point2D.Double clickPos, int flags, Object target, Object extra, DiasporaClock clock) {
            Fleet other = null;
            if(target instanceof Fleet) {
                other = (Fleet) target;
            } else if(target instanceof Planet) {
                other = ((Planet) target).getLinkedFleet();
            }
            // Other is not checked for null here; this relies on isValidGeneralTarget having
            // resolved a non-null fleet for the same target.
            rendezvous(other, action);
        }
    };

    private final GeneralObjectAction exportAction = new GeneralObjectAction() {
        private final RendezvousAction action = new ExportRendezvousAction();

        @Override
        public String getName() {
            return "Export";
        }

        @Override
        protected boolean isValidGeneralTarget(int flags, Object target) {
            if(flags != 0) {
                return false;
            }
            Fleet other = null;
            if(target instanceof Fleet) {
                other = (Fleet) target;
            } else if(target instanceof Planet) {
                other = ((Planet) target).getLinkedFleet();
            }
            if(other == null || other == Fleet.this) {
                return false;
            }
            // same faction, this is always valid
            if(other.getFaction() == faction) {
                return true;
            }
            // different faction, need an active trade treaty
            return faction.getRelationTo(other.getFaction()).isActiveTreaty(TreatyType.Trade);
        }

        @Override
        protected List<Object> getGeneralParameters(int flags, Object target) {
            return null;
        }

        @Override
        protected void actGeneral(Point2D.Double clickPos, int flags, Object target, Object extra, DiasporaClock clock) {
            Fleet other = null;
            if(target instanceof Fleet) {
                other = (Fleet) target;
            } else if(target instanceof Planet) {
                other = ((Planet) target).getLinkedFleet();
            }
            rendezvous(other, action);
        }
    };

    private final GeneralObjectAction trackGeneralAction = new GeneralObjectAction() {
        private final RendezvousAction action = new TrackRendezvousAction();

        @Override
        public String getName() {
            return "Track";
        }

        @Override
        protected boolean isValidGeneralTarget(int flags, Object target) {
            if(flags != 0) {
                return false;
            }
            Fleet other = null;
            if(target instanceof Fleet) {
                other = (Fleet) target;
            } else if(target instanceof Planet) {
                other = ((Planet) target).getLinkedFleet();
            }
            if(other == null || other == Fleet.this) {
                return false;
            }
            // only foreign fleets can be tracked
            return other.getFaction() != faction;
        }

        @Override
        protected List<Object> getGeneralParameters(int flags, Object target) {
            return null;
        }

        @Override
        protected void actGeneral(Point2D.Double clickPos, int flags, Object target, Object extra, DiasporaClock clock) {
            Fleet other = null;
            if(target instanceof Fleet) {
                other = (Fleet) target;
            } else if(target instanceof Planet) {
                other = ((Planet) target).getLinkedFleet();
            }
            rendezvous(other, action);
        }
    };

    private final GeneralObjectAction deliverTributeAction = new GeneralObjectAction() {
        private final RendezvousAction action = new DeliverTributeRendezvousAction();

        @Override
        public String getName() {
            return "Deliver Tribute";
        }

        @Override
        protected boolean isValidGeneralTarget(int flags, Object target) {
            if(flags != 0) {
                return false;
            }
            Fleet other = null;
            if(target instanceof Fleet) {
                other = (Fleet) target;
            } else if(target instanceof Planet) {
                other = ((Planet) target).getLinkedFleet();
            }
            // There is no explicit self check, because the same faction test below already rejects
            // this fleet.
            if(other == null) {
                return false;
            }
            // no tribute to the own faction
            if(other.getFaction() == faction) {
                return false;
            }
            // no tribute if either faction is hostile towards the other
            if(faction.isHostileTowards(other.getFaction()) || other.getFaction().isHostileTowards(faction)) {
                return false;
            }
            // Even towards a non-hostile foreign faction, the action is offered only while
            // hasTributeFor reports something owed to that fleet.
            return hasTributeFor(other);
        }

        @Override
        protected List<Object> getGeneralParameters(int flags, Object target) {
            return null;
        }

        @Override
        protected void actGeneral(Point2D.Double clickPos, int flags, Object target, Object extra, DiasporaClock clock) {
            Fleet other = null;
            if(target instanceof Fleet) {
                other = (Fleet) target;
            } else if(target instanceof Planet) {
                other = ((Planet) target).getLinkedFleet();
            }
            rendezvous(other, action);
        }
    };

    private final GeneralObjectAction rearmAction = new GeneralObjectAction() {
        private final RendezvousAction action = new RearmRendezvousAction();

        @Override
        public String getName() {
            return "Rearm";
        }

        @Override
        protected boolean isValidGeneralTarget(int flags, Object target) {
            if(flags != 0) {
                return false;
            }
            // Rearm and transfer are limited to fleets of this faction. Self is excluded both as a
            // direct target and as the fleet linked to a targeted planet.
            if(target == Fleet.this) {
                return false;
            }
            if(target instanceof Fleet) {
                return ((Fleet) target).getFaction() == faction;
            }
            if(target instanceof Planet) {
                Fleet fleet = ((Planet) target).getLinkedFleet();
                return fleet != null && fleet != Fleet.this && fleet.getFaction() == faction;
            }
            return false;
        }

        @Override
        protected List<Object> getGeneralParameters(int flags, Object target) {
            return null;
        }

        @Override
        protected void actGeneral(Point2D.Double clickPos, int flags, Object target, Object extra, DiasporaClock clock) {
            Fleet other = null;
            if(target instanceof Fleet) {
                other = (Fleet) target;
            } else if(target instanceof Planet) {
                other = ((Planet) target).getLinkedFleet();
            }
            rendezvous(other, action);
        }
    };

    private final GeneralObjectAction transferAction = new GeneralObjectAction() {
        // The lock belongs to this action, so the pause and release below always use the same key.
        private final PauseLock pauseLock = new PauseLock("rendezvous");

        @Override
        public String getName() {
            return "Transfer Freight";
        }

        @Override
        protected boolean isValidGeneralTarget(int flags, Object target) {
            if(flags != 0) {
                return false;
            }
            if(target == Fleet.this) {
                return false;
            }
            if(target instanceof Fleet) {
                return ((Fleet) target).getFaction() == faction;
            }
            if(target instanceof Planet) {
                Fleet fleet = ((Planet) target).getLinkedFleet();
                return fleet != null && fleet != Fleet.this && fleet.getFaction() == faction;
            }
            return false;
        }

        @Override
        protected List<Object> getGeneralParameters(int flags, Object target) {
            return null;
        }

        @Override
        protected void actGeneral(Point2D.Double clickPos, int flags, Object target, Object extra, DiasporaClock clock) {
            Fleet other = null;
            if(target instanceof Fleet) {
                other = (Fleet) target;
            } else if(target instanceof Planet) {
                other = ((Planet) target).getLinkedFleet();
            }
            // Unlike the other general actions, this one returns when no fleet can be resolved,
            // before opening the dialog.
            if(other == null) {
                return;
            }
            // open dialog paused
            context.getClock().pause(pauseLock);
            try {
                FreightRendezvousActionDialog d = new FreightRendezvousActionDialog(context.getFrameManager().getSolarFrame(), Fleet.this, other, context);
                d.pack();
                d.setVisible(true);
                // A cancelled dialog issues no rendezvous. Otherwise the dialog supplies the
                // rendezvous action to carry out.
                if(!d.isCanceled()) {
                    rendezvous(other, d.getRendezvousAction());
                }
            } finally {
                context.getClock().release(pauseLock);
            }
        }
    };
}
