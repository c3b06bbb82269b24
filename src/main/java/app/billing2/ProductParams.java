package app.billing2;

/**
 * Params holding a product type.
 */
public final class ProductParams {

    private final String productType;

    /**
     * Copies the type from the builder, so later builder changes do not affect params already
     * built.
     */
    private ProductParams(Builder builder) {
        productType = builder.productType;
    }

    /**
     * Creates a new builder of {@link ProductParams} instances.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Getter to retrieve the product type field for a given {@link ProductParams} instance.
     */
    public final String getProductType() {
        return productType;
    }

    /** Builder to build {@link ProductParams}. */
    public static class Builder {
        private String productType;

        private Builder() {}

        /**
         * Sets the product type.
         *
         * @param productType the product type.
         * @return {@link Builder} builder instance.
         */
        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public ProductParams build() {
            // Only null is refused here; any non-null string, including an empty one, is accepted
            // as the product type.
            if (productType == null) {
                throw new IllegalArgumentException("Product type must be set");
            }
            return new ProductParams(this);
        }
    }
}
