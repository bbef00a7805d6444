/*
 * Names ships from their design type, a random hexadecimal number from 0001 to FFFF and a digit
 * from 1 to 9; every other name request returns null.
 */
package diaspora.faction;

import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.member.MobileHullDesign;

import java.util.Random;

public class DefaultNameFactory implements FactionNameFactory
{
	private static final Random RANDOM = new Random();

	@Override
	public String getShipName(Faction faction, MobileHullDesign design)
	{
		// nextInt(0xFFFF) yields 0 to FFFE and nextInt(9) yields 0 to 8, so draws of 0x1A2B and 3
		// give the type followed by " 1A2C-4".
		return String.format("%s %04X-%d", design.getType(), 1 + RANDOM.nextInt(0xFFFF), 1 + RANDOM.nextInt(0x9));
	}

	@Override
	public String getSystemName(Faction faction, SolarModel model)
	{
		return null;
	}

	@Override
	public String getStationName(Faction faction, SolarModel solarModel, String solarObjectName)
	{
		return null;
	}

	@Override
	public String getHubName(Faction faction, SolarModel solarModel)
	{
		return null;
	}

	@Override
	public String getOutpostName(Faction faction, SolarModel solarModel)
	{
		return null;
	}

	@Override
	public String getCityName(Faction faction)
	{
		return null;
	}

}
