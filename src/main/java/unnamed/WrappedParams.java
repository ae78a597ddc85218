/*
 * Pairs existing cipher parameters with a Random source. Both are stored as given and returned
 * as-is by the getters.
 */
package unnamed;

import java.util.Random;

/** 带随机源的密码参数 */
public final class WrappedParams implements CipherParams {
    private final CipherParams parameters;
    private final Random random;

    public WrappedParams(CipherParams parameters, Random random) {
        this.parameters = parameters;
        this.random = random;
    }

    public final CipherParams getParameters() {
        return parameters;
    }

    public final Random getRandom() {
        return random;
    }
}
