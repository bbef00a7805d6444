package diaspora.agent.term.constant;

import diaspora.agent.term.ManifestTerm;
import diaspora.agent.term.Term;
import diaspora.freight.Manifest;

/**
 * Constant manifest: freight volumes by type.
 */
public class ManifestConstant extends ConstantTerm<Manifest> implements ManifestTerm {

    public ManifestConstant(final Manifest value) {
        super(value);
    }

    /**
     * The manifest is copied too, so editing one constant's manifest leaves the other's alone.
     */
    @Override
    public Term copy() {
        // A constant with no manifest copies to another with none, so copy never calls copy on
        // null.
        return new ManifestConstant(getValue() == null ? null : getValue().copy());
    }
}
