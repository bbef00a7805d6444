package diaspora.solar.object.fleet.member;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.destructable.Destructable;
import diaspora.hardpoint.MountingList;
import diaspora.info.InfoGenerator;
import diaspora.info.InfoPanel;
import diaspora.installation.InstallationConstruction;
import diaspora.installation.InstallationContainer;
import diaspora.solar.object.fleet.Fleet;
import diaspora.swing.AbstractHistoryItem;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A ship on order in a shipyard: the installation being built to its design, the mountings to fit
 * once it is afloat and the crew attributes it will have. The shipyard launches it when its hull,
 * modules and fittings are complete; it then joins the fleet of the shipyard's host.
 */
public class MobileHullConstruction implements Destructable {

	private final long shipUID;
	private final String type;
	private final String typeClass;
	private final String name;
	private final long volume;
	private final InstallationConstruction installationConstruction;
	private final MountingList hardpoints;
	private final AttributeModel attributeModel;
	/**
	 * Never null: the setter maps null to None.
	 */
	private Designation designation = Designation.None;
	private DiasporaContext context;
	private InstallationContainer container;
	private boolean destroyed = false;
	private InfoGenerator infoGenerator;

	public MobileHullConstruction(long shipUID, String type, String typeClass, String name, long volume,
			InstallationConstruction installationConstruction, MountingList hardpoints, AttributeModel attributeModel) {
		this.shipUID = shipUID;
		this.type = type;
		this.typeClass = typeClass;
		this.name = name;
		this.volume = volume;
		this.installationConstruction = installationConstruction;
		this.hardpoints = hardpoints;
		this.attributeModel = attributeModel;
	}

	private final ReentrantLock getLock() {
		// Every construction shares the one global lock, so launch and destroy cannot interleave.
		return BigLock.getLock();
	}

	/**
	 * The hull is built inside the shipyard's host, which supplies its materials.
	 */
	public void init(DiasporaContext context, InstallationContainer container) {
		this.context = context;
		this.container = container;
		// The installation construction is bound to the same container, which supplies its
		// materials.
		installationConstruction.init(context, container);
	}

	public void recover() {
		installationConstruction.recover();
	}

	public long getShipUID() {
		return shipUID;
	}

	public String getType() {
		return type;
	}

	public String getTypeClass() {
		return typeClass;
	}

	public String getName() {
		return name;
	}

	public long getVolume() {
		return volume;
	}

	public InstallationConstruction getInstallationConstruction() {
		return installationConstruction;
	}

	public MountingList getHardpoints() {
		return hardpoints;
	}

	public AttributeModel getAttributeModel() {
		return attributeModel;
	}

	public Designation getDesignation() {
		return designation;
	}

	public void setDesignation(Designation designation) {
		this.designation = designation == null ? Designation.None : designation;
	}

	/**
	 * The finished ship joins the fleet of the shipyard's host, crewed by its faction; its
	 * mountings are then fitted by the ship itself.
	 *
	 * @return the new fleet member, or null if the order was abandoned or has no fleet to join
	 */
	public FleetMember launch() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// An abandoned order, or one not yet initialised, launches nothing.
			if (destroyed || container == null) {
				return null;
			}
			Fleet fleet = container.getFleet();
			if (fleet == null) {
				return null;
			}
			// Without a faction, the crew falls back to a default skill model.
			SkillModel skillModel = fleet.getFaction() != null ? fleet.getFaction().createSkillModel() : new DefaultSkillModel();
			MobileFleetMemberHullModel hullModel = new MobileFleetMemberHullModel(type, typeClass, volume,
					installationConstruction.getInstallation(), hardpoints, new MunitionSupply(), attributeModel, skillModel);
			// A new ship starts undocked, so no docked-with UID is given.
			DefaultFleetMember member = new DefaultFleetMember(shipUID, name, hullModel, null);
			// The designation and fleet are set before init, and recover runs after it, so the
			// member is fully set up when it is returned.
			member.setDesignation(designation);
			member.setFleet(fleet);
			member.init(context);
			member.recover();
			return member;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Abandons the order: the partly built installation is lost.
	 */
	@Override
	public void destroy() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Only the first call destroys the installation construction.
			if (!destroyed) {
				destroyed = true;
				installationConstruction.destroy();
			}
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean isDestroyed() {
		return destroyed;
	}

	public InfoGenerator getInfoGenerator() {
		// Created on first request and reused afterwards.
		if (infoGenerator == null) {
			infoGenerator = new ConstructionInfoGenerator();
		}
		return infoGenerator;
	}

	@Override
	public String toString() {
		return name;
	}

	private final class ConstructionInfoGenerator extends AbstractHistoryItem implements InfoGenerator {
		@Override
		public Object getSource() {
			return MobileHullConstruction.this;
		}

		@Override
		public String getParentName() {
			return container == null ? null : container.getName();
		}

		@Override
		public void showParent() {
			if (container != null && container.getFleet() != null) {
				context.getFrameManager().getFleetFrame().showInfo(container.getFleet().getInfoGenerator());
			}
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public void setName(String name) {
		}

		@Override
		public boolean isNameEditable() {
			return false;
		}

		@Override
		public boolean isRemoved() {
			// && binds tighter than ||, so the entry is removed when the order is abandoned, or
			// when real estate, modules and fittings are all complete.
			return destroyed || installationConstruction.isRealEstateComplete()
				&& installationConstruction.areModulesComplete() && installationConstruction.areFittingsComplete();
		}

		@Override
		public List<InfoPanel> getPanels() {
			return Collections.<InfoPanel>singletonList(new MobileHullConstructionViewPanel(context, MobileHullConstruction.this));
		}
	}
}
