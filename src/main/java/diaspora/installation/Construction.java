package diaspora.installation;

import diaspora.freight.ManifestItem;

import java.util.List;

/**
 * A description of something to build and the materials one module of it requires, shown by the
 * construction renderer.
 */
public class Construction
{
	private final String description;
	/**
	 * The manifest is kept as given and describes a single module.
	 */
	private final List<ManifestItem> constructionManifest;

	public Construction(String description, List<ManifestItem> constructionManifest)
	{
		this.description = description;
		this.constructionManifest = constructionManifest;
	}

	public String getDescription()
	{
		return description;
	}

	public List<ManifestItem> getConstructionManifest()
	{
		return constructionManifest;
	}

	@Override
	public String toString()
	{
		// Default Swing renderers show toString, so lists display the description.
		return description;
	}
}
