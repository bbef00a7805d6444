package diaspora.solar.object.fleet.engagement;

/**
 * Disengagement options ending the simulation.
 */
public enum DisengagementOption {

    Capitulate,

    PlayerWin,

    PlayerLoss,

    Disengage,

    Retreat,

    Stalemate
}
