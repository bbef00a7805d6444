/*
 * Holds a market quote for one freight type: import and export limit prices and sizes, boxed so
 * each may be null. Only getters are exposed, so values are fixed after construction.
 */
package diaspora.freight;

public class MarketQuote {
    private final FreightType type;
    private Long importLimitPrice;
    private Long importSz;
    private Long exportLimitPrice;
    private Long exportSz;

    public MarketQuote(FreightType type,
                       Long importLimitPrice, Long importSz,
                       Long exportLimitPrice, Long exportSz) {
        
        this.type = type;
        this.importLimitPrice = importLimitPrice;
        this.importSz = importSz;
        this.exportLimitPrice = exportLimitPrice;
        this.exportSz = exportSz;
    }

    public FreightType getType() {
        return type;
    }

    /**
     * Same text as toString, the type's string form.
     */
    public String getDescription() {
        return type.toString();
    }

    public Long getImportLimitPrice() {
        return importLimitPrice;
    }

    public Long getImportSize() {
        return importSz;
    }

    public Long getExportLimitPrice() {
        return exportLimitPrice;
    }

    public Long getExportSize() {
        return exportSz;
    }

    @Override
    public String toString() {
        return type.toString();
    }

}
