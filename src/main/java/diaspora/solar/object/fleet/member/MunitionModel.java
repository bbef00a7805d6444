/*
 * Contract for a holder of munition stocks: nova and antimatter, each with a second stored form
 * and a desired level, plus mirror field and ablative armour. Each kind has a getter, a setter,
 * and an acquire and a check that take an amount. calcDesires and the two view getters link the
 * holder to installation views.
 */
package diaspora.solar.object.fleet.member;

import diaspora.installation.InstallationDefensiveMunitionView;
import diaspora.installation.InstallationMagazineView;

public interface MunitionModel {
	public long getNova();
	public long getComplexNova();
	public long getDesiredNova();

	public long getAntimatter();
	public long getCollapsedAntimatter();
	public long getDesiredAntimatter();

	/**
	 * Nova and antimatter acquire and check return a double, while the mirror field and ablative
	 * armour versions below return a boolean.
	 */
	public double acquireNova(long amount);
	public double acquireAntimatter(long amount);

	public double checkNova(long amount);
	public double checkAntimatter(long amount);

	public void setNova(long nova);
	public void setComplexNova(long complexNova);
	public void setAntimatter(long antimatter);
	public void setCollapsedAntimatter(long collapsedAntimatter);

	public long getMirrorField();
	public long getDesiredMirrorField();
	public boolean acquireMirrorField(long amount);
	public boolean checkMirrorField(long amount);
	public void setMirrorField(long mirrorField);

	public long getAblativeArmour();
	public long getDesiredAblativeArmour();
	public boolean acquireAblativeArmour(long amount);
	public boolean checkAblativeArmour(long amount);
	public void setAblativeArmour(long ablativeArmour);

	public void calcDesires();

	public InstallationMagazineView getMagazineView();
	public InstallationDefensiveMunitionView getDefensiveMunitionView();
}
