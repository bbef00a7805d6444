/*
 * Declares one callback that receives the notifying InfoGenerator.
 */
package diaspora.info;

public interface InfoGeneratorListener
{
	public void infoUpdated(InfoGenerator generator);
}
