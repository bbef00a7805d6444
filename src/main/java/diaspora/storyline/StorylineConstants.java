/*
 * Turns storyline context tags into display text: a name for each tag, a formatted value for each
 * store type, and formatters for lists of longs and doubles. StorylineAIContextView uses
 * getTagName and the four getTagValue overloads to build its rows.
 */
package diaspora.storyline;

import diaspora.DiasporaContext;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface StorylineConstants {

	public String getTagName(int tag);
	
	public String getTagValue(int tag, Long value, DiasporaContext context);
	public String getTagValue(int tag, String value, DiasporaContext context);
	public String getTagValue(int tag, Set<String> value, DiasporaContext context);
	public String getTagValue(int tag, Map<String, Long> value, DiasporaContext context);
	
	public String getLongListTagValue(int tag, List<Long> value, DiasporaContext context);
	public String getDoubleListTagValue(int tag, List<Double> values, DiasporaContext context);
	
}
