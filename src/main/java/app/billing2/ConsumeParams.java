package app.billing2;

/**
 * Params holding the purchase token to consume.
 */
public final class ConsumeParams {

    private String purchaseToken;

    private ConsumeParams() {
    }

    public static Builder newBuilder() {
        return new ConsumeParams.Builder();
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Builder to build {@link ConsumeParams}
     */
    public static final class Builder {

        private String purchaseToken;

        private Builder() {
        }

        /**
         * Sets the purchase token.
         *
         * @param purchaseToken the purchase token.
         * @return {@link Builder} builder instance.
         */
        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            // A null token is rejected when the params are built rather than when they are used;
            // an empty string still passes this check.
            String purchaseToken = this.purchaseToken;
            if (purchaseToken == null) {
                // The builder is the only way to create params, because the constructor is
                // private.
                throw new IllegalArgumentException("Purchase token must be set");
            }
            final ConsumeParams consumeParams = new ConsumeParams();
            consumeParams.purchaseToken = purchaseToken;
            return consumeParams;
        }
    }
}
