// Stand-in for the speech assistant app's engine kinds.
package com.oppo.speechassist.engine.info;

public enum EngineType {
    SIMPLE
}
