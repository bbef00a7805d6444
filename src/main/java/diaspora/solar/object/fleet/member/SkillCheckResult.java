/*
 * Four possible outcomes of a skill check, from critical failure up to critical success.
 */
package diaspora.solar.object.fleet.member;

public enum SkillCheckResult {
	CriticalFailure,
	MarginalFailure,
	MarginalSuccess,
	CriticalSuccess;
}
