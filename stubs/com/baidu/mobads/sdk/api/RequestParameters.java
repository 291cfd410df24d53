// Stand-in for the Baidu ad SDK (an ad network, not rebuilt here): an ad loads at once and,
// shown, reports show, then reward and completion, then close.
package com.baidu.mobads.sdk.api;

import java.util.HashMap;
import java.util.Map;

public final class RequestParameters {
    public final Map<String, String> custExt;

    private RequestParameters(Map<String, String> custExt) {
        this.custExt = custExt;
    }

    public static final class Builder {
        private final Map<String, String> custExt = new HashMap<>();

        public Builder addCustExt(String key, String value) {
            custExt.put(key, value);
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(custExt);
        }
    }
}
