/* Stand-in for the Play Billing library (not served here): the client that the plug-in drives field by field. */
package billing;

import java.util.List;

/**
 * The products of one product-details query.
 */
public class QueryProductDetailsParams {
    public final List<Product> productList;

    /**
     * Nothing is checked here, while the library's builder rejects an empty product list or mixed
     * product types.
     */
    public QueryProductDetailsParams(Builder builder) {
        this.productList = builder.productList;
    }

    public static class Builder {
        public List<Product> productList;
    }

    public static class Product {
        public final String productId;
        public final String productType;

        public Product(Builder builder) {
            this.productId = builder.productId;
            this.productType = builder.productType;
        }

        public static class Builder {
            public String productId;
            public String productType;
        }
    }
}
