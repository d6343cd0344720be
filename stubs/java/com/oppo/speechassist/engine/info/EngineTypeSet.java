// Stand-in for the speech assistant app's set of engine kinds a client asks for.
package com.oppo.speechassist.engine.info;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

public class EngineTypeSet {

    private final Set<EngineType> mTypes;

    private EngineTypeSet(Set<EngineType> types) {
        mTypes = types;
    }

    public static EngineTypeSet of(EngineType... types) {
        Set<EngineType> set = EnumSet.noneOf(EngineType.class);
        set.addAll(Arrays.asList(types));
        return new EngineTypeSet(set);
    }
}
