package diaspora.installation.factory;

import diaspora.freight.FreightType;

import java.util.Collection;
import java.util.EnumSet;

/**
 * What a factory design may produce at an installation: the extraction specialization its
 * resource zone allows, if any, and the manufactured freight types it supports.
 */
public class InstallationExtractionParameters {

	private final FreightType extractionSpecialization;
	private final EnumSet<FreightType> supportedTypes;

	/**
	 * @param extractionSpecialization the freight type extracted at the installation, or null
	 *            where nothing can be extracted
	 * @param supportedTypes the manufactured freight types allowed, or null to allow all
	 */
	public InstallationExtractionParameters(FreightType extractionSpecialization,
			Collection<FreightType> supportedTypes) {
		super();
		this.extractionSpecialization = extractionSpecialization;
		// Null and empty mean opposite things: null allows every type, an empty collection allows
		// none.
		if (supportedTypes == null) {
			this.supportedTypes = null;
		} else {
			// Copied, so later changes to the caller's collection do not affect this object.
			// EnumSet rejects null elements.
			this.supportedTypes = EnumSet.noneOf(FreightType.class);
			this.supportedTypes.addAll(supportedTypes);
		}
	}

	public boolean isExtractionAllowed() {
		return extractionSpecialization != null;
	}

	/**
	 * The freight type an extraction design specializes in, or null.
	 */
	public FreightType getSpecialization() {
		return extractionSpecialization;
	}

	public boolean supports(FreightType type) {
		// A null type is never supported, even when all types are allowed.
		if (type == null) {
			return false;
		}
		return supportedTypes == null || supportedTypes.contains(type);
	}
}
